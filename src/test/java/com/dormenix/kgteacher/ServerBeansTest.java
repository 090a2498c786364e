package com.dormenix.kgteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dormenix.kgteacher.bean.AppScreenInfo;
import com.dormenix.kgteacher.bean.QueryConfigInfo;
import com.dormenix.kgteacher.utils.Constants;
import com.dormenix.kgteacher.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

/** The beans read the server's answers by their JSON keys, as SplashActivity parses them. */
public class ServerBeansTest {
    private final OkHttpClient client = new OkHttpClient();
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private String post(String url, String actk, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        if (actk != null) {
            request.addHeader("actk", actk);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void startScreenRecordPointsAtAServedImage() throws Exception {
        String body = "{\"beginTime\":\"" + DateUtils.formatTime1(System.currentTimeMillis())
                + "\",\"pageNum\":1,\"pageSize\":1}";
        AppScreenInfo info = JSON.parseObject(post(Constants.QUERY_APP_SCREEN, null, body), AppScreenInfo.class);
        assertEquals(1, info.getResCode());
        AppScreenInfo.ResData.ResultInfo first = info.getResData().getResultList().get(0);
        assertEquals(1, first.getStatus());
        assertTrue(first.getImageUrl().startsWith(Constants.SERVER_URL));
        try (Response image = client.newCall(new Request.Builder().url(first.getImageUrl()).build()).execute()) {
            assertEquals("image/png", image.header("Content-Type"));
        }
    }

    @Test
    public void configNeedsASessionAndAnswersTheSwitch() throws Exception {
        String body = "{\"configNameList\":[\"teacherCommunityOpenStatus\"]}";
        QueryConfigInfo ended = JSON.parseObject(post(Constants.QUERY_CONFIG, "wrong", body), QueryConfigInfo.class);
        assertEquals(0, ended.getResCode());
        assertEquals("10006", ended.getResMsg().get(0).getMsgCode());

        server.setCoursewareOpen(false);
        QueryConfigInfo info = JSON.parseObject(post(Constants.QUERY_CONFIG, StubServer.TEACHER_TOKEN, body), QueryConfigInfo.class);
        assertEquals(1, info.getResCode());
        assertEquals("false", info.getResData().getTeacherCommunityOpenStatus());
    }
}
