package com.bytedance.react.react.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.react.gecko.RNGeckoManager;

import java.io.File;

/**
 * bundle所在路径信息
 */
public class CommonReactBundleInfo extends ReactBundleInfo {
    private String channelName;
    private String moduleName;
    private String bundleName;

    public CommonReactBundleInfo(String channelName, String bundleName, String moduleName) {
        // With an asset version of -1, any stored download version of 0 or more beats the asset
        // copy in getBundlePath, so the choice then depends on whether the downloaded file exists.
        super(-1);
        this.channelName = channelName;
        this.moduleName = moduleName;
        this.bundleName = bundleName;
    }

    @Override
    public String getBundleDownloadPath() {
        return RNGeckoManager.getInstance().getDownloadDir() + File.separator + channelName + File.separator + getFileName();
    }

    @Override
    public String getBundleAssetPath() {
        return "assets://" + channelName + File.separator + getFileName();
    }

    @Override
    public String getBundleAssetDir() {
        return channelName;
    }

    @Override
    public Bundle getInitProps() {
        return new Bundle();
    }

    @Override
    public String getFileName() {
        return !TextUtils.isEmpty(bundleName) ? bundleName + ".bundle" : "index.bundle";
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

}
