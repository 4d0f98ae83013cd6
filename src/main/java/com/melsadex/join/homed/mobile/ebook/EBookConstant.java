/*
 * Holds the service root that the ebook detail and list requests append their paths to.
 */
package com.melsadex.join.homed.mobile.ebook;

public class EBookConstant {
    public static final String BASE_URL = "http://mobileapp.library.example:8090/LibraryService/";
}
