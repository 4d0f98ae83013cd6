package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * One price of a product: amount in fen (1/100 yuan) for usable_duration.
 */
public class Price implements Serializable {
    private Integer amount;
    public String priceId;
    private PriceInfoObject.Duration usable_duration;

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public PriceInfoObject.Duration getUsable_duration() {
        return usable_duration;
    }
}
