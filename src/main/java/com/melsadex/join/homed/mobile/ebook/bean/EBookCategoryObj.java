package com.melsadex.join.homed.mobile.ebook.bean;

import com.melsadex.join.homed.mobile.ebook.PagerAdapterText;

import java.util.List;

/**
 * A content provider's book categories (category/listCategorys); each is one page of the e-book
 * list, titled with its name.
 */
public class EBookCategoryObj {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean implements PagerAdapterText {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        @Override
        public CharSequence getTitle() {
            return name;
        }
    }
}
