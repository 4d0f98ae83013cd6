package com.melsadex.join.homed.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.message.BaseWebSocketManager;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.message.WebSocketManager;
import com.melsadex.join.stub.server.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a start, as a phone does it: the stand-in server on 127.0.0.1, the app's
 * settings pointed at it, the manifest's launcher activity started, and the main looper run as
 * time passes; each screen that comes up is started from the intent the app sent, then printed
 * (its name and the texts it shows) and drawn into target/screens/NN-Name.png. The app's own
 * services are bound as the system binds them. Also what every group's tests do with the host:
 * wait on the main looper, call the stand-in server, read what a screen shows.
 */
public class AppHost {

    public final StubServer server;
    public final Application app;
    public final List<Activity> screens = new ArrayList<>();

    public AppHost() throws Exception {
        StubServer started;
        try {
            started = StubServer.start(0, 8090);
        } catch (java.net.BindException e) {
            // 8090 (the e-book host's port) is taken by another run on this machine.
            started = StubServer.start(0);
        }
        server = started;
        app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.port() + "/";
        app.getSharedPreferences(Config.SP_KEY_SET, 0).edit()
                .putString("server_access", base)
                .putString("server_slave", base)
                .putString("ws_url", "ws://127.0.0.1:" + server.wsPort() + "/chat")
                .putString("update_url", base + "update/")
                .commit();
        Constants.otherServerIp = base;
        // A new process: the settings as the splash reads them (for screens opened without it), no
        // session and no user table left in the app's statics by an earlier test.
        Config.initSetPreferences(app);
        Config.initHomedPreferences(app, false);
        dbHelper.getInstance(app).closeDB();
        // As the system does: the app's own services answer bindService with their binder.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (info.name.startsWith("com.melsadex.")) {
                Intent intent = new Intent().setComponent(new ComponentName(app, info.name));
                Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
            }
        }
    }

    /** As on a phone that ran this version before: SplashActivity's welcome pages were seen. */
    public void returning() throws Exception {
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        app.getSharedPreferences("sp_welcome_yixing", 0).edit().putBoolean("is_frist_" + version, false).commit();
    }

    /** Starts the launcher activity and follows the screens it opens for the given seconds. */
    public void launch(int seconds) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        run(seconds);
    }

    /** Runs the main looper (and real time, for the network) and opens each screen started. */
    public void run(int seconds) throws Exception {
        await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    open(next);
                }
            }
            return false;
        }, seconds);
        // The screen on top once the run is over, with what it loaded meanwhile.
        show(screens.get(screens.size() - 1));
    }

    /** Runs the main looper (and real time) and opens what is started until a screen of this type is open. */
    public <T extends Activity> T until(Class<T> type) throws Exception {
        Activity[] opened = new Activity[1];
        boolean found = await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.isInstance(opened[0] = open(next))) {
                    return true;
                }
            }
            return false;
        }, 20);
        if (!found) {
            throw new AssertionError(type.getSimpleName() + " did not open");
        }
        return type.cast(opened[0]);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper (and real time, for the network) until the condition holds, at most the given seconds; whether it holds. */
    public static boolean await(Condition done, double seconds) throws Exception {
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); !done.holds(); ) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return true;
    }

    /** Runs the main looper with real time for the network, without opening what is started. */
    public static void idle(double seconds) throws Exception {
        await(() -> false, seconds);
    }

    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        screens.add(activity);
        shadowOf(Looper.getMainLooper()).idle();
        show(activity);
        return activity;
    }

    void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("SCREEN " + screens.size() + ": " + name + " " + texts(decor));
        File dir = new File("target/screens");
        dir.mkdirs();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screens.size(), name)))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The user leaves the screen: it is paused, stopped and destroyed, with its fragments. */
    public static void leave(Activity screen) {
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(screen);
        phone.callActivityOnStop(screen);
        phone.callActivityOnDestroy(screen);
    }

    /** The texts shown under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown text view under view whose text is text, or null. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The stand-in server's answer to a GET of path (body null) or a JSON POST of body. */
    public String http(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A user made through the server's API; its id. */
    public String register(String name, String pwd) throws Exception {
        JsonObject answer = JsonParser.parseString(http("account/user/register?username=" + URLEncoder.encode(name, "UTF-8")
                + "&pwd=" + OperationUtils.getMD5(pwd), null)).getAsJsonObject();
        if (answer.get("ret").getAsInt() != 0) {
            throw new AssertionError(name + " not registered: " + answer);
        }
        return answer.get("user_id").getAsString();
    }

    public void stop() {
        closeMessageSocket();
        server.stop();
    }

    /**
     * The app's message socket and chosen box live as long as its process, longer than a test: they
     * are dropped, as in a new process (the socket is closed with no one left to hear it).
     */
    public static void closeMessageSocket() {
        if (BaseWebSocketManager.sManager != null) {
            BaseWebSocketManager.sManager.setMessageHandler(null);
            BaseWebSocketManager.sManager.disconnect();
        }
        WebSocketManager.sManager = null;
        BaseWebSocketManager.sManager = null;
        SendMessage.mStb = null;
        SendMessage.mobilDevice = null;
    }

    /** The value of owner's own field name, however it is declared. */
    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Sets owner's own field name, however it is declared. */
    public static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
