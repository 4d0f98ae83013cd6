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
    }
}
