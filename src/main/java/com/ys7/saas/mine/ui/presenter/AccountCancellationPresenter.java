/*
 * Asks UserApiSdk.cancellationAccountCheck whether the logged-in account may be cancelled and
 * opens one of two dialogs on the view. The view is the presenter's only state, and the
 * constructor binds it.
 */
package com.ys7.saas.mine.ui.presenter;

import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.mine.ui.contract.AccountCancellationContract;
import com.ys7.user_sdk.http.api.impl.UserApiSdk;

public class AccountCancellationPresenter implements AccountCancellationContract.Presenter {

    private final AccountCancellationContract.View view;

    public AccountCancellationPresenter(AccountCancellationContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * 1: the account may be cancelled, so the SMS code is offered; 0 (refused, or the check not
     * passed): it can't be cancelled now.
     */
    @Override
    public void checkCancellation(String account) {
        UserApiSdk.cancellationAccountCheck(new SaasCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // A null result or any value other than 1, such as 0 or 2, shows the can't-cancel
                // dialog; the null test keeps unboxing from throwing.
                if (result != null && result == 1) {
                    view.showSendCodeDialog();
                } else {
                    view.showCancelConfirmDialog();
                }
            }

            @Override
            public void onError(SaasError error) {
                // A failed check shows only a toast, and neither dialog opens.
                ErrorDealer.toastError(error.getException());
            }
        });
    }
}
