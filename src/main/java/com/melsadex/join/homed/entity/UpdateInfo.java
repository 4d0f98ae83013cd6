/*
 * Describes the available app updates: a minimum version code, one entry per app store, and the
 * lines of the change notes. Each store entry has a version code, major and minor numbers and a
 * download URL. Unlike most answers here, it does not extend BaseResponse.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

public class UpdateInfo {
    private minVersion min_version;
    private List<storeVersion> app_store;
    private List<String> update_content;

    public minVersion getMin_version() {
        return min_version;
    }

    public List<storeVersion> getApp_store() {
        return app_store;
    }

    public List<String> getUpdate_content() {
        return update_content;
    }

    public static class minVersion {
        private int version_code;

        public int getVersion_code() {
            return version_code;
        }
    }

    public static class storeVersion {
        /** Compared with Config.APP_SOURCE. */
        private String store_name;
        /**
         * The integer code, with the major and minor numbers beside it as separate integers.
         */
        private int version_code;
        private int major_version;
        private int minor_version;
        /**
         * Kept as sent; unlike the URLs in VideoDetail, nothing here rewrites its host.
         */
        private String url;

        public String getStore_name() {
            return store_name;
        }

        public int getVersion_code() {
            return version_code;
        }

        public int getMajor_version() {
            return major_version;
        }

        public int getMinor_version() {
            return minor_version;
        }

        public String getUrl() {
            return url;
        }
    }
}
