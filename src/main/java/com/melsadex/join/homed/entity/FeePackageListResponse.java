/*
 * Fee packages a user can buy. Each PackageList gives the package id, name and type, one or more
 * Price entries, the usable and valid durations typed as PriceInfoObject.Duration, and
 * is_purchased.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class FeePackageListResponse extends BaseResponse {
    private List<PackageList> list;

    public List<PackageList> getList() {
        return list;
    }

    public static class PackageList implements Serializable {
        private String package_id;
        private String name;
        private int type;
        /**
         * Several prices per package, each an amount in fen with its own usable_duration, so one
         * package can be sold for different periods.
         */
        private List<Price> price;
        private PriceInfoObject.Duration usable_duration;
        private PriceInfoObject.Duration valid_duration;
        private int is_purchased;

        public String getPackage_id() {
            return package_id;
        }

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

        public PriceInfoObject.Duration getValid_duration() {
            return valid_duration;
        }

        public int getIs_purchased() {
            return is_purchased;
        }
    }
}
