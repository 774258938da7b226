/*
 * Presenter for the main tab. On construction it registers with the view; if the user is not
 * logged in, it opens login and finishes the view. checkVersion queries for a newer version and
 * shows an update dialog. handleLoginRecord forces a logout when a supplied record's token differs
 * from the cached one. setDownloadProgress drives the progress bar and closes the progress dialog
 * at 100.
 */
package com.ys7.sass.main.ui.presenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ys7.saas.common.core.application.AppManager;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.app.LoginRecord;
import com.ys7.sass.main.R;
import com.ys7.sass.main.ui.contract.MainTabContract;
import com.ys7.user_sdk.http.response.VersionInfo;
import com.ys7.user_sdk.http.upgrade.VersionApi;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class MainTabPresenter implements MainTabContract.Presenter {

    final MainTabContract.View view;
    /**
     * Package-private so the nested click listener can reach progressDialog. Nothing in this class
     * assigns either field, so setDownloadProgress has no effect until they are set.
     */
    ProgressBar progressBar;
    Dialog progressDialog;

    public MainTabPresenter(MainTabContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        // start() may finish the view right away, so callers should not assume the view stays open
        // after construction.
        start();
    }

    @Override
    public void setDownloadProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // Dismisses based on the value the bar reports back, not on the argument passed in.
            if (progressBar.getProgress() == 100 && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void checkVersion() {
        VersionApi.queryGrayVersion("910", new Observer<VersionInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(VersionInfo versionInfo) {
                // Only onNext acts; errors and completion are ignored, so a failed query shows no
                // dialog.
                if (versionInfo.hasNewVersion) {
                    showUpdateDialog(versionInfo);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void start() {
        if (!AppManager.isLogin()) {
            ARouterServiceProvider.provide(AccountNavigator.LoginService.class, "/LoginService/Login").toLogin();
            view.finish();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void handleLoginRecord(LoginRecord loginRecord) {
        // Example: when logged in with a non-empty record token that differs from HttpCache's
        // token, logout is forced and carries the record. An equal or empty token, or a null
        // record, does nothing.
        if (AppManager.isLogin()
                && loginRecord != null
                && !TextUtils.isEmpty(loginRecord.getToken())
                && !TextUtils.equals(loginRecord.getToken(), HttpCache.getInstance().getToken())) {
            AppManager.forceLogout("EXTRA_LOGIN_RECORD", loginRecord);
        }
    }

    private void showUpdateDialog(VersionInfo vInfo) {
        if (!view.getContext().isFinishing()) {
            // This local view shadows the field, hence this.view for the presenter's view below.
            View view = LayoutInflater.from(this.view.getContext()).inflate(R.layout.dialog_app_update, null);
            TextView tvVersion = view.findViewById(R.id.tvVersion);
            TextView tvDetail = view.findViewById(R.id.tvDetail);
            tvVersion.setText("版本号：V" + vInfo.ver);
            tvDetail.setText(vInfo.updateContent);
            EZDialog.Builder builder = new EZDialog.Builder(this.view.getContext());
            // With isForceUpdate equal to 1, the negative button has an empty label and no
            // listener, and the dialog is not cancelable. Otherwise the cancel button only
            // dismisses the dialog.
            if (vInfo.isForceUpdate == 1) {
                builder.setNegativeButton("", null);
            } else {
                builder.setNegativeButton(this.view.getContext().getString(R.string.ys_mine_version_update_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
            builder.setView(view).setPositiveButton(this.view.getContext().getString(R.string.ys_mine_version_update_confirm), new MainTabPresenter$3(this, vInfo)).setCancelable(false).create().show();
        }
    }


}
