/*
 * Shows one campaign row. onFinishInflate makes sure the row's children exist and caches the name
 * and detail views. bind then fills in the name and shows the detail view only in header use, so
 * it may be called only after inflation has finished.
 */
package com.ixvitro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvira.api.bean.ActivityInfo;
import com.ixvitro.xuanling.R;

/**
 * A campaign row, the root of R.layout.activities_list_item_view.
 */
public class ActivitiesItemView extends LinearLayout {

    private TextView mName, mDetail;

    public ActivitiesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children already supplied by the inflating layout are used as they are. A bare root
        // inflates its own content into itself.
        if (findViewById(R.id.activities_item_name) == null) {
            inflate(getContext(), R.layout.views_activities_item, this);
        }
        mName = (TextView) findViewById(R.id.activities_item_name);
        mDetail = (TextView) findViewById(R.id.activities_item_detail);
    }

    /**
     * @param isHeader true on the campaign's detail screen, where the row leads to its rules
     */
    public void bind(ActivityInfo info, boolean isHeader) {
        mName.setText(info.getName());
        mDetail.setVisibility(isHeader ? View.VISIBLE : View.GONE);
    }
}
