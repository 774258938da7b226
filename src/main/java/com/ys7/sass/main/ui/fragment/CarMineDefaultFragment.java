/*
 * Shows a "mine" page whose avatar, user name, permission-settings and about rows each open
 * another screen. initView looks the rows up and then wires their clicks. The targets are the
 * login screen, a React Native privacy page given the current host and token, and the software
 * info route.
 */
package com.ys7.sass.main.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.react.bridge.WritableNativeMap;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.core.ui.YsBaseFragment;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.sass.account.ui.LoginActivity;
import com.ys7.sass.main.R;

public class CarMineDefaultFragment extends YsBaseFragment {
	private LinearLayout aboutLayout;
	private LinearLayout permissionSettingsLayout;
	private ImageView userHeadView;
	private TextView userNameView;

	@Override
	protected int provideLayoutId() {
		return R.layout.fragment_car_mine_default;
	}

	/**
	 * Runs only after initView has assigned all four fields, because each listener is set on them
	 * directly.
	 */
	private void setClickListeners() {
		userHeadView.setOnClickListener((v)-> LoginActivity.start(requireContext(), AppUtil.getCurrentTabName()));
		userNameView.setOnClickListener((v)-> LoginActivity.start(requireContext(), AppUtil.getCurrentTabName()));
		// Host and token are read at click time, so the page gets the values current then. Any
		// exception from building the map or navigating is printed and swallowed, which leaves the
		// user on this page.
		permissionSettingsLayout.setOnClickListener((view -> {
			try {
				WritableNativeMap data = new WritableNativeMap();
				data.putString("host", HttpCache.getInstance().getHost());
				data.putString("accessToken", HttpCache.getInstance().getToken());
				ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn").navigateToRn(
						"SaaS_IoT_RemoteControl",
						"PermissionPrivacyPage",
						data
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		aboutLayout.setOnClickListener((view -> ARouter.getInstance().build("/mclient/SoftwareInfoActivity").navigation()));

	}
	@Override
	protected void initView() {
		// Lookup goes through the host activity's view hierarchy, not the fragment's own view, so
		// these ids must be reachable from the activity when this runs.
		aboutLayout = requireActivity().findViewById(R.id.ll_about);
		permissionSettingsLayout = requireActivity().findViewById(R.id.ll_permission_and_privacy_settings);
		userHeadView = requireActivity().findViewById(R.id.ivUserHead);
		userNameView = requireActivity().findViewById(R.id.tvUserName);
		setClickListeners();
	}

	@Override
	protected void initData() {

	}
}
