/*
 * Hosts one program fragment in R.id.fragment_program, chosen by the intent's "type" extra and
 * built from its "label" extra (plus "child_label" for the two-parameter type). Static selection
 * IDs kept on this class are cleared when the user backs out.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;

@Route(path = "/activity/program")
public class ProgramActivity extends BaseActivity {
    public static String TAG = ProgramActivity.class.getSimpleName();
    /**
     * A static field, so the value is shared process-wide rather than per activity instance, and
     * it is reset only in onBackPressed.
     */
    public static String selectedID = "";
    private int type = PROGRAM_VIDEO;
    private int label = 0;
    public static String selectedNewsID = "";

    public static final int PROGRAM_VIDEO = 0;

    public static final int REMOTE_CONTROL = 1;
    public static final int PROGRAM_TYPE_NEW = 2;
    public static final int PROGRAM_TYPE_TOW_PRAEAM = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_program);
        // A missing "type" extra falls back to PROGRAM_VIDEO, and a missing "label" falls back to
        // 0.
        type = getIntent().getIntExtra("type", PROGRAM_VIDEO);
        label = getIntent().getIntExtra("label", 0);
        switch (type) {

            case PROGRAM_VIDEO:

                // A video type with label 0 adds no fragment. REMOTE_CONTROL and unknown types
                // have no case, so those also leave the container empty.
                if (label != 0) {
                    VideoFragment fragment = VideoFragment.createFragment(label);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_program, fragment).commit();
                }
                break;
            case PROGRAM_TYPE_NEW:
                VideoFragment2 video_fragment2 = VideoFragment2.createFragment(label);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_program, video_fragment2).commit();
                break;
            case PROGRAM_TYPE_TOW_PRAEAM:
                // A missing "child_label" is passed on as 0.
                int child_label = getIntent().getIntExtra("child_label", 0);
                VideoFragment2 video_fragment = VideoFragment2.createFragment(label, child_label);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_program, video_fragment)
                        .commit();
                break;
        }
    }

    @Override public void onBackPressed() {
        // The base handling runs first, and then both static selections are emptied so the next
        // opening starts with nothing selected.
        super.onBackPressed();
        selectedID = "";
        selectedNewsID = "";
    }
}
