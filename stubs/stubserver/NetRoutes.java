/*
 * Stand-in for the app's backend server, written for runs and tests on this machine only.
 * It is not the real server: it keeps its data in memory and answers only what the app needs.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.dormenix.kgteacher.service.ApiService;
import com.dormenix.kgteacher.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's collect folders, posts with their replies, likes, cameras and videos: the endpoints
 * of ApiService and the OkHttp calls QUERY_COLLECT_FOLDER and PLAYINFO_AUTH. Each needs a valid
 * actk. State is guarded by this object's monitor (never held while calling into the server,
 * whose reset calls in here); {@link #reset()} puts back the seed.
 */
public final class NetRoutes {

    /** The teacher's user id, as the pages send it and sign-in stores it. */
    public static final String USER_ID = StubServer.TEACHER_ACCOUNT;
    /** The seed post, made by another user, with SEED_REPLIES first-level replies. */
    public static final String POST_ID = "5001";
    public static final String POST_CREATOR_ID = "2002";
    /** The teacher's own post, in the first seed folder. */
    public static final String OLDER_POST_ID = "5000";
    public static final int SEED_REPLIES = 12;
    /** The seed reply (the newest) that has SEED_SECOND_REPLIES second-level replies. */
    public static final String REPLY_WITH_SECONDS_ID = "r12";
    public static final int SEED_SECOND_REPLIES = 5;
    /** The school whose camera area the home page's adminBabyOnline opens. */
    public static final String SCHOOL_ID = "b366323994864393a625f25161b89bac";
    /** The class type id that means the public area, and the one that means all. */
    public static final String PUBLIC_AREA = "-2";
    public static final String ALL_TYPES = "";
    /** A video the server holds, served at fileUrl(videoFile(VIDEO_ID)). */
    public static final String VIDEO_ID = "vid0001";
    public static final String CAMERA_BASE_URL = "https://camera.stub.example/";
    public static final String CAMERA_APP_ID = "stub-camera-app";
    public static final String CAMERA_APP_SECRET = "stub-camera-secret";

    /** Second-level replies listed inside a first-level one; getSecondReply gives the rest. */
    private static final int LISTED_SECONDS = 3;

    private static final class Folder {
        final String id;
        final String userId;
        String name;
        final List<String> contentIds = new ArrayList<>();

        Folder(String id, String userId, String name) {
            this.id = id;
            this.userId = userId;
            this.name = name;
        }
    }

    private static final class Post {
        final String id;
        final String creatorId;
        final String cover;
        /** The post's video on the server, or null. */
        String videoId;
        final Set<String> likers = new LinkedHashSet<>();
        /** First-level replies, newest first; each holds its second-level ones, oldest first. */
        final List<JSONObject> replies = new ArrayList<>();

        Post(String id, String creatorId, String cover) {
            this.id = id;
            this.creatorId = creatorId;
            this.cover = cover;
        }
    }

    private static final class Camera {
        final String lensId;
        final String schoolId;
        /** null for a camera of the public area. */
        final String classTypeId;
        final String positionName;
        String status;

        Camera(String lensId, String schoolId, String classTypeId, String positionName, String status) {
            this.lensId = lensId;
            this.schoolId = schoolId;
            this.classTypeId = classTypeId;
            this.positionName = positionName;
            this.status = status;
        }
    }

    private final StubServer server;
    private final Map<String, Folder> folders = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, String[]> classTypes = new LinkedHashMap<>();
    private final List<Camera> cameras = new ArrayList<>();
    private int nextId;

    NetRoutes(StubServer server) {
        this.server = server;
    }

    void install() {
        post(Constants.QUERY_COLLECT_FOLDER, this::queryCollectFolder);
        post(Constants.PLAYINFO_AUTH, this::playInfoAuth);
        post(api(ApiService.ALL_CLASS_TYPE), this::getAllClassType);
        post(api(ApiService.ALL_CAMERA_DEVICES), this::getAllCameraDevices);
        post(api(ApiService.CAMERA_AUTH_INFO), this::getCameraAuthInfo);
        post(api(ApiService.BLOG_DETAIL_WITH_REPLY), this::getBlogDetailWithReply);
        post(api(ApiService.REPLY_BLOG), this::replyBlog);
        post(api(ApiService.DELETE_BLOG_REPLY), this::deleteBlogReply);
        post(api(ApiService.SECOND_REPLY), this::getSecondReply);
        post(api(ApiService.COLLECT), this::collect);
        post(api(ApiService.NEW_COLLECT), this::newCollect);
        post(api(ApiService.LIKE_XIU), this::likeXiu);
        post(api(ApiService.COLLECT_CANCEL), this::collectCancel);
        post(api(ApiService.BLOG_DETAIL), this::getBlogDetail);
    }

    /** Routes POST url to the handler, behind the actk check every endpoint here makes first. */
    private void post(String url, StubServer.Handler handler) {
        server.route("POST", url, ex -> {
            ex.requireUser();
            handler.handle(ex);
        });
    }

    /** The name of a video's stored file. */
    static String videoFile(String videoId) {
        return videoId + ".mp4";
    }

    private static String api(String path) {
        return StubServer.baseUrl() + path;
    }

    /**
     * The seed: two folders of USER_ID ("默认收藏夹" holding OLDER_POST_ID, "教案"), POST_ID with
     * SEED_REPLIES replies r1..r12 (r12 newest, with SEED_SECOND_REPLIES second-level replies) and
     * the video VIDEO_ID (its file is stored by StubServer.reset), three class types and five
     * cameras of SCHOOL_ID (one offline, one in the public area).
     */
    synchronized void reset() {
        nextId = 1;
        folders.clear();
        posts.clear();
        posts.put(OLDER_POST_ID, new Post(OLDER_POST_ID, USER_ID, StubServer.START_IMAGE_URL));
        Post post = new Post(POST_ID, POST_CREATOR_ID, StubServer.START_IMAGE_URL);
        post.videoId = VIDEO_ID;
        posts.put(POST_ID, post);
        Folder first = addFolder(USER_ID, "默认收藏夹");
        first.contentIds.add(OLDER_POST_ID);
        addFolder(USER_ID, "教案");
        for (int i = 1; i <= SEED_REPLIES; i++) {
            JSONObject reply = reply(post, "r" + i, "u" + i, "家长" + i, "第" + i + "条评论", "-1", null);
            post.replies.add(0, reply);
        }
        JSONObject withSeconds = findReply(post, REPLY_WITH_SECONDS_ID);
        for (int i = 1; i <= SEED_SECOND_REPLIES; i++) {
            seconds(withSeconds).add(reply(post, REPLY_WITH_SECONDS_ID + "s" + i, "u" + (20 + i),
                    "老师" + i, "回复" + i, REPLY_WITH_SECONDS_ID, withSeconds));
        }

        classTypes.clear();
        classTypes.put("1", new String[]{SCHOOL_ID, "小班"});
        classTypes.put("2", new String[]{SCHOOL_ID, "中班"});
        classTypes.put("3", new String[]{SCHOOL_ID, "大班"});
        cameras.clear();
        cameras.add(new Camera("lens-1", SCHOOL_ID, "1", "小一班", "1"));
        cameras.add(new Camera("lens-2", SCHOOL_ID, "1", "小二班", "0"));
        cameras.add(new Camera("lens-3", SCHOOL_ID, "2", "中一班", "1"));
        cameras.add(new Camera("lens-4", SCHOOL_ID, "3", "大一班", "1"));
        cameras.add(new Camera("lens-5", SCHOOL_ID, null, "操场", "1"));
    }

    private Folder addFolder(String userId, String name) {
        Folder f = new Folder("f" + nextId++, userId, name);
        folders.put(f.id, f);
        return f;
    }

    /** A reply as ReplyInfo / TwoReplyInfo read it; parent is null for a first-level reply. */
    private JSONObject reply(Post post, String id, String creatorId, String name, String content,
                             String parentId, JSONObject toReply) {
        JSONObject r = new JSONObject(true);
        r.put("id", id);
        r.put("subjectType", "11");
        r.put("subjectId", post.id);
        r.put("subjectCreatorId", post.creatorId);
        r.put("creatorId", creatorId);
        r.put("replyShowName", name);
        r.put("headImageUrl", StubServer.START_IMAGE_URL);
        r.put("replyContent", content);
        r.put("createTimeDesc", "刚刚");
        r.put("replyerIsPublisher", post.creatorId.equals(creatorId) ? 1 : 0);
        r.put("parentId", parentId);
        if (toReply != null) {
            r.put("toReplyId", toReply.getString("id"));
            r.put("toPersonId", toReply.getString("creatorId"));
            r.put("toReplyName", toReply.getString("replyShowName"));
        }
        if ("-1".equals(parentId)) {
            r.put("twoLevelReplyList", new ArrayList<JSONObject>());
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> seconds(JSONObject reply) {
        return (List<JSONObject>) reply.get("twoLevelReplyList");
    }

    private static JSONObject findReply(Post post, String id) {
        for (JSONObject r : post.replies) {
            if (r.getString("id").equals(id)) {
                return r;
            }
            for (JSONObject s : seconds(r)) {
                if (s.getString("id").equals(id)) {
                    return s;
                }
            }
        }
        return null;
    }

    /** A first-level reply as listed: its count and only its first LISTED_SECONDS replies. */
    private static JSONObject listed(JSONObject reply) {
        JSONObject out = new JSONObject(true);
        out.putAll(reply);
        List<JSONObject> all = seconds(reply);
        out.put("twoLevelReplyNumber", all.size());
        out.put("twoLevelReplyList", new ArrayList<>(all.subList(0, Math.min(LISTED_SECONDS, all.size()))));
        return out;
    }

    private Post post(String id) {
        Post post = id == null ? null : posts.get(id);
        if (post == null) {
            throw StubExchange.badRequest("no such post: " + id);
        }
        return post;
    }

    // ---------------------------------------------------------------- collect folders

    /** Body {"userId","userType"}: the user's folders [{id, folderName, imageUrlList}]. */
    private void queryCollectFolder(StubExchange ex) throws IOException {
        String userId = ex.bodyRequired("userId");
        List<JSONObject> out = new ArrayList<>();
        synchronized (this) {
            for (Folder f : folders.values()) {
                if (f.userId.equals(userId)) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", f.id);
                    o.put("folderName", f.name);
                    List<String> images = new ArrayList<>();
                    for (String contentId : f.contentIds) {
                        if (posts.containsKey(contentId)) {
                            images.add(posts.get(contentId).cover);
                        }
                    }
                    o.put("imageUrlList", images);
                    out.add(o);
                }
            }
        }
        ex.ok(out);
    }

    /** Body {"userId","userType","contentId","folderId","folderName"}: adds the content to the folder. */
    private void collect(StubExchange ex) throws IOException {
        String userId = ex.bodyRequired("userId");
        String contentId = ex.bodyRequired("contentId");
        String folderId = ex.bodyRequired("folderId");
        synchronized (this) {
            Folder f = folders.get(folderId);
            if (f == null || !f.userId.equals(userId)) {
                throw StubExchange.badRequest("no such folder: " + folderId);
            }
            if (!f.contentIds.contains(contentId)) {
                f.contentIds.add(contentId);
            }
        }
        ex.ok(null);
    }

    /** Body {"userId","userType","contentId","folderName"}: a new folder holding the content; answers {id}. */
    private void newCollect(StubExchange ex) throws IOException {
        String userId = ex.bodyRequired("userId");
        String contentId = ex.bodyRequired("contentId");
        String name = ex.bodyRequired("folderName").trim();
        JSONObject data = new JSONObject(true);
        synchronized (this) {
            for (Folder f : folders.values()) {
                if (f.userId.equals(userId) && f.name.equals(name)) {
                    throw StubExchange.badRequest("a folder named " + name + " already exists");
                }
            }
            Folder f = addFolder(userId, name);
            f.contentIds.add(contentId);
            data.put("id", f.id);
        }
        ex.ok(data);
    }

    /** Body {"contentId","userId","userType"}: takes the content out of the user's folders. */
    private void collectCancel(StubExchange ex) throws IOException {
        String userId = ex.bodyRequired("userId");
        String contentId = ex.bodyRequired("contentId");
        boolean removed = false;
        synchronized (this) {
            for (Folder f : folders.values()) {
                if (f.userId.equals(userId)) {
                    removed |= f.contentIds.remove(contentId);
                }
            }
        }
        if (!removed) {
            throw StubExchange.badRequest("not collected: " + contentId);
        }
        ex.ok(null);
    }

    /** Whether the content is in one of the user's folders. */
    public synchronized boolean isCollected(String userId, String contentId) {
        for (Folder f : folders.values()) {
            if (f.userId.equals(userId) && f.contentIds.contains(contentId)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- posts and replies

    /** Body {"userId","id"}: the post with its video, counts and what this user did to it. */
    private void getBlogDetail(StubExchange ex) throws IOException {
        String userId = ex.bodyRequired("userId");
        JSONObject data = new JSONObject(true);
        synchronized (this) {
            Post post = post(ex.bodyString("id"));
            data.put("id", post.id);
            data.put("creatorId", post.creatorId);
            data.put("cover", post.cover);
            data.put("videoUrl", post.videoId == null ? null : StubServer.fileUrl(videoFile(post.videoId)));
            data.put("likeNum", post.likers.size());
            data.put("liked", post.likers.contains(userId) ? 1 : 0);
            data.put("collected", isCollected(userId, post.id) ? 1 : 0);
            data.put("replyNum", replyCount(post.id));
        }
        ex.ok(data);
    }

    /** Body {"communityId","userId","liked"}: liked 1 adds the user's like, 0 takes it back. */
    private void likeXiu(StubExchange ex) throws IOException {
        String userId = ex.bodyRequired("userId");
        int liked = ex.bodyInt("liked", -1);
        if (liked != 0 && liked != 1) {
            throw StubExchange.badRequest("liked must be 0 or 1");
        }
        synchronized (this) {
            Post post = post(ex.bodyString("communityId"));
            if (liked == 1) {
                post.likers.add(userId);
            } else {
                post.likers.remove(userId);
            }
        }
        ex.ok(null);
    }

    /** Whether the user likes the post. */
    public synchronized boolean isLiked(String postId, String userId) {
        return posts.get(postId).likers.contains(userId);
    }

    /**
     * Body {"communityId","pageNum","pageSize"} (pages from 1): {pageNum, pageTotal, resultList}
     * of first-level replies, newest first.
     */
    private void getBlogDetailWithReply(StubExchange ex) throws IOException {
        List<JSONObject> all = new ArrayList<>();
        synchronized (this) {
            for (JSONObject r : post(ex.bodyString("communityId")).replies) {
                all.add(listed(r));
            }
        }
        ex.ok(ex.page(all));
    }

    /**
     * Body as WebDialogPresenter sends it: parentId "-1" adds a first-level reply, another id a
     * second-level one under that reply (to toReplyId). Answers {id}.
     */
    private void replyBlog(StubExchange ex) throws IOException {
        String content = ex.bodyRequired("replyContent");
        String creatorId = ex.bodyRequired("creatorId");
        String parentId = ex.bodyRequired("parentId");
        String name = ex.bodyString("replyShowName");
        JSONObject data = new JSONObject(true);
        synchronized (this) {
            Post post = post(ex.bodyString("subjectId"));
            String id = "r" + (100 + nextId++);
            JSONObject r;
            if ("-1".equals(parentId)) {
                r = reply(post, id, creatorId, name, content, parentId, null);
                post.replies.add(0, r);
            } else {
                JSONObject parent = findReply(post, parentId);
                JSONObject to = findReply(post, ex.bodyString("toReplyId"));
                if (parent == null || !"-1".equals(parent.getString("parentId")) || to == null) {
                    throw StubExchange.badRequest("no such reply to answer");
                }
                r = reply(post, id, creatorId, name, content, parentId, to);
                seconds(parent).add(r);
            }
            r.put("headImageUrl", ex.bodyString("headImageUrl"));
            data.put("id", id);
        }
        ex.ok(data);
    }

    /** Body {"id"}: deletes a reply; a first-level one goes with its replies. */
    private void deleteBlogReply(StubExchange ex) throws IOException {
        String id = ex.bodyRequired("id");
        boolean deleted = false;
        synchronized (this) {
            for (Post post : posts.values()) {
                JSONObject r = findReply(post, id);
                if (r != null) {
                    if ("-1".equals(r.getString("parentId"))) {
                        post.replies.remove(r);
                    } else {
                        seconds(findReply(post, r.getString("parentId"))).remove(r);
                    }
                    deleted = true;
                    break;
                }
            }
        }
        if (!deleted) {
            throw StubExchange.badRequest("no such reply: " + id);
        }
        ex.ok(null);
    }

    /** The ids of a post's first-level replies, newest first. */
    public synchronized List<String> replyIds(String postId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject r : posts.get(postId).replies) {
            ids.add(r.getString("id"));
        }
        return ids;
    }

    /** How many replies of both levels the post has. */
    public synchronized int replyCount(String postId) {
        int n = 0;
        for (JSONObject r : posts.get(postId).replies) {
            n += 1 + seconds(r).size();
        }
        return n;
    }

    /** Body {"communityId","parentId","replyIdList"}: the replies under parentId not in the list. */
    private void getSecondReply(StubExchange ex) throws IOException {
        List<String> known = ex.bodyStringList("replyIdList");
        List<JSONObject> out = new ArrayList<>();
        synchronized (this) {
            JSONObject parent = findReply(post(ex.bodyString("communityId")), ex.bodyRequired("parentId"));
            if (parent == null || !"-1".equals(parent.getString("parentId"))) {
                throw StubExchange.badRequest("no such first-level reply");
            }
            for (JSONObject s : seconds(parent)) {
                if (known == null || !known.contains(s.getString("id"))) {
                    out.add(s);
                }
            }
        }
        ex.ok(out);
    }

    // ---------------------------------------------------------------- cameras and videos

    /** Body {"schoolId"}: [{classTypeId, classTypeName}] of the school. */
    private void getAllClassType(StubExchange ex) throws IOException {
        String schoolId = ex.bodyRequired("schoolId");
        List<JSONObject> out = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, String[]> e : classTypes.entrySet()) {
                if (e.getValue()[0].equals(schoolId)) {
                    JSONObject o = new JSONObject(true);
                    o.put("classTypeId", e.getKey());
                    o.put("classTypeName", e.getValue()[1]);
                    out.add(o);
                }
            }
        }
        ex.ok(out);
    }

    /**
     * Body {"schoolId","classTypeId"}: [{lensId, positionName, cameraStatus}] of the school's
     * class type; ALL_TYPES gives all of them, PUBLIC_AREA the ones of no class.
     */
    private void getAllCameraDevices(StubExchange ex) throws IOException {
        String schoolId = ex.bodyRequired("schoolId");
        String type = ex.bodyString("classTypeId");
        if (type == null) {
            throw StubExchange.badRequest("classTypeId is required");
        }
        List<JSONObject> out = new ArrayList<>();
        synchronized (this) {
            for (Camera c : cameras) {
                boolean match = ALL_TYPES.equals(type) || (PUBLIC_AREA.equals(type)
                        ? c.classTypeId == null : type.equals(c.classTypeId));
                if (c.schoolId.equals(schoolId) && match) {
                    JSONObject o = new JSONObject(true);
                    o.put("lensId", c.lensId);
                    o.put("positionName", c.positionName);
                    o.put("cameraStatus", c.status);
                    out.add(o);
                }
            }
        }
        ex.ok(out);
    }

    /** Body {"lensId"}: what the camera SDK needs; existCamera "0" for a lens the server lacks. */
    private void getCameraAuthInfo(StubExchange ex) throws IOException {
        String lensId = ex.bodyRequired("lensId");
        JSONObject data = new JSONObject(true);
        data.put("lensId", lensId);
        data.put("existCamera", "0");
        data.put("cameraStatus", "0");
        synchronized (this) {
            for (Camera c : cameras) {
                if (c.lensId.equals(lensId)) {
                    data.put("existCamera", "1");
                    data.put("cameraStatus", c.status);
                    data.put("baseUrl", CAMERA_BASE_URL);
                    data.put("appId", CAMERA_APP_ID);
                    data.put("appSecret", CAMERA_APP_SECRET);
                    data.put("streamType", "1");
                }
            }
        }
        ex.ok(data);
    }

    /**
     * Body {"videoId","formats","outputType"}: {playInfoList:[{playURL}]}, the stored video's URL
     * with an expiry query, as signed play URLs carry.
     */
    private void playInfoAuth(StubExchange ex) throws IOException {
        String videoId = ex.bodyRequired("videoId");
        if (!server.hasFile(videoFile(videoId))) {
            throw StubExchange.badRequest("no such video: " + videoId);
        }
        JSONObject play = new JSONObject(true);
        play.put("format", "mp4");
        play.put("playURL", StubServer.fileUrl(videoFile(videoId)) + "?Expires="
                + (System.currentTimeMillis() / 1000 + 3600) + "&Signature=stub");
        List<JSONObject> list = new ArrayList<>();
        list.add(play);
        JSONObject data = new JSONObject(true);
        data.put("playInfoList", list);
        ex.ok(data);
    }
}
