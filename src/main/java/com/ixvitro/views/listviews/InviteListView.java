/*
 * Shows friends to invite, one row per contact with a name and an invite button whose action
 * depends on mType, set through setType. With type 1 the summary shows the contact's phone numbers
 * and the button opens an SMS with the invite text to the first number. Any other type, including
 * the default 0 before setType is called, blanks the summary and sends a Weibo invite by contact
 * id.
 */
package com.ixvitro.views.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.IntentManager;
import com.ixvitro.manager.SinaWeiBoManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

import java.util.List;

/**
 * Friends to invite: type 1 address-book contacts (by SMS), type 2 Weibo friends.
 */
public class InviteListView extends BaseListView<ContactInfo> {

    private int mType;

    public InviteListView(Context context) {
        super(context);
    }

    public InviteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setAdapter(List<ContactInfo> list) {
        setList(list, false);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view = inflateRow(R.layout.views_simple_item, convertView, parent);
        final ContactInfo info = mList.get(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(info.getName());
        ((TextView) view.findViewById(R.id.item_summary)).setText(mType == 1 ? info.phoneListToString() : "");
        Button invite = (Button) view.findViewById(R.id.item_button);
        invite.setText(R.string.views_invite);
        invite.setVisibility(View.VISIBLE);
        invite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 1) {
                    // Expects at least one phone entry; only the first number gets the message.
                    IntentManager.sendSms(getContext(), info.getPhoneInfoList().get(0).getPhoneNumber(),
                            Constant.INVITE_INFO);
                } else {
                    SinaWeiBoManager.getInstance().inviteFriend(getContext(), info.getContactId());
                }
            }
        });
        return view;
    }
}
