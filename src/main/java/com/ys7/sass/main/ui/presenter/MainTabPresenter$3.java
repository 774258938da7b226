package com.ys7.sass.main.ui.presenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.ys7.sass.main.R;
import com.ys7.sass.main.service.DownloadApkService;
import com.ys7.user_sdk.http.response.VersionInfo;

/**
 * The update dialog's positive button: starts the package download in DownloadApkService and
 * shows the presenter's progress dialog, which setDownloadProgress fills. In a forced update the
 * tip and the OK button are gone and the dialog stays until the download is done; otherwise OK
 * (MainTabPresenter$3$1) closes it while the download goes on.
 */
class MainTabPresenter$3 implements DialogInterface.OnClickListener {
    final MainTabPresenter this$0;
    final VersionInfo val$vInfo;

    MainTabPresenter$3(MainTabPresenter this$0, VersionInfo vInfo) {
        this.this$0 = this$0;
        this.val$vInfo = vInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        DownloadApkService.start(this$0.view.getContext(), val$vInfo.packageUrl, true);
        Dialog dialog = new Dialog(this$0.view.getContext(), R.style.ysCommonDialog);
        this$0.progressDialog = dialog;
        dialog.setContentView(R.layout.dialog_app_update_notice);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        this$0.progressBar = dialog.findViewById(R.id.pb_progressbar);
        if (val$vInfo.isForceUpdate == 1) {
            dialog.findViewById(R.id.tvDownloadTip).setPadding(0, 0, 0, 0);
            dialog.findViewById(R.id.tvTip).setVisibility(View.GONE);
            dialog.findViewById(R.id.btnOk).setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.btnOk).setOnClickListener(new MainTabPresenter$3$1(this));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
