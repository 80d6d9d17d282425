/*
 * Turns an incoming Uri into a ReactSchemeBundleInfo only when every registered Uri filter accepts
 * it and the bundle's download path resolves inside the download directory; otherwise it yields
 * null. The same lazily created singleton also reports whether a bundle exists on disk or among
 * the APK assets, and which timestamp to use for it.
 */
package com.bytedance.react.react;

import android.net.Uri;

import com.bytedance.react.gecko.RNGeckoManager;
import com.bytedance.react.react.model.ReactBundleInfo;
import com.bytedance.react.react.model.ReactSchemeBundleInfo;
import com.bytedance.react.utils.AppContext;
import com.bytedance.react.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReactSchemeManager {
    private static volatile ReactSchemeManager sInstance;
    /**
     * These are the filters consulted by verifyHost; the constructor registers only the host
     * filter, so by default only Uris whose host is "react" pass.
     */
    private List<IUriFilter> mFilter = new ArrayList<>();

    public static ReactSchemeManager getInstance() {
        if (sInstance == null) {
            synchronized (ReactSchemeManager.class) {
                if (sInstance == null) {
                    sInstance = new ReactSchemeManager();
                }
            }
        }
        return sInstance;
    }

    public ReactSchemeManager() {
        mFilter.add(new IUriFilter.HostFilter());
    }


    /**
     * The host check runs first so that only accepted Uris are parsed; the path check then rejects
     * a parsed result whose channel or bundle name leads outside the download directory.
     */
    public ReactSchemeBundleInfo parseUri(Uri uri) {
        if (!verifyHost(uri)) {
            return null;
        }

        ReactSchemeBundleInfo schemeBundleInfo = ReactSchemeBundleInfo.valueOf(uri);
        if (!isInDownloadDir(schemeBundleInfo)) {
            return null;
        }
        return schemeBundleInfo;
    }

    private boolean isInDownloadDir(ReactSchemeBundleInfo bundleInfo) {
        try {
            // Canonical paths resolve ".." segments and symbolic links before the two paths are
            // compared.
            String base = new File(String.valueOf(RNGeckoManager.getInstance().getDownloadDir())).getCanonicalPath();
            String path = new File(bundleInfo.getBundleDownloadPath()).getCanonicalPath();
            // Appending the separator stops a sibling directory from matching by prefix: with base
            // /x/rn, the path /x/rn2/a.bundle is rejected.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean verifyHost(Uri uri) {
        boolean success = true;
        for (IUriFilter uriFilter : mFilter) {
            // The non-short-circuit & runs every filter, and a single rejection makes the result
            // false; with no filters the result stays true.
            success = success & uriFilter.filter(uri);
        }
        return success;
    }

    public boolean isInstall(ReactBundleInfo bundleInfo) {
        if(bundleInfo != null) {
            if (FileUtils.exists(bundleInfo.getBundlePath())) {
                return true;
            } else {
                try {
                    // When the bundle path is not an existing file, the asset directory listing is
                    // searched for the trimmed file name; a listing error is logged and counts as
                    // not installed.
                    String[] subFiles = AppContext.getInstance().getContext().getAssets().list(bundleInfo.getBundleAssetDir());
                    for (int i = 0; i < subFiles.length; ++i) {
                        if (subFiles[i].equals(bundleInfo.getFileName().trim())) {
                            return true;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static int getAppVersionName() {
        int versionCode = -1;
        try {
            versionCode = AppContext.getInstance().getContext().getPackageManager().getPackageInfo(
                    AppContext.getInstance().getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            //ignore
        }
        return versionCode;
    }

    public long lastModified(ReactBundleInfo bundleInfo) {
        if(bundleInfo == null) {
            return 0;
        }
        File file = new File(bundleInfo.getBundlePath());
        if(file != null && file.exists()) {
            return file.lastModified();
        }
        // When the bundle path does not name an existing file, this falls back to the app's
        // version code, or -1 if it cannot be read, so an asset bundle's stamp changes with each
        // app update.
        return ReactSchemeManager.getAppVersionName();
    }

    public interface IUriFilter {
        boolean filter(Uri uri);

        class HostFilter implements IUriFilter {

            @Override
            public boolean filter(Uri uri) {
                if (uri != null && "react".equals(uri.getHost())) {
                    return true;
                }
                return false;
            }
        }
    }
}
