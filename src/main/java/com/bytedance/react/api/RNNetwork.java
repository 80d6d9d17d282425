/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api;

import java.util.HashMap;

/** The host's HTTP client for the pages' requests. */
public interface RNNetwork {
    void execute(String method, String url, boolean needCommonParams, HashMap<String, String> params, ResponseListener listener);
}
