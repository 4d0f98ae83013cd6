/*
 * Serializable holder of one home-page module style; getModelNameList returns the stored list
 * itself, not a copy.
 */
package com.melsadex.join.homed.style.data;

import java.io.Serializable;
import java.util.List;

/**
 * 首页模块的风格配置：modelNameList 指定应用此配置的模块名称，例如 ["热播"]
 */
public class HomePageModelStyleBean implements Serializable {

    public List<String> modelNameList;

    public List<String> getModelNameList() {
        return modelNameList;
    }
}
