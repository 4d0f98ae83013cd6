/*
 * Holds recommendation groups, each with a label, a name and a list of ProgramListItem. Its
 * lookups either pick groups by label suffix, index or name, or flatten every group. Several of
 * them return a group's own list object rather than a copy, so changes to that result show up in
 * the response.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class RecommendResponse extends BaseResponse {
    @Expose
    @SerializedName("recommend_list")
    private List<RecommendGroupItem> recommendList;

    public List<RecommendGroupItem> getRecommendList() {
        return recommendList;
    }

    /**
     * Matches on label suffix and concatenates every matching group in order. It expects
     * recommendList, each label and each matching group's list to be non-null, since none of them
     * is checked.
     */
    public List<ProgramListItem> getListByLabel(String label) {
        List<ProgramListItem> lists = new ArrayList<>();
        for (RecommendGroupItem p : recommendList) {
            if (p.label.endsWith(label)) {
                lists.addAll(p.getRecommendInfoList());
            }
        }
        return lists;
    }

    /**
     * An index outside 0..size-1 or a null recommendList gives an empty list. A group whose label
     * ends in "103" is filtered into a new list. Any other group's list is returned as is, which
     * may be null.
     */
    public List<ProgramListItem> getListByIndex(int index) {
        List<ProgramListItem> result = new ArrayList<>();
        if (recommendList != null && index < recommendList.size() && index >= 0) {
            if (!TextUtils.isEmpty(recommendList.get(index).getLabel()) && recommendList.get(index).getLabel().endsWith("103")) {
                if (recommendList.get(index).getRecommendInfoList() == null) {
                    return result;
                }
                for (ProgramListItem info : recommendList.get(index).getRecommendInfoList()) {
                    if (info.getType() == 4) {//只保留 type 为 4 的条目
                        result.add(info);
                    }
                }
                return result;
            }
            return recommendList.get(index).getRecommendInfoList();
        }
        return result;
    }

    /**
     * Exact name match, adding up every matching group. A null recommendList, group name or
     * matched list is not guarded.
     */
    public List<ProgramListItem> getListByName(String name) {
        List<ProgramListItem> lists = new ArrayList<>();
        for (RecommendGroupItem p : recommendList) {
            if (p.name.equals(name)) {
                lists.addAll(p.getRecommendInfoList());
            }
        }
        return lists;
    }

    /**
     * Returns the first matching group's own list, not a copy. Returns a new empty list when no
     * name matches.
     */
    public List<ProgramListItem> getFirstListByName(String name) {
        for (RecommendGroupItem p : recommendList) {
            if (p.name.equals(name)) {
                return p.getRecommendInfoList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Scans from the end, so when several groups share a name, the last one's list is returned.
     */
    public List<ProgramListItem> getLastListByName(String name) {
        for (int i = recommendList.size() - 1; i >= 0; i--) {
            if (recommendList.get(i).name.equals(name)) {
                return recommendList.get(i).getRecommendInfoList();
            }
        }
        return new ArrayList<>();
    }

    public void setRecommendList(List<RecommendGroupItem> recommendList) {
        this.recommendList = recommendList;
    }

    /**
     * Flattens all groups in order into a new list, skipping null or empty ones. Never returns
     * null.
     */
    public List<ProgramListItem> getTotalList() {
        List<ProgramListItem> tempList = new ArrayList<>();
        if (recommendList != null && recommendList.size() > 0) {
            for (RecommendGroupItem r : recommendList) {
                if (r.recommendInfoList != null && r.recommendInfoList.size() > 0) {
                    tempList.addAll(r.recommendInfoList);
                }
            }
        }
        return tempList;
    }

    public class RecommendGroupItem implements Serializable {
        @Expose
        private String label;
        @Expose
        private String name;
        @Expose
        @SerializedName("list")
        private List<ProgramListItem> recommendInfoList;
        private int content_type;
        private long num;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ProgramListItem> getRecommendInfoList() {
            return recommendInfoList;
        }

        public void setRecommendInfoList(List<ProgramListItem> recommendInfoList) {
            this.recommendInfoList = recommendInfoList;
        }

        public int getContent_type() {
            return content_type;
        }

        public void setContent_type(int content_type) {
            this.content_type = content_type;
        }

        public long getNum() {
            return num;
        }

        public void setNum(long num) {
            this.num = num;
        }
    }
}
