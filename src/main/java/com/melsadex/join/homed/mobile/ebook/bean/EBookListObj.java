/*
 * Holds a category's book list as parsed rows, one per book, each with its id, title and cover
 * image URL, exposed only through getters and never changed here.
 */
package com.melsadex.join.homed.mobile.ebook.bean;

import java.util.List;

/**
 * The books of a category (book/listBooks).
 */
public class EBookListObj {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private int id;
        private String title;
        private String coverImageUrl;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverImageUrl() {
            return coverImageUrl;
        }
    }
}
