/*
 * Shows ring themes with a Glide-loaded picture, name and summary, and opens RingDetailActivity
 * with the tapped theme's PartInfo. Each setAdapter call replaces all rows and shows or hides the
 * footer by comparing the loaded rows with the server total.
 */
package com.ixvitro.views.listviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvira.api.bean.Part;
import com.ixvitro.activities.RingDetailActivity;
import com.ixvitro.util.UiCommon;
import com.ixvitro.xuanling.R;

import java.util.List;

/**
 * Ring themes: image, name and summary; a tap opens the theme's rings.
 */
public class ThemeListView extends BaseListView<Part.PartInfo> implements AdapterView.OnItemClickListener {

    public ThemeListView(Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    /**
     * The list passed holds every theme loaded so far, so it replaces the rows.
     */
    public void setAdapter(List<Part.PartInfo> list, int total) {
        setList(list, false);
        // The footer shows while rows are still missing: 20 loaded of 45 shows it, 45 of 45 hides
        // it.
        showFootView(mList.size() < total);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view = inflateRow(R.layout.views_simple_item, convertView, parent);
        Part.PartInfo info = mList.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.item_icon);
        // Made visible here because the shared simple row layout is also used by lists that leave
        // the icon alone.
        image.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(info.getPicpath()).into(image);
        ((TextView) view.findViewById(R.id.item_title)).setText(info.getName());
        ((TextView) view.findViewById(R.id.item_summary)).setText(info.getSummary());
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift positions, and taps outside the theme rows are ignored.
        int index = position - getHeaderViewsCount();
        if (index >= 0 && index < mList.size()) {
            UiCommon.INSTANCE.showActivity(getContext(), RingDetailActivity.class, mList.get(index));
        }
    }
}
