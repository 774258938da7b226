package com.ys7.saas.hybird.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTitleBar;
import com.ys7.saas.hybird.R;

/**
 * Web page screen: shows the page at the "URL" extra, with the "TITLE" extra (when given) in the
 * title bar. Links open in the same view; back leaves the screen.
 */
@Route(path = "/hybrid/YsWebActivity")
public class YsWebActivity extends YsBaseActivity {

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_activity_web;
    }

    @Override
    protected void initView() {
        ((YsTitleBar) findViewById(R.id.titleBar)).setTitle(getIntent().getStringExtra("TITLE"));
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    protected void initData() {
    }
}
