package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The program type tree. Unlike the other answers, ret is held as a String here.
 */
public class TypeListObject {
    private String ret;
    private List<TypeChildren> type_list;

    public String getRet() {
        return ret;
    }

    public List<TypeChildren> getType_list() {
        return type_list;
    }

    public static class TypeChildren implements Serializable {
    }
}
