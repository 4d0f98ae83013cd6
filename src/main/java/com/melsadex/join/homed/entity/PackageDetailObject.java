/*
 * Details of one fee package: name, type, prices and two durations typed as
 * PriceInfoObject.Duration. Unlike PackageList, the second duration comes as available_duration,
 * not valid_duration.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

public class PackageDetailObject extends BaseResponse {
    private String name;
    private int type;
    private List<Price> price;
    private PriceInfoObject.Duration usable_duration;
    private PriceInfoObject.Duration available_duration;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public List<Price> getPrice() {
        return price;
    }

    public PriceInfoObject.Duration getUsable_duration() {
        return usable_duration;
    }

    public PriceInfoObject.Duration getAvailable_duration() {
        return available_duration;
    }
}
