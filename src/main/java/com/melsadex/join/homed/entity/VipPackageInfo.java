/*
 * One purchasable VIP package: its id, name, target type, price list and usable duration. The
 * fields follow the JSON keys as they stand, and only getters are exposed.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class VipPackageInfo implements Serializable {
    private String package_id;
    private String name;
    private int target_type;
    /**
     * Left null when the response has no price key, so check it before iterating.
     */
    private List<Price> price;
    private PriceInfoObject.Duration usable_duration;

    public String getPackage_id() {
        return package_id;
    }

    public String getName() {
        return name;
    }

    public int getTarget_type() {
        return target_type;
    }

    public List<Price> getPrice() {
        return price;
    }

    public PriceInfoObject.Duration getUsable_duration() {
        return usable_duration;
    }
}
