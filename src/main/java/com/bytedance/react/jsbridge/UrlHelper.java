/*
 * Decides whether a host name belongs to an allowed set: a fixed built-in list of domains, or else
 * a list read from the SDK's web view settings. A host matches an entry when it equals the entry
 * or ends with a dot followed by it.
 */
package com.bytedance.react.jsbridge;

import android.text.TextUtils;

import com.bytedance.react.ReactNativeSdk;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class UrlHelper {

    private static final List<String> LOCAL_HOST_LIST = Arrays.asList(
            "snssdk.com",
            "toutiao.com",
            "neihanshequ.com",
            "youdianyisi.com",
            "huoshanzhibo.com",
            "huoshan.com",
            "toutiaopage.com",
            "365yg.com",
            "chengzijianzhan.com"
    );

    private static final List<String> LOCAL_SCHEME_LIST = Arrays.asList(
            "sslocal",
            "snssdk",
            "localsdk"
    );

    private static List<String> mDynamicHostList;

    public static boolean isValidHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            return checkHost(host, LOCAL_HOST_LIST) || checkHost(host, getDynamicHostList());
        }
        return false;
    }

    private static List<String> getDynamicHostList() {

        // The configured list is cached in a static field and fetched again whenever it is null or
        // empty, so an empty configuration is read again on every check.
        if (mDynamicHostList == null || mDynamicHostList.isEmpty()) {
            mDynamicHostList = ReactNativeSdk.getConfig().getWebViewSettings().getSafeDomainHostList();
        }
        return mDynamicHostList;
    }

    private static boolean checkHost(String host, Collection<String> hostList) {
        if (TextUtils.isEmpty(host) || hostList == null || hostList.isEmpty()) {
            return false;
        }
        for (String h : hostList) {
            // The leading dot limits suffix matches to subdomains: "m.example.com" matches the
            // entry "example.com", but "myexample.com" does not.
            if (TextUtils.equals(host, h) || host.endsWith("." + h)) {
                return true;
            }
        }
        return false;
    }
}
