/*
 * Declares one method that supplies a title as a CharSequence.
 */
package com.melsadex.join.homed.mobile.ebook;

public interface PagerAdapterText {
    CharSequence getTitle();
}
