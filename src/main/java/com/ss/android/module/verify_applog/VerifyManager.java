/*
 * Coordinates applog verification. It fetches the demand list and each demand's event group over
 * HTTP, caches both, delivers results to listeners on the main thread, and turns verification on
 * in EventsSender through EventsSenderBridge. The static settings appId, serverUrl and
 * attachContext are set by configure and read at request and verify time. A lazily created
 * singleton holds the caches, the main-thread Handler and the application context that showDialog
 * stores. The expected order is configure, then showDialog, after which the dialog calls
 * fetchDemands, fetchEvents and finally verifyEvents, and the chosen user and demand are stored in
 * the "sp_applog_verify" preferences.
 */
package com.ss.android.module.verify_applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.common.utility.h;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyManager {

    /**
     * Only passed to EventsSender as the verify URL; the demand and event requests below use their
     * own fixed addresses.
     */
    protected static String serverUrl = "http://applog-verify.example/AssertAndroidParams";
    protected static String appId = "13";
    private static boolean attachContext;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile VerifyManager instance;

    /**
     * Application context from showDialog. fetchEvents writes preferences through it, so it is
     * null until showDialog has run.
     */
    private Context context;
    /**
     * Event groups keyed by demand id, written only from postEventGroup on the main thread.
     */
    private Map<String, EventGroup> demandCache;
    /**
     * Last demand list delivered by postDemandList; fetchDemands(false) serves it while it is
     * non-empty.
     */
    private List<DemandItem> events;
    private Handler handler;

    public static VerifyManager getInstance() {
        if (instance == null) {
            synchronized (VerifyManager.class) {
                if (instance == null) {
                    instance = new VerifyManager();
                }
            }
        }
        return instance;
    };

    /**
     * appId is always replaced, but an empty or null url keeps the current serverUrl.
     */
    public static void configure(@NonNull String applogID, @Nullable String url, boolean shouldAttachContext) {
        appId = applogID;
        if (!TextUtils.isEmpty(url)) {
            serverUrl = url;
        }
        attachContext = shouldAttachContext;
    }

    static void verifyEvents(Context context, DemandItem demand, EventGroup eventGroup, String userName) {
        List<EventItem> eventItems = eventGroup.eventItems;
        String demandId = demand.id;
        String demandName = demand.name;
        List<String> items = new ArrayList<>();
        // Only the item names are forwarded; a group with items named a and b gives the list [a,
        // b].
        for (EventItem item : eventItems) {
            items.add(item.name);
        }

        Toast.makeText(context, "获取埋点事件成功！！", Toast.LENGTH_SHORT).show();

        // The demand is handed over first, and verification is enabled only after the context and
        // URL are in place; appId follows.
        EventsSenderBridge.setTestVerifyDemandItem(demandId, demandName, items,eventGroup.eventNames,eventGroup.forceFilter,userName);
        if (attachContext) {
            EventsSenderBridge.setApplicationContext(context);
        } else {
            EventsSenderBridge.setApplicationContext(null);
        }
        EventsSenderBridge.setVerifyUrl(serverUrl);
        EventsSenderBridge.setVerifyEnable(true);
        EventsSenderBridge.setAppId(appId);
    }


    public static void showDialog(@NonNull Activity context, @Nullable String name) {
        // the event fetch saves the chosen demand into this context's preferences
        getInstance().context = context.getApplicationContext();
        VerifyDialog dialog = new VerifyDialog(context);
        dialog.setName(name);
        dialog.show();
    }

    private VerifyManager() {
        // Bound to the main looper, so every post* callback, and the cache writes inside them, run
        // on the main thread.
        handler = new Handler(Looper.getMainLooper());
        events = new ArrayList<>();
        demandCache = new HashMap<>();
    }

    private List<String> parseEventNames(JSONObject jsonObject) {
        // Returns null when the object has no "1.0_event" array; otherwise returns its non-empty
        // entries as strings, so ["x", "", 3] gives [x, 3].
        List<String> eventNames = null;
        try {
            JSONArray array = jsonObject.optJSONArray("1.0_event");
            if (array != null) {
                eventNames = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String name = array.optString(i);
                    if (!TextUtils.isEmpty(name)) {
                        eventNames.add(name);
                    }
                }
            }
        } catch (Exception e) {

        }
        return eventNames;
    }
    public void fetchEvents(DemandItem demand, boolean shouldRefresh, EventListener listener) {
        if (listener == null) {
            return;
        }
        // This error is reported synchronously on the caller's thread, unlike the posted errors
        // below.
        if (demand == null || demand.id == null) {
            listener.onEventsError(demand, "item  is valid");
            return;
        }
        if (!shouldRefresh) {
            // A cached group is reused only if it reports non-empty; otherwise, or on refresh, a
            // new request is made.
            EventGroup cachedEventGroup = demandCache.get(demand.id);
            if (cachedEventGroup != null && !cachedEventGroup.isEmpty()) {
                listener.onEventsLoaded(demand, cachedEventGroup);
                return;
            }
        }

        new com.bytedance.common.utility.b.c() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("http://applog-verify.example/GetClientEventListTest");
                    Uri.Builder builder = uri.buildUpon();
                    builder.appendQueryParameter("demandID", demand.id);
                    builder.appendQueryParameter("demandName", demand.name);
                    builder.appendQueryParameter("appID",appId);

                    String json = h.a().a(builder.toString());
                    // parseEventGroup catches JSON errors itself and still returns a group, so the
                    // emptiness check decides between success and error.
                    EventGroup eventGroup = parseEventGroup(json);
                    if (!eventGroup.isEmpty()) {
                        postEventGroup(demand, listener, eventGroup);
                        // These writes run after the success is posted, so the listener may run
                        // before they are stored; clearPrefs removes the same keys.
                        savePref(context,"demand_id",demand.id);
                        savePref(context,"demand_name",demand.name);
                        savePref(context, "raw_event_response",json);
                    } else {
                        postEventError(demand, listener, "event empty");
                    }

                } catch (Exception e) {
                    // Any exception, including a failed request, becomes an error callback
                    // carrying its message, which may be null.
                    postEventError(demand, listener, e.getMessage());
                }
            }
        }.a();
    }

    /**
     * Every key except "1.0_event" becomes an EventItem, including demandFilterSwitch. Example:
     * {"1.0_event":["e1"],"click":"x","demandFilterSwitch":0} gives eventNames [e1], items click=x
     * and demandFilterSwitch=0, and forceFilter false. A non-numeric switch value falls back to 1
     * and so gives true.
     */
    @NonNull
    private EventGroup parseEventGroup(String json) {
        EventGroup eventGroup = new EventGroup();
        List<EventItem> eventItems = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("1.0_event".equals(key)) {
                    eventGroup.eventNames = parseEventNames(jsonObject);
                }else {
                    String jsonValue = jsonObject.optString(key);
                    EventItem item = new EventItem(key, jsonValue);
                    eventItems.add(item);
                }
                if("demandFilterSwitch".equals(key)){
                    eventGroup.forceFilter= jsonObject.optInt("demandFilterSwitch",1) == 1;
                }
            }
            eventGroup.eventItems = eventItems;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventGroup;
    }

    public void fetchDemands(boolean shouldRefresh, final DemandListListener listener) {
        if (listener == null) {
            return;
        }
        if (shouldRefresh || events.isEmpty()) {
            // Held weakly so that a pending request does not keep a closed dialog reachable. If
            // the listener has been collected, the result is dropped, though postDemandList still
            // caches it.
            final WeakReference<DemandListListener> listenerRef = new WeakReference<>(listener);
            new com.bytedance.common.utility.b.c() {
                @Override
                public void run() {
                    try {
                        Uri uri = Uri.parse("http://applog-verify.example/GetClientDemandListTest");
                        Uri.Builder builder = uri.buildUpon();
                        builder.appendQueryParameter("appID", appId);
                        String json = h.a().a(builder.toString());
                        JSONObject jsonObject = new JSONObject(json);
                        Iterator<String> iterator = jsonObject.keys();
                        List<DemandItem> items = new ArrayList<>();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String jsonValue = jsonObject.optString(key);
                            // Each top-level key of the response, with its value as a string,
                            // becomes one DemandItem, in the order keys() returns.
                            DemandItem item = new DemandItem(key, jsonValue);
                            items.add(item);
                        }
                        postDemandList(listenerRef, items);

                    } catch (Exception e) {
                        postDemandError(listenerRef, e.getMessage());
                    }
                }
            }.a();
        } else {
            // Cached path: the stored list is delivered at once, on the caller's thread, without a
            // request.
            List<DemandItem> items = new ArrayList<>();
            items.addAll(events);
            listener.onDemandListLoaded(events);
        }
    }



    private void postDemandError(final WeakReference<DemandListListener> listenerRef, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DemandListListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onDemandListError(msg);
                }
            }
        });
    }

    private void postDemandList(final WeakReference<DemandListListener> listenerRef, final List<DemandItem> items) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The cache is replaced before the listener check, so a later fetchDemands(false)
                // reuses the list even when no listener received it.
                events.clear();
                events.addAll(items);
                DemandListListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onDemandListLoaded(items);
                }
            }
        });
    }

    private void postEventGroup(final DemandItem demand, final EventListener listener, final EventGroup eventGroup) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cached before notifying, so fetchEvents can answer the next request for this id
                // from demandCache.
                demandCache.put(demand.id, eventGroup);
                if (listener != null) {
                    listener.onEventsLoaded(demand, eventGroup);
                }
            }
        });
    }

    private void postEventError(final DemandItem demand, final EventListener listener, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEventsError(demand, msg);
                }
            }
        });
    }

    @Nullable
    public static String getUser(@NonNull Context context) {
        return loadPref(context, "user", null);
    }

    public static void saveUser(@NonNull Context context, @NonNull String name) {
        savePref(context, "user", name);
    }

    static void savePref(Context context, String key, String value) {
        // All values live in the private "sp_applog_verify" file; apply() updates memory first and
        // writes to disk asynchronously.
        SharedPreferences prefs = context.getSharedPreferences("sp_applog_verify", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }


    static String loadPref(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences("sp_applog_verify", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public interface DemandListListener {
        void onDemandListLoaded(List<DemandItem> items);

        void onDemandListError(String msg);
    }

    public interface EventListener {
        void onEventsLoaded(DemandItem demand, EventGroup eventGroup);

        void onEventsError(DemandItem demand, String msg);
    }

    /**
     * Removes the user and the three keys written by fetchEvents from the preferences. The
     * in-memory demand list and event cache are left as they are.
     */
    void clearPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sp_applog_verify", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("user");
        editor.remove("demand_id");
        editor.remove("demand_name");
        editor.remove("raw_event_response");
        editor.apply();

        Toast.makeText(context, "数据已清理，请重新设置", Toast.LENGTH_SHORT).show();
    }
}
