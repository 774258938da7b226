/*
 * Startup step that fetches the package config and compares its agreement links with the copy last
 * accepted, kept as JSON under "key_package_config". On the first run it saves the config with
 * fixed links and continues. Later it shows an agree/refuse dialog when any of the three links
 * differs. Agreeing saves the new config; refusing does not, so the dialog returns on the next
 * launch. Both answers record the choice in SPUtil and MMKVUtil. Errors, bad answers, an unchanged
 * config and both dialog buttons all end in startNext, so the chain always continues.
 */
package com.ys7.sass.main.init;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.util.PrivateServiceUtil;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.app.PackageConfigResponse;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.main.R;
import com.ys7.user_sdk.http.api.impl.UserApi;

public class GetPackageConfigAction extends AbsAction{

    private final Context context;

    public GetPackageConfigAction(final Context context){
        this.context = context;
        // Stops start from advancing before the network answer and dialog resolve.
        setChainNext(false);
    }

    private void checkPackageConfig(PackageConfigResponse response) {
        final String acceptedPackageConfigJson = SPUtil.getString("key_package_config", "");
        if (TextUtils.isEmpty(acceptedPackageConfigJson)) {
            // Nothing accepted yet: store the config with the default policy links
            final Gson gson = new Gson();
            // The response is changed before saving: both links are replaced by fixed values while
            // securityPolicy keeps the fetched one. If the server's links differ from these fixed
            // values, the next launch shows the dialog.
            response.data.basic.serviceProtocol = "https://service.example/policy?id=226&policy=1&v=1&f=app";
            response.data.basic.privatePolicy = "https://service.example/policy?id=214&policy=1&v=1&f=app";
            SPUtil.putString("key_package_config", gson.toJson(response));
            startNext();
        } else {
            // These "old" values are the freshly fetched ones, compared against the stored
            // accepted copy.
            String oldServiceProtocol = response.data.basic.serviceProtocol;
            String oldPrivatePolicy = response.data.basic.privatePolicy;
            String oldSecurityPolicy = response.data.basic.securityPolicy;

            // Reading data.basic from the stored copy relies on every saved response having passed
            // the non-null checks in execute.
            final PackageConfigResponse acceptedPkgConfigResponse =
                    new Gson().fromJson(acceptedPackageConfigJson,
                            PackageConfigResponse.class);
            String acceptedServiceProtocol = acceptedPkgConfigResponse.data.basic.serviceProtocol;
            String acceptedPrivatePolicy = acceptedPkgConfigResponse.data.basic.privatePolicy;
            String acceptedSecurityPolicy = acceptedPkgConfigResponse.data.basic.securityPolicy;
            boolean isServiceProtocolTheSame = TextUtils.equals(oldServiceProtocol, acceptedServiceProtocol);
            // Going by the code, isPrivatePolicyTheSame and isSecurityPoliceTheSame are true when
            // the values differ, while isServiceProtocolTheSame is true when they match. Example:
            // same service link and different privacy link gives false, true, false, so
            // shouldUpdate is true.
            boolean isPrivatePolicyTheSame = !TextUtils.equals(oldPrivatePolicy, acceptedPrivatePolicy);
            boolean isSecurityPoliceTheSame = !TextUtils.equals(oldSecurityPolicy, acceptedSecurityPolicy);
            boolean shouldUpdate =  !isServiceProtocolTheSame
                    || isPrivatePolicyTheSame
                    || isSecurityPoliceTheSame;
            if (shouldUpdate) {
                showUpdateDialog(response);
            } else {
                startNext();
            }
        }
    }
    /**
     * Fetches the package config; an error or an answer without its links goes straight on.
     */
    @Override
    public void execute() {
        UserApi.getPackageConfig(new YsCallback<PackageConfigResponse>() {
            @Override
            public void onNext(PackageConfigResponse response) {
                // Only a succeeded response with data and basic reaches the comparison, which
                // dereferences both without further checks.
                if (response != null && response.succeed() && response.data != null && response.data.basic != null) {
                    checkPackageConfig(response);
                } else {
                    startNext();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors keep their default handling but still advance the chain.
                super.onError(e);
                startNext();
            }
        });
    }

    private void showUpdateDialog(final PackageConfigResponse response) {
        final String title =
                context.getResources().getString(R.string.ys_agreement_suggests_update);
        new EZDialog.Builder(context)
                .setTitle(title)
                .setMessage(buildAgreementText(response.data.basic.serviceProtocol,
                        response.data.basic.privatePolicy,
                        response.data.basic.securityPolicy))
                .setPositiveButton(R.string.ys_agreement,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Saving the shown config makes the next launch compare against
                                // these links, so the dialog stays away until they change again.
                                SPUtil.putString("key_package_config",
                                        new Gson().toJson(response));
                                SPUtil.putBoolean("KEY_AGREE_SUGGESTS_UPDATE", Boolean.valueOf(true));
                                dialog.dismiss();
                                // GuideMainActivity's back handling reads this flag and exits the
                                // process when it is not set.
                                MMKVUtil.setAgreeSuggests(true);
                                startNext();
                            }
                        })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Refusing leaves the accepted config untouched, so the same dialog
                        // appears on the next launch.
                        dialog.dismiss();
                        SPUtil.putBoolean("KEY_AGREE_SUGGESTS_UPDATE", Boolean.valueOf(false));
                        MMKVUtil.setAgreeSuggests(false);
                        startNext();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }


    /**
     * The message combines the second suggestion string with the service-protocol and
     * privacy-policy links through PrivateServiceUtil.
     */
    private SpannableString buildAgreementText(String serviceProtocol, String privatePolicy, String securityPolicy) {
        String clickFollowString =
                context.getResources().getString(R.string.ys_agreement_suggests);
        final String line2 =
                context.getResources().getString(R.string.ys_agreement_suggests2);
        return PrivateServiceUtil.makeSpannableString(context, true,
                line2, serviceProtocol, privatePolicy);
    }

}
