/*
 * Forwards verification settings to EventsSender by calling its methods through reflection, so
 * each call becomes a no-op when its method cannot be found. Every wrapper first calls
 * ensureInitialized, which resolves the Method objects into static fields on the first call of any
 * wrapper. It then invokes the resolved method on EventsSender.inst() and prints and drops any
 * exception. The fields are shared process-wide and are never looked up again once initialized is
 * set.
 */
package com.ss.android.module.verify_applog;

import android.content.Context;

import com.ss.android.common.util.EventsSender;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

// Reaches the verification hooks of EventsSender through reflection.
public class EventsSenderBridge {

    static Method setApplicationContextMethod;
    static Method setVerifyUrlMethod;
    static Method setVerifyEnableMethod;
    static Method setTestVerifyDemandItemMethod;
    static Method verifyMethod;
    static Method setAppIdMethod;
    static Method interceptEventMethod;
    static Method interceptDemandMethod;
    static boolean initialized;

    // Looks the methods up once; missing ones stay null and their calls are skipped.
    private static void ensureInitialized() {
        if(!initialized) {
            try {
                // The flag is set before the lookups, so the interceptEvent call below re-enters
                // ensureInitialized and returns at once instead of recursing. It also means a
                // failed lookup is not retried.
                initialized = true;
                Class eventsSenderClazz = Class.forName("com.ss.android.common.util.EventsSender");
                // getDeclaredMethod searches only methods declared on EventsSender itself, while
                // the getMethod lookups search public methods, including inherited ones.
                setApplicationContextMethod = eventsSenderClazz.getDeclaredMethod("setApplicationContext", Context.class);
                setVerifyUrlMethod = eventsSenderClazz.getDeclaredMethod("setVerifyUrl", String.class);
                setVerifyEnableMethod = eventsSenderClazz.getDeclaredMethod("setVerifyEnable", boolean.class);
                // Parameter types must match exactly, including the primitive boolean. A
                // NoSuchMethodException here jumps to the catch and leaves this field and every
                // later one null.
                setTestVerifyDemandItemMethod = eventsSenderClazz.getMethod("setTestVerifyDemandItem", String.class, String.class, List.class, List.class,boolean.class, String.class);
                verifyMethod = eventsSenderClazz.getMethod("verify", String.class, JSONObject.class);
                setAppIdMethod = eventsSenderClazz.getDeclaredMethod("setAppId", String.class);
                interceptEventMethod = eventsSenderClazz.getDeclaredMethod("interceptEvent", String.class);
                interceptDemandMethod = eventsSenderClazz.getDeclaredMethod("interceptDemand", String.class);

                // Runs once, on the first use of any wrapper, and only if all eight lookups
                // succeeded.
                interceptEvent("get_cookie");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    static void setApplicationContext(Context context){
        ensureInitialized();
        if (setApplicationContextMethod != null){
            try {
                // Invoked on the instance from EventsSender.inst(). A failure inside the target
                // arrives as an InvocationTargetException and is only printed, so callers cannot
                // tell whether the setting took effect.
                setApplicationContextMethod.invoke(EventsSender.inst(),context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }}

    static void setVerifyUrl(String url){
        ensureInitialized();
        if (setVerifyUrlMethod != null){
            try {
                setVerifyUrlMethod.invoke(EventsSender.inst(),url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }}

    static void setAppId(String id) {
        ensureInitialized();
        if (setAppIdMethod != null) {
            try {
                setAppIdMethod.invoke(EventsSender.inst(), id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void setVerifyEnable(boolean b){
        ensureInitialized();
        if (setVerifyEnableMethod != null){
            try {
                setVerifyEnableMethod.invoke(EventsSender.inst(),b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }}


    static void setTestVerifyDemandItem(String id, String name, List<String>items, List<String> events, boolean forceFilterByboolean, String userName){
        ensureInitialized();
        if (setTestVerifyDemandItemMethod != null) {
            try {
                // Arguments are passed in the declared order; the boolean is boxed for invoke and
                // unboxed again to match the primitive parameter.
                setTestVerifyDemandItemMethod.invoke(EventsSender.inst(), id, name, items,events, forceFilterByboolean, userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }}

    static void interceptEvent(String eventName){
        ensureInitialized();
        if (interceptEventMethod != null) {
            try {
                interceptEventMethod.invoke(EventsSender.inst(), eventName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
