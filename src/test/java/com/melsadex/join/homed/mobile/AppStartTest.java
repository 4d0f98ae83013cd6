package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start as a phone does it (README's start command runs this test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void launcherMovesOnToTheNextScreen() throws Exception {
        host = new AppHost();
        host.launch(8);
        assertEquals(SplashActivity.class, host.screens.get(0).getClass());
        assertTrue("the splash opened no next screen", host.screens.size() > 1);
    }

    @Test
    public void tappingTheSplashAdOpensTheFilmItLinksTo() throws Exception {
        host = new AppHost();
        Activity splash = host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        ViewFlipper ads = splash.findViewById(R.id.flipper);
        assertTrue(AppHost.await(ads::isShown, 6));
        ads.getCurrentView().performClick();
        assertEquals("100001", host.until(VideoView_Movie.class).getIntent().getStringExtra("vodid"));
    }
}
