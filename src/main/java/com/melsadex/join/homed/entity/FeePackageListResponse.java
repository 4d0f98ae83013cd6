package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class FeePackageListResponse extends BaseResponse {
    private List<PackageList> list;

    public List<PackageList> getList() {
        return list;
    }

    public static class PackageList implements Serializable {
    }
}
