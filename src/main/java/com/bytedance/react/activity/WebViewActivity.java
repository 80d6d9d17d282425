/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.react.ReactNativeService;
import com.bytedance.react.wrapper.ReactWebViewModule;

/** Shows the web page named by the extra "url"; back goes back in the page's history first. */
public class WebViewActivity extends BaseActivity {
    private ReactWebViewModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module = ReactNativeService.createWebViewModule(this, getIntent().getStringExtra("url"));
        setContentView(module.getView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        module.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        module.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        module.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        module.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!module.goBack()) {
            super.onBackPressed();
        }
    }
}
