/*
 * Hosts one React Native screen inside a wrapper FrameLayout and relays the host activity's
 * lifecycle, activity-result and back-press events to a ReactInstanceManager. The constructor
 * registers the bundle with ReactCacheManager, inflates the wrapper, installs itself as the
 * native-module exception handler and gets the instance manager through one of two
 * ReactCacheManager calls, chosen by canReuseReactManager. onCreateRNView must run afterwards to
 * build and mount the ReactRootView. The isResumed flag links the two paths: a resume that arrives
 * before the view exists is repeated on the manager once the view is mounted.
 */
package com.bytedance.react.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.react.R;
import com.bytedance.react.ReactCacheManager;
import com.bytedance.react.api.ActivityLifeCallback;
import com.bytedance.react.plugin.RNPluginProcessor;
import com.bytedance.react.react.model.ReactBundleInfo;
import com.bytedance.react.react.model.ReactInfo;
import com.bytedance.react.utils.RNLogger;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public abstract class BaseReactViewModule
        implements ActivityLifeCallback, NativeModuleCallExceptionHandler, DefaultHardwareBackBtnHandler {
    protected static final String TAG = BaseReactViewModule.class.getSimpleName();

    protected Activity activity;
    protected LayoutInflater layoutInflater;
    protected ReactInstanceManager mReactInstanceManager;
    protected RNPluginProcessor processor;
    protected ReactRootView mReactRootView;
    protected FrameLayout rootView;
    protected long startTime;
    protected ReactBundleInfo bundleInfo;
    /**
     * True between onResume and onPause; onCreateRNView reads it to decide whether the newly
     * mounted view needs an extra onHostResume.
     */
    private boolean isResumed = false;

    public BaseReactViewModule(Activity context, ReactBundleInfo bundleInfo) {
        // Order matters: layoutInflater is set before initView uses it, and rootView exists before
        // any subclass constructor body runs, so subclasses can add children to it;
        // createReactInstanceManager runs last and calls the overridable canReuseReactManager
        // while subclass fields are still unassigned.
        this.activity = context;
        this.bundleInfo = bundleInfo;
        ReactCacheManager.getInstance().register(new ReactInfo(bundleInfo.getModuleName(), bundleInfo));
        layoutInflater = LayoutInflater.from(activity);
        initView();

        processor = RNPluginProcessor.getInstance();
        ReactCacheManager.getInstance().setNativeModuleCallExceptionHandler(this);

        mReactInstanceManager = createReactInstanceManager();
    }

    protected ReactInstanceManager createReactInstanceManager() {
        // Both calls are keyed by the Application and the bundle's module name; the base
        // canReuseReactManager returns false, so only a subclass can select
        // getReactInstanceManager.
        return canReuseReactManager() ? ReactCacheManager.getInstance()
                .getReactInstanceManager(activity.getApplication(), bundleInfo.getModuleName())
                : ReactCacheManager.getInstance().createReactInstanceManager(activity.getApplication(),
                        bundleInfo.getModuleName());
    }

    private void initView() {
        // Inflated without a parent, so its layout params only take effect when the caller
        // attaches getView() to a container.
        this.rootView = (FrameLayout) layoutInflater.inflate(R.layout.item_react_wrapper, null, false);
    }

    public void onCreateRNView() {
        // Recorded here so getBundleStartTime in subclasses measures from view creation, not from
        // construction.
        startTime = System.currentTimeMillis();
        mReactRootView = ReactCacheManager.getInstance().createReactRootView(activity,
                bundleInfo.getModuleName(), mReactInstanceManager, bundleInfo.getInitProps());
        if (mReactRootView != null) {
            mReactRootView.setBackgroundDrawable(null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Index 0 puts the React view beneath children added earlier, such as a subclass's
            // loading overlay, so those stay on top until hidden.
            rootView.addView(mReactRootView, 0, layoutParams);
            // If onResume already ran before this view existed, the resume is repeated so the
            // manager sees a resumed host with the new view mounted.
            if (mReactInstanceManager != null && isResumed) {
                try {
                    mReactInstanceManager.onHostResume(activity, this);
                } catch (Throwable e) {
                    RNLogger.e("onBackPressed onHostResume", e);
                }
            }
        } else {
            // Without a root view there is nothing to show, so the hosting activity is closed.
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        isResumed = false;
        if (mReactInstanceManager != null) {
            try {
                mReactInstanceManager.onHostPause();
            } catch (Throwable e) {
                RNLogger.e(TAG, "onHostPause crash", e);
            }
        }
    }

    @Override
    public void onResume() {
        isResumed = true;
        processor.onResume(activity);
        if (mReactInstanceManager != null) {
            try {
                mReactInstanceManager.onHostResume(activity, this);
            } catch (Throwable e) {
                RNLogger.e(TAG, "onHostResume crash", e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReactInstanceManager != null) {
            try {
                mReactInstanceManager.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Throwable e) {
                RNLogger.e(TAG, "onActivityResult crash", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mReactRootView != null) {
            // The view is unmounted before the host is destroyed; the manager reference is cleared
            // only when onHostDestroy returns normally, so after a failure it stays non-null.
            mReactRootView.unmountReactApplication();
        }
        if (mReactInstanceManager != null) {
            try {
                mReactInstanceManager.onHostDestroy();
                mReactInstanceManager = null;
            } catch (Throwable e) {
                RNLogger.e(TAG, "onHostDestroy crash", e);
            }
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JS does not consume a back press, and the default action
        // here is to finish the activity.
        activity.finish();
    }

    public boolean onBackPressed() {
        // Returns true whenever a manager exists, because the press is then handed to JS and, if
        // unhandled, comes back through invokeDefaultOnBackPressed; false tells the caller to
        // handle the press itself.
        boolean result = false;
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();

            result = true;
        }

        return result;
    }

    protected boolean canReuseReactManager() {
        return false;
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void handleException(Exception e) {
        // Registered on ReactCacheManager in the constructor; the base only prints the trace,
        // while ReactViewModule routes the error further.
        e.printStackTrace();
    }

}
