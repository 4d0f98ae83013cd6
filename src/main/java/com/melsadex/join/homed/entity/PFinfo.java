/*
 * A programme's name with its start and end times, as listed in a channel's pf_info.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * A channel's present (index 0) or following programme.
 */
public class PFinfo implements Serializable {
    private String name;
    private long start_time;
    private long end_time;

    public String getName() {
        return name;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
