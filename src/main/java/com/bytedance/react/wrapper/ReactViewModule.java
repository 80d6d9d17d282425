/*
 * A concrete React module that adds bridge callbacks, error routing and bundle metrics to
 * BaseReactViewModule. Native-module exceptions become NATIVE_ERROR messages on a WeakHandler and
 * come back through handleMsg to onError, which does nothing here and is overridden by subclasses
 * that set handler. Reuse of the instance manager is fixed by SDK options, and the module keeps
 * itself registered as the shared processor's bridge callback.
 */
package com.bytedance.react.wrapper;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;

import com.bytedance.react.ReactCacheManager;
import com.bytedance.react.ReactNativeSdk;
import com.bytedance.react.api.BundleLoadErrorCallback;
import com.bytedance.react.jsbridge.IRNBridgeCallback;
import com.bytedance.react.react.model.ReactBundleInfo;
import com.bytedance.react.react.model.ReactInfo;
import com.bytedance.react.utils.WeakHandler;

import java.io.File;

public class ReactViewModule extends BaseReactViewModule implements IRNBridgeCallback, WeakHandler.IHandler {

    protected static final String TAG = ReactViewModule.class.getSimpleName();

    /**
     * Error callback; handleMsg skips onError entirely while it is null.
     */
    protected BundleLoadErrorCallback handler;

    private static final int NATIVE_ERROR = 1;

    protected WeakHandler weakHandler;

    protected ReactViewModule(Activity context, ReactBundleInfo bundleInfo) {
        super(context, bundleInfo);
        // Repeats the registration already made in BaseReactViewModule's constructor, with an
        // equal module name and bundle.
        ReactCacheManager.getInstance().register(new ReactInfo(bundleInfo.getModuleName(), bundleInfo));
        weakHandler = new WeakHandler(this);
        processor.setRnBridgeCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The processor is a singleton shared by all modules, so the callback is reassigned on
        // every resume to point at the module currently in front.
        processor.setRnBridgeCallback(this);
    }

    @Override
    protected final boolean canReuseReactManager() {
        return ReactNativeSdk.getConfig().getReactNativeOptions().canReuseReactManager();
    }

    /**
     * Adds no extra launch options by default; the scheme subclass returns its init props.
     */
    protected Bundle getExtraReactLaunchOption() {
        return null;
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public long getBundleStartTime() {
        return this.startTime;
    }

    @Override
    public void handleException(Exception e) {
        // The exception travels as msg.obj and is handled later in handleMsg rather than inline.
        Message msg = weakHandler.obtainMessage(NATIVE_ERROR);
        msg.obj = e;
        weakHandler.sendMessage(msg);
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg == null)
            return;
        switch (msg.what) {
        case NATIVE_ERROR:
            if (handler != null) {
                onError((Exception) msg.obj);
            }
            break;
        default:
            break;
        }
    }

    protected void onError(Exception e) {
    }

    @Override
    public String getBundleName() {
        return bundleInfo.getModuleName();
    }

    @Override
    public String getModuleName() {
        return bundleInfo.getModuleName();
    }

    @Override
    public long getBundleSize() {
        long size = 0;
        if (bundleInfo.getBundlePath().startsWith("assets://")) {
            AssetManager assetManager = activity.getAssets();
            try {
                AssetFileDescriptor fileDescriptor = assetManager.openFd(bundleInfo.getFileName());
                size = fileDescriptor.getLength();
                fileDescriptor.close();
            } catch (Exception ex) {
                size = 0;
            }
        } else {
            File file = new File(bundleInfo.getBundlePath());
            if (file.exists()) {
                size = file.length();
            }
        }

        return size;
    }
}
