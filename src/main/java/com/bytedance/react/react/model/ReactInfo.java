/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.react.model;

/** A registered module: its name and where its bundle lives. */
public class ReactInfo {
    private final String moduleName;
    private final ReactBundleInfo bundleInfo;

    public ReactInfo(String moduleName, ReactBundleInfo bundleInfo) {
        this.moduleName = moduleName;
        this.bundleInfo = bundleInfo;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ReactBundleInfo getBundleInfo() {
        return bundleInfo;
    }
}
