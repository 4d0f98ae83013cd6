/*
 * Holds a rank's detail answer, reduced to its condition block.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankDetailObject extends BaseResponse {
    private Condition condition;

    public Condition getCondition() {
        return condition;
    }

    /**
     * The JSON key is package, a Java keyword, so the field is named myPackage and mapped to the
     * key by the annotation.
     */
    public static class Condition implements Serializable {
        /** Ids of the packages this rank includes. */
        @SerializedName("package")
        private List<String> myPackage;

        public List<String> getMyPackage() {
            return myPackage;
        }
    }
}
