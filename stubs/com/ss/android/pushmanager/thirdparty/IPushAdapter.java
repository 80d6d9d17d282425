package com.ss.android.pushmanager.thirdparty;

import android.content.Context;

/** Stand-in for the push SDK's channel adapter type (com.ss.android.pushmanager, not served): one push channel. */
public interface IPushAdapter {
    /** Registers this channel; type is the number it was added under. */
    void registerPush(Context context, int type);
}
