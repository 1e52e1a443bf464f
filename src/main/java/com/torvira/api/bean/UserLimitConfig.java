/*
 * Holds a list of UserLimitConfigItem entries and a json string; json has a setter, so it can be
 * filled in after the object is built.
 */
package com.torvira.api.bean;

import java.util.ArrayList;
import java.util.List;

public class UserLimitConfig extends BaseModel {
    public List<UserLimitConfigItem> items = new ArrayList<UserLimitConfigItem>();
    public String json;

    public List<UserLimitConfigItem> getItems() { return items; }
    public String getJson() { return json; }
    public void setJson(String json) { this.json = json; }
}
