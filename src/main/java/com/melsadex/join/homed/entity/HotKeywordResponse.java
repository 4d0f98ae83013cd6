/*
 * Popular search keywords; each HotKeyword in list carries one hot_keyword string.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class HotKeywordResponse extends BaseResponse {
    public List<HotKeyword> list;

    public static class HotKeyword implements Serializable {
        public String hot_keyword;
    }
}
