/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.api;

import android.content.Intent;

/** A page module's share of its host activity's life. */
public interface ActivityLifeCallback {
    void onPause();
    void onResume();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestroy();
}
