package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * An online device of the user's home (OnLineDeviceHelper reads the list of them).
 */
public class RespDevList {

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

        /** SendMessage finds the signed-in user's own device by the user id as text: device.equals("" + user_id). */
        @Override
        public boolean equals(Object o) {
            return o instanceof String ? o.equals("" + user_id) : super.equals(o);
        }
    }
}
