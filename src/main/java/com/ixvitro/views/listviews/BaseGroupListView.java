/*
 * Flattens ordered groups into one row list in which each group key, a String, comes before its
 * items. Rows are told apart only by type, so the two view types keep header and item views from
 * being recycled into each other. Any item that is itself a String is drawn as a header.
 */
package com.ixvitro.views.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvira.api.bean.BaseModel;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sectioned list: each group's key is a header row followed by the group's items.
 */
public class BaseGroupListView extends BaseListView<Object> {

    /**
     * Groups in the order their keys were first added.
     */
    public static class ItemInfoList extends BaseModel {

        private Map<String, List<Object>> mGroups = new LinkedHashMap<String, List<Object>>();

        /**
         * An empty group still adds its header row, with no items under it.
         */
        public void addItemInfo(String groupKey) {
            if (!mGroups.containsKey(groupKey)) {
                mGroups.put(groupKey, new ArrayList<Object>());
            }
        }

        public void addItemInfo(String groupKey, Object item) {
            addItemInfo(groupKey);
            // Adding (A, x), (B, y), (A, z) gives the rows A, x, z, B, y, since a key keeps its
            // first position.
            mGroups.get(groupKey).add(item);
        }
    }

    public BaseGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFastScrollEnabled(true);
    }

    public void setAdapter(ItemInfoList itemInfoList) {
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> group : itemInfoList.mGroups.entrySet()) {
            rows.add(group.getKey());
            rows.addAll(group.getValue());
        }
        // Each call replaces all rows.
        setList(rows, false);
    }

    @Override
    protected int getViewTypeCount() {
        return 2;
    }

    @Override
    protected int getItemViewType(int position) {
        // Must stay between 0 and getViewTypeCount() - 1.
        return mList.get(position) instanceof String ? 0 : 1;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        Object item = mList.get(position);
        if (item instanceof String) {
            TextView header = (TextView) inflateRow(R.layout.views_group_header, convertView, parent);
            header.setText((String) item);
            return header;
        }
        View view = inflateRow(R.layout.views_simple_item, convertView, parent);
        bindItem(view, item);
        return view;
    }

    /**
     * The default shows the item's string form; subclasses override it to bind richer rows.
     */
    protected void bindItem(View view, Object item) {
        ((TextView) view.findViewById(R.id.item_title)).setText(String.valueOf(item));
    }
}
