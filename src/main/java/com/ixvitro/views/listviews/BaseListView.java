/*
 * Keeps the rows in mList and serves them through its own adapter, which passes view types and row
 * views on to overridable methods. A non-selectable footer switches between "load more" and a
 * loading state. A tap sets loading and calls the footer listener, and the next setList or
 * showFootView turns it back to "load more". A downward pull of more than 80 dp that starts at the
 * top calls the haul listener on release.
 */
package com.ixvitro.views.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with a "load more" footer and pull-down refresh ("haul"). Subclasses make the rows.
 */
public class BaseListView<T> extends ListView {

    public interface FooterListener {
        void onClick();
    }

    public interface HaulListener {
        void onHaul();
    }

    protected List<T> mList = new ArrayList<T>();
    private FooterListener mFooterListener;
    private HaulListener mHaulListener;
    private View mFootContent, mFootProgress;
    private TextView mFootText;
    /**
     * -1 means the current press did not start at the top.
     */
    private float mDownY = -1;

    protected BaseAdapter mAdapter = new BaseAdapter() {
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
            // Ids are positions, so they do not stay stable when the rows change.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return BaseListView.this.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return BaseListView.this.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }
    };

    public BaseListView(Context context) {
        super(context);
        init();
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View foot = LayoutInflater.from(getContext()).inflate(R.layout.views_list_footer, this, false);
        mFootContent = foot.findViewById(R.id.list_foot_content);
        mFootProgress = foot.findViewById(R.id.list_foot_progress);
        mFootText = (TextView) foot.findViewById(R.id.list_foot_text);
        mFootContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFooterListener != null) {
                    // Without a listener a tap does nothing. With one, the loading state shows
                    // before the request starts.
                    loadProgress(true);
                    mFooterListener.onClick();
                }
            }
        });
        // Added before the adapter is set, which older Android versions require for footers.
        addFooterView(foot, null, false);
        super.setAdapter(mAdapter);
    }

    protected int getViewTypeCount() {
        return 1;
    }

    protected int getItemViewType(int position) {
        return 0;
    }

    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Subclasses override this to build rows; the base returns convertView as given.
        return convertView;
    }

    protected View inflateRow(int layoutId, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, since the adapter only hands over one of the same
        // view type. Inflating against parent without attaching gives the row its layout
        // parameters.
        return convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Replaces the rows, or appends them when append is true.
     */
    protected void setList(List<? extends T> list, boolean append) {
        if (!append) {
            // Replacing clears first; appending [c] to [a, b] gives [a, b, c].
            mList.clear();
        }
        // A null list adds nothing, so replacing with null empties the list.
        if (list != null) {
            mList.addAll(list);
        }
        // Any data arriving ends the footer's loading state.
        loadProgress(false);
        mAdapter.notifyDataSetChanged();
    }

    public List<?> getAdapterList() {
        // Returns the live list, not a copy; changes made through it need notifyDataSetChanged.
        return mList;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void setFooterListener(FooterListener listener) {
        mFooterListener = listener;
    }

    public void setHaulListener(HaulListener listener) {
        mHaulListener = listener;
    }

    public void showFootView(boolean show) {
        mFootContent.setVisibility(show ? View.VISIBLE : View.GONE);
        // Also resets the footer text to "load more".
        loadProgress(false);
    }

    public void loadProgress(boolean loading) {
        mFootProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFootText.setText(loading ? R.string.views_loading : R.string.views_load_more);
        if (loading) {
            // Loading forces the footer visible, while ending it leaves the visibility to
            // showFootView.
            mFootContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // At the top means nothing is scrolled: the first row is visible and its top is
                // not above the list edge, or there are no rows at all.
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                mDownY = atTop ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // 80 dp, which is 160 pixels at density 2.
                float pull = 80 * getResources().getDisplayMetrics().density;
                if (mDownY >= 0 && ev.getY() - mDownY > pull && mHaulListener != null) {
                    mHaulListener.onHaul();
                }
                mDownY = -1;
                break;
        }
        // Passed on so that normal scrolling still works.
        return super.onTouchEvent(ev);
    }
}
