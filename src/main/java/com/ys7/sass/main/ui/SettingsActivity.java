/*
 * Settings screen that sends each tapped row to another screen through ARouter paths, or to a web
 * page for policy documents. initView must run first: it binds the views and fills the policy and
 * permission titles with the running app's name. showNoticeForPolicies sets the update markers on
 * the two policy rows and keeps the update keys of matching entries in fields. onViewClicked
 * routes each of its ten ids; some routes depend on login state, on whether the app is a custom
 * build, or on the package name.
 */
package com.ys7.sass.main.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.application.AppManager;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.core.util.PackageConfigUtil;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.app.AppProtocolResponse;
import com.ys7.sass.main.R;
import com.ys7.sass.main.R2;

import java.util.List;

/**
 * The layout comes from provideLayoutId; binding happens in initView, so none of the bound fields
 * can be used before it runs.
 */
public class SettingsActivity extends YsBaseActivity {
    /**
     * Passed to onPolicyTypeSelected just before the matching policy page is opened: 1 for the
     * privacy policy row, 2 for the service agreement row.
     */
    private static final int TYPE_PRIVATE_POLICY = 1;
    private static final int TYPE_SERVICE_PROTOCOL = 2;
    @BindView(R2.id.passll)
    LinearLayout passll;
    @BindView(R2.id.rl_smart_server)
    RelativeLayout rl_smart_server;
    @BindView(R2.id.rl_smart_private)
    RelativeLayout rl_smart_private;

    @BindView(R2.id.rl_app_permission_menu)
    RelativeLayout rl_app_permission_menu;
    @BindView(R2.id.viewNotice)
    View viewNotice;
    @BindView(R2.id.viewNoticeSmartServer)
    View viewNoticeSmartServer;
    @BindView(R2.id.viewNoticeSmartPrivate)
    View viewNoticeSmartPrivate;
    /**
     * Each holds the updateKey of the last list entry whose theme matched, and stays null until
     * showNoticeForPolicies finds a match.
     */
    private String serviceProtocolKey;
    private String privacyPolicyKey;

    @BindView(R2.id.title_server)
    TextView title_server;
    @BindView(R2.id.title_private)
    TextView title_private;


    @BindView(R2.id.title_app_permission_menu)
    TextView title_app_permission_menu;

    @BindView(R2.id.shengming_tv)
    TextView shengming_tv;


    @BindView(R2.id.rl_history_policy)
    RelativeLayout rl_history_policy;

    @BindView(R2.id.title_history_policy)
    TextView title_history_policy;


    @BindView(R2.id.tv_feed_back)
    TextView tv_feed_back;
    /**
     * Every entry's updateTheme is compared by equals with two fixed theme strings, so each entry
     * must have a non-null theme. A match makes that row's marker visible and stores its key. With
     * an empty list both markers end up hidden. If two entries share a theme, the later entry's
     * key is kept.
     */
    private void showNoticeForPolicies(List<AppProtocolResponse.Data> datas) {
        // Resetting first means a marker shown by an earlier call disappears when the new list no
        // longer has that theme.
        hideNotices(); // 先隐藏所有通知
        for (AppProtocolResponse.Data data : datas) {
            if (data.updateTheme.equals("萤石商业智居服务协议")) {
                serviceProtocolKey = data.updateKey;
                viewNoticeSmartServer.setVisibility(View.VISIBLE);
            }
            if (data.updateTheme.equals("萤石商业智居隐私政策")) {
                privacyPolicyKey = data.updateKey;
                viewNoticeSmartPrivate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden marker takes up no room in its row.
     */
    private void hideNotices() {
        viewNoticeSmartPrivate.setVisibility(View.GONE);
        viewNoticeSmartServer.setVisibility(View.GONE);
    }

    private void onPolicyTypeSelected(int type) {
    }


    @Override
    protected void initView() {
        // Must come before the setText calls, because the bound TextViews are null until
        // ButterKnife assigns them.
        ButterKnife.bind(this);
        // The app name is passed as a format argument, so one string resource gives a title that
        // names whichever app is running.
        title_server.setText(getResources().getString(R.string.ys_mine_ys_service_protocol_title,AppUtil.getAppName(this)));
        title_private.setText(getResources().getString(R.string.ys_mine_ys_private_policy_title,AppUtil.getAppName(this)));
        title_app_permission_menu.setText(getResources().getString(R.string.ys_mine_ys_app_permission_menu_title,AppUtil.getAppName(this)));
        title_history_policy.setText(getResources().getString(R.string.ys_mine_ys_history_policy));
        shengming_tv.setText(getString(R.string.ys_mine_ys_app_shengming_menu_title, AppUtil.getAppName(this)));


    }


    @Override
    protected void initData() {


    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * One handler serves all ten listed ids. Views not in this list, such as tv_feed_back, never
     * reach it.
     */
    @OnClick({R2.id.llAccountSecurity, R2.id.llUserFeedback, R2.id.llEquipment, R2.id.ll_account_info,
            R2.id.ll_person_info_map, R2.id.ll_private_settings, R2.id.rl_smart_server, R2.id.rl_smart_private,
            R2.id.rl_app_permission_menu, R2.id.rl_history_policy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R2.id.ll_person_info_map:
                // The address is built at click time from the host currently held by HttpCache, so
                // a host change takes effect on the next tap.
                ARouter.getInstance().build("/hybrid/YsWebActivity")
                        .withString("URL", HttpCache.getInstance().getHost() + "/ucenter/collection")
                        .navigation();
                break;
            case R2.id.llAccountSecurity:
                ARouter.getInstance().build("/workbench/AccountSecurityActivity").navigation();
                break;
            case R2.id.llUserFeedback://意见反馈
                // The branch is decided on each click from YsCoreSDK, not stored when the screen
                // opens.
                if (YsCoreSDK.getInstance().isCustomApp()) {
                    //自定制应用把意见反馈跳转到注销账号界面
                    ARouter.getInstance().build("/workbench/DeleteAccountActivity").withInt("EXTRA_FEEDBACK", 1).navigation();
                } else {
                    ARouter.getInstance().build("/workbench/FeedBackActivity")
                            .navigation();
                }
                break;
            case R2.id.llEquipment:
                ARouter.getInstance().build("/mclient/SoftwareInfoActivity")
                        .navigation();
                break;
            case R2.id.ll_account_info://个人信息
                // A logged-out user gets the login flow, reached through the service found by
                // interface and path; only a logged-in user reaches the personal info screen.
                if (!AppManager.isLogin()) {
                    ARouterServiceProvider.provide(AccountNavigator.LoginService.class, "/LoginService/Login")
                            .toLogin();
                } else {
                    ARouter.getInstance().build("/mie/AlertPersonalActivity").navigation();
                }

                break;
            case R2.id.ll_private_settings://隐私设置
                ARouter.getInstance().build("/account/PrivateSettingsActivity").navigation();
                break;

            case R2.id.rl_smart_private://隐私政策
                onPolicyTypeSelected(TYPE_PRIVATE_POLICY);
                ARouter.getInstance().build("/hybrid/YsWebActivity")
                        .withString("URL", PackageConfigUtil.getPrivatePolicy())
                        .withString("TITLE", getResources().getString(R.string.ys_mine_ys_private_policy_title,AppUtil.getAppName(this)))
                        .navigation();
                break;
            case R2.id.rl_smart_server: //服务协议
                onPolicyTypeSelected( TYPE_SERVICE_PROTOCOL);
                // The address comes from PackageConfigUtil instead of a fixed string, so each
                // package build can supply its own agreement page.
                ARouter.getInstance().build("/hybrid/YsWebActivity")
                        .withString("URL", PackageConfigUtil.getServiceProtocol())
                        .withString("TITLE", getResources().getString(R.string.ys_mine_ys_service_protocol_title,AppUtil.getAppName(this)))
                        .navigation();
                break;
            case R2.id.rl_history_policy: {
                // The address is picked by exact package name. For any package other than the two
                // checked, url stays "" and the web screen gets that as its URL.
                String url = "";
                if (TextUtils.equals(getPackageName(), "com.ys7.enterprise")) {
                    url = "https://service.company.example/policy?id=404&policy=1&v=1&f=app";
                } else if (TextUtils.equals(getPackageName(), "com.ys7.yzjapt")) {
                    url = "https://service.company.example/policy?id=406&policy=1&v=1&f=app";
                }

                ARouter.getInstance().build("/hybrid/YsWebActivity")
                        .withString("URL", url)
                        .navigation();
            }
            // The braces around the case body keep url local to it, so the permission case below
            // can declare its own url.
            break;
            case R2.id.rl_app_permission_menu: {
                //软件权限说明
                String url = "";
                // Same package-based choice as the history policy case, but each package is given
                // a different fixed address.
                if (TextUtils.equals(getPackageName(), "com.ys7.enterprise")) {
                    url = "https://service.company.example/policy?id=302&policy=1&v=1&f=app";
                } else if (TextUtils.equals(getPackageName(), "com.ys7.yzjapt")) {
                    url = "https://service.company.example/policy?id=304&policy=1&v=1&f=app";
                }

                ARouter.getInstance().build("/hybrid/YsWebActivity")
                        .withString("URL", url)
                        .navigation();
            }
            break;
            default:
                break;
        }

    }


    @Override
    protected int provideLayoutId() {
        // Returned to the base activity, which presumably inflates this layout before initView
        // runs.
        return R.layout.activity_settings;
    }


}
