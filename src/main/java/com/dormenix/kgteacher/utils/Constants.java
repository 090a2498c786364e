package com.dormenix.kgteacher.utils;

/**
 * Server addresses and app-wide switches. Every URL is built on SERVER_URL, which the system
 * property "kgteacher.server" sets (default: a server on this machine, port 18080).
 */
public class Constants {
    public static final String SERVER_URL = System.getProperty("kgteacher.server", "http://127.0.0.1:18080/");
    /**
     * The OSS endpoint handed to every OSSClient; the system property "kgteacher.oss" sets it.
     */
    public static final String OSS_ENDPOINT = System.getProperty("kgteacher.oss", SERVER_URL + "oss");

    public static final String QUERY_APP_SCREEN = SERVER_URL + "app/queryAppScreen";
    public static final String QUERY_CONFIG = SERVER_URL + "app/queryConfig";
    public static final String STS_AUTH = SERVER_URL + "oss/stsAuth";
    public static final String ADMIN_STS_AUTH = SERVER_URL + "oss/adminStsAuth";
    public static final String ADD_CLASS_BLOG = SERVER_URL + "blog/addClassBlog";
    public static final String QUERY_COLLECT_FOLDER = SERVER_URL + "collect/queryCollectFolder";
    public static final String PLAYINFO_AUTH = SERVER_URL + "video/playInfoAuth";
    public static final String COURSEWARE_0 = SERVER_URL + "page/courseware0.html";
    public static final String COURSEWARE_1 = SERVER_URL + "page/courseware1.html";
    public static final String COURSEWARE_2 = SERVER_URL + "page/courseware2.html";
    public static final String LOGIN = SERVER_URL + "user/login";
    /**
     * The main screen's tab pages: the teacher's home, school, attendance and "mine" pages, and the
     * principal's adminIndex and adminEmployee pages.
     */
    public static final String HOME_PAGE = SERVER_URL + "page/index.html";
    public static final String SCHOOL_PAGE = SERVER_URL + "page/school.html";
    public static final String ATTENDANCE_PAGE = SERVER_URL + "page/attendance.html";
    public static final String MINE_PAGE = SERVER_URL + "page/mine.html";
    public static final String ADMIN_INDEX_PAGE = SERVER_URL + "page/adminIndex.html";
    public static final String ADMIN_EMPLOYEE_PAGE = SERVER_URL + "page/adminEmployee.html";

    /**
     * Whether the notification switch is shown; closeNotify turns it off.
     */
    public static boolean SHOW_NOTI_SWITCH = true;
}
