/*
 * Opens screens under Robolectric for a signed-in host and checks that each one stays open. The
 * first test builds intents carrying the extras each screen reads and opens them in list order.
 * Each failure, whether a thrown error or a screen that finishes itself, goes into one list, and a
 * single assertion at the end reports them all. The second test steps through the remote control's
 * panels and runs a search from its popup. Each test assigns the host field, and tearDown stops
 * that host after the test.
 */
package com.melsadex.join.homed.mobile.discover;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.AppHost;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.ebook.EBookPdfActivity;
import com.melsadex.join.homed.mobile.remote.RemoteControlActivity;
import com.melsadex.join.homed.mobile.search.SearchActivity_2;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The discover screens, with the extras their callers pass, that DiscoverJobsTest does not open the same way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensDiscoverTest {

    /**
     * Assigned at the start of each test and stopped by tearDown, so every test gets its own host.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void searchPdfAndWebScreensOpen() throws Exception {
        host = DiscoverJobsTest.signedIn("screens");
        // Done before any screen is opened, so the PDF screen finds a binder when it binds the
        // download service.
        bindDownloadService();
        // Web screens load a page from the host's own server; the PDF URL below uses a fixed
        // example host name instead.
        String base = "http://127.0.0.1:" + host.server.port() + "/";
        String library = "http://mobileapp.library.example:8090/LibraryService/";
        List<Intent> intents = new ArrayList<>();
        // VideoFragment2 (no hint)
        intents.add(to(SearchActivity_2.class));
        // EBookDetailActivity: the PDF reader
        intents.add(to(EBookPdfActivity.class).putExtra("extra_url", library + "file/1.pdf").putExtra("extra_title", "海边小城"));
        // HomeFragment_2 (my orders) / WebViewActivity.startWebActivity; SplashActivity / LinkTypeUtils (web ad)
        intents.add(to(WebViewActivity.class).putExtra("url", base + "update/website/index.htm").putExtra("name", "我的订单").putExtra("show_title", false));
        intents.add(to(WebViewActivity.class).putExtra("url", base + "update/website/index.htm").putExtra("name", "测试").putExtra("show_title", true));
        intents.add(to(AdWebViewActivity.class).putExtra("ad_url", base + "update/website/index.htm").putExtra("home", false));

        List<String> failed = new ArrayList<>();
        // Failures are collected rather than thrown, so one broken screen does not keep the rest
        // from being opened.
        for (Intent intent : intents) {
            // Used only to label the failure entry.
            String name = intent.getComponent().getShortClassName();
            try {
                Activity screen = host.open(intent);
                host.run(2);
                // A screen that calls finish during start-up counts as failed even when nothing
                // was thrown.
                if (screen.isFinishing()) {
                    failed.add(name + " closed itself");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                failed.add(name + ": " + e);
            }
        }
        // The message is the whole failure list, one entry per screen.
        assertTrue(failed.toString(), failed.isEmpty());
    }

    /** The remote's other panels (number pad, gestures) and its search results open too. */
    @Test
    public void remotePanelsOpen() throws Exception {
        host = DiscoverJobsTest.signedIn("screens");
        Activity remote = host.open(to(RemoteControlActivity.class));
        host.run(1);
        // Each click on the name view steps to the next panel, with a run of the host after every
        // click.
        for (int panel = 0; panel < 3; panel++) {
            remote.findViewById(R.id.name).performClick();
            host.run(1);
        }
        remote.findViewById(R.id.search_edit).performClick();
        // The search field opens a popup, so the text box is taken from the app's latest popup
        // window, not from the activity.
        EditText typed = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.edit);
        typed.setText("远方");
        // The Enter key sends the typed search.
        typed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.run(2);
        assertNotNull(remote.findViewById(R.id.listview));
        assertFalse(remote.isFinishing());
    }

    /**
     * As the system binds a service: FileDownloader's own service (in the manifest), which the
     * e-book PDF screen downloads through. AppHost binds only the app's own services.
     */
    private void bindDownloadService() {
        // Both FileDownloader service kinds are registered, so the library can bind whichever
        // process mode it uses.
        for (Class<? extends Service> type : Arrays.asList(FileDownloadService.SeparateProcessService.class,
                FileDownloadService.SharedMainProcessService.class)) {
            Intent intent = new Intent(host.app, type);
            // create() runs onCreate, so the service is ready to hand out its binder.
            Service service = Robolectric.buildService(type, intent).create().get();
            // From here a bindService call with this intent gets the binder that onBind returned.
            shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
    }

    /**
     * An explicit intent for the given screen class in the host's app.
     */
    private Intent to(Class<? extends Activity> type) {
        return new Intent(host.app, type);
    }
}
