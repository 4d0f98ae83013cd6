/*
 * Drives the app's media screens end to end under Robolectric against an HTTP server run by
 * AppHost. signedIn logs a user in through the app's own API client and stores the login. It then
 * loads the program type tree, marks the device as on Wi-Fi, and installs a media info provider.
 * That provider records every URL a player is given in the static played list and decides whether
 * it opens. Tests open screens with intents, tap views found by text or type, and advance the main
 * looper's clock to move playback. They then check lastPlayed, the player state, the shown text,
 * and the server's own lists read through api.
 */
package com.melsadex.join.homed.mobile.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.AppHost;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Local;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.liveplayer.LivePlayerActivity;
import com.melsadex.join.homed.mobile.utils.PlayTvHelper;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.homed.mobile.widget.LiveMediaController;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.offline.DownloadDB;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.protocol.a7.ServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/** The jobs of the media screens, driven through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /** What the players were given to play, in order. */
    static final List<String> played = new CopyOnWriteArrayList<>();

    /**
     * A fresh host for each test, made in setUp and stopped in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a newly registered and signed-in user named "jobs".
        host = signedIn("jobs");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The host with a user registered at the stand-in and signed in as the app keeps a sign-in.
     * The host's media player opens what it is given: a stand-in URL that answers 200, or a
     * local file that is there; anything else fails to open.
     */
    static AppHost signedIn(String name) throws Exception {
        AppHost host = new AppHost();
        host.register(name, "secret");
        // The callback only stores the answer; its success flag is not read, and await below waits
        // for a non-null result.
        final AtomicReference<Logininfo> login = new AtomicReference<>();
        APIManager.getInstance().loginV2(host.app, "yuj", 2, name, "secret", "", Logininfo.class,
                new ServiceHelper.ResponseHandlerT<Logininfo>() {
                    @Override
                    public void onResponse(boolean success, Logininfo result) {
                        login.set(result);
                    }
                });
        await(login);
        // A ret of 0 is the only sign-in result the tests accept.
        assertEquals(0, login.get().getRet());
        SharedPreferencesManager sp = SharedPreferencesManager.getInstance(host.app);
        // The flags and login data go into the app's preferences, where screens read the sign-in
        // state.
        sp.putValueInt("login", 1).putValueInt("identity", 1);
        sp.saveLoginData(login.get());
        Config.initHomedPreferences(host.app, true);
        // As the sign-in ends: the program type tree the lists and screens read.
        final AtomicReference<String> types = new AtomicReference<>();
        // The answer arrives as a raw JSON string and is parsed with Gson below.
        APIManager.getInstance().getProgramTypeList("0", types::set);
        await(types);
        // Only the first entry of the type list is handed to the application as its type data.
        MobileApplication.setTypeData(new Gson().fromJson(types.get(), TypeListObject.class).getType_list().get(0));

        // The host's device is on Wi-Fi, as the system tells the app when the network changes.
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast and the idle that follows let the app's receivers see Wi-Fi
        // before any screen opens.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // played is static and shared across tests, so it is emptied here and each test sees only
        // its own plays.
        played.clear();
        // The URL a player was given sits in DataSource's private dataSource field, so it is read
        // by reflection.
        final Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        // Called each time a shadow player is given a data source; returning null makes that
        // source fail to open.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                String url = (String) source.get(ds);
                played.add(url);
                boolean there = url.startsWith("http") ? status(url) == 200 : new File(url.replace("file://", "")).exists();
                // Streams run for hours (a live one does not end while a test watches it).
                return there ? new ShadowMediaPlayer.MediaInfo(6 * 3600 * 1000, 100) : null;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so reflection or network errors
                // surface as test failures.
                throw new AssertionError(e);
            }
        });
        return host;
    }

    static void await(AtomicReference<?> answer) throws Exception {
        // Fails with "no answer" if the reference is still null when AppHost.await gives up.
        assertTrue("no answer", AppHost.await(() -> answer.get() != null, 5));
    }

    static int status(String url) throws Exception {
        // getResponseCode performs the request, so any status comes back as a number, while an
        // unreachable host throws.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    /** A server call as the signed-in user. */
    static JsonObject api(AppHost host, String path) throws Exception {
        // The token is joined with & when the path already has a query and with ? otherwise:
        // favorite/add?id=1 becomes favorite/add?id=1&accesstoken=…, and history/get_list becomes
        // history/get_list?accesstoken=….
        return JsonParser.parseString(host.http(path + (path.contains("?") ? "&" : "?") + "accesstoken=" + Config.access_token, null))
                .getAsJsonObject();
    }

    private JsonObject api(String path) throws Exception {
        return api(host, path);
    }

    /** The views under root that pass the test, in layout order. */
    static List<View> views(View root, Predicate<View> test) {
        // Pre-order walk, so a parent comes before its children and siblings keep their child
        // order.
        List<View> found = new ArrayList<>();
        if (test.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), test));
            }
        }
        return found;
    }

    static List<View> views(Activity screen, Predicate<View> test) {
        return views(screen.getWindow().getDecorView(), test);
    }

    /** A tap on the shown text: the nearest clickable view holding it takes the click. */
    static void tapText(Activity screen, String text) {
        // Only TextViews that are shown and match the text exactly are candidates; the first one
        // in layout order is used.
        List<View> hits = views(screen, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
        assertFalse("no text " + text, hits.isEmpty());
        View v = hits.get(0);
        // Climbs up from the label to the first ancestor with a click listener, so a tap on text
        // inside a clickable row reaches the row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static void tap(View v) {
        // A down and an up 50 ms apart at the view's centre, both sharing one down time, as a
        // finger tap gives.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    static boolean shows(Activity screen, String text) {
        // Unlike tapText, this matches any shown text that contains the string.
        return !views(screen, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)).isEmpty();
    }

    static VideoSurface player(Activity screen) {
        // The first VideoSurface in layout order; the call throws if the screen has none.
        return (VideoSurface) views(screen, v -> v instanceof VideoSurface).get(0);
    }

    /** The last URL given to a player. */
    static Uri lastPlayed() {
        assertFalse("nothing was given to a player", played.isEmpty());
        return Uri.parse(played.get(played.size() - 1));
    }

    /** The ids in a server list answer. */
    static List<String> ids(JsonObject answer, String list, String key) {
        List<String> ids = new ArrayList<>();
        // Each element of the named array must be an object holding the key; its value is read as
        // a string.
        for (JsonElement e : answer.getAsJsonArray(list)) {
            ids.add(e.getAsJsonObject().get(key).getAsString());
        }
        return ids;
    }

    /** The day pages of the EPG screen (yesterday, today, tomorrow) from left to right. */
    static List<ListView> epgPages(Activity screen) {
        return pages(screen, R.id.page_eventlist);
    }

    /** The pages of a day pager, lists of the given id, from left to right. */
    static List<ListView> pages(Activity screen, int id) {
        // Lists come out in view-tree order, which need not follow where each page sits in the
        // pager.
        List<View> lists = views(screen, v -> v instanceof ListView && v.getId() == id);
        // Sorting by the left edge of each list's parent puts the leftmost page at index 0.
        lists.sort(Comparator.comparingInt(v -> ((View) v.getParent()).getLeft()));
        List<ListView> pages = new ArrayList<>();
        for (View v : lists) {
            pages.add((ListView) v);
        }
        return pages;
    }

    @Test
    public void playsALiveChannel() throws Exception {
        // The channel list (频道), one tap on the channel.
        host.open(new Intent(host.app, ChannelTypeActivity.class).putExtra("type", 0));
        host.run(2);
        // The first opened screen is the channel list; the player opened by the tap is the last
        // screen in the host's list.
        tapText(host.screens.get(0), "综合频道");
        host.run(3);
        Activity screen = host.screens.get(host.screens.size() - 1);
        assertEquals(LivePlayerActivity.class, screen.getClass());
        assertTrue(shows(screen, "综合频道"));
        Uri url = lastPlayed();
        // The live URL's path starts with the channel id, and its playtype query must be live.
        assertTrue(url.toString(), url.getPath().startsWith("/play/live/4001"));
        assertEquals("live", url.getQueryParameter("playtype"));
        assertTrue(player(screen).isPlaying());
    }

    @Test
    public void playsAVideoAndSwitchesTheEpisode() throws Exception {
        Activity screen = host.open(VodPlayerActivity.newIntent(host.app, 98, "300001", "300001", 0, "3", 10L));
        host.run(3);
        // The episode file name is the programme id followed by a two-digit episode number, so
        // episode 2 is 30000102.
        assertEquals("/play/vod/30000101.wav", lastPlayed().getPath());
        assertTrue(player(screen).isPlaying());
        tapText(screen, "2");
        host.run(3);
        assertEquals("/play/vod/30000102.wav", lastPlayed().getPath());
        assertTrue(shows(screen, "第2集"));
        assertTrue(player(screen).isPlaying());
    }

    @Test
    public void aDragOfTheSeekBarSeeksToWhereItLands() throws Exception {
        Activity screen = host.open(VodPlayerActivity.newIntent(host.app, 2, "100001", "100001", 0, "2", 10L));
        host.run(2);
        // The tap brings up the controls, so the seek bar is shown before it is dragged.
        tap(views(screen, v -> v instanceof VodMediaController).get(0));
        View bar = screen.findViewById(R.id.media_controller_seek_bar);
        float from = bar.getPaddingLeft();
        // The drag ends at three quarters of the track between the paddings; with width 500 and
        // padding 20 on each side it runs from 20 to 20 + 0.75 × 460 = 365.
        drag(bar, from, from + 0.75f * (bar.getWidth() - from - bar.getPaddingRight()));
        host.run(1);
        long duration = player(screen).getDuration();
        // With the six-hour duration of 21,600,000 ms, the position must be 16,200,000 ms within
        // 216,000 ms.
        assertEquals(0.75 * duration, player(screen).getCurrentPosition(), 0.01 * duration);
    }

    @Test
    public void aRecommendedProgrammePlaysInTheSamePlayer() throws Exception {
        Activity screen = host.open(VodPlayerActivity.newIntent(host.app, 2, "100001", "100001", 0, "2", 10L));
        host.run(3);
        // 推荐 lists 欢乐时光 (100002); the player asks for its pause ad again for the second programme.
        tapText(screen, "欢乐时光");
        host.run(3);
        assertEquals("/play/vod/100002.wav", lastPlayed().getPath());
        assertTrue(player(screen).isPlaying());
        assertTrue(shows(screen, "免费试看6分钟"));
    }

    @Test
    public void aYearInTheFilmsLastFilterRowShowsThatYearsFilms() throws Exception {
        // 全部分类 → 电影: the filter rows 类型, 地区 and 年代 above the films; 年代 is the last row.
        Activity screen = host.open(new Intent(host.app, ProgramActivity.class)
                .putExtra("type", ProgramActivity.PROGRAM_TYPE_NEW).putExtra("label", 1002));
        host.run(2);
        // A tap on the year in the last filter row should narrow the list to that year's films.
        tapText(screen, "2019");
        host.run(2);
        assertTrue(shows(screen, "远方的路"));
        assertFalse(shows(screen, "欢乐时光"));
    }

    @Test
    public void theNewestSortListsTheNewestFilmFirst() throws Exception {
        // The films' list with its sort row; 欢乐时光 (2021) is the newest, 远方的路 (2019) comes first otherwise.
        Activity screen = host.open(new Intent(host.app, ProgramActivity.class)
                .putExtra("type", ProgramActivity.PROGRAM_VIDEO).putExtra("label", 1002));
        host.run(2);
        tapText(screen, "最新");
        host.run(2);
        List<String> shown = AppHost.texts(screen.getWindow().getDecorView());
        int newest = shown.indexOf("欢乐时光"), older = shown.indexOf("远方的路");
        // The newer film must be shown; the older one may be missing, but if shown it must come
        // after the newer.
        assertTrue(shown.toString(), newest >= 0 && (older < 0 || newest < older));
    }

    @Test
    public void looksBackAPastEvent() throws Exception {
        Activity epg = host.open(new Intent(host.app, EpgActivity.class).putExtra("channel_id", "4001").putExtra("channel_name", "综合频道"));
        host.run(2);
        // Index 0 is the leftmost day page, which epgPages gives as yesterday.
        ListView yesterday = epgPages(epg).get(0);
        EventListObject.EventListItem event = (EventListObject.EventListItem) yesterday.getAdapter().getItem(0);
        // The day's first programme, the one that starts at 00:00.
        assertEquals("早间新闻", event.getEvent_name());
        // A click on the first row's view, as a finger on that row gives.
        yesterday.getChildAt(0).performClick();
        host.run(3);
        Activity player = host.screens.get(host.screens.size() - 1);
        assertEquals(LivePlayerActivity.class, player.getClass());
        // Opening the look-back player closes the EPG screen.
        assertTrue(epg.isFinishing());
        assertEquals("/play/lookback/" + event.getEvent_id() + ".wav", lastPlayed().getPath());
        assertTrue(player(player).isPlaying());
    }

    @Test
    public void theLookBackListOfADayStartsAtMidnight() throws Exception {
        // 回看 → a channel: its day pages, today then yesterday.
        Activity screen = host.open(new Intent(host.app, EpgActivity.class).putExtra("type", EpgActivity.EVENT_LIST)
                .putExtra("channel_id", "4001").putExtra("channel_name", "综合频道"));
        host.run(2);
        // Index 1 is the second page from the left; each adapter item there is a row holding a
        // list of events.
        List<?> firstRow = (List<?>) pages(screen, R.id.list).get(1).getAdapter().getItem(0);
        EventListObject.EventListItem first = (EventListObject.EventListItem) firstRow.get(0);
        assertEquals(TimeHelper.getUTCMillisecond(-1), first.getStart_time());
        assertEquals("早间新闻", first.getEvent_name());
    }

    @Test
    public void remindsOfAFutureEvent() throws Exception {
        Activity epg = host.open(new Intent(host.app, EpgActivity.class).putExtra("channel_id", "4001").putExtra("channel_name", "综合频道"));
        host.run(2);
        // Index 2 is the rightmost day page, tomorrow, so its first event is still to come.
        ListView tomorrow = epgPages(epg).get(2);
        EventListObject.EventListItem event = (EventListObject.EventListItem) tomorrow.getAdapter().getItem(0);
        tomorrow.getChildAt(0).performClick();
        host.run(2);
        // The server's order list must now hold exactly that one event.
        assertEquals(List.of(event.getEvent_id()), ids(api("media/event/get_order_list?pageidx=1&pagenum=10"), "list", "event_id"));
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        // Event start times are in seconds and the alarm time in milliseconds, 30 s earlier: a
        // start of 1,000,000 s gives 999,970,000 ms.
        assertEquals((event.getStart_time() - 30) * 1000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        // The alarm goes off: the manifest's receiver posts the reminder, which opens that channel.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The reminder is read back from notification id 1.
        Notification shown = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("您预定的: " + event.getEvent_name() + " 即将播放，立即观看?", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_INFO_TEXT)));
        // The intent saved in the notification's content PendingIntent is the one a tap would
        // start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LivePlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("4001", tap.getStringExtra(LivePlayerActivity.EXTRA_CHANNEL_ID));
    }

    @Test
    public void timeShiftsFromAnEvent() throws Exception {
        // The time-shift intent keeps its mode and event: the player asks for the channel's time-shift
        // package (the stand-in sells none) instead of playing it live.
        long now = System.currentTimeMillis() / 1000;
        host.open(PlayTvHelper.newTSIntent(host.app, "4001", "", "" + (now - 3600), "" + now, 0, 600L, "1", 6L));
        host.run(2);
        // Nothing was handed to a player, so the channel was not played live.
        assertTrue(played.toString(), played.isEmpty());
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("本频道暂未购买时移套餐，是否立即购买？"));
    }

    @Test
    public void aPaidFilmPlaysOnlyItsTrialThenAsksToBuy() throws Exception {
        // 欢乐时光 costs 3 yuan with a 6-minute trial; the stand-in's orders stay unpaid.
        Activity screen = host.open(VodPlayerActivity.newIntent(host.app, 2, "100002", "100002", 0, "2", 10L));
        host.run(2);
        assertEquals("/play/vod/100002.wav", lastPlayed().getPath());
        assertTrue(player(screen).isPlaying());
        // The viewer taps the picture (the controls come up), then watches on.
        tap(views(screen, v -> v instanceof VodMediaController).get(0));
        // 360 s is six minutes, the length of the trial, so playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(360));
        host.run(1);
        assertFalse(player(screen).isPlaying());
        assertTrue(shows(screen, "本片为付费视频，订阅后可继续观看"));
    }

    @Test
    public void thePreRollsDetailOpensTheFilmItLinksTo() throws Exception {
        Activity screen = host.open(VodPlayerActivity.newIntent(host.app, 2, "100003", "100003", 0, "2", 10L));
        host.run(2);
        // Clip 100099 is played before the film.
        assertEquals("/play/vod/100099.wav", lastPlayed().getPath());
        // a film of content type 1100 with a star: its stars' row
        assertTrue(shows(screen, "相关明星"));
        // The pre-roll's detail link leads to the film it names, which then plays.
        tapText(screen, "了解详情");
        host.until(VideoView_Movie.class);
        host.run(2);
        assertEquals("/play/vod/100001.wav", lastPlayed().getPath());
    }

    @Test
    public void aMidRollAdPlaysWhenTheFilmReachesIt() throws Exception {
        // 夏日笑声 has a video ad at 10 s.
        Activity screen = host.open(VodPlayerActivity.newIntent(host.app, 2, "100004", "100004", 0, "2", 10L));
        // Waits until the player is playing instead of running the host for a fixed count.
        assertTrue(AppHost.await(() -> player(screen).isPlaying(), 5));
        assertEquals("/play/vod/100004.wav", lastPlayed().getPath());
        // Half a second in, the viewer taps the picture (the controls come up), then watches on past 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(views(screen, v -> v instanceof VodMediaController).get(0));
        // Half a second plus 11 s puts playback at 11.5 s, past the ad mark at 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        host.run(2);
        assertEquals("/play/vod/100099.wav", lastPlayed().getPath());
        // The ad screen offers a skip.
        assertTrue(shows(screen, "跳过广告"));
    }

    /** The channel's event of that name in the six hours from this time yesterday, as the server lists it. */
    private JsonObject yesterdays(String channel, String name) throws Exception {
        // Server times are in seconds, so the window runs from 86,400 s ago to 21,600 s after
        // that.
        long dayAgo = System.currentTimeMillis() / 1000 - 86400;
        for (JsonElement e : api("media/event/get_list?chnlid=" + channel + "&pageidx=1&pagenum=100&starttime=" + dayAgo
                + "&endtime=" + (dayAgo + 6 * 3600)).getAsJsonArray("event_list")) {
            if (e.getAsJsonObject().get("event_name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        // No matching event in the window ends the test with an assertion error.
        throw new AssertionError("no " + name + " yesterday on " + channel);
    }

    @Test
    public void aLookBackWithAnAdPlaysTheAdFirst() throws Exception {
        // The event is looked up on the server first, so the test uses the id the server gave it.
        String event = yesterdays("4001", "自然纪录").get("event_id").getAsString();
        Activity screen = host.open(LivePlayerActivity.newIntent(host.app, LivePlayerActivity.PLAY_MODE_TV_LOOK_BACK, "4001", event, "", "", 0, 0L, "1", 6L));
        host.run(3);
        assertEquals("/play/vod/100099.wav", lastPlayed().getPath());
        assertTrue(shows(screen, "跳过广告"));
    }

    @Test
    public void aLookBackGoesOnWithTheEventAfterItsMidRoll() throws Exception {
        JsonObject news = yesterdays("4002", "财经报道");
        String event = news.get("event_id").getAsString(), start = news.get("start_time").getAsString();
        // 财经报道 has a 15 s ad at 10 s; the ad's clip ends after its 15 s, the event's runs for hours.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        // Replaces the provider set in signedIn: every URL opens, with no check of server or file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String url;
            try {
                url = (String) source.get(ds);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            played.add(url);
            // The ad clip lasts 15,000 ms and anything else lasts six hours, so only the ad ends
            // on its own during the test.
            return new ShadowMediaPlayer.MediaInfo(url.contains("/play/vod/100099.") ? 15000 : 6 * 3600 * 1000, 100);
        });
        Activity screen = host.open(LivePlayerActivity.newIntent(host.app, LivePlayerActivity.PLAY_MODE_TV_LOOK_BACK, "4002", event, start, "", 0, 0L, "1", 6L));
        assertTrue(AppHost.await(() -> player(screen).isPlaying(), 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(views(screen, v -> v instanceof LiveMediaController).get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The mid-roll ad must be handed to the player within the wait.
        assertTrue(AppHost.await(() -> lastPlayed().getPath().equals("/play/vod/100099.wav"), 5));
        // Once the ad's 15 s have passed, the event plays on and the ad is not loaded again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        host.run(3);
        // After the ad, the player goes back to the look-back event's own URL.
        assertEquals("/play/lookback/" + event + ".wav", lastPlayed().getPath());
    }

    @Test
    public void addsAChannelToFavourites() throws Exception {
        Activity screen = host.open(LivePlayerActivity.newIntent(host.app, LivePlayerActivity.PLAY_MODE_TV_LIVE, "4001", "", "", "", 0, 0L, "1", 6L));
        host.run(2);
        // The favourite button on the live player adds the channel on the server.
        screen.findViewById(R.id.channel_favorite).performClick();
        host.run(1);
        assertEquals(List.of("4001"), ids(api("favorite/get_list?pageidx=1&pagenum=20"), "list", "id"));
        // 我的收藏 (programs, not channels): 编辑, 全选, 删除 takes both out at once.
        api("favorite/add?id=100001");
        api("favorite/add?id=300001");
        Activity mine = host.open(new Intent(host.app, MyHomeActivity.class).putExtra("type", MyHomeActivity.Fragment_FavoriteList));
        host.run(2);
        tapText(mine, "编辑");
        tapText(mine, "全选");
        // The button's label carries the count of selected entries, two here.
        tapText(mine, "删除(2)");
        host.run(2);
        // Deleting the programmes leaves only the channel on the server list.
        assertEquals(List.of("4001"), ids(api("favorite/get_list?pageidx=1&pagenum=20"), "list", "id"));
    }

    @Test
    public void theImageBrowserSavesTheFourthImageToTheAlbum() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        // Five image URLs on the host's own server, so the browser loads real bytes.
        for (String id : List.of("100001", "100002", "100003", "300001", "300002")) {
            urls.add("http://127.0.0.1:" + host.server.port() + "/img/" + id + "_246x138.png");
        }
        Bundle datas = new Bundle();
        datas.putStringArrayList("urls", urls);
        // The URL list travels inside a Bundle under the datas extra.
        Activity screen = host.open(new Intent(host.app, MyHomeActivity.class)
                .putExtra("type", MyHomeActivity.Fragment_BROWSEIMAGE).putExtra("datas", datas));
        host.run(1);
        ViewPager pager = screen.findViewById(R.id.image_pager);
        for (int i = 0; i < 3; i++) {
            // Each right-to-left drag, from 90% to 10% of the width, moves one page on, so three
            // drags go from the first image to the fourth.
            drag(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
            host.run(1);
        }
        // A tap on the picture brings up its title and menu; 下载 saves the picture on show.
        tap(pager);
        host.run(1);
        // The shown title counts from 1, so the fourth of five images reads 4/5.
        assertTrue(shows(screen, "4/5"));
        tapText(screen, "下载");
        host.run(1);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    /** A finger drawn across the view at half its height, from x = from to x = to. */
    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Down, one move to the end point, and up, 50 ms apart, at half the view's height.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, v.getHeight() / 2f, 0));
    }

    @Test
    public void savesThePlayPositionOnExit() throws Exception {
        Activity screen = host.open(VodPlayerActivity.newIntent(host.app, 2, "100001", "100001", 0, "2", 10L));
        host.run(4);
        // The position is taken in seconds, and at least 2 s must have played before the exit.
        long position = player(screen).getCurrentPosition() / 1000;
        assertTrue("played " + position + " s", position >= 2);
        // onBackPressed finishes the screen, while pausing it is left to the explicit call below.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Runs onPause on the finishing screen; afterwards the server's history is expected to
        // hold the position.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        host.run(1);
        JsonObject entry = api("history/get_list?pageidx=1&pagenum=10").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("100001", entry.get("id").getAsString());
        // The saved offtime is compared in seconds and must not be before the position read
        // earlier.
        assertTrue(entry.toString(), entry.get("offtime").getAsLong() >= position);
    }

    @Test
    public void watchesAMonitorCamera() throws Exception {
        Activity screen = host.open(new Intent(host.app, MonitorPlayActivity.class).putExtra("channelid", "900001"));
        host.run(3);
        assertEquals("/play/monitor/900001.wav", lastPlayed().getPath());
        assertTrue(player(screen).isPlaying());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void downloadsAVideoForOffline() throws Exception {
        Activity screen = host.open(VodPlayerActivity.newIntent(host.app, 2, "100001", "100001", 0, "2", 10L));
        host.run(3);
        screen.findViewById(R.id.add_download).performClick();
        host.run(1);
        // The add-download button opens a popup with a list of rates; its first row is picked.
        View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
        ListView rates = (ListView) popup.findViewById(R.id.listview);
        rates.getChildAt(0).performClick();
        host.run(3);
        DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(100001L);
        assertEquals(DownloadTaskManager.STATUS_FINISHED, task.status);
        assertEquals("/play/vod/100001.wav", Uri.parse(task.url).getPath());
        // The file must be non-empty and exactly as long as the body the server sends for that
        // URL.
        assertTrue(new File(task.file).length() > 0);
        assertEquals(length(task.url), new File(task.file).length());
        // The record kept for the offline list (and for the next start of the app).
        try (Cursor row = new DownloadDB(host.app).getReadableDatabase().query(DownloadDB.TABLE_NAME,
                new String[]{DownloadDB.STATUS, DownloadDB.FILE}, DownloadDB.CONTENT_ID + "=?", new String[]{"100001"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(DownloadTaskManager.STATUS_FINISHED, row.getInt(0));
            assertEquals(task.file, row.getString(1));
        }
    }

    /** The offline player on the downloaded 100001, opened as the offline list (OfflineListFragment) opens it. */
    private Activity playsTheDownload() throws Exception {
        // Starts the download directly, without the player screen's popup, then waits for it with
        // AppHost.idle.
        LocalDownloadManager.getInstance().downloadMovie("100001", "normal");
        AppHost.idle(2);
        DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(100001L);
        assertEquals(DownloadTaskManager.STATUS_FINISHED, task.status);
        // The extras are the ones the offline player reads: the file, the content JSON, the type
        // and the video id.
        return host.open(new Intent(host.app, VideoView_Local.class).putExtra("filePath", task.file)
                .putExtra("content", task.contentJson).putExtra("type", task.type).putExtra("video_id", "" + task.contentId));
    }

    /** A horizontal swipe across the screen, as the offline player takes it (the screen's own onTouchEvent). */
    static void swipe(Activity screen, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // The swipe runs across the middle of the decor view's height.
        float y = screen.getWindow().getDecorView().getHeight() / 2f;
        // Events go to the activity, so its own touch handling sees the swipe; the moves pass
        // through the midpoint, 150 for a swipe from 50 to 250.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void aSwipeOnADownloadBeforeItHasStartedLeavesItPlaying() throws Exception {
        Activity screen = playsTheDownload();
        // Still preparing: no duration known yet.
        assertEquals(0, player(screen).getDuration());
        swipe(screen, 50, 250);
        host.run(1);
        assertFalse(screen.isFinishing());
        assertTrue(player(screen).isPlaying());
    }

    @Test
    public void aDownloadWatchedToItsEndPlaysFromTheStartNextTime() throws Exception {
        Activity screen = playsTheDownload();
        host.run(1);
        assertTrue(player(screen).isPlaying());
        // 不循环 (the default): at its end the player closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(6));
        assertTrue(screen.isFinishing());
        screen = playsTheDownload();
        host.run(2);
        // Within its first minute, not at its end.
        assertTrue("at " + player(screen).getCurrentPosition() + " ms", player(screen).getCurrentPosition() < 60_000);
        assertTrue(player(screen).isPlaying());
    }

    static long length(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The whole body is read, so its byte count is the size a full download should have.
            return in.readAllBytes().length;
        }
    }
}
