// Stand-in for the JsBridge library's page-side script, written for this app.
// BridgeWebViewClient injects it into every page when the page has loaded. It defines
// window.WebViewJavascriptBridge and talks to the Java object BridgeWebView adds under the name
// "JsBridgeNative" (BridgeWebView.PAGE_ENTRY_NAME):
//   JsBridgeNative.invoke(handlerName, data, callbackId)  - call a native handler
//   JsBridgeNative.respond(responseId, data)              - answer a call from native code
// Native code sends messages to WebViewJavascriptBridge._fromNative(message).
(function () {
    if (window.WebViewJavascriptBridge) {
        return; // already injected into this page
    }
    var nativeEntry = window.JsBridgeNative;
    var handlers = {};
    var callbacks = {};
    var defaultHandler = null;
    var nextId = 1;

    // Data crosses the bridge as a string or null (never undefined, which Java would receive as
    // the text "undefined").
    function toText(data) {
        if (data === undefined || data === null) {
            return null;
        }
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    // Calls the native handler `name`. A native handler may answer more than once, so the
    // callback stays registered for every answer.
    function callHandler(name, data, callback) {
        var callbackId = null;
        if (typeof callback === 'function') {
            callbackId = 'js_cb_' + (nextId++) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
        }
        nativeEntry.invoke(String(name), toText(data), callbackId);
    }

    // Registers fn(data, responseCallback) for calls from native code by name.
    function registerHandler(name, fn) {
        handlers[name] = fn;
    }

    // Optional: fn(data, responseCallback) for native calls whose name has no handler.
    function init(fn) {
        defaultHandler = fn;
    }

    function _fromNative(message) {
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var handler = handlers[message.handlerName] || defaultHandler;
        if (!handler) {
            return;
        }
        var callbackId = message.callbackId;
        handler(message.data, function (answer) {
            if (callbackId) {
                nativeEntry.respond(callbackId, toText(answer));
            }
        });
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        init: init,
        _fromNative: _fromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
