/*
 * A page of ActivityInfo records plus a totalCount; the list starts empty rather than null, so
 * callers can iterate it without a check.
 */
package com.torvira.api.bean;

import java.util.ArrayList;
import java.util.List;

public class ActivityList extends BaseModel {
    public List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();
    public int totalCount;

    public List<ActivityInfo> getActivityInfos() {
        return activityInfos;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
