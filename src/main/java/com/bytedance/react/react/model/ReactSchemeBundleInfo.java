/*
 * Holds bundle details taken from a Uri's query or from a JSON object, and places bundle files by
 * channel name. valueOf(Uri) also keeps every query parameter, and getInitProps turns these once
 * into the initial props Bundle. The copy factory duplicates the fields and gives the copy its own
 * extras map. Unlike the base class, getVersion returns the version given in the Uri or JSON
 * instead of comparing asset and download versions.
 */
package com.bytedance.react.react.model;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.react.gecko.RNGeckoManager;
import com.bytedance.react.utils.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Uri中bundle所在路径信息
 */
public class ReactSchemeBundleInfo extends ReactBundleInfo {
    private static final String BUNDLE_NAME = "moduleName";
    private static final String BUNDLE_FALLBACK_URL = "fallbackUrl";
    private static final String BUNDLE_MD5 = "md5";
    private static final String BUNDLE_VERSION = "version";
    private static final String BUNDLE_INSTALLED_PATH_INFO = "installedPath";
    private static final String BUNDLE_HIDE_BACK_BUTTON_VIEW = "hide_back_buttonView";
    private static final String BUNDLE_CHANNEL_NAME = "channelName";
    private static final String BUNDLE_NEW_NAME = "bundleName";
    private static final String BUNDLE_SUPPORT_ANIM = "supportLocalAnim";

    private String moduleName;
    private String fallbackUrl;
    private String md5;
    private int version;
    private String rnMinVersion;
    /**
     * Stays empty unless it is set from the JSON "installedPath" key or copied from another
     * object.
     */
    private String mInstalledPathInfo = "";
    private int mHideBackButton;
    /**
     * Holds every query parameter of the source Uri, including the ones also parsed into fields;
     * it is null for objects built from JSON.
     */
    private Map<String, String> mExtra;
    private String channelName;
    private String bundleName;
    private boolean supportLocalAnim = false;
    private Bundle initProps;

    @Override
    public Bundle getInitProps() {
        // The Bundle is built once and cached, so later changes to mExtra are not seen; entries
        // whose key or value Tools.isEmpty rejects are left out.
        if (initProps != null) {
            return initProps;
        }
        initProps = new Bundle();
        if (mExtra == null) {
            return initProps;
        }

        for (String key : mExtra.keySet()) {
            if (!Tools.isEmpty(key) && !Tools.isEmpty(mExtra.get(key))) {
                initProps.putString(key, mExtra.get(key));
            }
        }
        return initProps;
    }

    private ReactSchemeBundleInfo() {
        super(-1);
    }

    public static ReactSchemeBundleInfo valueOf(Uri uri) {
        ReactSchemeBundleInfo schemeBundleInfo = new ReactSchemeBundleInfo();
        schemeBundleInfo.moduleName = uri.getQueryParameter(BUNDLE_NAME);
        schemeBundleInfo.fallbackUrl = uri.getQueryParameter(BUNDLE_FALLBACK_URL);
        schemeBundleInfo.md5 = uri.getQueryParameter(BUNDLE_MD5);
        schemeBundleInfo.channelName = uri.getQueryParameter(BUNDLE_CHANNEL_NAME);
        schemeBundleInfo.bundleName = uri.getQueryParameter(BUNDLE_NEW_NAME);
        // Only the exact text "true" turns the flag on; "TRUE" or "1" leave it false.
        schemeBundleInfo.supportLocalAnim = "true".equals(uri.getQueryParameter(BUNDLE_SUPPORT_ANIM));
        try {
            // A missing or non-numeric parameter throws here and is swallowed, which leaves the
            // field at 0, so hideBackButton() reports false.
            schemeBundleInfo.mHideBackButton = Integer.valueOf(uri.getQueryParameter(BUNDLE_HIDE_BACK_BUTTON_VIEW));
        } catch (Exception e) {

        }
        try {
            // The same handling applies here: an absent or invalid version stays 0.
            schemeBundleInfo.version = Integer.valueOf(uri.getQueryParameter(BUNDLE_VERSION));
        } catch (Exception e) {

        }

        // For a repeated key, getQueryParameter keeps only the first value.
        Set<String> keys = uri.getQueryParameterNames();
        Map<String, String> extra = new HashMap<>();
        for (String key : keys) {
            extra.put(key, uri.getQueryParameter(key));
        }

        schemeBundleInfo.mExtra = extra;
        return schemeBundleInfo;
    }

    public static ReactSchemeBundleInfo valueOf(ReactSchemeBundleInfo schemeBundleInfo) {
        ReactSchemeBundleInfo newSchemeBundleInfo = new ReactSchemeBundleInfo();
        newSchemeBundleInfo.moduleName = schemeBundleInfo.moduleName;
        newSchemeBundleInfo.fallbackUrl = schemeBundleInfo.fallbackUrl;
        newSchemeBundleInfo.rnMinVersion = schemeBundleInfo.rnMinVersion;
        newSchemeBundleInfo.version = schemeBundleInfo.version;
        newSchemeBundleInfo.md5 = schemeBundleInfo.md5;
        newSchemeBundleInfo.mInstalledPathInfo = schemeBundleInfo.mInstalledPathInfo;
        newSchemeBundleInfo.mHideBackButton = schemeBundleInfo.mHideBackButton;
        // The extras map is copied so that changes to one object's map don't reach the other; its
        // values are immutable strings.
        newSchemeBundleInfo.mExtra = schemeBundleInfo.mExtra != null ? new HashMap<>(schemeBundleInfo.mExtra) : null;

        newSchemeBundleInfo.channelName = schemeBundleInfo.channelName;
        newSchemeBundleInfo.bundleName = schemeBundleInfo.bundleName;
        newSchemeBundleInfo.supportLocalAnim = schemeBundleInfo.supportLocalAnim;
        return newSchemeBundleInfo;
    }

    /**
     * optString yields "" for missing keys, so a JSON object without bundleName still maps to
     * "index.bundle"; this form fills no extras, so its init props come out empty.
     */
    public static ReactSchemeBundleInfo valueOf(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        ReactSchemeBundleInfo schemeBundleInfo = new ReactSchemeBundleInfo();
        schemeBundleInfo.moduleName = jsonObject.optString(BUNDLE_NAME);
        schemeBundleInfo.fallbackUrl = jsonObject.optString(BUNDLE_FALLBACK_URL);
        schemeBundleInfo.md5 = jsonObject.optString(BUNDLE_MD5);
        schemeBundleInfo.version = jsonObject.optInt(BUNDLE_VERSION);
        schemeBundleInfo.mInstalledPathInfo = jsonObject.optString(BUNDLE_INSTALLED_PATH_INFO);
        schemeBundleInfo.mHideBackButton = jsonObject.optInt(BUNDLE_HIDE_BACK_BUTTON_VIEW, 0);
        schemeBundleInfo.channelName = jsonObject.optString(BUNDLE_CHANNEL_NAME);
        schemeBundleInfo.bundleName = jsonObject.optString(BUNDLE_NEW_NAME);
        schemeBundleInfo.supportLocalAnim = jsonObject.optBoolean(BUNDLE_SUPPORT_ANIM,false);

        return schemeBundleInfo;
    }

    public boolean hideBackButton() {
        // Any positive value hides the button; 0 and negative values do not.
        return mHideBackButton > 0;
    }

    @Override
    public String getFileName() {
        // For example, bundleName "home" gives "home.bundle", while a null or empty name gives
        // "index.bundle".
        return !TextUtils.isEmpty(bundleName) ? bundleName + ".bundle" : "index.bundle";
    }

    @Override
    public String getBundleDownloadPath() {
        return RNGeckoManager.getInstance().getDownloadDir() + File.separator + getChannelName() + File.separator + getFileName();
    }

    @Override
    public String getBundleAssetPath() {
        return "assets://" + getChannelName() + File.separator + getFileName();
    }

    @Override
    public String getBundleAssetDir() {
        return getChannelName();
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public boolean isSupportLocalAnim() {
        return supportLocalAnim;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    @Override
    public int getVersion() {
        return version;
    }
}
