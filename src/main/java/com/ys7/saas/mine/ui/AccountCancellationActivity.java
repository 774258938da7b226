/*
 * Screen that starts account cancellation. The next button asks the presenter to check whether the
 * account can be cancelled, and the view offers two dialogs for the presenter to choose between.
 * One dialog only informs the user. The other offers to send a code to the user's stored mobile
 * number and, on confirmation, opens the cancellation code screen with that number. The activity
 * registers itself in LifecycleList from initView.
 */
package com.ys7.saas.mine.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.R2;
import com.ys7.saas.mine.ui.contract.AccountCancellationContract;
import com.ys7.saas.mine.ui.presenter.AccountCancellationPresenter;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.sass.account.util.UserData;

@Route(path = "/mie/AccountCancellationActivity")
public class AccountCancellationActivity extends YsBaseActivity implements AccountCancellationContract.View{
	@BindView(R2.id.ys_arrow1)
	YsTextView ysArrow1;

	@BindView(R2.id.ys_back)
	View viewBack;

	@BindView(R2.id.btnNext)
	Button btnNext;
	private AccountCancellationContract.Presenter presenter;
	/**
	 * Stays "" when the user info has no mobile number; in that case the dialog message is empty
	 * and "" is routed as EXTRA_USERNAME.
	 */
	private String mobile = "";
	@Override
	protected void initData() {
		arrowBackLeftRight(ysArrow1);

	}

	@Override
	protected void initView() {
		ButterKnife.bind(this);
		new AccountCancellationPresenter(this);
		LifecycleList.put(this);
	}

	/**
	 * Informational only: its single button just closes the dialog, and setCancelable(false) means
	 * back presses and outside taps cannot dismiss it.
	 */
	@Override
	public void showCancelConfirmDialog() {
		//是否可以注销
		new EZDialog.Builder(this)
				.setMessage(getString(R.string.ez_saas_mine_account_settings_account_cancellation_is_cancel))
				.setPositiveButton(getString(R.string.ys_known), getResources().getColor(R.color.brand_color), 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).create().show();
	}
	@Override
	public void showSendCodeDialog() {
		//是否发送短信
		String text = "";
		if (UserData.getUserInfo().mobile != null) {
			mobile = UserData.getUserInfo().mobile;
			// The stored number is formatted by PhoneUtil before being placed into the localized
			// message as its format argument.
			text = String.format(getResources().getString(R.string.ez_saas_mine_account_settings_account_cancellation_dialog_send_code), PhoneUtil.formatPhone(mobile));
		}
		new EZDialog.Builder(this)
				.setMessage(text)
				.setPositiveButton(getString(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_sure1), getResources().getColor(R.color.brand_color), 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Puts this activity into LifecycleList again before opening the next
						// screen; initView already added it once.
						LifecycleList.put(AccountCancellationActivity.this);
						ARouter.getInstance().build("/mie/CancellationAuthCodeActivity")
								.withString("EXTRA_USERNAME", mobile)
								.navigation();
						dialog.dismiss();

					}
				})
				.setNegativeButton(getString(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).create().show();
	}

	@OnClick({R2.id.ys_back,R2.id.btnNext})
	public void onViewClicked(View view) {
		int id = view.getId();
		if (id == R.id.ys_back) {
			finish();
		} else if (id == R.id.btnNext) {
			// An empty string is passed as the argument; which dialog appears next is decided by
			// the presenter.
			presenter.checkCancellation("");
		}
	}

	@Override
	protected int provideLayoutId() {
		return R.layout.activity_account_cancellation;
	}

	@Override
	public void setPresenter(AccountCancellationContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
