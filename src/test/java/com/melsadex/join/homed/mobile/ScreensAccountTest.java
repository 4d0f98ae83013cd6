/*
 * Boots the app once per test the way a returning phone would, then drives account screens by
 * building intents with extras and letting the host open and run them. setUp fires the package's
 * launch intent and keeps the MainActivity it reaches, which the tab test later clicks through.
 * Each other test hands a batch of intents to open, which starts them in order and then runs the
 * host three rounds so screens they start are opened too. bundle turns alternating key/value
 * arguments into typed Bundle entries, and the deep-link test reads Robolectric's started-activity
 * queue to see where the splash sent each link.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melsadex.join.homed.mobile.account.FindPasswordActivity;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.PhoneSetPasswordActivity;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.setting.TestNetWorkActivity;
import com.melsadex.join.homed.mobile.setting.UpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * The account group's screens open under Robolectric with the extras their callers pass: the
 * splash's deep links, the main screen and its tabs, sign-in with its start-up extras, password
 * recovery by phone, user info, the hosts of the setting and account fragments, type sort, ranks,
 * update and network test (the ones AccountJobsTest and FamilyJobsTest open the same way are left
 * to them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensAccountTest {

    /**
     * Created fresh in each setUp and stopped in tearDown; every screen here is opened through it.
     */
    private AppHost host;
    /**
     * The main screen reached from the splash; only the tab test uses it, clicking its title-bar
     * views.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Started as a phone that ran this version before starts it: the splash signs in a guest and
        // moves on to the main screen.
        host.returning();
        // The launch intent is the package's own launcher entry, so the splash runs as on a cold
        // start.
        host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        main = host.until(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Makes an explicit intent for type; the extras pass through bundle, so they must come as
     * key/value pairs.
     */
    private Intent intent(Class<? extends Activity> type, Object... extras) {
        return new Intent(host.app, type).putExtras(bundle(extras));
    }

    /**
     * Reads kv as alternating key and value: even indexes must be String keys. The value's runtime
     * type picks the putter (Integer, Boolean, Bundle, or ArrayList as a string list), and
     * anything else is cast to String, so a Long would throw ClassCastException, and an odd length
     * throws at kv[k + 1]. Example: ("type", 107, "datas", b) gives putInt("type", 107), then
     * putBundle("datas", b).
     */
    private static Bundle bundle(Object... kv) {
        Bundle b = new Bundle();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof Integer) {
                b.putInt((String) kv[k], (Integer) v);
            } else if (v instanceof Boolean) {
                b.putBoolean((String) kv[k], (Boolean) v);
            } else if (v instanceof Bundle) {
                b.putBundle((String) kv[k], (Bundle) v);
            } else if (v instanceof ArrayList) {
                b.putStringArrayList((String) kv[k], (ArrayList<String>) v);
            } else {
                b.putString((String) kv[k], (String) v);
            }
        }
        return b;
    }

    /** Opens the screens one after another, then runs them all a little (opening what they start). */
    private void open(Intent... intents) throws Exception {
        for (Intent intent : intents) {
            host.open(intent);
        }
        // Runs only after every intent is opened, so all the screens in the batch are up before
        // the rounds start.
        host.run(3);
    }

    @Test
    public void splashDeepLinksAndMainTabs() throws Exception {
        // Each row holds the link's type and id query values and the screen class the splash must
        // start for them.
        Object[][] links = {
                {"1", "4001", VideoView_TV.class},
                {"21", "210001", SubjectInfoActivity.class},
                {"8", "800001", ReadNewsActivity.class},
                {"98", "100001", VideoView_Movie.class},
        };
        for (Object[] link : links) {
            // setClass makes the view intent explicit for the splash, so no intent filter has to
            // resolve it.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("homed://open?type=" + link[0] + "&id=" + link[1]))
                    .setClass(host.app, SplashActivity.class);
            host.open(view);
            Intent[] next = new Intent[1];
            // Drains the started-activity queue inside the wait, skipping MainActivity starts and
            // keeping the last other one, because the splash may start its target only after some
            // time; 15 is the limit passed to await.
            AppHost.await(() -> {
                Intent started;
                while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
                    if (started.getComponent() != null && !started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                        next[0] = started;
                    }
                }
                return next[0] != null;
            }, 15);
            assertNotNull("deep link type " + link[0] + " opened nothing", next[0]);
            assertEquals(((Class<?>) link[2]).getName(), next[0].getComponent().getClassName());
        }
        // The main screen's tabs: news, e-books, my, and back to home.
        for (int tab : new int[] {R.id.titlebar_textview2, R.id.titlebar_textview3, R.id.titlebar_textview4, R.id.titlebar_textview1}) {
            // Each tab click gets one round to take effect; the last one, titlebar_textview1, goes
            // back to home.
            main.findViewById(tab).performClick();
            host.run(1);
        }
    }

    @Test
    public void signInRegisterAndRecovery() throws Exception {
        // Each LoginActivity instance gets one start-up flag; the third also carries a user name
        // and password.
        open(intent(LoginActivity.class, "autoLoginFailed", true),
                intent(LoginActivity.class, "force_logout", true),
                intent(LoginActivity.class, "auto_validate", true, "username", "someone", "pwd", "secret1"));
        // The phone-recovery screen is opened bare, and the set-password screen gets an account
        // and a code.
        open(intent(FindPasswordActivity.class),
                intent(PhoneSetPasswordActivity.class, "account", "13800000001", "code", "abc"));
    }

    @Test
    public void userCentreAndSettings() throws Exception {
        // ChangeInfoActivity is opened once for each of the type values 6, 8, 9 and 11.
        open(intent(UserInfoActivity.class, "nickname", "someone", "userid", "50001"),
                intent(ChangeInfoActivity.class, "type", 6),
                intent(ChangeInfoActivity.class, "type", 8),
                intent(ChangeInfoActivity.class, "type", 9),
                intent(ChangeInfoActivity.class, "type", 11),
                intent(UpdateActivity.class),
                intent(TestNetWorkActivity.class));
    }

    @Test
    public void myHomeTypeSortAndRanks() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        // The image URL points at the host's server on the loopback address and its own port.
        urls.add("http://127.0.0.1:" + host.server.port() + "/img/poster_640x360.png");
        // Type 107 is the only one given more extras: a nested Bundle under datas, built with the
        // same bundle helper, holding urls as a string ArrayList.
        open(intent(MyHomeActivity.class, "type", 101),
                intent(MyHomeActivity.class, "type", 102),
                intent(MyHomeActivity.class, "type", 103),
                intent(MyHomeActivity.class, "type", 104),
                intent(MyHomeActivity.class, "type", 107, "datas", bundle("urls", urls)),
                intent(MyHomeActivity.class, "type", 110),
                intent(MyHomeActivity.class, "type", 113),
                intent(TypeSortActivity.class),
                intent(RankListActivity.class));
    }
}
