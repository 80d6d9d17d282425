/*
 * Debug host that runs one React Native module from a development server. It builds an instance
 * manager with developer support, using a main module path derived from the url. It then starts a
 * root view with the module named in the query and forwards resume, pause, destroy and back
 * presses to the manager. A back press goes to the JS side first and comes back through
 * invokeDefaultOnBackPressed when JS does not handle it.
 */
package com.bytedance.react.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Debug host of a React Native page served by a development server: the extra "url" names the bundle
 * (its path) and the module (query moduleName), which the activity shows in a root view. When the bundle
 * cannot be loaded, the reason is shown instead.
 */
public class TestReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    protected ReactRootView mReactRootView;
    protected ReactInstanceManager mReactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = Uri.parse(getIntent().getStringExtra("url"));
        // Example: path "/index.android.bundle" loses its leading slashes and its ".bundle"
        // suffix, giving "index.android"; no path gives "index".
        String bundle = uri.getPath() == null ? "index" : uri.getPath().replaceFirst("^/+", "").replaceFirst("\\.bundle$", "");
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModulePath(bundle)
                .setUseDeveloperSupport(true)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .setDevBundleDownloadListener(new DevBundleDownloadListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Exception cause) {
                        TextView error = new TextView(TestReactActivity.this);
                        error.setText(cause.getMessage());
                        // The failure text is added to the root view, which is assigned below
                        // before the application starts and so before any download result.
                        mReactRootView.addView(error);
                    }
                })
                .build();
        mReactRootView = new ReactRootView(this);
        setContentView(mReactRootView);
        // The module name comes from the query parameter moduleName; no initial properties are
        // passed.
        mReactRootView.startReactApplication(mReactInstanceManager, uri.getQueryParameter("moduleName"), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is also passed as the default back handler the manager falls back to.
        mReactInstanceManager.onHostResume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactInstanceManager.onHostPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unmounts the root view before the manager is told the host is destroyed.
        mReactRootView.unmountReactApplication();
        mReactInstanceManager.onHostDestroy();
    }

    @Override
    public void onBackPressed() {
        // The manager gives the press to JS and calls invokeDefaultOnBackPressed when JS does not
        // take it.
        mReactInstanceManager.onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the superclass directly, so the manager is not asked again.
        super.onBackPressed();
    }
}
