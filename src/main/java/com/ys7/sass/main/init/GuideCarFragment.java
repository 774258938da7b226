/*
 * Guide page with two buttons. Bind opens the QR scan page when the user is logged in, or
 * otherwise opens login with the current tab name. Experience opens the electric-car React Native
 * demo through the IoT program service. onCreateView inflates the root view once, finds both
 * buttons and keeps the result; onViewCreated then attaches listeners to them.
 */
package com.ys7.sass.main.init;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.react.bridge.WritableNativeMap;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.account.ui.LoginActivity;
import com.ys7.sass.main.R;

public class GuideCarFragment extends Fragment {

    View rootView;
    private TextView bindButton;
    private TextView experienceButton;

    private void bindClickListeners() {
        bindButton.setOnClickListener(v -> {
            if (MMKVUtil.isAlreadyLogin()) {
                ARouter.getInstance()
                        .build("/qrcode/NewScanCodeActivity")
                        .withLong("ADD_DEVICE_GROUP_ID", (long)1)
                        .navigation();
            } else {
                // The tab name passed here is the one GuideMainActivity records in switchFragment.
                LoginActivity.start(requireContext(),AppUtil.getCurrentTabName());
            }
        });
        experienceButton.setOnClickListener(v -> {
            openCarExperience();
        });
    }

    private void openCarExperience(){
        WritableNativeMap p = new WritableNativeMap();
        // The service is looked up by route; if none is registered, the next call fails on null.
        IoTProgramNavigator.IoTProgramModuleService service = ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn");
        service.navigateToRn("SaaS_IoT_ModuleElectrocar_Demo","Electrocar",p);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached across onCreateView calls and inflated without a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_guide_car_main, null);
        }
        bindButton = rootView.findViewById(R.id.tv_car_bind);
        experienceButton = rootView.findViewById(R.id.tv_car_experience);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners can only be bound here, after onCreateView has assigned both buttons.
        bindClickListeners();
    }

}
