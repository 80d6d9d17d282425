package com.fcm;

import android.content.Context;
import com.fcm.token.TokenReporter;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ss.android.pushmanager.thirdparty.IPushAdapter;

/**
 * Stand-in for the push SDK's FCM channel (com.fcm, not served): registering reports the FCM token, when Firebase
 * has one (the Firebase stand-in has none unless a test gives one).
 */
public class FcmPushAdapter implements IPushAdapter {
    @Override
    public void registerPush(Context context, int type) {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && !token.isEmpty()) {
            TokenReporter.report(context, token, type);
        }
    }
}
