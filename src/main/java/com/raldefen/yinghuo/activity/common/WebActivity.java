package com.raldefen.yinghuo.activity.common;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldefen.yinghuo.R;

/**
 * 网页：显示 urlStr，标题为 nameStr
 */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        registerHeadComponent();
        headComponent.setTitle(getIntent().getStringExtra("nameStr"));
        webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        webView.loadUrl(getIntent().getStringExtra("urlStr"));
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void releaseResources() {
        if (webView != null)
            webView.destroy();
    }

    @Override
    public void handleClick(View view) {
    }
}
