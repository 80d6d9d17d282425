package com.ss.android.message;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the push SDK's life-cycle listener (com.ss.android.message, not served). */
public interface IPushLifeCycleListener {
    void onNotifyServiceCreate(Context context);

    void onNotifyServiceStart(Intent intent);

    void onNotifyDestroy();
}
