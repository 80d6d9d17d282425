/*
 * Finds the methods of a plugin class that carry JSBridgeMethod or RNBridgeMethod annotations and
 * describes each as a SubscriberInfo keyed by the annotation's name. It walks from the class up
 * through its superclasses until it reaches a java., javax. or android. class. For each method it
 * records whether the method takes no arguments, a JSONObject, or a JSONObject plus
 * PluginCallbackContext, and rejects any other signature with IllegalArgumentException. Results
 * are cached per class, so later lookups reuse the map; BridgeHelper turns each entry into a
 * Subscription. JS entries also carry the annotation's privilege.
 */
package com.bytedance.react.plugin.utils;

import android.text.TextUtils;

import com.bytedance.react.plugin.PluginCallbackContext;
import com.bytedance.react.plugin.annotation.JSBridgeMethod;
import com.bytedance.react.plugin.annotation.RNBridgeMethod;
import com.bytedance.react.plugin.model.SubscriberInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class BridgePluginMethodFinder {

  /**
   * Keyed by the exact plugin class; two concurrent first lookups may both scan, and the later put
   * wins.
   */
  private static final Map<Class<?>, Map<String, SubscriberInfo>> JS_METHOD_CACHE =
    new ConcurrentHashMap<>();

  private static final Map<Class<?>, Map<String, SubscriberInfo>> RN_METHOD_CACHE =
    new ConcurrentHashMap<>();

  static Map<String, SubscriberInfo> findJSBridgePluginMethods(Class<?> pluginClass) {
    Map<String, SubscriberInfo> methodMap = JS_METHOD_CACHE.get(pluginClass);
    if (methodMap == null) {
      methodMap = new HashMap<>();
      Class<?> clazz = pluginClass;
      // Subclass methods are scanned first, so if class B extends A and both annotate "x", A's
      // entry is put later and overwrites B's.
      while (clazz != null) {
        String name = clazz.getName();
        if (isSystemClass(name)) {
          break;
        }
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
          JSBridgeMethod jsBridgeMethod = method.getAnnotation(JSBridgeMethod.class);
          if (jsBridgeMethod == null) {
            continue;
          }

          String methodName = jsBridgeMethod.value();
          // An annotation with an empty name is skipped without error.
          if (TextUtils.isEmpty(methodName)) {
            continue;
          }

          // Needed so private or package-private annotated methods can be invoked reflectively at
          // dispatch time.
          method.setAccessible(true);
          String methodPrivilege = jsBridgeMethod.privilege();
          Class<?>[] parameterTypes = method.getParameterTypes();
          boolean hasParam, needCallback;
          if (parameterTypes == null || parameterTypes.length == 0) {
            hasParam = false;
            needCallback = false;
          } else if (parameterTypes.length == 1
            && parameterTypes[0].equals(JSONObject.class)) {
            hasParam = true;
            needCallback = false;
          } else if (parameterTypes.length == 2
            && parameterTypes[0].equals(JSONObject.class)
            && parameterTypes[1].equals(PluginCallbackContext.class)) {
            hasParam = true;
            needCallback = true;
          } else {
            // The exception reaches the registering caller, and nothing is cached for this class,
            // so a later lookup scans it again.
            throw new IllegalArgumentException(
              "param only support PluginBridgeParams and PluginCallbackContext");
          }

          SubscriberInfo methodInfo = new SubscriberInfo(method, hasParam, needCallback);
          methodInfo.setMethodPrivilege(methodPrivilege);
          methodMap.put(methodName, methodInfo);
        }
        clazz = clazz.getSuperclass();
      }

      // A class with no annotated methods caches an empty map, which skips the scan next time.
      JS_METHOD_CACHE.put(pluginClass, methodMap);
    }
    return methodMap;
  }

  /**
   * Mirrors the JS lookup but reads RNBridgeMethod and records no privilege.
   */
  static Map<String, SubscriberInfo> findRNBridgePluginMethods(Class<?> pluginClass) {
    Map<String, SubscriberInfo> methodMap = RN_METHOD_CACHE.get(pluginClass);
    if (methodMap == null) {
      methodMap = new HashMap<>();
      Class<?> clazz = pluginClass;
      while (clazz != null) {
        String name = clazz.getName();
        if (isSystemClass(name)) {
          break;
        }
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
          RNBridgeMethod rnBridgeMethod = method.getAnnotation(RNBridgeMethod.class);
          if (rnBridgeMethod == null) {
            continue;
          }

          String methodName = rnBridgeMethod.value();
          if (TextUtils.isEmpty(methodName)) {
            continue;
          }

          method.setAccessible(true);
          boolean hasParam;
          boolean needCallback;
          Class<?>[] parameterTypes = method.getParameterTypes();
          if (parameterTypes == null || parameterTypes.length == 0) {
            hasParam = false;
            needCallback = false;
          } else if (parameterTypes.length == 1
            && parameterTypes[0].equals(JSONObject.class)) {
            hasParam = true;
            needCallback = false;
          } else if (parameterTypes.length == 2
            && parameterTypes[0].equals(JSONObject.class)
            && parameterTypes[1].equals(PluginCallbackContext.class)) {
            hasParam = true;
            needCallback = true;
          } else {
            // Same signature rule as the JS lookup; the message names types other than the ones
            // actually checked.
            throw new IllegalArgumentException(
              "param only support PluginBridgeParams and PluginCallbackContext");
          }

          SubscriberInfo methodInfo = new SubscriberInfo(method, hasParam, needCallback);
          methodMap.put(methodName, methodInfo);
        }
        clazz = clazz.getSuperclass();
      }

      RN_METHOD_CACHE.put(pluginClass, methodMap);
    }
    return methodMap;
  }

  /**
   * Stops the walk at platform classes such as Object; a plugin class in one of these packages is
   * itself not scanned.
   */
  private static boolean isSystemClass(String className) {
    return className.startsWith("java.")
      || className.startsWith("javax.")
      || className.startsWith("android.");
  }

}
