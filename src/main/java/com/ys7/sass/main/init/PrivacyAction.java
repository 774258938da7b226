package com.ys7.sass.main.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.util.PackageConfigUtil;
import com.ys7.saas.common.core.util.PrivateServiceUtil;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.R;
import com.ys7.sass.main.util.SdkUtil;

/**
 * First link of the welcome chain: the privacy dialog, shown until the user has agreed once.
 * Agreeing stores that and goes on to the next action; refusing tells the SDKs so and leaves the
 * welcome screen without going on.
 */
public class PrivacyAction extends AbsAction {

    private final Context context;

    public PrivacyAction(final Context context) {
        this.context = context;
        // Chaining is off: the next action starts only once the user has agreed, now or earlier.
        setChainNext(false);
    }

    @Override
    public void execute() {
        if (MMKVUtil.isAlreadyShowPrivacy()) {
            startNext();
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        new EZDialog.Builder(context)
                .setTitle(R.string.ys_privacy_title)
                .setMessage(PrivateServiceUtil.makeSpannableString(context, true,
                        context.getResources().getString(R.string.ys_agreement_suggests),
                        PackageConfigUtil.getServiceProtocol(),
                        PackageConfigUtil.getPrivatePolicy()))
                .setPositiveButton(R.string.ys_agreement, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The consent is what the SDK setup and the analytics grant read.
                        MMKVUtil.setAlreadyShowPrivacy(true);
                        MMKVUtil.setAgreeSuggests(true);
                        startNext();
                    }
                })
                .setNegativeButton(R.string.ys_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is stored, so the dialog comes back on the next start.
                        SdkUtil.denyPrivacyPolicy((Application) context.getApplicationContext());
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
}
