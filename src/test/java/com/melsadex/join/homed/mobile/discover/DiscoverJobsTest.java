/*
 * Drives the discover screens end to end against the host's HTTP and WebSocket server. Each test
 * starts from a host whose user is registered, stored in the local user table and signed in
 * through AutoLoginHandler. It then acts on a screen and checks either the server's state, via api
 * and get, or what the screen shows. The remote-control tests open a second WebSocket client as a
 * set-top box that signs in over HTTP, collect every frame it receives in boxGot, and filter the
 * f02 ones with keysAtBox. Other tests plant inputs the screens read: a MatrixCursor-backed
 * MediaStore provider for the album, a ZXing-drawn luminance frame for the scanner, and private
 * listeners reached through AppHost.field for the voice and camera callbacks.
 */
package com.melsadex.join.homed.mobile.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.cloud.RecognizerListener;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.photo.ImageItem;
import com.melsadex.join.homed.database.SearchData;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.mobile.AppHost;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.ebook.EBookDetailActivity;
import com.melsadex.join.homed.mobile.ebook.ReadActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.melsadex.join.homed.mobile.utils.AutoLoginHandler;
import com.melsadex.join.homed.photo.AlbumActivity;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.homed.helper.OperationUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The jobs of the discover screens: search, news, remote control, e-books, scan to log in, album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverJobsTest {

    /**
     * Made by signedIn in setUp and stopped in tearDown, so each test starts signed in as gc.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = signedIn("gc");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The host with a user registered at the stand-in, kept on the phone (as LoginActivity keeps
     * an account) and signed in by the app's own auto-login, the way the splash signs in a
     * returning user.
     */
    static AppHost signedIn(String name) throws Exception {
        AppHost host = new AppHost();
        // The phone plays the app's short sounds (the scan screen's beep).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        host.register(name, "secret");
        // The user row is deleted before the insert so no earlier row under the same name remains;
        // its password matches the one just registered.
        dbHelper.getInstance(host.app).deleteUser(name);
        dbHelper.getInstance(host.app).insertUser(new userInfo(name, name, "secret", "", "", "", 2, 1, 6));
        // Stays 0 until the callback fires, so await polls for a non-zero code; the assertion then
        // requires LOGIN_SUCCESS and reports the latest toast text on failure.
        final AtomicInteger code = new AtomicInteger();
        new AutoLoginHandler(new AutoLoginHandler.AutoLoginIntercepter() {
            @Override
            public void loginCodeReturn(int loginResultCode, String phoneNumber, String pwd) {
                code.set(loginResultCode);
            }
        }).login();
        AppHost.await(() -> code.get() != 0, 5);
        assertEquals(ShadowToast.getTextOfLatestToast(), AutoLoginHandler.AutoLoginIntercepter.LOGIN_SUCCESS, code.get());
        return host;
    }

    /** A server call as the signed-in user. */
    private JsonObject api(String path) throws Exception {
        // Joins the token with & when the path already has a query, else with ?; for example,
        // media/news/get_info?newsid=800001 becomes media/news/get_info?newsid=800001&accesstoken=
        // followed by the token.
        return get(path + (path.contains("?") ? "&" : "?") + "accesstoken=" + Config.access_token);
    }

    private JsonObject get(String path) throws Exception {
        // The body must be a JSON object; an array or plain value throws from getAsJsonObject.
        return JsonParser.parseString(host.http(path, null)).getAsJsonObject();
    }

    private Intent to(Class<? extends Activity> type) {
        return new Intent(host.app, type);
    }

    private Activity top() {
        // Takes the last screen in host.screens as the one on top; with none open, get(-1) throws.
        return host.screens.get(host.screens.size() - 1);
    }

    /** The search screen, with the word typed and the keyboard's search key pressed. */
    private SearchActivity_2 search(Intent intent, String word) throws Exception {
        SearchActivity_2 screen = (SearchActivity_2) host.open(intent);
        host.run(1);
        EditText input = screen.findViewById(R.id.text_input);
        input.setText(word);
        host.run(1);
        // Enter goes in as a down and then an up event, as the keyboard's search key would send
        // it; the runs before this let the text change be handled first.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        host.run(2);
        return screen;
    }

    @Test
    public void searchShowsTheServersResultsAndKeepsTheKeyword() throws Exception {
        // Clearing the history first means the only entry afterwards must come from this search.
        dbHelper.getInstance(host.app).clearSerachData();
        SearchActivity_2 screen = search(to(SearchActivity_2.class).putExtra("hint", "山海情缘"), "山海");

        // The results frame must be visible and hold the expected title in one of its texts.
        View results = screen.findViewById(R.id.my_frame_holder);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertTrue(AppHost.texts(results).toString(), AppHost.texts(results).contains("山海情缘"));
        List<String> history = new ArrayList<>();
        // The hint must not be saved; only the typed word may appear in the history.
        for (SearchData data : dbHelper.getInstance(host.app).getAllSearchData(10, 0)) {
            history.add(data.getName());
        }
        assertEquals(Arrays.asList("山海"), history);
    }

    @Test
    public void theNewestFirstSortReordersTheSearchResults() throws Exception {
        // 张三 plays in 远方的路 (2019) and 山海情缘 (2022); the server lists them in that order.
        SearchActivity_2 screen = search(to(SearchActivity_2.class), "张三");
        View results = screen.findViewById(R.id.my_frame_holder);
        // Opens the filter, then picks the sort option by its visible text.
        results.findViewById(R.id.layout_filter).performClick();
        AppHost.withText(results, "最新发布").performClick();
        host.run(2);
        // The first row is 山海情缘; 远方的路 comes after it, if it is on the screen at all.
        List<String> shown = AppHost.texts(results);
        // indexOf gives -1 for a title not shown; the older title may be off screen, so the check
        // fails only if it appears before the newer one.
        int newer = shown.indexOf("山海情缘"), older = shown.indexOf("远方的路");
        assertTrue(shown.toString(), newer >= 0 && (older < 0 || newer < older));
    }

    @Test
    public void aVoiceSearchThatHeardNothingOffersToTryAgain() throws Exception {
        // Built with its own controller instead of host.open so the test can recreate the activity
        // later.
        ActivityController<SearchActivity_2> controller = Robolectric.buildActivity(SearchActivity_2.class, to(SearchActivity_2.class)).setup();
        AppHost.idle(1);
        controller.get().findViewById(R.id.icon_voice).performClick();
        // The speech service ends the session without having heard a word.
        View voice = controller.get().findViewById(R.id.voice_interface);
        ((RecognizerListener) AppHost.field(voice, "mRecognizerListener")).onEndOfSpeech();
        AppHost.idle(1);
        List<String> texts = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("未识别到相关内容", "返回", "再试一次")));
        // The phone is turned: the dialog comes back without its listener, and a tap closes it.
        controller.recreate();
        AppHost.idle(1);
        Dialog back = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("alert")).getDialog();
        AppHost.withText(back.getWindow().getDecorView(), "确定").performClick();
        AppHost.idle(1);
        assertFalse(back.isShowing());
    }

    @Test
    public void searchSuggestionsComeBackWithoutAStuckLoadingDialogAfterLeavingTheScreen() throws Exception {
        SearchActivity_2 screen = (SearchActivity_2) host.open(to(SearchActivity_2.class));
        host.run(1);
        ((EditText) screen.findViewById(R.id.text_input)).setText("山海");
        host.run(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_listview).getVisibility());
        // The user switches to another app and back.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume, in the framework's order and on the same
        // instance, as leaving and returning to the app does.
        phone.callActivityOnPause(screen);
        phone.callActivityOnStop(screen);
        phone.callActivityOnRestart(screen);
        phone.callActivityOnStart(screen);
        phone.callActivityOnResume(screen);
        host.run(2);

        // The assertion takes the latest dialog to be the loading one shown for the suggestions.
        assertFalse("the loading dialog is still up", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newsTakesACommentAndAPraise() throws Exception {
        ReadNewsActivity screen = (ReadNewsActivity) host.open(to(ReadNewsActivity.class).putExtra("news_id", "800001"));
        host.run(2);
        // After loading, the page must show the title and the picture-count text.
        assertTrue(AppHost.texts(screen.getWindow().getDecorView()).containsAll(List.of("本市地铁新线今日开通", "共2张图")));

        screen.findViewById(R.id.popview_comment).performClick();
        // The comment button opens a popup, which is fetched as Robolectric's latest popup window.
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.input)).setText("出行方便多了");
        popup.getContentView().findViewById(R.id.send).performClick();
        host.run(2);

        // Checks the server, not the screen: exactly one stored comment, with the text typed.
        JsonArray comments = api("score/get_history_comment?id=800001&pageidx=1&pagenum=10").getAsJsonArray("comment_list");
        assertEquals(1, comments.size());
        assertEquals("出行方便多了", comments.get(0).getAsJsonObject().get("comment").getAsString());
        assertTrue(ShadowToast.showedToast("发表成功"));
        // the comments were read again: one there, the next is the second
        assertEquals("发表第2条评论", ((TextView) screen.findViewById(R.id.input_comment)).getText().toString());

        // The praise bar is a row of the news list.
        ListAdapter rows = ((AbsListView) screen.findViewById(R.id.listView)).getAdapter();
        // Each row's view is built afresh from the adapter with no convert view; the loop stops at
        // the first row that has an up_icon.
        View praise = null;
        for (int i = 0; i < rows.getCount() && praise == null; i++) {
            praise = rows.getView(i, null, (ViewGroup) screen.findViewById(R.id.listView)).findViewById(R.id.up_icon);
        }
        assertNotNull(praise);
        praise.performClick();
        host.run(1);
        // After one tap, praise_num and my_praise_record must both be 1, and the bar's count text
        // must read 1 as well.
        JsonObject info = api("media/news/get_info?newsid=800001").getAsJsonObject("info");
        assertEquals(1, info.get("praise_num").getAsInt());
        assertEquals(1, info.get("my_praise_record").getAsInt());
        assertEquals("1", ((TextView) ((View) praise.getParent()).findViewById(R.id.up_text)).getText().toString());
    }

    /**
     * Written from the box client's own thread; the copy-on-write list lets the test read it while
     * messages still arrive. JUnit makes a new instance per test, so each test starts with it
     * empty.
     */
    private final List<String> boxGot = new CopyOnWriteArrayList<>();

    /** The home's set-top box, signed in as account on a box with its message socket open. */
    private WebSocketClient openBox(String account) throws Exception {
        // whatever an earlier test in this JVM left behind
        AppHost.closeMessageSocket();
        // The box signs in over HTTP with the same password hashed by MD5; the user, home and
        // device ids from the reply go into its first socket frame.
        JsonObject stb = get("account/login?deviceno=stb-1&devicetype=1&accounttype=2&account=" + account
                + "&pwd=" + OperationUtils.getMD5("secret"));
        WebSocketClient box = new WebSocketClient(new URI("ws://127.0.0.1:" + host.server.wsPort() + "/chat")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                boxGot.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connectBlocking returns whether the handshake succeeded, so a refused socket fails here.
        assertTrue(box.connectBlocking());
        // Frames are a prefix, a bar and then JSON, the same shape keysAtBox takes apart.
        box.send("f00|{\"actiontype\":10001,\"userid\":\"" + stb.get("user_id").getAsString() + "\",\"homeid\":"
                + stb.get("home_id").getAsInt() + ",\"deviceid\":" + stb.get("device_id").getAsLong() + "}");
        return box;
    }

    /** The key frames (f02) the box got. */
    private List<JsonObject> keysAtBox() {
        List<JsonObject> keys = new ArrayList<>();
        // Strips the four-character f02| prefix and parses the rest as JSON; frames with other
        // prefixes are skipped.
        for (String m : boxGot) {
            if (m.startsWith("f02|")) {
                keys.add(JsonParser.parseString(m.substring(4)).getAsJsonObject());
            }
        }
        return keys;
    }

    @Test
    public void remoteKeyReachesTheSetTopBox() throws Exception {
        // The box signs in as the same account as the phone.
        WebSocketClient box = openBox("gc");
        try {
            RemoteControlActivity screen = (RemoteControlActivity) host.open(to(RemoteControlActivity.class));
            host.run(1);
            screen.findViewById(R.id.button_top).performClick();
            host.run(3);

            // A single tap must give exactly one key frame; the failure message dumps every frame
            // received.
            assertEquals(boxGot.toString(), 1, keysAtBox().size());
            JsonObject key = keysAtBox().get(0);
            // The test expects action 10103, key value 1 for the top button, and the phone's own
            // device id as the source.
            assertEquals(10103, key.get("actiontype").getAsInt());
            assertEquals(1, key.get("keyvalue").getAsInt());
            assertEquals(Config.deviceid, key.get("srcdeviceid").getAsLong());
        } finally {
            // Closed in finally so the socket goes down even when an assertion fails.
            box.closeBlocking();
        }
    }

    @Test
    public void remoteKeyReachesAFamilyMembersBoxOnTheTapAfterTheReconnect() throws Exception {
        // Adds the account tv under the signed-in user; the box then signs in as tv.
        api("account/user/add?username=tv&pwd=" + OperationUtils.getMD5("secret"));
        WebSocketClient box = openBox("tv");
        try {
            RemoteControlActivity screen = (RemoteControlActivity) host.open(to(RemoteControlActivity.class));
            host.run(1);
            // This phone is not on the message socket yet: the tap connects it and asks to try again.
            screen.findViewById(R.id.button_top).performClick();
            host.run(2);
            assertTrue(ShadowToast.showedToast("连接已断开，正在尝试重新连接，请稍后再试！"));
            assertEquals(0, keysAtBox().size());
            // A different button after the reconnect: key value 4 shows the frame came from this
            // tap, since the first one sent nothing.
            screen.findViewById(R.id.button_right).performClick();
            host.run(2);

            assertEquals(boxGot.toString(), 1, keysAtBox().size());
            assertEquals(4, keysAtBox().get(0).get("keyvalue").getAsInt());
        } finally {
            box.closeBlocking();
        }
    }

    @Test
    public void ebookListOpensABooksText() throws Exception {
        MainActivity main = (MainActivity) host.open(to(MainActivity.class));
        host.run(1);
        // The tab named for the e-book library.
        View tab = AppHost.withText(main.findViewById(R.id.titlebar), "书店");
        // The tab's text may sit in a child view; climb the parents until one has a click
        // listener.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        host.run(2);
        View title = AppHost.withText(main.getWindow().getDecorView(), "春日随笔");
        assertNotNull(AppHost.texts(main.getWindow().getDecorView()).toString(), title);
        // Climbs to the direct child of the RecyclerView, the item view that takes the click.
        while (!(title.getParent() instanceof RecyclerView)) {
            title = (View) title.getParent();
        }
        title.performClick();
        host.run(2);
        assertTrue(top() instanceof EBookDetailActivity);
        top().findViewById(R.id.read).performClick();
        host.run(2);
        assertTrue(top() instanceof ReadActivity);
        assertTrue(AppHost.texts(top().findViewById(R.id.content)).toString(),
                ((TextView) top().findViewById(R.id.content)).getText().toString().startsWith("春天来了，河边的柳树发了新芽。"));
    }

    @Test
    public void scannedPcCodeLogsThePcIn() throws Exception {
        QRZbarActivity screen = (QRZbarActivity) host.open(to(QRZbarActivity.class));
        host.run(1);
        // The system creates the preview surface; the screen opens the camera (Robolectric's).
        SurfaceView preview = screen.findViewById(R.id.preview_view);
        // Calls every registered surface callback with the preview's holder, as the system would
        // when it creates the surface.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // mCamera is private and is set from the surface callback; null means the screen opened no
        // camera.
        Camera camera = (Camera) AppHost.field(screen, "mCamera");
        assertNotNull(camera);
        // A camera frame (luminance bytes) showing the PC's login code.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code = "{\"deviceno\":\"pc-0001\",\"devicetype\":5,\"identityid\":\"web-77\"}";
        byte[] frame = frameWithCode(code, size.width, size.height);
        ((Camera.PreviewCallback) AppHost.field(screen, "previewCallback")).onPreviewFrame(frame, camera);
        host.run(2);

        // The server must have recorded the signed-in user's id against the identity id in the
        // code.
        assertEquals(Long.valueOf(Config.user_id), host.server.pcLogin("web-77"));
        assertTrue(ShadowToast.showedToast("PC登录成功"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void albumPicksAPhoto() throws Exception {
        // A 40x30 single-colour PNG in the app's files directory is the one photo the provider
        // lists.
        File photo = new File(host.app.getFilesDir(), "IMG_0001.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(70, 130, 180));
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // path is static and read by query, so it must be set before the provider is registered.
        Photos.path = photo.getPath();
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // Emptying table_image means the single image found at the end comes from this pick.
        dbHelper.getInstance(host.app).clear("table_image");

        AlbumActivity screen = (AlbumActivity) host.open(to(AlbumActivity.class));
        host.run(1);
        GridView grid = screen.findViewById(R.id.myGrid);
        assertEquals(1, grid.getCount());
        // Toggling the only cell must make the title read 1/9.
        grid.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        assertEquals("1/9", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        // title_right confirms the pick: the screen finishes and the image table holds the chosen
        // path.
        screen.findViewById(R.id.title_right).performClick();

        assertTrue(screen.isFinishing());
        List<ImageItem> picked = dbHelper.getInstance(host.app).getAllImage();
        assertEquals(1, picked.size());
        assertEquals(photo.getPath(), picked.get(0).getImagePath());
    }

    /** The phone's pictures, as MediaStore gives them: one photo in the album "Camera". */
    public static class Photos extends ContentProvider {
        /**
         * Set by the test before registration; it becomes the single row's file path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // addRow requires as many values as the projection has columns, so the album's
            // projection must have four columns, in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[] {"1", path, "100", "Camera"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A grey-scale (Y800) picture of width x height, white, with the QR code of text in the middle. */
    private static byte[] frameWithCode(String text, int width, int height) throws Exception {
        // The code's square is half the shorter edge and centred; for example, a 640x480 preview
        // gives side 240, left 200 and top 120.
        int side = Math.min(width, height) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The length width*height*3/2 is that of a YUV 4:2:0 preview buffer; only the first
        // width*height luminance bytes are filled white, and the rest stay 0.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xff);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules become luminance 0, black; the rest of the square stays white.
                if (qr.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
