/*
 * Holds the provider list as parsed rows, one per provider, each with a numeric id and a display
 * name, read only through getters and never changed here.
 */
package com.melsadex.join.homed.mobile.ebook.bean;

import java.util.List;

/**
 * The e-book service's content providers (ContentProvider/listCps).
 */
public class EColumnListObj {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
