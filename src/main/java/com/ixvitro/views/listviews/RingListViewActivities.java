/*
 * Campaign works list that behaves exactly like RingListView; only the context constructor is
 * provided.
 */
package com.ixvitro.views.listviews;

import android.content.Context;

/**
 * The works of a campaign; rows are ring rows (source 7 works carry their praise button).
 */
public class RingListViewActivities extends RingListView {

    public RingListViewActivities(Context context) {
        super(context);
    }
}
