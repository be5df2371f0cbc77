/*
 * Shows one of two web documents in a WebView with a title above it, chosen by the "TYPE" intent
 * extra: "1" picks the first page and title, any other value or no extra picks the second.
 * initData finds the views and configures the WebView, and initListener loads the page using them,
 * so initData must have run first. The WebView is paused, resumed and destroyed along with the
 * activity.
 */
package com.valsator.cleanmaster.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.yjx.baselib.base.BaseActivity;
import com.valsator.cleanmaster.R;

public class WebActivity extends BaseActivity {

    public TextView titleText;
    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initListener() {
        String type = getIntent().getStringExtra("TYPE");
        if("1".equals(type)) {
            titleText.setText("隐私政策");
            webView.loadUrl("http://www.app-docs.example/tzcm_note.html");
        } else {
            titleText.setText("用户服务协议");
            webView.loadUrl("http://www.app-docs.example/service_tzcm_note.html");
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleText = findViewById(R.id.title);
        webView = findViewById(R.id.web);
        // Turns the back icon half a circle.
        findViewById(R.id.back).setRotation(180);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript, automatic window opening and DOM storage are on for the loaded pages; wide
        // viewport with overview mode fits the page to the screen width, and zoom is off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // Cleared after destroy so the destroyed WebView is not reused.
        webView = null;
    }
}
