/*
 * The user's purchase records from the answer's "list" key. Each OrderRecordInfo gives the order
 * id, product name, sum in fen, order and expiry times, payment mode and status. setOrder_status
 * lets a screen change the status locally.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderRecordListObject extends BaseResponse {
    @SerializedName("list")
    private List<OrderRecordInfo> orderInfoList;

    public List<OrderRecordInfo> getOrderInfoList() {
        return orderInfoList;
    }

    public static class OrderRecordInfo implements Serializable {
        private long order_id;
        private String product_name;
        /** Fen (1/100 yuan). */
        private int sum;
        /** UTC seconds. */
        private long order_time;
        private long expired_time;
        /** Index into PayHistoryDetailActivity.PAY_MODE. */
        private int payment_mode;
        /** 1: valid. */
        private int order_status;

        public long getOrder_id() {
            return order_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        /**
         * Returns fen: 1250 means 12.50 yuan, so divide by 100 before display.
         */
        public int getSum() {
            return sum;
        }

        public long getOrder_time() {
            return order_time;
        }

        public long getExpired_time() {
            return expired_time;
        }

        /**
         * Index into PayHistoryDetailActivity.PAY_MODE; a value past its end has no entry there.
         */
        public int getPayment_mode() {
            return payment_mode;
        }

        public int getOrder_status() {
            return order_status;
        }

        /**
         * Changes only this local copy; 1 means valid.
         */
        public void setOrder_status(int order_status) {
            this.order_status = order_status;
        }
    }
}
