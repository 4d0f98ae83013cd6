/*
 * Holds the purchase options for a program: a public VIP flag and a list of targets. Each target
 * is a single program or a package, with its id, name, type codes, a list of prices and two
 * durations. A Duration pairs a count with a unit index, so a consumer turns it into text by
 * looking the unit up in a table.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/**
 * What a program can be bought as. Passed between screens as a Serializable extra.
 */
public class PriceInfoObject extends BaseResponse {
    /**
     * Public field, read and written directly, with no accessor.
     */
    public int is_vip;
    private List<PriceTargetItem> target_list;

    public List<PriceTargetItem> getTarget_list() {
        return target_list;
    }

    public static class PriceTargetItem implements Serializable {
        private String target_id;
        /** 2: a package. */
        private int target_type;
        private String target_name;
        /** 1: a single program, 0: a package. */
        private int order_type;
        /**
         * A target can carry several prices; the list stays null until the answer or setPrice
         * fills it, so callers check it before iterating.
         */
        private List<Price> price;
        /**
         * Duration implements Serializable, so these fields do not block serializing the item.
         */
        private Duration usable_duration;
        private Duration available_duration;

        public String getTarget_id() {
            return target_id;
        }

        public void setTarget_id(String target_id) {
            this.target_id = target_id;
        }

        public int getTarget_type() {
            return target_type;
        }

        public void setTarget_type(int target_type) {
            this.target_type = target_type;
        }

        public String getTarget_name() {
            return target_name;
        }

        public void setTarget_name(String target_name) {
            this.target_name = target_name;
        }

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public List<Price> getPrice() {
            return price;
        }

        public void setPrice(List<Price> price) {
            this.price = price;
        }

        public Duration getUsable_duration() {
            return usable_duration;
        }

        public void setUsable_duration(Duration usable_duration) {
            this.usable_duration = usable_duration;
        }

        public void setAvailable_duration(Duration available_duration) {
            this.available_duration = available_duration;
        }
    }

    /**
     * value units of unit, where unit is a 1-based index into OrderDetailActivity.PRICE_UNIT.
     */
    public static class Duration implements Serializable {
        /**
         * For example, value 3 with unit 2 means three of the second unit in that table.
         */
        private int value;
        private int unit;

        public int getValue() {
            return value;
        }

        public int getUnit() {
            return unit;
        }
    }
}
