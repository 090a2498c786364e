// Stand-in for the JsBridge library's CallBackFunction, written for this app (the library is not
// available from any registry here). Only the member the app calls is provided.
package com.github.lzyzsd.jsbridge;

/**
 * An answer channel. Given to a {@link BridgeHandler}, it sends answers to the page's callback
 * (each call is delivered, from any thread). Given to
 * {@link BridgeWebView#callHandler(String, String, CallBackFunction)}, it receives the page's
 * answer on the main thread.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
