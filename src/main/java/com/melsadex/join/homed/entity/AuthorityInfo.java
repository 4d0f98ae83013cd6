/*
 * Carries auth_random_sn from an answer, next to the inherited ret and ret_msg.
 */
package com.melsadex.join.homed.entity;

public class AuthorityInfo extends BaseResponse {
    private String auth_random_sn;

    public String getAuth_random_sn() {
        return auth_random_sn;
    }
}
