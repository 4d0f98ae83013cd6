/*
 * Response body listing VIP ranks. Each rank carries a description and a condition, and the
 * condition's package list holds the packages that rank offers. Only getters exist, because
 * parsing fills the fields.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VipListObject extends BaseResponse {
    private List<VipInfo> rank_list;

    public List<VipInfo> getRank_list() {
        return rank_list;
    }

    public static class VipInfo implements Serializable {
        private String desc;
        private Condition condition;

        public String getDesc() {
            return desc;
        }

        public Condition getCondition() {
            return condition;
        }
    }

    /**
     * The JSON key is package, which is a Java keyword, so the field is named _package and the
     * annotation maps the key onto it.
     */
    public static class Condition implements Serializable {
        /** The packages of this rank. */
        @SerializedName("package")
        private List<VipPackageInfo> _package;

        public List<VipPackageInfo> get_package() {
            return _package;
        }
    }
}
