/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.react.ReactNativeService;
import com.bytedance.react.api.BundleLoadErrorCallback;
import com.bytedance.react.wrapper.ReactSchemeReactViewModule;

/** Shows the React Native page named by the extra "url"; a page that can't run opens its fallback URL instead. */
public class ReactActivity extends BaseActivity implements BundleLoadErrorCallback {
    /**
     * Null when the url gives no module; every lifecycle hook checks for that.
     */
    private ReactSchemeReactViewModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // The returned module is cast to the scheme module type.
        module = (ReactSchemeReactViewModule) ReactNativeService.createReactViewModule(this, url);
        if (module == null) {
            // No module: goes through the same path as a bundle failure, with no exception, so the
            // fallback opens and the activity finishes; return skips the content setup.
            onError(null, ReactNativeService.getFallbackUrl(url));
            return;
        }
        // The activity is the module's error callback, so a failing bundle reaches onError below.
        module.setNativeModuleCallExceptionHandler(this);
        setContentView(module.getView());
        // Called only after the module's view has been made the content.
        module.onCreateRNView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (module != null) module.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (module != null) module.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (module != null) module.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The module is destroyed before the activity's own teardown.
        if (module != null) module.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The module may take the back press; only if it declines does the activity close.
        if (module == null || !module.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onError(Exception e, String fallbackUrl) {
        // With no fallback URL the page just closes.
        if (fallbackUrl != null) {
            ReactNativeService.startFallBackActivity(this, fallbackUrl);
        }
        finish();
    }
}
