/*
 * Feeds a grid of ring friends that ends with one extra "add" cell. setList copies the given list
 * and appends a ContactInfo of kind 1. So getCount is always one more than the number of friends
 * passed, and the last position is the add cell. getView draws that cell with the add icon and
 * text, and every other cell with a round-cornered avatar or a default icon.
 */
package com.ixvitro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.ContactsManager;
import com.ixvitro.manager.IconManager;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ring-friend grid: one cell per friend, then the "add" cell (kind 1).
 */
public class ContactAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so before setList the grid has no cells, not even the add cell.
     */
    private List<ContactInfo> mList = new ArrayList<ContactInfo>();

    public ContactAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<ContactInfo> list) {
        // The copy means that appending the add entry leaves the caller's list unchanged.
        mList = new ArrayList<ContactInfo>(list);
        ContactInfo add = new ContactInfo();
        add.setKind(1);
        mList.add(add);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list, including the trailing add entry.
     */
    public List<ContactInfo> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; both branches below set the icon and the name, so no stale
        // contact shows through.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.views_contact_cell, parent, false);
        }
        ContactInfo info = mList.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.item_title);
        // Kind 1 marks the entry that setList appended, which is the add cell.
        if (info.getKind() == 1) {
            icon.setImageResource(R.drawable.ringset_contacts_btn_add);
            name.setText(R.string.views_add_friend);
        } else {
            Bitmap bitmap = ContactsManager.createBitmap(info.getAvatar());
            // When createBitmap gives null, the default contacts icon is used instead of the
            // rounded avatar.
            if (bitmap != null) {
                icon.setImageBitmap(IconManager.toRoundCorner(bitmap, mContext));
            } else {
                icon.setImageResource(R.drawable.invite_icon_contacts);
            }
            name.setText(info.getName());
        }
        return convertView;
    }
}
