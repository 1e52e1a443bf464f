/*
 * Lists contacts with a check box each and toggles a contact's selection on tap. The selection is
 * a static list shared by every instance, so it outlives the rows, for example across a new search
 * result. bindItem ticks a row when that list contains the contact, using ContactInfo's equals.
 * Each tap edits the list and redraws the rows.
 */
package com.ixvitro.views.listviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvitro.bean.ContactInfo;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact picker's list: a tap checks or unchecks a contact. The selection is shared and
 * survives a search; with the screen's "action" 1 only one contact stays selected.
 */
public class ContactListView extends BaseGroupListView implements AdapterView.OnItemClickListener {

    private static List<ContactInfo> sSelectedContactList = new ArrayList<ContactInfo>();

    public static List<ContactInfo> getSelectedContactList() {
        return sSelectedContactList;
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setAdapter(List<ContactInfo> list) {
        // Contacts go in as plain rows with no group headers, replacing what was shown.
        setList(list, false);
    }

    @Override
    protected void bindItem(View view, Object item) {
        ContactInfo info = (ContactInfo) item;
        ((TextView) view.findViewById(R.id.item_title)).setText(info.getName());
        ((TextView) view.findViewById(R.id.item_summary)).setText(info.phoneListToString());
        CheckBox check = (CheckBox) view.findViewById(R.id.item_check);
        check.setVisibility(View.VISIBLE);
        // Rows are redrawn after each tap, so a box's state comes from the shared list rather than
        // from the recycled view.
        check.setChecked(sSelectedContactList.contains(info));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - getHeaderViewsCount();
        // Header strings and positions outside the rows are ignored.
        if (index < 0 || index >= mList.size() || !(mList.get(index) instanceof ContactInfo)) {
            return;
        }
        ContactInfo info = (ContactInfo) mList.get(index);
        if (sSelectedContactList.contains(info)) {
            sSelectedContactList.remove(info);
        } else {
            if (getContext() instanceof Activity
                    && ((Activity) getContext()).getIntent().getIntExtra("action", 0) == 1) {
                // When the intent's "action" extra is 1, the earlier pick is dropped before the
                // new one is added, so only one contact stays selected.
                sSelectedContactList.clear();
            }
            sSelectedContactList.add(info);
        }
        // Redraws every visible row so the check boxes match the shared list.
        notifyDataSetChanged();
    }
}
