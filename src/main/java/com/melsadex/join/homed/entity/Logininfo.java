/*
 * The login answer: access token, user, home and device ids, names, style and icon, plus details
 * of the last login and whether the password is due for a change. Most fields are private with
 * getters; the last-login and password fields are public.
 */
package com.melsadex.join.homed.entity;

public class Logininfo extends BaseResponse {
    private String message;
    private String access_token;
    private String user_id;
    private String user_name;
    private String nick_name;
    private long device_id;
    private int home_id;
    private int is_super_user;
    private int style_id;
    private IconUrl icon_url;
    /**
     * last_logged_ip and last_logged_time have no getters and are read directly.
     */
    public String last_logged_ip;
    /** UTC seconds, as a string. */
    public String last_logged_time;
    /** Above 0: the password is due for a change. */
    public int is_update_pwd;

    public String getMessage() {
        return message;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public long getDevice_id() {
        return device_id;
    }

    public int getHome_id() {
        return home_id;
    }

    public int getIs_super_user() {
        return is_super_user;
    }

    public int getStyle_id() {
        return style_id;
    }

    /**
     * Returns the whole IconUrl, while geticon below picks only its 140 size.
     */
    public IconUrl getIcon_url() {
        return icon_url;
    }

    /** The 140x140 icon URL, or null when the answer has no icon_url. */
    public String geticon() {
        return icon_url == null ? null : icon_url.getIcon_140();
    }
}
