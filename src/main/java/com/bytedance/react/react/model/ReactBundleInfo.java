/*
 * Base for describing where a React Native bundle lives and which copy to load. Subclasses name
 * the file, module and folders, while this class compares the asset version given at construction
 * with the download version read from shared preferences. It then picks either the asset path or
 * the downloaded path.
 */
package com.bytedance.react.react.model;

import android.os.Bundle;

import com.bytedance.react.gecko.RNGeckoManager;
import com.bytedance.react.react.ReactHelper;

import java.io.File;

/**
 * rn bundle所在路径信息
 */

public abstract class ReactBundleInfo {
    private int mDownloadVersion;
    private boolean initDownloadVersion = true;
    private int mAssetVersion;

    public Bundle getInitProps() {
        return new Bundle();
    }

    public ReactBundleInfo(int mAssetVersion) {
        this.mAssetVersion = mAssetVersion;
    }

    public abstract String getFileName();

    public abstract String getModuleName();

    public int getDownloadVersion() {
        // The download version is read from preferences once, on first use and keyed by file name,
        // and then cached for the object's lifetime.
        if (initDownloadVersion) {
            mDownloadVersion = ReactHelper.getVersion(getFileName());
            initDownloadVersion = false;
        }
        return mDownloadVersion;
    }

    public int getVersion() {
        return Math.max(getAssetVersion(), getDownloadVersion());
    }

    public int getAssetVersion() {
        return mAssetVersion;
    }

    public String getBundlePath() {
        // The asset path wins when its version is at least the download version or when the
        // downloaded file is missing; e.g. asset 2 and download 3 with the file present give the
        // download path.
        if (getAssetVersion() >= getDownloadVersion() || !new File(getBundleDownloadPath()).exists()) {
            return getBundleAssetPath();
        }
        return getBundleDownloadPath();
    }

    public String getBundleAssetDir() {
        return "";
    }

    public String getBundleAssetPath() {
        return "assets://" + getFileName();
    }

    public String getBundleDownloadPath() {
        return RNGeckoManager.getInstance().getDownloadDir() + File.separator + getModuleName() + File.separator + getFileName();
    }

    @Override
    public String toString() {
        return "ReactBundleInfo{" +
                "mFileName='" + getFileName() + '\'' +
                ", mDownloadVersion=" + getDownloadVersion() +
                ", mAssetVersion=" + getAssetVersion() +
                '}';
    }

    public void setDownloadVersion(int downloadVersion) {
        mDownloadVersion = downloadVersion;
    }
}
