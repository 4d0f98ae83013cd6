/*
 * Holds the items of a subject as public fields, read directly. Each item carries program basics,
 * a purchase flag and a provider id.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class SubjectListObject extends BaseResponse {
    public List<SubjectItem> list;

    public static class SubjectItem implements Serializable {
        public String id;
        public String name;
        /** 3: an app, left out of the subject. */
        public int type;
        public int content_type;
        public String series_id;
        public PosterList poster_list;
        public int score;
        public long duration;
        public String current_idx;
        public int series_total;
        /**
         * A long here, while the other item types in this package hold times as an int.
         */
        public long times;
        public int is_purchased;
        /** "playback" for a recorded (look-back) program. */
        public String provider_id;

        public String getShowCurrent_idx() {
            return EntityFormat.showIdx(current_idx);
        }

        public String getShowEvent_idx() {
            // Both display getters format current_idx, so they return the same text.
            return EntityFormat.showIdx(current_idx);
        }
    }
}
