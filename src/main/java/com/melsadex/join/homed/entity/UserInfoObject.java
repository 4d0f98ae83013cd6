/*
 * Holds a user's profile: user and nick names with a choice of which to show, phone, gender,
 * birthday, address, icon, colour, style, format and portal ids, rank name, qq_bind_flag, and the
 * homes the user belongs to. All getters return their fields as sent. The display name and the
 * bound-phone test are left to callers, using show_name and the rules on telephone.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

public class UserInfoObject extends BaseResponse {
    private String user_name;
    private String nick_name;
    /** 1: show the user name, 2: show the nickname. */
    private int show_name;
    /** "0" or empty when no phone is bound. */
    private String telephone;
    /** 1: male. */
    private int gender;
    private String birthday;
    private String address;
    private IconUrl icon_url;
    private int color_id;
    private int style_id;
    private int format_id;
    private int portal_id;
    private String rank_name;
    private int qq_bind_flag;
    private List<Home> home_list;

    public String getUser_name() {
        return user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getShow_name() {
        return show_name;
    }

    /**
     * Besides the "0" and empty cases, this stays null if nothing ever set it, so callers check
     * for null as well.
     */
    public String getTelephone() {
        return telephone;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public IconUrl getIcon_url() {
        return icon_url;
    }

    public int getColor_id() {
        return color_id;
    }

    public int getStyle_id() {
        return style_id;
    }

    public int getFormat_id() {
        return format_id;
    }

    public int getPortal_id() {
        return portal_id;
    }

    public String getRank_name() {
        return rank_name;
    }

    public int getQq_bind_flag() {
        return qq_bind_flag;
    }

    public List<Home> getHome_list() {
        return home_list;
    }

    /**
     * A home the user belongs to: a long id and a name.
     */
    public static class Home {
        private long home_id;
        private String home_name;

        public long getHome_id() {
            return home_id;
        }

        public String getHome_name() {
            return home_name;
        }
    }
}
