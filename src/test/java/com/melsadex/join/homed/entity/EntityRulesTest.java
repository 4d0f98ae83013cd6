/*
 * Parses sample server JSON into entity classes with Gson, as the screens do, and checks how the
 * getters rewrite stored URLs from the static host fields in Config. keepConfig saves those fields
 * before each test. restoreConfig puts them back and clears the type tree that
 * typeTreeParsesAsTheScreensReadIt installs in BaseApplication, so no test sees another test's
 * hosts or tree.
 */
package com.melsadex.join.homed.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The given entities' URL rules and the server's JSON parsed the way the screens parse it
 * (new Gson().fromJson, as ServiceHelper and the StringResponseListener callers do).
 */
@RunWith(RobolectricTestRunner.class)
public class EntityRulesTest {

    /**
     * Saved copies of the Config host fields that the tests overwrite.
     */
    private String serverIp, changePosterIp, iframeIp, iconIp, posterPort;

    @Before
    public void keepConfig() {
        serverIp = Config.SERVER_IP;
        changePosterIp = Config.ChangePosterIp;
        iframeIp = Config.Iframe_IP;
        iconIp = Config.ICON_IP;
        posterPort = Config.POSTER_PORT;
    }

    @After
    public void restoreConfig() {
        Config.SERVER_IP = serverIp;
        Config.ChangePosterIp = changePosterIp;
        Config.Iframe_IP = iframeIp;
        Config.ICON_IP = iconIp;
        Config.POSTER_PORT = posterPort;
        // Undoes BaseApplication.setTypeData from the type-tree test, because that tree is static.
        BaseApplication.setTypeData(null);
    }

    @Test
    public void iframeUrlTakesIframeIpThenChangePosterIpElseTheStoredUrl() {
        // The stored URL is returned unchanged until an override host is set.
        String stored = "http://127.0.0.1:13160/iframe/e1.html";
        EventDetail event = new Gson().fromJson("{\"ret\":0,\"iframe_url\":\"" + stored + "\"}", EventDetail.class);
        ChannelDetail channel = new Gson().fromJson("{\"ret\":0,\"iframe_url\":\"" + stored + "\"}", ChannelDetail.class);

        assertEquals(stored, event.getIframe_url());
        assertEquals(stored, channel.getIframe_url());

        // ChangePosterIp replaces only the host:port and keeps the path "/iframe/e1.html".
        Config.ChangePosterIp = "127.0.0.2:8090";
        assertEquals("http://127.0.0.2:8090/iframe/e1.html", event.getIframe_url());
        assertEquals("http://127.0.0.2:8090/iframe/e1.html", channel.getIframe_url());

        // Once Iframe_IP is set, it takes precedence over ChangePosterIp for both entities.
        Config.Iframe_IP = "127.0.0.3:9000";
        assertEquals("http://127.0.0.3:9000/iframe/e1.html", event.getIframe_url());
        assertEquals("http://127.0.0.3:9000/iframe/e1.html", channel.getIframe_url());
    }

    @Test
    public void iconUrlRewriteDependsOnPosterPortAndThePath() {
        // Three icons that differ only in path: /apps/, /slave/, and any other path.
        IconUrl apps = new Gson().fromJson("{\"140x140\":\"http://127.0.0.1:13160/apps/icon.png\"}", IconUrl.class);
        IconUrl slave = new Gson().fromJson("{\"140x140\":\"http://127.0.0.1:13160/slave/u1.png\"}", IconUrl.class);
        IconUrl other = new Gson().fromJson("{\"140x140\":\"http://127.0.0.1:13160/img/u1.png\"}", IconUrl.class);
        Config.ICON_IP = "127.0.0.4:81";
        Config.ChangePosterIp = "127.0.0.2:8090";

        // Without POSTER_PORT, an /apps/ icon goes to ICON_IP, a /slave/ icon goes to
        // ChangePosterIp, and any other path is left as stored.
        assertEquals("http://127.0.0.4:81/apps/icon.png", apps.getIcon_140());
        assertEquals("http://127.0.0.2:8090/slave/u1.png", slave.getIcon_140());
        assertEquals("http://127.0.0.1:13160/img/u1.png", other.getIcon_140());

        // A configured poster port sends every icon to ICON_IP.
        Config.POSTER_PORT = "81";
        // With POSTER_PORT set, both the slave icon and the other icon move to ICON_IP.
        assertEquals("http://127.0.0.4:81/slave/u1.png", slave.getIcon_140());
        assertEquals("http://127.0.0.4:81/img/u1.png", other.getIcon_140());
    }

    @Test
    public void adListIsOrderedByInsertTimeAndAdUrlsTakeChangePosterIp() {
        String body = "{\"ret\":0,\"total\":4,\"list\":["
                + "{\"adid\":\"a\",\"insert_time\":\"-1\",\"type\":1,\"ad_url\":\"http://127.0.0.1:13160/ad/a.jpg\"},"
                + "{\"adid\":\"b\",\"insert_time\":\"\",\"type\":1,\"ad_url\":\"http://127.0.0.1:13160/ad/b.jpg\"},"
                + "{\"adid\":\"c\",\"insert_time\":\"300\",\"type\":0,\"ad_url\":\"http://127.0.0.1:13160/ad/c.jpg\"},"
                + "{\"adid\":\"d\",\"insert_time\":\"0\",\"type\":0,\"ad_url\":\"http://127.0.0.1:13160/ad/d.jpg\"}]}";
        AdListResp ads = new Gson().fromJson(body, AdListResp.class);

        // Sorting drops "b", whose insert_time is empty, leaving three ads. The remaining order is
        // d (0), c (300), then a (-1), so -1 ends up last.
        ads.sortAdByInsertTime();
        assertEquals(3, ads.list.size());
        assertEquals("d", ads.list.get(0).adid);
        assertEquals("c", ads.list.get(1).adid);
        assertEquals("a", ads.list.get(2).adid);

        assertEquals("http://127.0.0.1:13160/ad/d.jpg", ads.list.get(0).getAdUrl());
        // getAdUrl stays as stored until ChangePosterIp is set, then swaps in that host:port.
        Config.ChangePosterIp = "127.0.0.2:8090";
        assertEquals("http://127.0.0.2:8090/ad/d.jpg", ads.list.get(0).getAdUrl());
    }

    @Test
    public void playUrlFallsBackToTheFirstAndTakesServerIpKeepingThePort() {
        ChannelDetail channel = new Gson().fromJson("{\"ret\":0,\"chnl_name\":\"CH1\","
                + "\"livetv_url\":[\"http://127.0.0.1:8060/live/1.m3u8\",\"rtsp://127.0.0.1:554/live/1\"],"
                + "\"tstv_url\":[\"http://127.0.0.1:8060/ts/1.m3u8\"]}", ChannelDetail.class);
        EventDetail event = new Gson().fromJson("{\"ret\":0,\"demand_url\":[\"http://127.0.0.1:8060/e/1.m3u8\"]}",
                EventDetail.class);

        // Position 1 is the second live URL. Position 5 is past the two entries and falls back to
        // the first. The scheme match finds "rtsp" when asked for "RTSP".
        assertEquals("rtsp://127.0.0.1:554/live/1", channel.getLivetvUrlByPosition(1));
        assertEquals("http://127.0.0.1:8060/live/1.m3u8", channel.getLivetvUrlByPosition(5));
        assertEquals("rtsp://127.0.0.1:554/live/1", channel.getUrlByScheme("RTSP"));

        // SERVER_IP replaces only the host and keeps port 8060. Positions past a one-entry list
        // fall back to that entry.
        Config.SERVER_IP = "127.0.0.5";
        assertEquals("http://127.0.0.5:8060/live/1.m3u8", channel.getLivetvUrlByPosition(0));
        assertEquals("http://127.0.0.5:8060/ts/1.m3u8", channel.getTstvUrlByPosition(3));
        assertEquals("http://127.0.0.5:8060/e/1.m3u8", event.getDemandUrlByPosition(2));
        // An EventDetail with no demand_url list gives null rather than throwing.
        assertNull(new EventDetail().getDemandUrlByPosition(0));
    }

    @Test
    public void typeTreeParsesAsTheScreensReadIt() {
        // The server sends ret as a number; the screens compare getRet() with "0".
        String body = "{\"ret\":0,\"type_list\":[{\"id\":100,\"name\":\"root\",\"children\":["
                + "{\"id\":101,\"name\":\"直播\",\"label_position\":1,\"program_property\":{\"content_type\":1}},"
                + "{\"id\":102,\"name\":\"电影\",\"label_position\":2,\"program_property\":{\"content_type\":2},"
                + "\"style\":\"{\\\"show\\\":1}\",\"children\":[{\"id\":1021,\"name\":\"动作\"}]}]}]}";
        // A default GsonBuilder parser behaves like new Gson(), so the result matches the screens'
        // parsing.
        TypeListObject typeTree = new GsonBuilder().create().fromJson(body, TypeListObject.class);

        // The numeric ret of 0 is read back as the string "0".
        assertEquals("0", typeTree.getRet());
        BaseApplication.setTypeData(typeTree.getType_list().get(0));
        // The lookup runs over the root stored by setTypeData. Here it is expected to find the
        // child with id 102 (label_position 2), along with its content_type, its style string and
        // its own children.
        TypeListObject.TypeChildren vod = BaseApplication.getTypeChildren(Config.LABEL_VOD);
        assertEquals(102, vod.getId());
        assertEquals(2, vod.getContentType());
        // The style is a JSON string inside the JSON body, so it arrives as raw text rather than
        // as an object.
        assertEquals("{\"show\":1}", vod.getStyle());
        assertEquals("动作", vod.getChildren().get(0).getName());
        // The channel label resolves to the child whose label_position is 1.
        assertEquals(101, BaseApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL).getId());
    }
}
