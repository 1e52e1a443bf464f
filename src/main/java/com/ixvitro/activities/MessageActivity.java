/*
 * Lists the message-centre titles held by RSMessageManager. On a tap it records the message id in
 * UiCommon's read list and then hands the message to ActivityManager.MsgDoApp. The titles and the
 * click lookup come from the same list, so adapter positions match list positions.
 */
package com.ixvitro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvira.api.bean.Message;
import com.torvira.api.bean.MessageInfo;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.messagecenter.RSMessageManager;
import com.ixvitro.util.UiCommon;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心: 点击消息标为已读并打开消息地址
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);
        onBack();
        setTitle(getString(R.string.message_title));
        // 返回时我的页面刷新未读数
        setResult(RESULT_OK);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setEmptyView(findViewById(R.id.empty));
        Message message = RSMessageManager.INSTANCE.getMessage();
        // A null message gives an empty list, so the empty view shows instead of the code failing
        // on null.
        final List<MessageInfo> list = message == null ? new ArrayList<MessageInfo>() : message.getMessageInfoList();
        List<String> titles = new ArrayList<String>();
        for (MessageInfo info : list) {
            titles.add(info.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageInfo info = list.get(position);
                // The contains check keeps each id in the read list at most once, however often
                // the message is tapped.
                if (!UiCommon.INSTANCE.getReadedNums().contains(info.getId())) {
                    UiCommon.INSTANCE.getReadedNums().add(info.getId());
                }
                ActivityManager.MsgDoApp(mContext, info);
            }
        });
    }
}
