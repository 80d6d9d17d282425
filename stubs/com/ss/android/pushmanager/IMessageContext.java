package com.ss.android.pushmanager;

import android.content.Context;

/** Stand-in for the push SDK's view of the app (com.ss.android.pushmanager, not served). */
public interface IMessageContext {
    Context getContext();

    String getAppName();

    int getAid();

    String getTweakedChannel();

    String getVersion();

    int getVersionCode();
}
