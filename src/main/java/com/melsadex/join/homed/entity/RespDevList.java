package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The devices of the user's home that are online.
 */
public class RespDevList extends BaseResponse {
    public List<Device> list;

    public static class Device implements Serializable {
        public long device_id;
        /** 1 TV box, 2 smart TV, 3 tablet, 4 phone, 5 PC. */
        public String device_type;
        public long user_id;
        public String user_name;

        public long getDevice_id() {
            return device_id;
        }

        public String getDevice_type() {
            return device_type;
        }

        public long getUser_id() {
            return user_id;
        }
    }
}
