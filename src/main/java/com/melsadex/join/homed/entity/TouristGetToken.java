/*
 * Holds the access token issued to a guest, read from the access_token key.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

public class TouristGetToken extends BaseResponse {
    @SerializedName("access_token")
    public String accessToken;
}
