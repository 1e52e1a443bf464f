/*
 * Lists the downloaded rings by reading every row of the download table, newest first, into
 * RingInfo objects for a RingListView. getData does the whole read and rebuilds the list from
 * scratch each time. It runs when the fragment binds, when the list fires its haul callback, and
 * when called from outside.
 */
package com.ixvitro.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvira.api.bean.Ring;
import com.ixvitro.db.DownloadDBHelper;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.RingListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的铃声: 已下载的铃声(下载记录表), 最新的在前
 */
public class MyDownloadFragment extends BaseFragment {
    private RingListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new RingListView(getActivity());
        // A haul rereads the table, so rows added by a finished download show up.
        mListView.setHaulListener(new BaseListView.HaulListener() {
            @Override
            public void onHaul() {
                getData();
            }
        });
        return mListView;
    }

    @Override
    public void bindDataToView() {
        super.bindDataToView();
        getData();
    }

    /** 主界面切到我的铃声时调用, 界面还未创建时不做 */
    public void getData() {
        if (mListView == null) {
            return;
        }
        List<Ring.RingInfo> list = new ArrayList<Ring.RingInfo>();
        // The read happens on the calling thread. Cursor and database are closed before the
        // adapter is set.
        SQLiteDatabase db = new DownloadDBHelper(getActivity()).getReadableDatabase();
        Cursor cursor = db.query(DownloadDBHelper.TABLE, null, null, null, null, null,
                DownloadDBHelper.TIME + " DESC");
        while (cursor.moveToNext()) {
            Ring.RingInfo info = new Ring.RingInfo();
            info.setTrackid(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.RING_ID)));
            info.setTrack(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.TRACK)));
            // The stored local file path goes into playurl, and source 5 marks these entries.
            info.setPlayurl(cursor.getString(cursor.getColumnIndex(DownloadDBHelper.PATH)));
            info.setRingSource(5);
            list.add(info);
        }
        cursor.close();
        db.close();
        mListView.setAdapter(list);
    }
}
