/*
 * Wraps a list of MessageInfo entries, each an id, a title and an address.
 */
package com.torvira.api.bean;

import java.util.ArrayList;
import java.util.List;

public class Message extends BaseModel {
    public List<MessageInfo> messageInfoList = new ArrayList<MessageInfo>();

    public List<MessageInfo> getMessageInfoList() {
        return messageInfoList;
    }
}
