/*
 * Counts the messages of the cached fetch whose ids are not in UiCommon's read-id collection, and
 * returns 0 before any fetch has succeeded. The count is rebuilt from the list on every call.
 */
package com.ixvitro.messagecenter;

import android.content.Context;

import com.torvira.api.bean.Message;
import com.torvira.api.bean.MessageInfo;
import com.ixvitro.util.UiCommon;

/**
 * Unread count of the fetched messages; read message ids are kept in UiCommon.
 */
public class RSMessageUtil {

    public static int getNoneReadMsgNum(Context context) {
        Message message = RSMessageManager.INSTANCE.getMessage();
        int count = 0;
        if (message != null) {
            for (MessageInfo info : message.getMessageInfoList()) {
                if (!UiCommon.INSTANCE.getReadedNums().contains(info.getId())) {
                    count++;
                }
            }
        }
        return count;
    }
}
