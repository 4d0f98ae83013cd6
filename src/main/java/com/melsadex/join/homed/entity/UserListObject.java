/*
 * Holds the users of one home, given by home_id. Each item has a user's id, user name, nick name
 * and icon. Items implement Serializable so they can travel as extras.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class UserListObject extends BaseResponse {
    private long home_id;
    private List<UserListItem> user_list;

    public long getHome_id() {
        return home_id;
    }

    public List<UserListItem> getUser_list() {
        return user_list;
    }

    public static class UserListItem implements Serializable {
        /**
         * Text here, while RespDevList.Device holds user ids as long.
         */
        private String user_id;
        private String user_name;
        private String nick_name;
        private IconUrl icon_url;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public IconUrl getIcon_url() {
            return icon_url;
        }
    }
}
