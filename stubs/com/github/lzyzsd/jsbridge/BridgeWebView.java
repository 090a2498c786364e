// Stand-in for the JsBridge library's BridgeWebView, written for this app (the library is not
// available from any registry here). Only the members the app calls are provided, plus the small
// test-facing surface documented below (getPageEntry, getMessagesSentToPage).
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A WebView with a two-way bridge between the page's script and named native handlers.
 *
 * <p>Page to native: the page-side script (WebViewJavascriptBridge.js, injected by
 * {@link BridgeWebViewClient} when a page has loaded) calls
 * {@link PageEntry#invoke(String, String, String)} on the Java object added under
 * {@link #PAGE_ENTRY_NAME}. The handler registered under that name runs on the main thread; each
 * {@link CallBackFunction#onCallBack(String)} it makes is sent back to the page's callback id.
 *
 * <p>Native to page: {@link #callHandler(String, String, CallBackFunction)} sends a named call to
 * the page; the page answers through {@link PageEntry#respond(String, String)}.
 *
 * <p>Every message to the page is a JSON object passed to
 * {@code window.WebViewJavascriptBridge._fromNative(message)} by {@link #sendToPage(String)}:
 * <ul>
 * <li>reply to a page call: {@code {"responseId":"<page callback id>","responseData":<string|null>}}</li>
 * <li>call into the page: {@code {"handlerName":"<name>","data":<string|null>}}, plus
 * {@code "callbackId":"java_cb_<n>"} when a callback was given</li>
 * </ul>
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    /** Name under which the {@link PageEntry} is added with addJavascriptInterface. */
    public static final String PAGE_ENTRY_NAME = "JsBridgeNative";

    /** Classpath resource (beside this class) holding the page-side script. */
    static final String PAGE_SCRIPT_RESOURCE = "WebViewJavascriptBridge.js";

    /** How many recent messages {@link #getMessagesSentToPage()} keeps. */
    private static final int SENT_RECORD_LIMIT = 200;

    private static String pageScript;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, CallBackFunction> pendingPageAnswers = new ConcurrentHashMap<>();
    private final AtomicInteger nextCallbackId = new AtomicInteger(1);
    private final PageEntry pageEntry = new PageEntry();
    /** Touched on the main thread only. */
    private final List<String> sentToPage = new ArrayList<>();

    public BridgeWebView(Context context) {
        super(context);
        setUp();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(pageEntry, PAGE_ENTRY_NAME);
        // Default client so pages get the script even if the app never sets one.
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Registers (or, with a null handler, removes) the native handler the page calls by name. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName == null) {
            return;
        }
        if (handler == null) {
            handlers.remove(handlerName);
        } else {
            handlers.put(handlerName, handler);
        }
    }

    /** Removes every registered handler and forgets callbacks still waiting for a page answer. */
    public void unregisterHandler() {
        handlers.clear();
        pendingPageAnswers.clear();
    }

    /**
     * Calls the page's handler {@code handlerName} with {@code data}. If {@code callback} is not
     * null it receives the page's answer on the main thread. Safe to call from any thread.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        StringBuilder message = new StringBuilder();
        message.append("{\"handlerName\":").append(jsonString(handlerName))
                .append(",\"data\":").append(jsonString(data));
        if (callback != null) {
            String callbackId = "java_cb_" + nextCallbackId.getAndIncrement();
            pendingPageAnswers.put(callbackId, callback);
            message.append(",\"callbackId\":").append(jsonString(callbackId));
        }
        message.append('}');
        sendToPage(message.toString());
    }

    /** The object the page's script talks to (the one added under {@link #PAGE_ENTRY_NAME}). */
    public PageEntry getPageEntry() {
        return pageEntry;
    }

    /**
     * The record of what the page was sent: each message (JSON, see the class comment) passed to
     * the page's {@code WebViewJavascriptBridge._fromNative}, oldest first, as of the moment it
     * was evaluated on the main thread. Only the most recent 200 are kept. Not the injected
     * page-side script itself. Read on the main thread.
     */
    public List<String> getMessagesSentToPage() {
        return Collections.unmodifiableList(new ArrayList<>(sentToPage));
    }

    /**
     * The single way a message reaches the page: evaluates
     * {@code window.WebViewJavascriptBridge._fromNative(message)} on the main thread (posted there
     * when called from another thread) and records the message.
     */
    private void sendToPage(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendToPage(message);
                }
            });
            return;
        }
        sentToPage.add(message);
        if (sentToPage.size() > SENT_RECORD_LIMIT) {
            sentToPage.remove(0);
        }
        evaluateJavascript("window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._fromNative("
                + message + ");", null);
    }

    /** Called by {@link BridgeWebViewClient#onPageFinished}: adds the page-side script to the page. */
    void injectPageScript() {
        String script = loadPageScript();
        if (script != null) {
            evaluateJavascript(script, null);
        }
    }

    private static synchronized String loadPageScript() {
        if (pageScript == null) {
            InputStream in = BridgeWebView.class.getResourceAsStream(PAGE_SCRIPT_RESOURCE);
            if (in == null) {
                Log.e(TAG, "Missing classpath resource " + PAGE_SCRIPT_RESOURCE);
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                pageScript = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.e(TAG, "Cannot read " + PAGE_SCRIPT_RESOURCE, e);
                return null;
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return pageScript;
    }

    private void runHandler(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "No handler registered for " + handlerName);
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (callbackId == null || callbackId.isEmpty()) {
                    return; // the page passed no callback
                }
                sendToPage("{\"responseId\":" + jsonString(callbackId)
                        + ",\"responseData\":" + jsonString(answer) + "}");
            }
        });
    }

    private void deliverPageAnswer(String responseId, String data) {
        CallBackFunction callback = responseId == null ? null : pendingPageAnswers.remove(responseId);
        if (callback != null) {
            callback.onCallBack(data);
        }
    }

    /** JSON (and JavaScript) string literal for {@code s}, or {@code null}. */
    static String jsonString(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        String hex = Integer.toHexString(c);
                        b.append("\\u");
                        for (int pad = hex.length(); pad < 4; pad++) {
                            b.append('0');
                        }
                        b.append(hex);
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    /**
     * The page's one entry into native code, added with addJavascriptInterface under
     * {@link #PAGE_ENTRY_NAME}. The page-side script calls it; tests may call it the same way.
     * Calls arrive on the WebView's JavaBridge thread and are posted to the main thread.
     */
    public final class PageEntry {

        private PageEntry() {
        }

        /**
         * The page calls the native handler {@code handlerName} with {@code data}. Answers go to
         * {@code callbackId} in the page (none if it is null or empty). The handler runs later,
         * on the main thread.
         */
        @JavascriptInterface
        public void invoke(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runHandler(handlerName, data, callbackId);
                }
            });
        }

        /**
         * The page answers a {@link #callHandler} call that carried {@code responseId}. The
         * callback runs later, on the main thread; only the first answer is delivered.
         */
        @JavascriptInterface
        public void respond(final String responseId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverPageAnswer(responseId, data);
                }
            });
        }
    }
}
