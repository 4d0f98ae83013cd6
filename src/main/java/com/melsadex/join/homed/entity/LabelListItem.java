package com.melsadex.join.homed.entity;

import java.io.Serializable;

/**
 * One entry of a program's label_list; toplabel is the top-level type the program sits under.
 */
public class LabelListItem implements Serializable {
    private TopLabel toplabel;

    public TopLabel getToplabel() {
        return toplabel;
    }

    public static class TopLabel implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
