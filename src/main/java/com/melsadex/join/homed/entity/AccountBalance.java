/*
 * Models a balance response whose currency and balance may arrive at top level or nested inside
 * list; both getters read list when it is non-null and fall back to the top-level fields
 * otherwise.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

public class AccountBalance extends BaseResponse {
    public class BalanceType {
        public long currency;
        public double balance;
    }
    
    @Expose
    public long expired_time;
    @Expose
    private long currency;
    @Expose
    private double balance;
    @Expose
    public BalanceType list;
    
    public double getBalance(){
        if (this.list != null) {
            return this.list.balance;
        }else{
            return this.balance;
        }
    }
    
    public long getCurrency(){
        if (this.list != null) {
            return this.list.currency;
        }else{
            return this.currency;
        }
    }
    
    
}
