/*
 * Stand-in for the app's backend server, written for runs and tests on this machine only.
 * It is not the real server: it keeps its data in memory and answers only what the app needs.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgteacher.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The server: listens on the host and port of {@link Constants#SERVER_URL}, routes requests by
 * path to handlers, and holds its state (users, the start screen's switch, configs, files) in memory.
 *
 * <p>Start it with {@link #start()} (one per JVM; a second call returns the running one) and end
 * it with {@link #stop()}. {@link #reset()} puts the state back to the seed. State is guarded by
 * this object's monitor.
 *
 * <p>To add an endpoint: write a method {@code void x(StubExchange ex) throws IOException} and
 * register it in the constructor with {@code route("POST", Constants.SOME_URL, this::x)}.
 * Use {@code ex.requireUser()} for the actk check, {@code ex.jsonBody()} / {@code ex.bodyInt(..)}
 * for the body, {@code ex.ok(resData)} to answer, and {@code throw new StubExchange.Fail(code, text)}
 * (or {@code StubExchange.badRequest(text)}) to refuse with resCode 0.
 */
public final class StubServer {

    public static final String TEACHER_ACCOUNT = "teacher";
    public static final String PRINCIPAL_ACCOUNT = "principal";
    public static final String SEED_PASSWORD = "123456";
    public static final String TEACHER_TOKEN = "stub-actk-teacher-0001";
    public static final String PRINCIPAL_TOKEN = "stub-actk-principal-0001";
    public static final String SCHOOL_NAME = "Sunshine Kindergarten";

    /** The courseware switch the splash asks for; "true" or "false". */
    public static final String COURSEWARE_CONFIG = "teacherCommunityOpenStatus";

    public static final String START_IMAGE = "start.png";
    public static final String START_IMAGE_URL = fileUrl(START_IMAGE);
    /** The path under which GET serves the stored files. */
    private static final String FILES_PATH = pathOf(fileUrl(""));

    /** The time format of the requests, as DateUtils.formatDateTime writes it. */
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A handler of one route. */
    @FunctionalInterface
    public interface Handler {
        void handle(StubExchange ex) throws IOException;
    }

    /** A user of the app. Fields other than account may change; read them under the server lock. */
    public static final class User {
        public final String account;
        public String password;
        public String token;
        public boolean principal;
        public String schoolName;

        User(String account, String password, String token, boolean principal, String schoolName) {
            this.account = account;
            this.password = password;
            this.token = token;
            this.principal = principal;
            this.schoolName = schoolName;
        }
    }

    /** A stored file or object: its content type and bytes. */
    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static StubServer running;
    private static volatile boolean logging = Boolean.getBoolean("stub.log");
    private static byte[] startPng;

    // routes: path -> method -> handler; prefix routes: path prefix -> method -> handler
    private final Map<String, Map<String, Handler>> routes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Handler>> prefixRoutes = new ConcurrentHashMap<>();

    // state, guarded by this
    private final Map<String, User> users = new LinkedHashMap<>();
    private boolean screenOn;
    private final Map<String, String> configs = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();

    private HttpServer http;
    private ExecutorService executor;
    private final NetRoutes net = new NetRoutes(this);
    private final UploadRoutes uploads = new UploadRoutes(this);

    private StubServer() {
        net.install();
        uploads.install();
        route("POST", Constants.QUERY_APP_SCREEN, this::queryAppScreen);
        route("POST", Constants.QUERY_CONFIG, this::queryConfig);
        routePrefix("GET", fileUrl(""), this::serveFile);
        routePrefix("HEAD", fileUrl(""), this::serveFile);
        route("POST", Constants.LOGIN, this::login);
        routePrefix("GET", baseUrl() + "page/", this::servePage);
        reset();
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts the server on the host and port of SERVER_URL, or returns the one already running. */
    public static synchronized StubServer start() {
        if (running == null) {
            StubServer s = new StubServer();
            s.listen();
            running = s;
        }
        return running;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    private static void setLogging(boolean on) {
        logging = on;
    }

    /**
     * Starts the server and keeps running. Arguments --name=value set the system property
     * stub.name before the start, e.g. --courseware=false (as -Dstub.courseware=false) or
     * --screen=off (as -Dstub.screen=off), and --log=true.
     */
    public static void main(String[] args) throws InterruptedException {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (!arg.startsWith("--") || eq < 3) {
                System.err.println("usage: StubServer [--courseware=true|false] [--screen=on|off] [--log=true|false]");
                System.exit(2);
            }
            System.setProperty("stub." + arg.substring(2, eq), arg.substring(eq + 1));
        }
        setLogging(!"false".equals(System.getProperty("stub.log")));
        StubServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        System.out.println("stub server listening on " + baseUrl() + " (" + COURSEWARE_CONFIG + "="
                + s.getConfig(COURSEWARE_CONFIG) + ")");
        Thread.currentThread().join();
    }

    private void listen() {
        URI uri = URI.create(Constants.SERVER_URL);
        String host = uri.getHost();
        int port = uri.getPort() != -1 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        if (host == null) {
            throw new IllegalStateException("SERVER_URL has no host: " + Constants.SERVER_URL);
        }
        try {
            http = HttpServer.create(new InetSocketAddress(host, port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on " + host + ":" + port
                    + " (is another server on that port?)", e);
        }
        AtomicInteger n = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    // ---------------------------------------------------------------- routing

    /** Routes method + the path of urlOrPath (a full URL such as a Constants one, or a path). */
    public void route(String method, String urlOrPath, Handler handler) {
        routes.computeIfAbsent(pathOf(urlOrPath), k -> new ConcurrentHashMap<>()).put(method, handler);
    }

    /** Routes method + every path that starts with the path of urlOrPath. */
    public void routePrefix(String method, String urlOrPath, Handler handler) {
        prefixRoutes.computeIfAbsent(pathOf(urlOrPath), k -> new ConcurrentHashMap<>()).put(method, handler);
    }

    private static String pathOf(String urlOrPath) {
        return URI.create(urlOrPath).getPath();
    }

    private void dispatch(HttpExchange http) {
        StubExchange ex = new StubExchange(this, http);
        String method = http.getRequestMethod();
        String path = ex.path();
        try {
            Map<String, Handler> byMethod = routes.get(path);
            if (byMethod == null) {
                String best = null;
                for (String prefix : prefixRoutes.keySet()) {
                    if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                byMethod = best == null ? null : prefixRoutes.get(best);
            }
            Handler handler = byMethod == null ? null : byMethod.get(method);
            if (byMethod == null) {
                ex.notFound("no such path: " + path);
            } else if (handler == null) {
                ex.sendJson(405, StubExchange.answer(0, "405", method + " is not allowed on " + path, null));
            } else {
                handler.handle(ex);
            }
        } catch (StubExchange.Fail f) {
            answerSafely(ex, 200, StubExchange.answer(0, f.msgCode, f.getMessage(), null));
        } catch (Exception | Error e) {
            System.err.println("[stub] " + method + " " + path + " failed: " + e);
            e.printStackTrace();
            answerSafely(ex, 500, StubExchange.answer(0, "500", "server error: " + e, null));
        } finally {
            if (logging) {
                System.out.println("[stub] " + method + " " + http.getRequestURI() + " -> " + ex.status());
            }
            http.close();
        }
    }

    private static void answerSafely(StubExchange ex, int status, JSONObject body) {
        if (ex.status() == 0) {
            try {
                ex.sendJson(status, body);
            } catch (IOException | RuntimeException ignore) {
                // the client went away
            }
        }
    }

    // ---------------------------------------------------------------- URLs

    /** SERVER_URL, ending in '/'. */
    public static String baseUrl() {
        String u = Constants.SERVER_URL;
        return u.endsWith("/") ? u : u + "/";
    }

    /** The URL at which GET serves the stored file name. */
    public static String fileUrl(String name) {
        return baseUrl() + "files/" + name;
    }

    // ---------------------------------------------------------------- state

    /**
     * Puts the state back to the seed: the teacher and the principal, the start-screen record on
     * (off with -Dstub.screen=off), teacherCommunityOpenStatus = "true" (or "false" with
     * -Dstub.courseware=false), the start image, the video {@link NetRoutes#VIDEO_ID}, the seed of
     * {@link NetRoutes#reset()} and an empty {@link UploadRoutes}.
     */
    public synchronized void reset() {
        users.clear();
        addUser(TEACHER_ACCOUNT, SEED_PASSWORD, TEACHER_TOKEN, false, SCHOOL_NAME);
        addUser(PRINCIPAL_ACCOUNT, SEED_PASSWORD, PRINCIPAL_TOKEN, true, SCHOOL_NAME);

        screenOn = !"off".equalsIgnoreCase(System.getProperty("stub.screen"));

        configs.clear();
        setCoursewareOpen(!"false".equalsIgnoreCase(System.getProperty("stub.courseware")));

        files.clear();
        putFile(START_IMAGE, "image/png", startPng());
        putFile(NetRoutes.videoFile(NetRoutes.VIDEO_ID), "video/mp4",
                ("stub video " + NetRoutes.VIDEO_ID).getBytes(StandardCharsets.UTF_8));
        net.reset();
        uploads.reset();
    }

    /** The collect folders, posts, cameras and videos. */
    public NetRoutes net() {
        return net;
    }

    /** The credentials, the bucket's objects and the class-blog posts. */
    public UploadRoutes uploads() {
        return uploads;
    }

    /** Adds a user, or replaces the one with that account. */
    public synchronized User addUser(String account, String password, String token, boolean principal,
                                     String schoolName) {
        User u = new User(account, password, token, principal, schoolName);
        users.put(account, u);
        return u;
    }

    public synchronized User userByAccount(String account) {
        return users.get(account);
    }

    /** The user holding this token, or null (a null or empty token matches nobody). */
    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** Turns the start-screen record on (status 1) or off (status 0). */
    public synchronized void setStartScreenOn(boolean on) {
        screenOn = on;
    }

    /** Sets a config value the queryConfig endpoint answers; null removes it. */
    public synchronized void setConfig(String name, String value) {
        if (value == null) {
            configs.remove(name);
        } else {
            configs.put(name, value);
        }
    }

    public synchronized String getConfig(String name) {
        return configs.get(name);
    }

    /** Sets teacherCommunityOpenStatus to "true" or "false". */
    public void setCoursewareOpen(boolean open) {
        setConfig(COURSEWARE_CONFIG, String.valueOf(open));
    }

    /** Stores a file that GET fileUrl(name) serves. */
    public synchronized void putFile(String name, String contentType, byte[] bytes) {
        files.put(name, new StoredFile(contentType, bytes.clone()));
    }

    /** Whether a file of this name is stored. */
    synchronized boolean hasFile(String name) {
        return files.containsKey(name);
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * Body {"beginTime":"yyyy-MM-dd HH:mm:ss","pageNum":1,"pageSize":1}; answers
     * {"pageNum","pageTotal","resultList":[{id,status,imageUrl}]} of the one start-screen record,
     * which covers every time. pageTotal is the number of pages.
     */
    private void queryAppScreen(StubExchange ex) throws IOException {
        String beginTime = ex.bodyString("beginTime");
        if (beginTime != null) {
            try {
                LocalDateTime.parse(beginTime.trim(), TIME);
            } catch (DateTimeParseException e) {
                throw StubExchange.badRequest("beginTime must be yyyy-MM-dd HH:mm:ss");
            }
        }
        JSONObject screen = new JSONObject(true);
        screen.put("id", 1);
        synchronized (this) {
            screen.put("status", screenOn ? 1 : 0);
        }
        screen.put("imageUrl", START_IMAGE_URL);
        ex.ok(ex.page(Collections.singletonList(screen)));
    }

    /**
     * Needs a valid actk. Body {"configNameList":[names]}; answers an object mapping each asked
     * name the server holds to its value (names it does not hold are left out).
     */
    private void queryConfig(StubExchange ex) throws IOException {
        ex.requireUser();
        List<String> names = ex.bodyStringList("configNameList");
        if (names == null) {
            throw StubExchange.badRequest("configNameList is required");
        }
        JSONObject data = new JSONObject(true);
        synchronized (this) {
            for (String name : names) {
                String value = configs.get(name);
                if (value != null) {
                    data.put(name, value);
                }
            }
        }
        ex.ok(data);
    }

    /** GET /files/<name>: a stored file; the query (e.g. ?x-oss-process=...) is ignored. */
    private void serveFile(StubExchange ex) throws IOException {
        String name = ex.path().substring(FILES_PATH.length());
        StoredFile f;
        synchronized (this) {
            f = files.get(name);
        }
        if (f == null) {
            ex.notFound("no such file: " + name);
        } else {
            ex.send(200, f.contentType, f.bytes);
        }
    }

    /** msgCode of a refused sign-in. */
    public static final String MSG_LOGIN_REFUSED = "10002";

    /**
     * Body {"account","password"}; answers {userId, userName, actk, yuanZhang, schoolName} of the
     * user with that account and password, or resCode 0 (MSG_LOGIN_REFUSED) for any other pair.
     */
    private void login(StubExchange ex) throws IOException {
        String account = ex.bodyRequired("account");
        String password = ex.bodyRequired("password");
        JSONObject data = new JSONObject(true);
        synchronized (this) {
            User u = users.get(account);
            if (u == null || !u.password.equals(password)) {
                throw new StubExchange.Fail(MSG_LOGIN_REFUSED, "wrong account or password");
            }
            data.put("userId", u.account);
            data.put("userName", u.account);
            data.put("actk", u.token);
            data.put("yuanZhang", u.principal);
            data.put("schoolName", u.schoolName);
        }
        ex.ok(data);
    }

    /** The pages the tabs and the courseware pager load, by file name, with their titles. */
    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put(pageName(Constants.HOME_PAGE), "首页");
        PAGES.put(pageName(Constants.SCHOOL_PAGE), "学校");
        PAGES.put(pageName(Constants.ATTENDANCE_PAGE), "考勤");
        PAGES.put(pageName(Constants.MINE_PAGE), "我的");
        PAGES.put(pageName(Constants.ADMIN_INDEX_PAGE), "园所");
        PAGES.put(pageName(Constants.ADMIN_EMPLOYEE_PAGE), "教职工");
        PAGES.put(pageName(Constants.COURSEWARE_0), "环境创设");
        PAGES.put(pageName(Constants.COURSEWARE_1), "手工");
        PAGES.put(pageName(Constants.COURSEWARE_2), "教案");
        PAGES.put("searchBill.html", "搜索");
    }

    private static String pageName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * GET /page/<name>: a plain page with its title. Once the bridge's script is in, it ends the
     * pull-down spinner (endPullDown) and reloads on beginPullDown.
     */
    private void servePage(StubExchange ex) throws IOException {
        String name = pageName(ex.path());
        String title = PAGES.get(name);
        if (title == null) {
            ex.notFound("no such page: " + name);
            return;
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1>\n<script>\n"
                + "document.addEventListener('WebViewJavascriptBridgeReady', function (e) {\n"
                + "  e.bridge.registerHandler('beginPullDown', function () { location.reload(); });\n"
                + "  e.bridge.callHandler('endPullDown', null);\n"
                + "});\n</script></body></html>\n";
        ex.send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- start image

    /** A 360x640 solid-colour PNG, made once. */
    private static synchronized byte[] startPng() {
        if (startPng == null) {
            if (System.getProperty("java.awt.headless") == null) {
                System.setProperty("java.awt.headless", "true");
            }
            BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x4F, 0xC3, 0xF7));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            startPng = out.toByteArray();
        }
        return startPng;
    }
}
