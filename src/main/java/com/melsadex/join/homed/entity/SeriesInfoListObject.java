/*
 * Holds one series: its episode count, name, favourite flag, last viewed episode, provider and
 * episode list, plus a poster list keyed by episode. getPostUrl looks up an episode's poster by
 * video id. It returns null when the series has no poster list, so callers must still handle null.
 * Each episode formats its index through both EntityFormat.showIdx and EntityFormat.playShowIdx,
 * and its last viewed time has a setter.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class SeriesInfoListObject extends BaseResponse {
    private int series_num;
    private String series_name;
    private int is_favourite;
    private String last_viewed_idx;
    /**
     * content_type and starId are public, read and written directly.
     */
    public int content_type;
    private String providerid;
    /** Posters of the episodes: its list is keyed by video_id. */
    private PosterList video_poster_list;
    private List<SeriesInfoListItem> video_list;
    /** Id of the star related to this series (content types 1100-1103). */
    public String starId;

    public int getSeries_num() {
        return series_num;
    }

    public String getSeries_name() {
        return series_name;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public String getLast_viewed_idx() {
        return last_viewed_idx;
    }

    public String getProviderid() {
        return providerid;
    }

    public PosterList getVideo_poster_list() {
        return video_poster_list;
    }

    /** The poster of episode videoId, null when there is none. */
    public String getPostUrl(String videoId) {
        // Only the poster list is null-checked here; the lookup itself, and what it returns for an
        // unknown id, belong to PosterList.getPostUrl.
        return video_poster_list == null ? null : video_poster_list.getPostUrl(videoId);
    }

    public List<SeriesInfoListItem> getVideo_list() {
        return video_list;
    }

    public static class SeriesInfoListItem implements Serializable {
        private String video_id;
        private String video_name;
        private String video_desc;
        /** The episode: its number, or its date (yyyyMMdd) in a daily series. */
        private String series_idx;
        private PosterList video_poster_list;
        /**
         * Public field, read directly, with no getter.
         */
        public int times;
        /** 0: not watched yet. */
        private long last_viewed_time;

        public String getVideo_id() {
            return video_id;
        }

        public String getVideo_name() {
            return video_name;
        }

        public String getVideo_desc() {
            return video_desc;
        }

        public String getSeries_idx() {
            return series_idx;
        }

        public PosterList getVideo_poster_list() {
            return video_poster_list;
        }

        public long getLast_viewed_time() {
            return last_viewed_time;
        }

        /**
         * Setting a non-zero value makes the episode count as watched under the field's zero rule.
         */
        public void setLast_viewed_time(long last_viewed_time) {
            this.last_viewed_time = last_viewed_time;
        }

        public String getShowEvent_idx() {
            return EntityFormat.showIdx(series_idx);
        }

        public String getPlayShowEvent_idx() {
            return EntityFormat.playShowIdx(series_idx);
        }
    }
}
