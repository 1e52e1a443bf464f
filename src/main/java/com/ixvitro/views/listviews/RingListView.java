/*
 * Keeps at most one row open, tracked by the identity of its RingInfo in mOpened. Tapping a closed
 * row opens it, points PlayRingManager at that row's play circle and starts playback through the
 * row. Tapping the open row again clears mOpened and stops playback. Rows are bound through
 * RingItemView, which receives this view along with its ring and position.
 */
package com.ixvitro.views.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torvira.api.bean.Ring;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.views.PlayCircleView;
import com.ixvitro.views.RingItemView;
import com.ixvitro.xuanling.R;

import java.util.List;

/**
 * The ring list. A tap opens one row (showing its operations) and previews its ring; a second
 * tap closes it and stops playback.
 */
public class RingListView extends BaseListView<Ring.RingInfo> implements AdapterView.OnItemClickListener {

    private Ring.RingInfo mOpened;

    public RingListView(Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    public RingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setAdapter(List<Ring.RingInfo> list) {
        setAdapter(list, false, 0);
    }

    public void setAdapter(List<Ring.RingInfo> list, boolean append, int totalCount) {
        if (!append) {
            // A replaced list no longer holds the old open entry, so the open state is dropped;
            // appending keeps it.
            mOpened = null;
        }
        setList(list, append);
    }

    public List<Ring.RingInfo> getList() {
        return mList;
    }

    public boolean isOpened(Ring.RingInfo info) {
        // Compares identity, so an equal but reloaded copy of the ring counts as closed.
        return info == mOpened;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        RingItemView itemView = (RingItemView) inflateRow(R.layout.views_ring_item, convertView, parent);
        itemView.bind(this, mList.get(position), position);
        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - getHeaderViewsCount();
        if (index < 0 || index >= mList.size()) {
            return;
        }
        Ring.RingInfo info = mList.get(index);
        if (info == mOpened) {
            mOpened = null;
            PlayRingManager.stop();
        } else {
            mOpened = info;
            PlayCircleView circleView = (PlayCircleView) view.findViewById(R.id.icon_play);
            // The arc is reset to 0 before the circle is handed over, so a recycled circle doesn't
            // start with old progress.
            circleView.setArcAngle(0);
            PlayRingManager.setCircleView(circleView);
            ((RingItemView) view).play(info);
        }
        notifyDataSetChanged();
    }
}
