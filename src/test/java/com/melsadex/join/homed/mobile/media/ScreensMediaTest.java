package com.melsadex.join.homed.mobile.media;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.melsadex.join.homed.mobile.AppHost;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.ImageScaleActivity;
import com.melsadex.join.homed.mobile.VideoView_Local;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The media screens, with the extras their callers pass, that MediaJobsTest does not open the same way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensMediaTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = MediaJobsTest.signedIn("screens");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void opens(Intent intent) throws Exception {
        Activity screen = host.open(intent);
        host.run(2);
        assertFalse(screen.getClass().getSimpleName() + " closed itself", screen.isFinishing());
    }

    private Intent to(Class<? extends Activity> type) {
        return new Intent(host.app, type);
    }

    @Test
    public void players() throws Exception {
        // LinkTypeUtils / SplashActivity
        opens(to(VideoView_TV.class).putExtra("channelid", "4001").putExtra("type", 1).putExtra("finish", false));
        opens(to(VideoView_Movie.class).putExtra("vodid", "100001").putExtra("series_id", "100001")
                .putExtra("type", 98).putExtra("action_param", 10L).putExtra("finish", false));
        // EventInfoListener: look-back of a past event
        long yesterday = System.currentTimeMillis() / 1000 - 86400;
        String event = MediaJobsTest.api(host, "media/event/get_list?chnlid=4001&pageidx=1&pagenum=1&starttime=" + yesterday
                + "&endtime=" + (yesterday + 3600)).getAsJsonArray("event_list").get(0).getAsJsonObject().get("event_id").getAsString();
        opens(to(VideoView_Movie.class).putExtra("vodid", event).putExtra("series_id", "").putExtra("type", 3)
                .putExtra("offtime", 0).putExtra("action_param", 0L));
        // OfflineListFragment: a finished download
        LocalDownloadManager.getInstance().downloadMovie("100001", "normal");
        host.run(2);
        DownloadTask task = DownloadTaskManager.getInstance().getTaskBy(100001L);
        opens(to(VideoView_Local.class).putExtra("filePath", task.file).putExtra("content", task.contentJson)
                .putExtra("type", task.type).putExtra("video_id", "" + task.contentId));
    }

    @Test
    public void lists() throws Exception {
        opens(to(EpgActivity.class).putExtra("type", EpgActivity.EVENT_LIST).putExtra("channel_id", "4001"));
        opens(to(ProgramActivity.class).putExtra("type", ProgramActivity.PROGRAM_VIDEO).putExtra("label", 1002));
        opens(to(ProgramActivity.class).putExtra("type", ProgramActivity.PROGRAM_TYPE_NEW).putExtra("label", 1003));
        opens(to(SubjectInfoActivity.class).putExtra("id", "210001"));
        opens(to(ChannelManageActivity.class).putExtra("member", true).putExtra("userid", "" + com.melsadex.join.homed.Config.user_id));
        opens(to(ChannelTypeActivity.class));
        opens(to(ChannelTypeActivity.class).putExtra("islookback", true));
        opens(to(ImageScaleActivity.class).putExtra("url", "http://127.0.0.1:" + host.server.port() + "/img/4001_640x360.png").putExtra("home", false));
    }
}
