/*
 * The base screen for all activities. It removes the window title, records the current activity in
 * UiCommon on resume, and offers helpers for the custom title bar, fragment containers and tabbed
 * pages. The title bar helpers look up their views when called, so they do nothing useful before
 * setContentView.
 */
package com.ixvitro.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvitro.indicator.TabPageIndicator;
import com.ixvitro.util.UiCommon;
import com.ixvitro.views.RingViewPage;
import com.ixvitro.xuanling.R;

/**
 * 所有界面的基类: 标题栏(title_layout/title_left/title_text)在调用时才查找
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume, so UiCommon always points at the screen most recently brought to
        // the front.
        UiCommon.INSTANCE.setCurrActivity(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView text = (TextView) findViewById(R.id.title_text);
        // Layouts without a title bar only get the window title, which is hidden by
        // FEATURE_NO_TITLE.
        if (text != null) {
            text.setText(title);
            text.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleVisibility(int visibility) {
        View text = findViewById(R.id.title_text);
        if (text != null) {
            text.setVisibility(visibility);
        }
    }

    /** 显示返回按钮, 点击关闭界面 */
    public void onBack() {
        View left = findViewById(R.id.title_left);
        if (left != null) {
            left.setVisibility(View.VISIBLE);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /** 返回按钮显示"返回"文字 */
    public void setBackTitle() {
        View left = findViewById(R.id.title_left);
        // Only a TextView can show text; other view types are left alone.
        if (left instanceof TextView) {
            ((TextView) left).setText(R.string.back_title);
        }
    }

    /** 在容器id中显示fragment, 设为可见以便BaseFragment加载数据 */
    protected void showFragment(int id, Fragment fragment) {
        // Marked visible before the transaction, because the fragment is not in a pager that would
        // set the hint.
        fragment.setUserVisibleHint(true);
        // Replace removes whatever fragment was in the container. commit() is asynchronous, so the
        // fragment is not attached when this returns.
        getSupportFragmentManager().beginTransaction().replace(id, fragment).commit();
    }

    /** 带标签页的界面: layout需含indicator和pager */
    protected RingViewPage setPagesView(int layout, final String[] titles, final Fragment... pages) {
        // The inflater is wrapped in the indicator theme so that the tab indicator in this layout
        // gets its styles.
        setContentView(LayoutInflater.from(new ContextThemeWrapper(this, R.style.Theme_PageIndicatorDefaults))
                .inflate(layout, null));
        RingViewPage pager = (RingViewPage) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // titles must have at least as many entries as pages, since it is indexed by page
                // position.
                return titles[position];
            }
        });
        // Keeps every page alive, so switching tabs does not rebuild the fragments.
        pager.setOffscreenPageLimit(pages.length);
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager, 0);
        return pager;
    }
}
