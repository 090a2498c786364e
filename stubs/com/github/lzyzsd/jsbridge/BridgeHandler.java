// Stand-in for the JsBridge library's BridgeHandler, written for this app (the library is not
// available from any registry here). Only the member the app calls is provided.
package com.github.lzyzsd.jsbridge;

/**
 * Native side of a named bridge handler, registered with
 * {@link BridgeWebView#registerHandler(String, BridgeHandler)}. The page calls it by name.
 */
public interface BridgeHandler {

    /**
     * Runs on the main thread when the page calls this handler.
     *
     * @param data     what the page passed (a string, usually JSON), or null if it passed nothing
     * @param function answers the page's callback; every call of
     *                 {@link CallBackFunction#onCallBack(String)} is delivered to the page
     */
    void handler(String data, CallBackFunction function);
}
