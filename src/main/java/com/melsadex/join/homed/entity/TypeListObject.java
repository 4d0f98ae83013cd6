package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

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
        private int id;
        private String name;
        /** Which kind of type this is: one of Config.LABEL_*. */
        @SerializedName("label_position")
        private int labelPosition;
        private ProgramProperty program_property;
        /** A JSON object, sent as a string. */
        private String style;
        private List<TypeChildren> children;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLabelPosition() {
            return labelPosition;
        }

        public ProgramProperty getProgram_property() {
            return program_property;
        }

        public String getStyle() {
            return style;
        }

        public List<TypeChildren> getChildren() {
            return children;
        }

        /** The content_type of the programs of this type. */
        public int getContentType() {
            return program_property == null ? 0 : program_property.getContent_type();
        }
    }

    public static class ProgramProperty implements Serializable {
        private int content_type;

        public int getContent_type() {
            return content_type;
        }
    }
}
