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
    }

    public static class storeVersion {
    }
}
