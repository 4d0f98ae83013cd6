package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class FavoriteListObject extends BaseResponse {
    @SerializedName("list")
    private List<FavoriteListItem> favoriteList;

    public List<FavoriteListItem> getFavoriteList() {
        return favoriteList;
    }

    public static class FavoriteListItem implements Serializable {
    }
}
