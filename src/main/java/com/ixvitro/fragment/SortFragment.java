/*
 * Shows category buttons in a three-column grid filled by the PART_LIST task, plus a "more" row
 * that calls MainRingFragment.onMoreStorClick. The icon of that row is flipped 180 degrees when
 * the view is created. bindDataToView starts the request, and the SortAdapter built from the
 * result opens RingDetailActivity with the tapped PartInfo under "info".
 */
package com.ixvitro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvira.api.bean.Part;
import com.ixvitro.activities.RingDetailActivity;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.xuanling.R;

import java.util.List;

public class SortFragment extends BaseFragment {

    private LinearLayout mMoreStorLayout;
    private ImageView mMoreStorIcon;
    private GridView mGridView;

    private void getData(int offset, int count, final boolean isHaul) {
        // On success the grid gets a new SortAdapter over the returned list; a failure leaves the
        // grid as it was.
        AsyncTaskManager.getInstance().executeTask(
                AsyncTaskManager.Task.PART_LIST, getActivity(),
                new AsyncTaskManager.AsyncTaskListener() {

                    @Override
                    public void onSuccessListener(Object data) {
                        Part part = (Part) data;
                        mGridView.setAdapter(new SortAdapter(part.getPartInfoList()));
                    }

                    @Override
                    public void onFailListener(Object errString) {

                    }
                }, 3, 0, -1, true);
    }

    /**
     * 更多图标角度旋转
     */
    private void setMoreStorIcon() {
        // Requires the icon's drawable to be a BitmapDrawable. A 180 degree turn keeps the bounds,
        // so the rotated copy has the same width and height, and it replaces the drawable. Each
        // call flips the icon once more, so two calls would bring it back to its start.
        Bitmap bmp = ((BitmapDrawable) mMoreStorIcon.getDrawable()).getBitmap();
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        mMoreStorIcon.setImageBitmap(bmp);
    }

    @Override
    public void bindDataToView() {
        super.bindDataToView();
        getData(0, 20, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sort_fram, null);
        mMoreStorLayout = (LinearLayout) view.findViewById(R.id.more_sort_layout);
        mMoreStorIcon = (ImageView) view.findViewById(R.id.more_sort_icon);
        mGridView = (GridView) view.findViewById(R.id.gridview);
        mGridView.setNumColumns(3);
        mMoreStorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainRingFragment.onMoreStorClick();
            }
        });
        // Runs once per view creation, so each new view starts with the icon flipped.
        setMoreStorIcon();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Adapter over a fixed PartInfo list. getCount and getItem read the list directly, and item
     * ids are the positions.
     */
    public class SortAdapter extends BaseAdapter {

        private List<Part.PartInfo> mList;

        public SortAdapter(List<Part.PartInfo> list) {
            this.mList = list;
        }

        @Override
        public final int getCount() {
            return mList.size();
        }

        @Override
        public final Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new row: a LinearLayout holding one Button that fills it and
            // shows the part name.
            final Part.PartInfo info = mList.get(position);
            LinearLayout line = new LinearLayout(getActivity());
            Button button = new Button(getActivity());
            button.setText(info.getName());
            button.setGravity(Gravity.CENTER);

            button.setBackgroundResource(R.drawable.lightgray_button_bg2);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped PartInfo goes to RingDetailActivity under the "info" extra.
                    Intent intent = new Intent(getActivity(), RingDetailActivity.class);
                    intent.putExtra("info", info);
                    ActivityManager.showActivity(getActivity(), intent);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            // Margins are in pixels, 5 on each side, which leaves 10 between neighbouring buttons.
            params.topMargin = 5;
            params.bottomMargin = 5;
            params.leftMargin = 5;
            params.rightMargin = 5;
            line.addView(button, params);
            return line;
        }

    }
}
