/*
 * Subclasses supply a layout id and an initView hook. onCreate sets the layout first, then sizes
 * the window, then calls initView, so initView can already find its views through getViewById.
 */
package com.ixvitro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog that builds its content from getLayoutId() and initView() when it is first shown,
 * 80% of the screen wide.
 */
public abstract class BaseDialog2 extends Dialog {

    public BaseDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The width is 80% of the screen's pixel width, for example 864 px on a 1080 px display;
        // the height wraps the content.
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    protected View getViewById(int id) {
        return findViewById(id);
    }
}
