package com.melsadex.join.homed.media;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131689481;
        public static final int AppTheme = 2131689483;
        public static final int ThemeDialogFullscreen = 2131689813;
    }
    public static final class string {
        public static final int app_name = 2131623975;
    }
    public static final class layout {
        public static final int activity_main = 2131427366;
        public static final int dialog_error = 2131427422;
        public static final int video_control = 2131427727;
        public static final int video_viewer = 2131427731;
    }
    public static final class id {
        public static final int control_buffering = 2131296476;
        public static final int control_duration = 2131296478;
        public static final int control_ffwd = 2131296479;
        public static final int control_pause = 2131296480;
        public static final int control_rew = 2131296481;
        public static final int control_seek = 2131296482;
        public static final int control_time = 2131296483;
        public static final int info = 2131296711;
        public static final int message = 2131296842;
        public static final int ok = 2131296934;
        public static final int video_controller = 2131297351;
        public static final int video_cut = 2131297352;
        public static final int video_title = 2131297369;
        public static final int video_view_video = 2131297370;
    }
    public static final class drawable {
        public static final int cut = 2131230913;
        public static final int ic_launcher = 2131231031;
        public static final int ic_pause = 2131231048;
        public static final int ic_play = 2131231049;
        public static final int ic_seek_thumb = 2131231074;
        public static final int progress_video = 2131231233;
        public static final int sl_button_bg = 2131231285;
    }
}
