/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.gecko;

import com.bytedance.react.utils.AppContext;

import java.io.File;

/** Where downloaded bundles are kept: <files dir>/rn_bundles/<channel>/<bundle>.bundle. */
public class RNGeckoManager {
    private static final RNGeckoManager INSTANCE = new RNGeckoManager();

    public static RNGeckoManager getInstance() {
        return INSTANCE;
    }

    public String getDownloadDir() {
        return new File(AppContext.getInstance().getContext().getFilesDir(), "rn_bundles").getPath();
    }
}
