// Stand-in for JsBridge (com.github.lzyzsd.jsbridge): a WebView whose pages call named native handlers
// with a string and get the reply in a JS callback. Pages use window.WebViewJavascriptBridge
// (callHandler / registerHandler / init), which talks to the JavaScript interface "AndroidBridge".
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public static final String INTERFACE_NAME = "AndroidBridge";
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},hs={},uid=1;function s(d){return typeof d==='string'?d:(d==null?'':JSON.stringify(d));}"
            + "var b=window.WebViewJavascriptBridge={"
            + "callHandler:function(n,d,cb){var id='';if(cb){id='cb_'+(uid++)+'_'+Date.now();cbs[id]=cb;}AndroidBridge.send(n,s(d),id);},"
            + "send:function(d,cb){b.callHandler('',d,cb);},"
            + "registerHandler:function(n,f){hs[n]=f;},init:function(f){b._default=f;},"
            + "_handleResponse:function(id,d){var cb=cbs[id];delete cbs[id];if(cb)cb(d);},"
            + "_handleMessageFromNative:function(n,d,id){var h=hs[n]||b._default;"
            + "if(h)h(d,function(r){if(id)AndroidBridge.response(id,s(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=b;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Calls a handler the page registered; its reply comes back through callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "native_" + (++uniqueId);
            responseCallbacks.put(id, callBack);
        }
        // Runs at once here, so a call made before the page finishes loading finds no bridge
        // script and is lost; JsBridge queues such startup messages and sends them after it
        // injects its script.
        runJs("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(id) + ");");
    }

    void injectBridge() {
        runJs(BRIDGE_JS);
    }

    private void runJs(String js) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(js, null);
        } else {
            loadUrl("javascript:" + js);
        }
    }

    /** The object pages reach as window.AndroidBridge; calls arrive off the main thread. */
    public class JsInterface {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = messageHandlers.get(handlerName);
                    if (handler == null) handler = defaultHandler;
                    if (handler == null) return;
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String reply) {
                            if (callbackId == null || callbackId.isEmpty()) return;
                            runJs("WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId) + ","
                                    + JSONObject.quote(reply == null ? "" : reply) + ");");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void response(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callBack = responseCallbacks.remove(callbackId);
                    if (callBack != null) callBack.onCallBack(data);
                }
            });
        }
    }
}
