/*
 * Lazily creates one shared object that answers the push service's configuration queries and
 * receives its lifecycle callbacks. Only a few methods act: onEvent passes events straight to
 * AppLog, getErrorCode delegates to ExceptionUtils, and getCommonParams builds a language and
 * region map from the default locale on every call. The three key-pair getters return null, and
 * getPayloadKey returns a fixed key name.
 */
package com.aldenor.android.bach.push;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.ExceptionUtils;
import com.ss.android.message.IPushLifeCycleListener;
import com.ss.android.pushmanager.PushConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PushHelper implements IPushLifeCycleListener, PushConfiguration {

    private static final String TAG = PushHelper.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance, not one still being constructed.
     */
    private static volatile PushHelper sInstance;


    /**
     * The first check skips locking once the instance exists; the second check, inside the lock,
     * keeps two threads that both saw null from each constructing one.
     */
    public static PushHelper getInstance() {
        if (sInstance == null) {
            synchronized (PushHelper.class) {
                if (sInstance == null) {
                    sInstance = new PushHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so getInstance is the only way to get an instance.
     */
    private PushHelper() {

    }

    @Override
    public void onNotifyServiceCreate(Context context) {

    }

    @Override
    public void onNotifyServiceStart(Intent intent) {

    }

    @Override
    public void onNotifyDestroy() {

    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void onException(Throwable e) {

    }

    /**
     * All seven arguments go unchanged to AppLog.onEvent, so any validation or dropping of events
     * happens there.
     */
    @Override
    public void onEvent(Context context, String s, String s1, String s2, long l, long l1, JSONObject jsonObject) {
        AppLog.onEvent(context, s, s1, s2, l, l1, jsonObject);

    }

    @Override
    public Pair<String, String> getPrimaryKeyPair() {
        return null;
    }

    @Override
    public Pair<String, String> getSecondaryKeyPair() {
        return null;
    }

    @Override
    public Pair<String, String> getTertiaryKeyPair() {
        return null;
    }

    @Override
    public String getLogUrl() {
        return "https://log.musicapp.example";

    }

    /**
     * Builds a new map on each call, so a change of the default locale shows up in the next
     * request's parameters.
     */
    @Override
    public Map<String, String> getCommonParams() {
        return getLocaleParams();
    }

    @Override
    public String getPayloadKey() {
        return "payload";
    }

    @Override
    public int getErrorCode(Throwable e, String[] logTypes) {
        return ExceptionUtils.getErrorCode(e, logTypes);
    }

    @Override
    public void sendEvent(Context context, String config, JSONObject extra) {

    }

    @Override
    public void onNotify(Context context, int flags, String packageName, int stringRes, String appName) {

    }

    @Override
    public void onVersionReport(int major, int minor, String packageName, int stringRes, String appName) {

    }

    @Override
    public void onRegisterResult(boolean deviceRegistered, String name, String value, String source) {

    }

    @Override
    public void onNoticeResult(boolean showNotice, String event, String value) {

    }

    /**
     * Example: default locale en_US gives {app_language=en, app_region=us}. A locale without a
     * country gives only app_language. An empty language adds no app_language key. If an exception
     * is thrown, it is logged and the keys added before it are still returned.
     */
    private static Map<String, String> getLocaleParams() {
        Map<String, String> params = new HashMap();

        try {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            if (!StringUtils.isEmpty(language)) {
                params.put("app_language", language);
            }

            String region = locale.getCountry();
            if (!StringUtils.isEmpty(region)) {
                params.put("app_region", region.toLowerCase());
            }
        } catch (Exception e) {
            Logger.logThrowable(TAG, "初始化参数", e);
        }

        return params;
    }
}
