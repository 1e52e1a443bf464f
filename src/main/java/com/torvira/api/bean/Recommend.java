/*
 * Wraps a list of RecommendInfo entries; the list starts empty rather than null.
 */
package com.torvira.api.bean;

import java.util.ArrayList;
import java.util.List;

public class Recommend extends BaseModel {
    public List<RecommendInfo> recommendInfoList = new ArrayList<RecommendInfo>();

    public List<RecommendInfo> getRecommendInfoList() { return recommendInfoList; }
}
