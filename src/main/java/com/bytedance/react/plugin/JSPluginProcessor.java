/*
 * Runs page bridge calls that passed JSCommandQueue's checks. Built-in function names map to
 * PluginProcessor actions, and some of them answer the page through a JSCallbackContext for the
 * message's callback id. Any other name goes to subscriptions registered with BridgeHelper,
 * invoked by reflection. onResume supplies the Context that those actions and the JS plugins need.
 */
package com.bytedance.react.plugin;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.bytedance.react.api.LoginHandler;
import com.bytedance.react.api.ShareCallback;
import com.bytedance.react.plugin.model.Subscription;
import com.bytedance.react.plugin.utils.BridgeHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class JSPluginProcessor extends PluginProcessor {

    private WebView webView;

    public JSPluginProcessor(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onResume(Context context) {
        // Stored weakly in the inherited field; until onResume runs, context-dependent actions
        // such as close, open and toast do nothing.
        weakReference = new WeakReference<>(context);
        List<BridgePlugin> plugins = BridgeHelper.getJSPlugins();
        if (plugins.size() != 0) {
            // Every JS plugin from BridgeHelper gets the same Context, replacing whatever it held
            // before.
            for (BridgePlugin p : plugins) {
                p.setContext(context);
            }
        }
    }

    public void processJsMsg(final JSCommandQueue.JsMsg msg) {

        if (msg != null) {
            String func = msg.func;
            JSONObject params = msg.params;
            final String callbackId = msg.callback_id;
            // Among the built-ins, only openWillCallBack, login and share reply to the page; the
            // rest run without sending any answer.
            if ("close".equals(func)) {
                close();
            } else if ("open".equals(func)) {
                String url = params.optString("url", "");
                openScheme(url);
            } else if ("openWillCallBack".equals(func)) {
                String url = params.optString("url", "");
                // openScheme returns false when no Context is held, so the page receives code 0
                // both in that case and when the router refuses the URL.
                boolean result = openScheme(url);
                PluginResult pluginResult = new PluginResult();
                if (result) {
                    pluginResult.setResultCode(1);
                } else {
                    pluginResult.setResultCode(0);
                }
                JSCallbackContext jsContext = new JSCallbackContext(webView, msg.callback_id);
                jsContext.sendPluginResult(pluginResult);
            } else if ("toast".equals(func)) {
                toast(params);
            } else if ("sharePanel".equals(func)) {
                sharePanel(params);
            } else if ("gallery".equals(func)) {
                showGallery(params);
            } else if ("log_v3".equals(func)) {
                logV3(params);
            } else if ("saveImage".equals(func)) {
                saveImage(params);
            } else if ("login".equals(func)) {
                // callbackId is captured as final so an asynchronous login or share result can
                // still be routed to the right page call after this method returns.
                login(params, new LoginHandler.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        PluginResult result = new PluginResult();
                        result.setResultCode(1);
                        JSCallbackContext jsContext = new JSCallbackContext(webView, callbackId);
                        jsContext.sendPluginResult(result);
                    }

                    @Override
                    public void onError() {
                        PluginResult result = new PluginResult();
                        result.setResultCode(0);
                        JSCallbackContext jsContext = new JSCallbackContext(webView, callbackId);
                        jsContext.sendPluginResult(result);
                    }
                });
            } else if ("share".equals(func)) {
                share(params, new ShareCallback() {
                    @Override
                    public void onSuccess() {
                        PluginResult result = new PluginResult();
                        result.setResultCode(1);
                        JSCallbackContext jsContext = new JSCallbackContext(webView, callbackId);
                        jsContext.sendPluginResult(result);
                    }

                    @Override
                    public void onError() {
                        PluginResult result = new PluginResult();
                        result.setResultCode(0);
                        JSCallbackContext jsContext = new JSCallbackContext(webView, callbackId);
                        jsContext.sendPluginResult(result);
                    }
                });
            } else {
                processOtherMethod(func, callbackId, params);
            }

        }
    }


    private void processOtherMethod(String func, String callbackId, JSONObject params) {
        // A function with no subscriptions (null) is ignored and the page gets no reply.
        List<Subscription> subscriptions = BridgeHelper.getJSSubscriptions(func);
        if (subscriptions != null) {
            for (Subscription sub : subscriptions) {
                try {
                    // The subscriber method's shape picks the call: params plus a
                    // JSCallbackContext, params alone, or no arguments.
                    if (sub.hasParam() && sub.isNeedCallback()) {
                        sub.getTargetMethod().invoke(sub.getSubscriber(), params, new JSCallbackContext(webView, callbackId));
                    } else if (sub.hasParam()) {
                        sub.getTargetMethod().invoke(sub.getSubscriber(), params);
                    } else {
                        sub.getTargetMethod().invoke(sub.getSubscriber());
                    }
                } catch (Exception e) {
                    Log.e("JSPluginProcessor", "invoke " + func + " failed", e);
                    // When the reflective call throws, code 0 is sent only for subscriptions that
                    // declared a callback, and the loop goes on with the remaining subscriptions,
                    // so each failing one may send its own reply.
                    if (sub.isNeedCallback()) {
                        PluginResult result = new PluginResult();
                        result.setResultCode(0);
                        new JSCallbackContext(webView, callbackId).sendPluginResult(result);
                    }
                }

            }
        }
    }
}
