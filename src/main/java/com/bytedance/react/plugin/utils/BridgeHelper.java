/*
 * Holds the process-wide static registry that maps bridge method names to plugin subscriptions,
 * kept separately for JS and RN plugins. Registering a plugin scans its class through
 * BridgePluginMethodFinder and appends one Subscription per annotated method under that method's
 * name, so several plugins can serve one name. RNPluginProcessor looks these lists up by name when
 * dispatching. JS registration also sorts names into public and protected feature sets.
 * Unregistering removes the plugin's subscriptions and drops names left with none.
 */
package com.bytedance.react.plugin.utils;

import android.support.annotation.NonNull;

import com.bytedance.react.plugin.BridgePlugin;
import com.bytedance.react.plugin.model.SubscriberInfo;
import com.bytedance.react.plugin.model.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BridgeHelper {

    /**
     * Registered instances, compared with equals; they guard against double registration and feed
     * the plugin getters.
     */
    private static ArrayList<BridgePlugin> jsPlugins = new ArrayList<>();
    private static ArrayList<BridgePlugin> rnPlugins = new ArrayList<>();

    /**
     * Filled only during JS registration, from each method's declared privilege.
     */
    private static Set<String> mPublicFeatureList = new HashSet<>();
    private static Set<String> mProtectedFeatureList = new HashSet<>();

    /**
     * Method name to subscribers, in registration order; a name with no subscribers has no key at
     * all.
     */
    private static Map<String, List<Subscription>> jsSubscriptionMap = new HashMap<>();
    private static Map<String, List<Subscription>> rnSubscriptionMap = new HashMap<>();

    public static void registerJSPlugin(BridgePlugin plugin) {
        if (plugin != null) {
            // The plugin is listed and its methods are subscribed once.
            // Registering the same plugin again does nothing.
            if (!jsPlugins.contains(plugin)) {
                jsPlugins.add(plugin);
            } else {
                return;
            }
            // The finder caches per class, so two instances of one class share this map while each
            // gets its own subscriptions.
            Map<String, SubscriberInfo> map = BridgePluginMethodFinder.findJSBridgePluginMethods(plugin.getClass());
            for (String key : map.keySet()) {
                SubscriberInfo info = map.get(key);
                if (info != null) {
                    String methodPrivilege = info.getMethodPrivilege();
                    // A privilege other than "public" or "protected" puts the name in neither set.
                    switch (methodPrivilege) {
                        case "public":
                            mPublicFeatureList.add(key);
                            break;
                        case "protected":
                            mProtectedFeatureList.add(key);
                            break;
                    }
                }
                if (!jsSubscriptionMap.containsKey(key)) {
                    jsSubscriptionMap.put(key, new ArrayList<Subscription>());
                }
                // Appending rather than replacing lets one name dispatch to every plugin that
                // declares it, in the order they were registered.
                jsSubscriptionMap.get(key).add(new Subscription(plugin, info.getMethod(), info.hasParam(), info.needCallback()));
            }
        }
    }

    public static void registerRNPlugin(BridgePlugin plugin) {
        if (plugin != null) {
            if (!rnPlugins.contains(plugin)) {
                rnPlugins.add(plugin);
            } else {
                return;
            }
            Map<String, SubscriberInfo> map = BridgePluginMethodFinder.findRNBridgePluginMethods(plugin.getClass());
            for (String key : map.keySet()) {
                SubscriberInfo info = map.get(key);
                if (!rnSubscriptionMap.containsKey(key)) {
                    rnSubscriptionMap.put(key, new ArrayList<Subscription>());
                }
                rnSubscriptionMap.get(key).add(new Subscription(plugin, info.getMethod(), info.hasParam(), info.needCallback()));
            }
        }
    }

    public static void unregisterJSPlugin(BridgePlugin plugin) {
        if (plugin != null) {
            jsPlugins.remove(plugin);

            // Removal goes through the iterators, so the map and lists can shrink while being
            // walked without ConcurrentModificationException.
            Iterator<String> iterator = jsSubscriptionMap.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                Iterator<Subscription> subscriptionIterator = jsSubscriptionMap.get(key).iterator();
                while (subscriptionIterator.hasNext()) {
                    Subscription subscription = subscriptionIterator.next();
                    if (plugin.equals(subscription.getSubscriber())) {
                        subscriptionIterator.remove();
                    }
                }

                // Empty names are dropped so getJSSubscriptions returns null, not an empty list,
                // once no plugin serves them.
                if (jsSubscriptionMap.get(key).isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Same removal as the JS variant, applied to the RN plugin list and map.
     */
    public static void unregisterRNPlugin(BridgePlugin plugin) {
        if (plugin != null) {
            rnPlugins.remove(plugin);

            Iterator<String> iterator = rnSubscriptionMap.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                Iterator<Subscription> subscriptionIterator = rnSubscriptionMap.get(key).iterator();
                while (subscriptionIterator.hasNext()) {
                    Subscription subscription = subscriptionIterator.next();
                    if (plugin.equals(subscription.getSubscriber())) {
                        subscriptionIterator.remove();
                    }
                }

                if (rnSubscriptionMap.get(key).isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the stored list itself, or null for a name nobody registered.
     */
    public static List<Subscription> getJSSubscriptions(String methodName) {
        return jsSubscriptionMap.get(methodName);
    }

    public static List<Subscription> getRNSubscriptions(String methodName) {
        return rnSubscriptionMap.get(methodName);
    }

    /**
     * Returns the internal list itself, so changes made through it affect the registry.
     */
    @NonNull
    public static List<BridgePlugin> getJSPlugins() {
        return jsPlugins;
    }

    @NonNull
    public static List<BridgePlugin> getRNJSPlugins() {
        // RNPluginProcessor.onResume walks this list to hand each RN plugin the new context.
        return rnPlugins;
    }

    @NonNull
    public static Set<String> getPublicFeature() {
        return mPublicFeatureList;
    }

    public static Set<String> getProtectedFeature() {
        return mProtectedFeatureList;
    }

}
