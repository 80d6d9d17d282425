package com.bytedance.react.react.model;

/**
 * Always uses "index.bundle"; asset version -1 lets any stored download version of 0 or more win.
 */
public class TestBundleInfo extends ReactBundleInfo {
    private static final String RN_BUNDLE_FILE_NAME = "index.bundle";
    private String moduleName;

    public TestBundleInfo(String moduleName) {
        super(-1);
        this.moduleName = moduleName;
    }

    @Override
    public String getFileName() {
        return RN_BUNDLE_FILE_NAME;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }
}
