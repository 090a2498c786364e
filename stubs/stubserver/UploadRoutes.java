/*
 * Stand-in for the app's backend server, written for runs and tests on this machine only.
 * It is not the real server: it keeps its data in memory and answers only what the app needs.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgteacher.utils.Constants;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads: temporary credentials (STS_AUTH with actk, ADMIN_STS_AUTH with a principal's token in
 * mtk), the OSS object service of bucket {@link #BUCKET} (PUT and GET of objects, addressed path
 * style as /BUCKET/key, each PUT signed with credentials handed out here) and the class-blog posts
 * (ADD_CLASS_BLOG). State is guarded by this object's monitor; {@link #reset()} empties it.
 */
public final class UploadRoutes {

    public static final String BUCKET = "edus-image";
    /** How long handed-out credentials last. */
    public static final long CREDENTIAL_MILLIS = 3600_000L;

    private static final class Credential {
        final String secret;
        final String securityToken;
        final long expiresAt;

        Credential(String secret, String securityToken, long expiresAt) {
            this.secret = secret;
            this.securityToken = securityToken;
            this.expiresAt = expiresAt;
        }
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Credential> credentials = new LinkedHashMap<>();
    private final Map<String, StubServer.StoredFile> objects = new LinkedHashMap<>();
    private final List<JSONObject> blogs = new ArrayList<>();
    private int nextBlogId;
    private long nextRequestId;

    UploadRoutes(StubServer server) {
        this.server = server;
    }

    void install() {
        server.route("POST", Constants.STS_AUTH, this::stsAuth);
        server.route("POST", Constants.ADMIN_STS_AUTH, this::adminStsAuth);
        server.routePrefix("PUT", "/" + BUCKET + "/", this::putObject);
        server.routePrefix("GET", "/" + BUCKET + "/", this::getObject);
        server.route("POST", Constants.ADD_CLASS_BLOG, this::addClassBlog);
    }

    synchronized void reset() {
        credentials.clear();
        objects.clear();
        blogs.clear();
        nextBlogId = 7001;
    }

    /** The keys of the objects in the bucket, in upload order. */
    public synchronized List<String> objectKeys() {
        return new ArrayList<>(objects.keySet());
    }

    /** The bytes of an object, by its key or by a URL whose path is the key; null if absent. */
    public synchronized byte[] object(String keyOrUrl) {
        StubServer.StoredFile o = objects.get(keyOf(keyOrUrl));
        return o == null ? null : o.bytes.clone();
    }

    /** The class-blog posts, oldest first: the body as posted, plus id and userId. */
    public synchronized List<JSONObject> blogs() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : blogs) {
            out.add((JSONObject) b.clone());
        }
        return out;
    }

    private static String keyOf(String keyOrUrl) {
        if (!keyOrUrl.contains("://")) {
            return keyOrUrl;
        }
        String path = URI.create(keyOrUrl).getPath();
        return path.startsWith("/") ? path.substring(1) : path;
    }

    // ---------------------------------------------------------------- credentials

    /** Header actk of a signed-in user: {accessKeyId, accessKeySecret, securityToken, expiration}. */
    private void stsAuth(StubExchange ex) throws IOException {
        ex.requireUser();
        ex.ok(issue());
    }

    /** Header mtk holding a principal's token; anyone else gets the ended-session answer. */
    private void adminStsAuth(StubExchange ex) throws IOException {
        if (!ex.requireUser("mtk").principal) {
            throw StubExchange.sessionEnded();
        }
        ex.ok(issue());
    }

    private synchronized JSONObject issue() {
        String keyId = "STS." + hex(8);
        long expiresAt = System.currentTimeMillis() + CREDENTIAL_MILLIS;
        Credential c = new Credential(hex(16), hex(24), expiresAt);
        credentials.put(keyId, c);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject data = new JSONObject(true);
        data.put("accessKeyId", keyId);
        data.put("accessKeySecret", c.secret);
        data.put("securityToken", c.securityToken);
        data.put("expiration", iso.format(new Date(expiresAt)));
        return data;
    }

    /** n random bytes in hex. */
    private String hex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return toHex(b);
    }

    // ---------------------------------------------------------------- objects

    /**
     * PUT /BUCKET/key: stores the body. The Authorization header must be "OSS keyId:signature",
     * the signature the HMAC-SHA1 of the request's string to sign under the key's secret, with the
     * key's security token in x-oss-security-token and the key not expired; otherwise 403 with an
     * OSS error document.
     */
    private void putObject(StubExchange ex) throws IOException {
        String requestId = requestId();
        ex.setHeader("x-oss-request-id", requestId);
        String refusal = checkSignature(ex);
        if (refusal != null) {
            String code = refusal.substring(0, refusal.indexOf(':'));
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                    + refusal.substring(code.length() + 1).trim() + "</Message><RequestId>" + requestId
                    + "</RequestId><HostId>" + BUCKET + "</HostId></Error>";
            ex.send(403, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = ex.bodyBytes();
        String type = ex.header("Content-Type");
        synchronized (this) {
            objects.put(key(ex), new StubServer.StoredFile(type == null ? "application/octet-stream" : type, body));
        }
        try {
            ex.setHeader("ETag", "\"" + toHex(MessageDigest.getInstance("MD5").digest(body)).toUpperCase(Locale.US) + "\"");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        ex.send(200, "application/xml", new byte[0]);
    }

    /** GET /BUCKET/key: the object; the query (e.g. ?x-oss-process=...) is ignored. */
    private void getObject(StubExchange ex) throws IOException {
        StubServer.StoredFile o;
        synchronized (this) {
            o = objects.get(key(ex));
        }
        if (o == null) {
            ex.send(404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey"
                    + "</Code><Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8));
        } else {
            ex.send(200, o.contentType, o.bytes);
        }
    }

    /** The object key of a /BUCKET/key request. */
    private static String key(StubExchange ex) {
        return ex.path().substring(BUCKET.length() + 2);
    }

    private synchronized String requestId() {
        return String.format("5F%022X", ++nextRequestId);
    }

    /** null when the request is signed by live credentials; else "Code: message". */
    private String checkSignature(StubExchange ex) {
        String auth = ex.header("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return "AccessDenied: the request is not signed";
        }
        String keyId = auth.substring(4, auth.lastIndexOf(':'));
        Credential c;
        synchronized (this) {
            c = credentials.get(keyId);
        }
        if (c == null) {
            return "InvalidAccessKeyId: the access key id does not exist";
        }
        if (System.currentTimeMillis() > c.expiresAt) {
            return "SecurityTokenExpired: the security token has expired";
        }
        if (!c.securityToken.equals(ex.header("x-oss-security-token"))) {
            return "InvalidSecurityToken: the security token does not match";
        }
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : ex.headers().entrySet()) {
            String name = h.getKey().toLowerCase(Locale.US);
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, h.getValue().get(0).trim());
            }
        }
        StringBuilder toSign = new StringBuilder(ex.method()).append('\n')
                .append(orEmpty(ex.header("Content-MD5"))).append('\n')
                .append(orEmpty(ex.header("Content-Type"))).append('\n')
                .append(orEmpty(ex.header("Date"))).append('\n');
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
            toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        toSign.append(ex.path());
        String expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(c.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (!expected.equals(auth.substring(auth.lastIndexOf(':') + 1))) {
            return "SignatureDoesNotMatch: the request signature does not match";
        }
        return null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // ---------------------------------------------------------------- class blogs

    /**
     * Header actk; body {"content","classId"} with "posterImages":[{imageUrl,order}] or
     * "posterVideo":{videoUrl,coverUrl}. Stores the post and answers its new id.
     */
    private void addClassBlog(StubExchange ex) throws IOException {
        StubServer.User user = ex.requireUser();
        ex.bodyRequired("classId");
        JSONObject body = ex.jsonBody();
        JSONArray images = body.getJSONArray("posterImages");
        JSONObject video = body.getJSONObject("posterVideo");
        if ((images == null || images.isEmpty()) && (video == null || video.getString("videoUrl") == null)) {
            throw StubExchange.badRequest("a post needs posterImages or posterVideo");
        }
        JSONObject data = new JSONObject(true);
        synchronized (this) {
            JSONObject blog = (JSONObject) body.clone();
            blog.put("id", String.valueOf(nextBlogId++));
            blog.put("userId", user.account);
            blogs.add(blog);
            data.put("id", blog.getString("id"));
        }
        ex.ok(data);
    }
}
