/*
 * A ReactViewModule built from a URL, which is parsed into a ReactSchemeBundleInfo that supplies
 * the bundle name, launch props and a fallback URL. An optional loading animation covers the React
 * view until onLoadFinished hides it. Native errors reach an external BundleLoadErrorCallback
 * together with that fallback URL.
 */
package com.bytedance.react.wrapper;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bytedance.react.R;
import com.bytedance.react.ReactNativeSdk;
import com.bytedance.react.api.BundleLoadErrorCallback;
import com.bytedance.react.react.ReactHelper;
import com.bytedance.react.react.ReactSchemeManager;
import com.bytedance.react.react.model.ReactSchemeBundleInfo;
import com.bytedance.react.widget.LoadingFlashView;

public class ReactSchemeReactViewModule extends ReactViewModule {

    private LoadingFlashView mLoadingView;

    private boolean supportLocalAnim = false;

    public ReactSchemeReactViewModule(Activity context, String url) {
        super(context, ReactSchemeBundleInfo.valueOf(Uri.parse(url)));
        ReactSchemeBundleInfo info = (ReactSchemeBundleInfo) bundleInfo;

        // 根据本地Package内是否有js包判断
        if (ReactSchemeManager.getInstance().isInstall(info)) {
            if (info.isSupportLocalAnim()) {
                supportLocalAnim = true;
            }
        } else { // 判断是否支持预置动画
            if (ReactHelper.getSupportAnim(info.getFileName())) {
                supportLocalAnim = true;
            }
        }

        if (supportLocalAnim) {
            mLoadingView = (LoadingFlashView) layoutInflater.inflate(R.layout.rn_loading_layout, null);
            // Added now, before onCreateRNView inserts the React view at index 0, so the loading
            // view stays above it.
            rootView.addView(mLoadingView);
            mLoadingView.setLoadingImageRes(ReactNativeSdk.getConfig().getReactNativeOptions().getLoadingDrawableId());
            mLoadingView.ensureAnim();
        }
    }

    public void setNativeModuleCallExceptionHandler(BundleLoadErrorCallback handler) {
        // Null is ignored, so an already set callback cannot be cleared through this method.
        if (handler != null) {
            this.handler = handler;
        }
    }

    @Override
    public String getBundleName() {
        return ((ReactSchemeBundleInfo) bundleInfo).getBundleName();
    }

    @Override
    protected Bundle getExtraReactLaunchOption() {
        return getBundle().getInitProps();
    }

    @Override
    protected void onError(Exception e) {
        if (handler != null) {
            // The callback receives the exception plus the fallback URL taken from the bundle
            // info.
            handler.onError(e, getBundle().getFallbackUrl());
        }
    }

    public ReactSchemeBundleInfo getBundle() {
        return (ReactSchemeBundleInfo) bundleInfo;
    }

    @Override
    public void onLoadFinished() {
        // super does nothing in ReactViewModule; the loading view exists only when animation
        // support was detected in the constructor.
        super.onLoadFinished();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

}
