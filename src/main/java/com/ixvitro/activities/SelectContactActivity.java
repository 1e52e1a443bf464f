/*
 * Lets the user tick contacts and confirm them. ContactListView keeps the ticked contacts in a
 * static list, which is cleared at the start of every onCreate so earlier picks do not carry over.
 * loadContacts fills the list through CONTACT_LIST. Typing in the search box runs
 * SEARCH_CONTACT_LIST instead, and emptying the box reloads the full list. Confirm passes the ring
 * from "info", the ticked contacts and the "action" value to DialogUtil.affirmContactsRingDialog.
 */
package com.ixvitro.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.torvira.api.bean.Ring;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.views.listviews.BaseGroupListView;
import com.ixvitro.views.listviews.ContactListView;
import com.ixvitro.xuanling.R;

import java.util.List;

/**
 * 选择联系人: "action" 0 为所选联系人设置铃声("info"), 1 添加铃声好友(返回"info"联系人)
 */
public class SelectContactActivity extends BaseActivity {
    public static List<ContactInfo> contactInfoList;
    private ContactListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact);
        onBack();
        setTitle(getString(R.string.select_contact_title));
        // The selection list is static, so it must be emptied before a new pick starts.
        ContactListView.getSelectedContactList().clear();
        mListView = (ContactListView) findViewById(R.id.listview);
        loadContacts();
        ((android.widget.EditText) findViewById(R.id.search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box means the search was cleared, so the full contact list is loaded
                // again rather than searched.
                if (s.length() == 0) {
                    loadContacts();
                } else {
                    AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.SEARCH_CONTACT_LIST, mContext);
                }
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked, confirm does nothing and no dialog opens.
                if (ContactListView.getSelectedContactList().isEmpty()) {
                    return;
                }
                // The "info" ring may be absent in the add-friend case; it is passed on as read,
                // together with the live selection list.
                DialogUtil.affirmContactsRingDialog(mContext,
                        (Ring.RingInfo) getIntent().getSerializableExtra("info"),
                        ContactListView.getSelectedContactList(), getIntent().getIntExtra("action", 0));
            }
        });
    }

    private void loadContacts() {
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CONTACT_LIST, this,
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object object) {
                        // The task result must be a BaseGroupListView.ItemInfoList, or the cast
                        // throws.
                        mListView.setAdapter((BaseGroupListView.ItemInfoList) object);
                    }

                    @Override
                    public void onFailListener(Object object) {
                    }
                }, 0);
    }
}
