/*
 * A user's favorites, mapped from the answer's "list" key onto favoriteList by Gson. Each
 * FavoriteListItem describes one saved program: its ids, name, type and posters, the present and
 * following programme in pf_info, whether it is bought, its score, labels and play count.
 * isAddLookbackCorner derives one flag from source for the list's corner mark.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FavoriteListObject extends BaseResponse {
    /**
     * The JSON key stays "list"; renaming the field without this annotation would leave
     * favoriteList null after parsing.
     */
    @SerializedName("list")
    private List<FavoriteListItem> favoriteList;

    public List<FavoriteListItem> getFavoriteList() {
        return favoriteList;
    }

    public static class FavoriteListItem implements Serializable {
        private String id;
        private String name;
        private int type;
        public String series_id;
        /**
         * Binds the JSON key poster_list to the camel-case field.
         */
        @SerializedName("poster_list")
        private PosterList posterList;
        private List<PFinfo> pf_info;
        private int is_purchased;
        private String desc;
        private int score;
        private String source;
        /** The play count, as text. */
        private String times;
        private List<LabelListItem> label_list;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public PosterList getPosterList() {
            return posterList;
        }

        public List<PFinfo> getPf_info() {
            return pf_info;
        }

        public int getIs_purchased() {
            return is_purchased;
        }

        public String getDesc() {
            return desc;
        }

        public int getScore() {
            return score;
        }

        public String getSource() {
            return source;
        }

        public String getTimes() {
            return times;
        }

        public List<LabelListItem> getLabel_list() {
            return label_list;
        }

        /**
         * True only for the exact text "playback"; a null or differently cased source gives false,
         * and equals on the constant never throws.
         */
        public boolean isAddLookbackCorner() {
            return "playback".equals(source);
        }
    }
}
