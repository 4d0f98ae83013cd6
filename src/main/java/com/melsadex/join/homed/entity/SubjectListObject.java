package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

public class SubjectListObject extends BaseResponse {
    public List<SubjectItem> list;

    public static class SubjectItem implements Serializable {
    }
}
