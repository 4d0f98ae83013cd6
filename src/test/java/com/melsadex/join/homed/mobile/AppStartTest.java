/*
 * Each of the three tests builds an AppHost, which starts the local StubServer and points the
 * app's settings at it, and then drives the start through SplashActivity. Each test checks a
 * different branch of the start: the welcome pages, the update offer for an older version, or the
 * splash ad. tearDown stops the host, so its server and message socket do not carry over into the
 * next test.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start as a phone does it (README's start command runs this test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private AppHost host;

    @After
    public void tearDown() {
        // host is still null when AppHost's constructor threw, and then there is nothing to stop.
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void launcherMovesOnToTheNextScreen() throws Exception {
        host = new AppHost();
        host.launch(3);
        assertEquals(SplashActivity.class, host.screens.get(0).getClass());
        // The first start of this version shows the welcome pages: paged to the last, its word enters.
        ViewPager pager = host.screens.get(0).findViewById(R.id.splash_pager);
        // Passing false jumps straight to the last page without scrolling, and the idle that
        // follows lays the page out so withText can find its visible text.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View enter = AppHost.withText(pager, "立即体验");
        assertNotNull("no word to enter on the last welcome page", enter);
        enter.performClick();
        host.run(5);
        assertTrue("the splash opened no next screen", host.screens.size() > 1);
        // Once per version: the next start goes on without them.
        host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        // until throws an AssertionError if MainActivity is not started within 20 seconds, so this
        // call is the assertion for the second start.
        host.until(MainActivity.class);
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdate() throws Exception {
        host = new AppHost();
        host.returning();
        // Version 2 is installed; the update host (the stand-in's /update/) has 3.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 2;
        // Eight seconds gives the splash time to fetch the update information and show its dialog,
        // which getLatestDialog then reads.
        host.launch(8);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1、修复已知问题;\n2、提升播放稳定性;"));
    }

    @Test
    public void tappingTheSplashAdOpensTheFilmItLinksTo() throws Exception {
        host = new AppHost();
        host.returning();
        Activity splash = host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        ViewFlipper ads = splash.findViewById(R.id.flipper);
        // await returns false once 6 seconds pass with the flipper still hidden, so the test fails
        // here before it clicks a view that is not shown.
        assertTrue(AppHost.await(ads::isShown, 6));
        ads.getCurrentView().performClick();
        // until opens every screen started along the way, and the vodid extra shows that the ad's
        // link reached the film screen's intent.
        assertEquals("100001", host.until(VideoView_Movie.class).getIntent().getStringExtra("vodid"));
    }
}
