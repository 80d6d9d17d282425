/*
 * Routes React Native bridge calls by method name. A chain of string comparisons sends built-in
 * names to handlers that read the JSON param and answer through the React Native Callback, mostly
 * as a JSON string. Any name not matched there goes to processOtherMethod, which reflectively
 * invokes the plugin methods BridgeHelper registered under that name. The processor is a lazily
 * created singleton. A host sets an IRNBridgeCallback, held weakly, to supply bundle details and
 * receive load-finished notice. The SDK config supplies the monitor, network and app-info
 * handlers; when one is absent, the related call falls back to 0, skips the callback or reports
 * failure.
 */
package com.bytedance.react.plugin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.react.ReactNativeSdk;
import com.bytedance.react.api.AppInfoGetter;
import com.bytedance.react.api.LoginHandler;
import com.bytedance.react.api.MonitorHandler;
import com.bytedance.react.api.RNNetwork;
import com.bytedance.react.api.ResponseListener;
import com.bytedance.react.api.ShareCallback;
import com.bytedance.react.jsbridge.IRNBridgeCallback;
import com.bytedance.react.network.RNNetError;
import com.bytedance.react.plugin.model.Subscription;
import com.bytedance.react.plugin.utils.BridgeHelper;
import com.bytedance.react.utils.NetworkUtils;
import com.bytedance.react.utils.RNUtils;
import com.bytedance.react.utils.Tools;
import com.facebook.react.bridge.Callback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RNPluginProcessor extends PluginProcessor {

  /**
   * Created on first getInstance call and kept for the life of the process.
   */
  private static RNPluginProcessor processor = null;
  /**
   * Held weakly so the processor does not keep the host alive; every use checks both the reference
   * and get() before calling through.
   */
  private WeakReference<IRNBridgeCallback> rnBridgeCallback;

  /**
   * The fast path returns an existing instance without locking; otherwise it rechecks under the
   * class lock before creating, so concurrent first callers share one object.
   */
  public static RNPluginProcessor getInstance() {
    if (processor != null) {
      return processor;
    } else {
      synchronized (RNPluginProcessor.class) {
        if (processor == null) {
          processor = new RNPluginProcessor();
        }
        return processor;
      }
    }
  }

  /**
   * Replaces any earlier host; only the latest one receives bundle queries and load-finished
   * notice.
   */
  public void setRnBridgeCallback(IRNBridgeCallback callback) {
    rnBridgeCallback = new WeakReference<>(callback);
  }

  /**
   * RN 调用原生方法的统一分发入口
   */
  public void process(@NonNull String method, JSONObject param, final Callback callback) {
    // Branches that read param dereference it directly, so callers must pass a non-null object for
    // those names.
    if ("close".equals(method)) {
      close();
    } else if ("open".equals(method)) {
      openScheme(param.optString("url", ""));
    } else if ("openWillCallBack".equals(method)) {
      // The boolean from openScheme goes to JS as is, not wrapped in JSON.
      boolean will = openScheme(param.optString("url", ""));
      if (callback != null) {
        callback.invoke(will);
      }
    } else if ("toast".equals(method)) {
      toast(param);
    } else if ("monitor_duration".equals(method)) {
      boolean result = callMonitorDuration(param);
      if (callback != null) {
        PluginResult pluginResult = new PluginResult();
        // Code 1 means the monitor handler received the call; 0 means a required field was missing
        // or no handler is configured.
        pluginResult.setResultCode(result ? 1 : 0);
        callback.invoke(pluginResult.toJSONObject().toString());
      }
    } else if ("monitor_common_log".equals(method)) {
      boolean result = callMonitorCommonLog(param);
      if (callback != null) {
        PluginResult pluginResult = new PluginResult();
        pluginResult.setResultCode(result ? 1 : 0);
        callback.invoke(pluginResult.toJSONObject().toString());
      }
    } else if ("get_bundle_load_start_time".equals(method)) {
      loadStartTime(callback);
    } else if ("load_finish".equals(method)) {
      onLoadFinished();
    } else if ("sharePanel".equals(method)) {
      sharePanel(param);
    } else if ("gallery".equals(method)) {
      showGallery(param);
    } else if ("log_v3".equals(method)) {
      logV3(param);
    } else if ("saveImage".equals(method)) {
      saveImage(param);
    } else if ("bundleInfo".equals(method)) {
      getBundleInfo(callback);
    } else if ("appInfo".equals(method)) {
      getAppInfo(callback);
    } else if ("login".equals(method)) {
      // Login and share both report {"code":1} on success and {"code":0} on error; without a JS
      // callback the outcome is dropped.
      login(param, new LoginHandler.LoginCallback() {
        @Override public void onSuccess() {
          if (callback != null) {
            JSONObject object = new JSONObject();
            try {
              object.put("code", 1);
              callback.invoke(object.toString());
            } catch (Exception e) {
            }
          }
        }

        @Override public void onError() {
          if (callback != null) {
            JSONObject object = new JSONObject();
            try {
              object.put("code", 0);
              callback.invoke(object.toString());
            } catch (Exception e) {
            }
          }
        }
      });
    } else if ("share".equals(method)) {
      share(param, new ShareCallback() {
        @Override public void onSuccess() {
          if (callback != null) {
            JSONObject object = new JSONObject();
            try {
              object.put("code", 1);
              callback.invoke(object.toString());
            } catch (Exception e) {
            }
          }
        }

        @Override public void onError() {
          if (callback != null) {
            JSONObject object = new JSONObject();
            try {
              object.put("code", 0);
              callback.invoke(object.toString());
            } catch (Exception e) {
            }
          }
        }
      });
    } else if ("request".equals(method)) {
      sendRequest(param, new ResponseListener() {
        @Override public void onSuccess(String result) {
          if (callback != null) {
            callback.invoke(result);
          }
        }

        @Override public void onError(int errorCode, String errorMsg) {
          if (callback != null) {
            // The native error code and message are not passed on; JS always gets the default
            // network error message.
            callback.invoke(RNNetError.getDefaultErrorMsg());
          }
        }
      });
    } else {
      // Names handled above never reach registered plugins, even if a plugin subscribes to one of
      // them.
      processOtherMethod(method, param, callback);
    }
  }

  private void onLoadFinished() {
    if (rnBridgeCallback != null && rnBridgeCallback.get() != null) {
      rnBridgeCallback.get().onLoadFinished();
    }
  }

  /**
   * Reports 0 when no live host is set; for example the reply is then {"load_start_time":0}.
   */
  private void loadStartTime(Callback callback) {
    long bundleStartTime = 0;
    if (rnBridgeCallback != null && rnBridgeCallback.get() != null) {
      bundleStartTime = rnBridgeCallback.get().getBundleStartTime();
    }
    if (callback != null) {
      try {
        JSONObject object = new JSONObject();
        object.put("load_start_time", bundleStartTime);
        callback.invoke(object.toString());
      } catch (Exception e) {
      }
    }
  }

  private void getBundleInfo(Callback callback) {
    // With no live host, JS gets no reply at all rather than an empty object.
    if (rnBridgeCallback != null && callback != null
        && rnBridgeCallback.get() != null) {
      try {
        JSONObject object = new JSONObject();
        object.put("bundleName", rnBridgeCallback.get().getBundleName());
        object.put("moduleName", rnBridgeCallback.get().getModuleName());
        object.put("bundleSize", rnBridgeCallback.get().getBundleSize());
        object.put("bundleInitTime", rnBridgeCallback.get().getBundleStartTime());
        callback.invoke(object.toString());
      } catch (Exception e) {
      }
    }
  }

  /**
   * Needs a non-empty service_name and a duration object; log_extra is optional and passes through
   * as null when absent.
   */
  private boolean callMonitorDuration(JSONObject param) {
    boolean ret = false;
    String serviceName = param.optString("service_name");
    JSONObject duration = param.optJSONObject("duration");
    JSONObject extra = param.optJSONObject("log_extra");
    if (!Tools.isEmpty(serviceName) && duration != null) {
      MonitorHandler monitorHandler = ReactNativeSdk.getConfig().getMonitorHandler();
      if (monitorHandler != null) {
        monitorHandler.monitorDuration(serviceName, duration, extra);
        ret = true;
      }
    }
    return ret;
  }

  /**
   * Unlike duration monitoring, both log_type and log_extra are required here.
   */
  private boolean callMonitorCommonLog(JSONObject param) {
    boolean ret = false;
    String logType = param.optString("log_type");
    JSONObject logExtra = param.optJSONObject("log_extra");
    if (!Tools.isEmpty(logType) && logExtra != null) {
      MonitorHandler monitorHandler = ReactNativeSdk.getConfig().getMonitorHandler();
      if (monitorHandler != null) {
        monitorHandler.monitorCommonLog(logType, logExtra);
        ret = true;
      }
    }
    return ret;
  }

  /**
   * @param param -> {
   * needCommonParams: true,
   * url: 'https://www.baidu.com',
   * params: {aa: 'xx', bb: 'yy'},
   * type: 'GET',
   * }
   */
  private void sendRequest(JSONObject param, ResponseListener listener) {
    // A missing param or empty url returns without touching the listener, so JS never gets a
    // reply.
    if (param != null) {
      String url = param.optString("url");
      String methodType = param.optString("type");
      boolean needCommonParams = false;
      if (TextUtils.isEmpty(url)) {
        return;
      }
      // Accepts either a boolean or the number 1: for "needCommonParams":1, optBoolean falls back
      // to false, then optInt yields 1 and the flag becomes true.
      if (param.optBoolean("needCommonParams", false)
          || param.optInt("needCommonParams", 0) == 1) {
        needCommonParams = true;
      }
      JSONObject jsonParams = param.optJSONObject("params");
      HashMap<String, String> urlParams = null;
      // A conversion failure is logged and the request still goes out, with an empty parameter
      // map.
      try {
        urlParams = RNUtils.convertJSONToHashMap(jsonParams);
      } catch (JSONException e) {
        e.printStackTrace();
        urlParams = new HashMap<>();
      }
      // Only the exact string "POST" selects POST; "post", a missing type or anything else becomes
      // GET.
      String methodStr = "POST".equals(methodType) ? "POST" : "GET";
      RNNetwork network = ReactNativeSdk.getConfig().getNetwork();
      // Without a configured network the listener is never called.
      if (network != null) {
        network.execute(methodStr, url, needCommonParams, urlParams, listener);
      }
    }
  }

  // 返回通用基础信息，包括appName、aid、appVersion、channel、versionCode、netType、device_id、user_id
  private void getAppInfo(Callback callback) {
    // JS gets no reply when there is no callback or app-info getter, or when building the object
    // throws.
    if (callback != null) {
      AppInfoGetter appInfoGetter = ReactNativeSdk.getConfig().getAppInfoGetter();
      if (appInfoGetter != null) {
        JSONObject object = new JSONObject();
        try {
          object.put("appName", appInfoGetter.getAppName());
          object.put("aid", appInfoGetter.getAppId());
          object.put("appVersion", appInfoGetter.getAppVersion());
          object.put("channel", appInfoGetter.getChannel());
          object.put("versionCode", appInfoGetter.getVersionCode());
          object.put("netType",
              NetworkUtils.getNetworkAccessType(ReactNativeSdk.getApplication()));
          // device_id and user_id are added only when non-empty, so JS must treat them as optional
          // keys.
          String deviceId = appInfoGetter.getDeviceId();
          if (!Tools.isEmpty(deviceId)) {
            object.put("device_id", deviceId);
          }
          String userId = appInfoGetter.getUserId();
          if (!Tools.isEmpty(userId)) {
            object.put("user_id", userId);
          }
          callback.invoke(object.toString());
        } catch (Exception e) {
        }
      }
    }
  }

  /** 当activity 调用onResume的时候， 更新plugin的context  **/
  @Override
  public void onResume(Context context) {
    // Stores the new context in the inherited weak reference, then pushes it to each registered RN
    // plugin so they act on the resumed activity.
    weakReference = new WeakReference<>(context);
    List<BridgePlugin> rnPlugins = BridgeHelper.getRNJSPlugins();
    if (rnPlugins.size() != 0) {
      for (BridgePlugin plugin : rnPlugins) {
        plugin.setContext(context);
      }
    }
  }

  /** 非内置的方法分发给已注册的RN plugin  **/
  @SuppressWarnings("ConstantConditions") private void processOtherMethod(String method,
      JSONObject param,
      final Callback callback) {
    // Null when no plugin registered this name; the call is then ignored and the JS callback never
    // fires.
    List<Subscription> subscriptions = BridgeHelper.getRNSubscriptions(method);
    if (subscriptions != null) {
      for (Subscription subscription : subscriptions) {
        // Each subscriber runs in its own try, so one that throws does not stop the rest.
        try {
          // The argument shape comes from the signature recorded at registration: (JSONObject,
          // callback context), (JSONObject) or no arguments.
          if (subscription.hasParam() && subscription.isNeedCallback()) {
            subscription.getTargetMethod().invoke(subscription.getSubscriber(), param, new RNCallbackContext(callback));
          } else if (subscription.hasParam()) {
            subscription.getTargetMethod().invoke(subscription.getSubscriber(), param);
          } else {
            subscription.getTargetMethod().invoke(subscription.getSubscriber());
          }
        } catch (Exception e) {
        }
      }
    }
  }
}
