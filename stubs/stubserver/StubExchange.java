/*
 * Stand-in for the app's backend server, written for runs and tests on this machine only.
 * It is not the real server: it keeps its data in memory and answers only what the app needs.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One request and its answer, as a handler sees it: the path, the headers, the JSON body and the
 * helpers that write the server's usual answer
 * {"resCode":1,"resMsg":[{"msgCode":"...","msgText":"..."}],"resData":...}.
 */
public final class StubExchange {

    public static final String MSG_OK = "10000";
    public static final String MSG_BAD_REQUEST = "10001";
    public static final String MSG_SESSION_ENDED = "10006";
    public static final String SESSION_ENDED_TEXT = "session ended, please sign in again";

    /**
     * Thrown by a handler (or by the helpers below) to answer resCode 0 with one message. The
     * server catches it and writes the answer, so a handler can stop at any point.
     */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final String msgCode;

        public Fail(String msgCode, String msgText) {
            super(msgText);
            this.msgCode = msgCode;
        }
    }

    private final StubServer server;
    private final HttpExchange http;
    private byte[] body;
    private JSONObject json;
    private int status;

    StubExchange(StubServer server, HttpExchange http) {
        this.server = server;
        this.http = http;
    }

    public String method() {
        return http.getRequestMethod();
    }

    /** The decoded path, without the query. */
    public String path() {
        return http.getRequestURI().getPath();
    }

    /** A request header, or null. */
    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /** The request headers. */
    public java.util.Map<String, List<String>> headers() {
        return http.getRequestHeaders();
    }

    /** The user whose token the actk header holds; otherwise the 10006 "ended session" answer. */
    public StubServer.User requireUser() {
        return requireUser("actk");
    }

    /** The user whose token this header holds; otherwise the 10006 "ended session" answer. */
    public StubServer.User requireUser(String header) {
        StubServer.User user = server.userByToken(header(header));
        if (user == null) {
            throw sessionEnded();
        }
        return user;
    }

    public byte[] bodyBytes() throws IOException {
        if (body == null) {
            body = http.getRequestBody().readAllBytes();
        }
        return body;
    }

    /** The body as a JSON object; anything else answers resCode 0 (MSG_BAD_REQUEST). */
    public JSONObject jsonBody() throws IOException {
        if (json == null) {
            String text = new String(bodyBytes(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                throw badRequest("the request needs a JSON body");
            }
            Object parsed;
            try {
                parsed = JSON.parse(text);
            } catch (RuntimeException e) {
                throw badRequest("the body is not valid JSON");
            }
            if (!(parsed instanceof JSONObject)) {
                throw badRequest("the body must be a JSON object");
            }
            json = (JSONObject) parsed;
        }
        return json;
    }

    /** An integer field of the body (a number or a numeric string), or def when absent. */
    public int bodyInt(String name, int def) throws IOException {
        Object v = jsonBody().get(name);
        if (v == null) {
            return def;
        }
        try {
            if (v instanceof Number) {
                return Math.toIntExact(((Number) v).longValue());
            }
            if (v instanceof String) {
                return Integer.parseInt(((String) v).trim());
            }
        } catch (ArithmeticException | NumberFormatException ignore) {
            // falls through to the answer below
        }
        throw badRequest(name + " must be an integer");
    }

    /** A string field of the body, or null when absent. */
    public String bodyString(String name) throws IOException {
        Object v = jsonBody().get(name);
        if (v != null && !(v instanceof String)) {
            throw badRequest(name + " must be a string");
        }
        return (String) v;
    }

    /**
     * A string field of the body that must be present and not blank; otherwise resCode 0
     * (MSG_BAD_REQUEST) "name is required".
     */
    public String bodyRequired(String name) throws IOException {
        String v = bodyString(name);
        if (v == null || v.trim().isEmpty()) {
            throw badRequest(name + " is required");
        }
        return v;
    }

    /** A list-of-strings field of the body, or null when absent. */
    public List<String> bodyStringList(String name) throws IOException {
        Object v = jsonBody().get(name);
        if (v == null) {
            return null;
        }
        if (!(v instanceof List)) {
            throw badRequest(name + " must be a list of strings");
        }
        List<String> out = new ArrayList<>();
        for (Object item : (List<?>) v) {
            if (!(item instanceof String)) {
                throw badRequest(name + " must be a list of strings");
            }
            out.add((String) item);
        }
        return out;
    }

    /**
     * One page of all, as the body's pageNum and pageSize (from 1; 1 and 10 when absent) ask:
     * {"pageNum","pageTotal","resultList"}, pageTotal the number of pages. A pageNum or pageSize
     * below 1 answers resCode 0 (MSG_BAD_REQUEST).
     */
    public JSONObject page(List<?> all) throws IOException {
        int pageNum = bodyInt("pageNum", 1);
        int pageSize = bodyInt("pageSize", 10);
        if (pageNum < 1 || pageSize < 1) {
            throw badRequest("pageNum and pageSize must be at least 1");
        }
        long from = Math.min((long) (pageNum - 1) * pageSize, all.size());
        long to = Math.min(from + pageSize, all.size());
        JSONObject data = new JSONObject(true);
        data.put("pageNum", pageNum);
        data.put("pageTotal", (int) ((all.size() + (long) pageSize - 1) / pageSize));
        data.put("resultList", new ArrayList<>(all.subList((int) from, (int) to)));
        return data;
    }

    public static Fail badRequest(String msgText) {
        return new Fail(MSG_BAD_REQUEST, msgText);
    }

    /** The "ended session" refusal: resCode 0, msgCode 10006. */
    public static Fail sessionEnded() {
        return new Fail(MSG_SESSION_ENDED, SESSION_ENDED_TEXT);
    }

    /** The server's usual answer; resData null leaves it out. */
    public static JSONObject answer(int resCode, String msgCode, String msgText, Object resData) {
        JSONObject msg = new JSONObject(true);
        msg.put("msgCode", msgCode);
        msg.put("msgText", msgText);
        List<Object> msgs = new ArrayList<>();
        msgs.add(msg);
        JSONObject out = new JSONObject(true);
        out.put("resCode", resCode);
        out.put("resMsg", msgs);
        if (resData != null) {
            out.put("resData", resData);
        }
        return out;
    }

    /** resCode 1 with resData (a JSONObject, a map, a list or a bean). */
    public void ok(Object resData) throws IOException {
        sendJson(200, answer(1, MSG_OK, "success", resData));
    }

    /** HTTP 404 with resCode 0, msgCode "404" and this text. */
    public void notFound(String msgText) throws IOException {
        sendJson(404, answer(0, "404", msgText, null));
    }

    public void sendJson(int status, Object body) throws IOException {
        send(status, "application/json;charset=UTF-8",
                JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets a header of the answer, its name sent as given; call before sending it. The JDK server
     * would send "x-oss-request-id" as "X-oss-request-id", and the OSS SDK looks names up as sent,
     * so the name goes into the headers' map itself (the run opens com.sun.net.httpserver for it).
     */
    @SuppressWarnings("unchecked")
    public void setHeader(String name, String value) {
        try {
            java.lang.reflect.Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            List<String> values = new ArrayList<>();
            values.add(value);
            ((java.util.Map<String, List<String>>) map.get(http.getResponseHeaders())).put(name, values);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED", e);
        }
    }

    /** Writes the whole answer; a HEAD request gets the headers only. */
    public void send(int status, String contentType, byte[] bytes) throws IOException {
        if (this.status != 0) {
            throw new IllegalStateException("answer already sent");
        }
        this.status = status;
        http.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(method())) {
            http.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            http.sendResponseHeaders(status, -1);
            return;
        }
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The HTTP status sent so far, or 0. */
    int status() {
        return status;
    }
}
