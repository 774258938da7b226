/*
 * Launch screen that builds a four-step action chain in initData and starts it once, 200 ms after
 * the first onResume. provideLayoutId returns 0 when the activity is not the task root and was
 * opened by a launcher MAIN intent. initData and initView both check for that and finish, so the
 * welcome screen is not shown again on top of an existing task. The splash screen is installed
 * before super.onCreate, and hasStarted stops later resumes from restarting the chain.
 */
package com.ys7.sass.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.splashscreen.SplashScreen;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.sass.main.R;
import com.ys7.sass.main.init.AbsAction;
import com.ys7.sass.main.init.GetPackageConfigAction;
import com.ys7.sass.main.init.PrivacyAction;
import com.ys7.sass.main.init.SdkInitAction;
import com.ys7.sass.main.init.ToNextActivityAction;

/**
 * 欢迎启动页面（启动入口）。
 * <p>
 * 核心流程：
 * <ol>
 *     <li>隐私弹窗确认（PrivacyAction）</li>
 *     <li>SDK 初始化（SdkInitAction）</li>
 *     <li>获取包配置（GetPackageConfigAction）</li>
 *     <li>跳转到下一个页面（ToNextActivityAction）</li>
 * </ol>
 * <p>
 * 说明：
 * <ul>
 *     <li>使用路由 {@code /mclient/WelcomeActivity} 启动</li>
 *     <li>若当前 Activity 非任务根且由 LAUNCHER 以 MAIN 启动，则不显示启动页（直接 finish）</li>
 *     <li>安装系统启动闪屏：{@link SplashScreen#installSplashScreen}</li>
 * </ul>
 */
@Route(path = "/mclient/WelcomeActivity")
public class WelcomeActivity extends YsBaseActivity {

    private final static String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * 页面底部版权信息容器。
     */
    LinearLayout llCopyright;

    /**
     * 版权文案 TextView。
     */
    TextView tvCopyright;

    /**
     * 隐私弹窗处理流程入口（责任链首节点）。
     */
    PrivacyAction privacyAction;

    /**
     * 防止 onResume 重复触发启动流程。
     */
    boolean hasStarted = false;

    @Override
    protected void initData() {
        // 若布局为空（非根启动），则直接结束当前页面
        if (provideLayoutId() == 0) {
            finish();
            // Returning skips building the chain, because the activity is already closing.
            return;
        }

        // 构建启动责任链：隐私确认 -> SDK 初始化 -> 包配置获取 -> 跳转下一页
        privacyAction = new PrivacyAction(this);
        AbsAction sdkInitAction = new SdkInitAction(this);
        AbsAction getPackageConfigAction = new GetPackageConfigAction(this);
        ToNextActivityAction toNextAction = new ToNextActivityAction(this);

        // Only privacyAction is kept in a field because onResume starts the chain from it; the
        // other actions are reached only through these setNext links.
        privacyAction.setNext(sdkInitAction);
        sdkInitAction.setNext(getPackageConfigAction);
        getPackageConfigAction.setNext(toNextAction);
    }

    @Override
    protected void initView() {
        // 与 initData 保持一致的非根启动处理
        if (provideLayoutId() == 0) {
            finish();
            return;
        }
        // llCopyright also serves as the view that posts the delayed start in onResume, so it must
        // be found before the first resume.
        llCopyright = findViewById(R.id.llCopyright);
        tvCopyright = findViewById(R.id.tv_copyright);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 安装系统闪屏
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 仅触发一次启动流程，避免多次 onResume 导致重复初始化
        if (hasStarted) {
            return;
        }
        // The flag is set before posting, so a resume during the 200 ms wait cannot post a second
        // start.
        hasStarted = true;
        // 延迟 200ms 再启动流程
        llCopyright.postDelayed(new Runnable() {
            @Override
            public void run() {
                privacyAction.start();
            }
        }, 200);
    }

    @Override
    protected int provideLayoutId() {
        // 若当前 Activity 不是任务根，且由 LAUNCHER + MAIN 启动，则不展示页面（返回 0）
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    return 0;
                }
            }
        }
        return R.layout.activity_welcome;
    }
}
