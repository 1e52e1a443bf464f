/*
 * Lists the user's CRBT entries as rows with track name, caller and a delete button. Deleting asks
 * for confirmation, then runs an async task with the row's track id and caller, and removes the
 * row only when that task succeeds. A row tap returns the ring to a CrbtManageActivity host and
 * closes it; in any other host it starts online playback.
 */
package com.ixvitro.views.listviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.torvira.api.bean.Ring;
import com.ixvitro.activities.CrbtManageActivity;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.xuanling.R;

import java.util.List;

/**
 * The user's crbt settings: the ring and whom it plays for, with delete. A tap previews the ring,
 * or, on the crbt picker screen, returns it.
 */
public class CrbtListView extends BaseListView<Ring.RingInfo> implements AdapterView.OnItemClickListener {

    public CrbtListView(Context context) {
        super(context);
        // Registers itself as the tap handler, so onItemClick below receives every row tap.
        setOnItemClickListener(this);
    }

    public void setAdapter(List<Ring.RingInfo> list, boolean append, int total) {
        setList(list, append);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view = inflateRow(R.layout.views_simple_item, convertView, parent);
        final Ring.RingInfo info = mList.get(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(info.getTrack());
        ((TextView) view.findViewById(R.id.item_summary)).setText(info.getCallerName());
        Button delete = (Button) view.findViewById(R.id.item_button);
        delete.setText(R.string.views_delete);
        delete.setVisibility(View.VISIBLE);
        // A fresh listener is set on each bind because convertView may be a recycled row that
        // still holds another entry's listener.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(info);
            }
        });
        return view;
    }

    private void delete(final Ring.RingInfo info) {
        DialogUtil.affirmDialog(getContext(), R.string.whether_delete_crbt, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, the task gets the row's track id and caller as its
                // arguments; the callbacks below decide what the user sees.
                AsyncTaskManager.getInstance().executeTask(21, getContext(), new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object obj) {
                        // Removal uses equals on the captured entry, and notifyDataSetChanged then
                        // redraws so the row disappears.
                        mList.remove(info);
                        notifyDataSetChanged();
                        AppManager.makeText(getContext(), R.string.del_success);
                    }

                    @Override
                    public void onFailListener(Object obj) {
                        AppManager.makeText(getContext(), R.string.del_fail);
                    }
                }, info.getTrackid(), info.getCaller());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tap positions count header rows, so they are shifted out. With one header, position 3 is
        // row 2; header or footer taps fall outside the range and are ignored.
        int index = position - getHeaderViewsCount();
        if (index < 0 || index >= mList.size()) {
            return;
        }
        Ring.RingInfo info = mList.get(index);
        if (getContext() instanceof CrbtManageActivity) {
            Activity activity = (Activity) getContext();
            // The ring goes back under the "info" extra with RESULT_OK, and finish returns it to
            // the activity that opened this screen.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("info", info));
            activity.finish();
        } else {
            PlayRingManager.playOnline(getContext(), info);
        }
    }
}
