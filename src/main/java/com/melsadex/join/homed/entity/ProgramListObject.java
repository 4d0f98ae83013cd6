/*
 * Holds one page of programs from a list answer. Each item carries an id, a name, type codes, a
 * poster, its series position, a raw count, and flags for hidden, favourite and purchased. The
 * display getters turn the raw count and episode index into text through EntityFormat, and
 * isAddLookbackCorner tests the provider. Setters cover id, name, hide flag, source, tag and link
 * type, so screens can change items after parsing or build them by hand.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class ProgramListObject extends BaseResponse {
    /**
     * Null until filled, so callers check it before iterating.
     */
    private List<ProgramListItem> list;

    public List<ProgramListItem> getList() {
        return list;
    }

    public static class ProgramListItem implements Serializable {
        private String id;
        private String name;
        /** 1 channel, 2 VOD, 3 app, 4 event, 21 subject, ... */
        private int type;
        private int content_type;
        private String series_id;
        private PosterList poster_list;
        /** Not 0: hidden from this user (2: locked by the parental rules). */
        private int is_hide;
        private int is_favorite;
        private int is_purchased;
        private List<PFinfo> pf_info;
        /** Seconds. */
        private long duration;
        /** Tenths: 85 is 8.5. */
        private int score;
        /**
         * Held as text, not a number, and formatted for display by EntityFormat.showIdx.
         */
        private String current_idx;
        private int series_total;
        /**
         * Raw count; only getShowTimes formats it, and there is no plain getter.
         */
        private int times;
        private String desc;
        /** The provider; "playback" for a recorded (look-back) program. */
        private String source;
        /** A poster URL of its own, set on items made from ads. */
        private String tag;
        private int link_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public int getContent_type() {
            return content_type;
        }

        public String getSeries_id() {
            return series_id;
        }

        public PosterList getPoster_list() {
            return poster_list;
        }

        public int getIs_hide() {
            return is_hide;
        }

        public void setIs_hide(int is_hide) {
            this.is_hide = is_hide;
        }

        public int getIs_favorite() {
            return is_favorite;
        }

        public int getIs_purchased() {
            return is_purchased;
        }

        public List<PFinfo> getPf_info() {
            return pf_info;
        }

        public long getDuration() {
            return duration;
        }

        public int getScore() {
            return score;
        }

        public String getCurrent_idx() {
            return current_idx;
        }

        public int getSeries_total() {
            return series_total;
        }

        public String getDesc() {
            return desc;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getLink_type() {
            return link_type;
        }

        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }

        /** As SubjectInfoActivity tests it inline: a program of the "playback" provider. */
        public boolean isAddLookbackCorner() {
            // The literal is the receiver, so a null source gives false instead of throwing.
            return "playback".equals(source);
        }

        public String getShowTimes() {
            // Recomputed on every call from the raw times; nothing is cached.
            return EntityFormat.showTimes(times);
        }

        public String getShowCurrent_idx() {
            return EntityFormat.showIdx(current_idx);
        }

        public String getShowEvent_idx() {
            // Formats current_idx, the same field getShowCurrent_idx uses, so both getters return
            // the same text.
            return EntityFormat.showIdx(current_idx);
        }
    }
}
