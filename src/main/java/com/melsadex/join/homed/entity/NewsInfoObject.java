/*
 * One news article answer: info holds the title, body, source, release time, vote counts, the
 * user's own vote and the article's pictures. The size helpers turn news_img_list into URLs of one
 * size by asking each PosterList, so pictures that lack that size are skipped rather than replaced
 * by another size.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsInfoObject extends BaseResponse {
    private NewsInfo info;

    public NewsInfo getInfo() {
        return info;
    }

    public static class NewsInfo implements Serializable {
        private String title;
        private String content;
        private String source;
        private String release_time;
        private long praise_num;
        private long degrade_num;
        /** -1 none, 0 degraded, 1 praised. */
        private int my_praise_record;
        /** The pictures of the news, each with its sizes. */
        public List<PosterList> news_img_list;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getSource() {
            return source;
        }

        public String getRelease_time() {
            return release_time;
        }

        public int getMy_praise_record() {
            return my_praise_record;
        }

        public void setMy_praise_record(int my_praise_record) {
            this.my_praise_record = my_praise_record;
        }

        /** As EventDetail.getShowPraise_num: from 10000 on, in units of 万. */
        public String getShowPraise_num() {
            // From 10000 on, not above it as EntityFormat.showTimes does, and without rounding:
            // 12345 gives "1.2345万", 10000 gives "1.0万", 9999 gives "9999".
            return praise_num >= 10000 ? (1.0 * praise_num) / 10000 + "万" : praise_num + "";
        }

        public String getShowDegrade_num() {
            // The same rule for degrades: 25000 gives "2.5万".
            return degrade_num >= 10000 ? (1.0 * degrade_num) / 10000 + "万" : degrade_num + "";
        }

        /** The URLs of the pictures that have this size, in order. */
        public List<String> getNewsPosterListBySize(String size) {
            // Always returns a list, empty rather than null, so callers can loop without a check.
            List<String> urls = new ArrayList<>();
            if (news_img_list == null) {
                return urls;
            }
            for (PosterList poster : news_img_list) {
                // A picture without this size is left out, so the result can be shorter than
                // news_img_list.
                if (poster.containsPostUrlBySize(size)) {
                    urls.add(poster.getPostUrlBySize(size));
                }
            }
            return urls;
        }

        /** The first picture of this size, null when there is none. */
        public String getNewsImgBySize(String size) {
            // Builds the whole list and takes its first entry; null, not an empty string, when no
            // picture has the size.
            List<String> urls = getNewsPosterListBySize(size);
            return urls.isEmpty() ? null : urls.get(0);
        }
    }
}
