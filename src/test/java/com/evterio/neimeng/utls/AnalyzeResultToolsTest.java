package com.evterio.neimeng.utls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.evterio.neimeng.entity.ChannelItem;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.ShortVideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AnalyzeResultToolsTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void channelListFromServer() throws Exception {
        ArrayList<ChannelItem> list = AnalyzeResultTools.analyzeLanmuList(
                post("lanmu/getLanmuList", "{\"openid\":\"u9\",\"productId\":\"news\"}"));
        assertEquals(5, list.size());
        ChannelItem first = list.get(0);
        assertEquals("推荐", first.getName());
        assertEquals("tj", first.getId());
        assertEquals("news_list.html", first.getUrl());
        assertEquals("cms", first.getSource());
        assertTrue(first.isDefault());
        assertEquals("nochange", first.getMode());
        assertEquals("live_list.html", list.get(2).getUrl());
        assertFalse(list.get(2).isDefault());
    }

    @Test
    public void shortVideoPagesFromServer() throws Exception {
        String page = "{\"currentPage\":%d,\"pageSize\":2,\"queryJson\":{\"sortRule\":{\"field\":\"pushtime\",\"sortType\":\"desc\"}}}";
        ArrayList<ShortVideoInfo> first = AnalyzeResultTools.analyzeShortVideoList(post("bigdata/shortvideo/list", String.format(page, 1)));
        assertEquals(2, first.size());
        ShortVideoInfo v = first.get(0);
        assertEquals("v3", v.getId());
        assertEquals("草原日出", v.getTitle());
        assertEquals("草原小记者", v.getPublishName());
        assertEquals("http://127.0.0.1:" + server.port() + "/files/video.png", v.getPicUrl());
        assertTrue(v.getVideoUrl().endsWith("/files/v3.mp4"));
        assertTrue(v.getPublishUrl().endsWith("/files/head.png"));
        assertEquals("0", v.getHotNum());
        assertEquals("0", v.getLikeNum());
        ArrayList<ShortVideoInfo> second = AnalyzeResultTools.analyzeShortVideoList(post("bigdata/shortvideo/list", String.format(page, 2)));
        assertEquals(1, second.size());
        assertEquals("v1", second.get(0).getId());
        assertEquals(0, AnalyzeResultTools.analyzeShortVideoList(post("bigdata/shortvideo/list", String.format(page, 3))).size());
    }

    @Test
    public void brokenRepliesGiveEmptyLists() {
        String[] broken = {null, "", "null", "not json", "[]", "{\"code\":\"1\",\"message\":\"x\"}",
                "{\"code\":\"0\",\"data\":\"x\"}", "{\"code\":\"0\",\"data\":[{\"name\":\"a\",\"id\":\"1\",\"url\":\"u\"},{\"name\":\"b\"}]}",
                "{\"code\":\"0\",\"data\":{\"list\":[{\"id\":\"1\",\"title\":\"t\"},{\"title\":\"no id\"}]}}"};
        for (String reply : broken) {
            assertEquals(reply, 0, AnalyzeResultTools.analyzeLanmuList(reply).size());
            assertEquals(reply, 0, AnalyzeResultTools.analyzeShortVideoList(reply).size());
        }
    }
}
