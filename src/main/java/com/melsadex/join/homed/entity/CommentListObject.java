/*
 * A page of comments as the server sends it, with the total the server reports beside
 * comment_list. Each CommentListItem keeps one comment's text, author, time, reply link and vote
 * state. Only the vote fields have setters, so a screen can change praise_num, degrade_num and
 * my_praise_record in place after a vote while the rest stays as parsed. The commenter's icon is
 * reached only through geticon, which reads the nested IconUrl.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class CommentListObject extends BaseResponse {
    private int total;
    private List<CommentListItem> comment_list;

    public int getTotal() {
        return total;
    }

    public List<CommentListItem> getComment_list() {
        return comment_list;
    }

    public static class CommentListItem implements Serializable {
        private String comment_id;
        private String comment;
        private String nick_name;
        private IconUrl icon_url;
        /** UTC seconds. */
        private long time;
        /** "id" of the comment replied to, or "id1|id2" for a reply to a reply. */
        private String quote_comment;
        private int comment_source;
        private long praise_num;
        private long degrade_num;
        /** -1 none, 0 degraded, 1 praised. */
        private int my_praise_record;

        public String getComment_id() {
            return comment_id;
        }

        public String getComment() {
            return comment;
        }

        public String getNick_name() {
            return nick_name;
        }

        public long getTime() {
            return time;
        }

        public String getQuote_comment() {
            return quote_comment;
        }

        public int getComment_source() {
            return comment_source;
        }

        public long getPraise_num() {
            return praise_num;
        }

        /**
         * Lets a caller write back the count after a praise, so the list shows it without a new
         * request.
         */
        public void setPraise_num(long praise_num) {
            this.praise_num = praise_num;
        }

        public long getDegrade_num() {
            return degrade_num;
        }

        public void setDegrade_num(long degrade_num) {
            this.degrade_num = degrade_num;
        }

        public int getMy_praise_record() {
            return my_praise_record;
        }

        /**
         * Takes the same codes as the field: -1 none, 0 degraded, 1 praised.
         */
        public void setMy_praise_record(int my_praise_record) {
            this.my_praise_record = my_praise_record;
        }

        /** The 140x140 icon URL of the commenter, null when there is none. */
        public String geticon() {
            // The null check lets a comment whose answer lacked icon_url return null here instead
            // of throwing NullPointerException.
            return icon_url == null ? null : icon_url.getIcon_140();
        }
    }
}
