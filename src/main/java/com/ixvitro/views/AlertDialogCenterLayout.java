/*
 * Builds and shows a centred dialog from one inflated layout. The init methods fill in and reveal
 * the parts and return the layout, so calls chain. show then wraps the layout in a Dialog that is
 * created on first use and reused afterwards. Every way of closing goes through cancel, so the
 * cancel listener set in show runs each time and shuts down the HttpClient given to initProgress.
 */
package com.ixvitro.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.xuanling.R;

import org.apache.http.client.HttpClient;

/**
 * The centre dialog that DialogUtil builds: title, text, up to two buttons, a check box and an
 * upload progress mode. It is the root of R.layout.dialog_center_view and shows itself in a Dialog.
 */
public class AlertDialogCenterLayout extends LinearLayout {

    private TextView mTitle, mText, mPercent;
    private Button mLeftButton, mRightButton;
    private CheckBox mCheckBox;
    private ProgressBar mProgress;
    private HttpClient mHttpClient;
    private Dialog mDialog;
    /**
     * Applied to the Dialog on each show, so a change made after show takes effect only when show
     * is called again.
     */
    private boolean mCancelable = true;

    /**
     * Every button listener closes the dialog first; subclasses add their action after super.onClick.
     */
    public class RingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dialog.cancel runs the cancel listener, so a button press during an upload also
            // shuts its client down.
            cancel();
        }
    }

    public AlertDialogCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children supplied by the inflating layout are kept; only a bare root inflates its own
        // content.
        if (findViewById(R.id.dialog_center_title) == null) {
            inflate(getContext(), R.layout.views_dialog_center, this);
        }
        mTitle = (TextView) findViewById(R.id.dialog_center_title);
        mText = (TextView) findViewById(R.id.dialog_center_text);
        mCheckBox = (CheckBox) findViewById(R.id.dialog_center_check);
        mProgress = (ProgressBar) findViewById(R.id.dialog_center_progress);
        mPercent = (TextView) findViewById(R.id.dialog_center_percent);
        mLeftButton = (Button) findViewById(R.id.dialog_center_left);
        mRightButton = (Button) findViewById(R.id.dialog_center_right);
    }

    public AlertDialogCenterLayout initTitle(String title) {
        mTitle.setText(title);
        // Each init call also makes its view visible, so a part that is never set keeps whatever
        // visibility the layout gives it.
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogCenterLayout initTitle(int resId) {
        return initTitle(getContext().getString(resId));
    }

    public AlertDialogCenterLayout initText(String text) {
        mText.setText(text);
        mText.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogCenterLayout initLeftButton(int textRes, int bgRes) {
        // The default listener only closes the dialog.
        return initLeftButton(textRes, bgRes, new RingClickListener());
    }

    public AlertDialogCenterLayout initLeftButton(int textRes, int bgRes, RingClickListener listener) {
        initButton(mLeftButton, textRes, bgRes, listener);
        return this;
    }

    public AlertDialogCenterLayout initRightButton(int textRes, int bgRes, RingClickListener listener) {
        initButton(mRightButton, textRes, bgRes, listener);
        return this;
    }

    private void initButton(Button button, int textRes, int bgRes, RingClickListener listener) {
        button.setText(textRes);
        // A zero background leaves the layout's own background in place.
        if (bgRes != 0) {
            button.setBackgroundResource(bgRes);
        }
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Upload mode: a progress bar; closing the dialog aborts the upload's HttpClient.
     */
    public AlertDialogCenterLayout initProgress(HttpClient httpClient) {
        mHttpClient = httpClient;
        mProgress.setVisibility(View.VISIBLE);
        mPercent.setVisibility(View.VISIBLE);
        setProgress(0);
        return this;
    }

    public void setProgress(final int percent) {
        // post runs the update on the view's UI thread, so an upload thread can report progress.
        // For example, 42 sets the bar to 42 and the label to "42%".
        post(new Runnable() {
            @Override
            public void run() {
                mProgress.setProgress(percent);
                mPercent.setText(percent + "%");
            }
        });
    }

    public AlertDialogCenterLayout setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void show() {
        if (mDialog == null) {
            // Built once per layout. setContentView attaches this view to the dialog, so the
            // layout must not already have another parent.
            mDialog = new Dialog(getContext());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(this);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mHttpClient != null) {
                        // Shutting down the connection manager closes its connections, which
                        // breaks off a request that is still sending.
                        mHttpClient.getConnectionManager().shutdown();
                    }
                }
            });
        }
        mDialog.setCancelable(mCancelable);
        mDialog.show();
    }

    public boolean isShowing() {
        // False before the first show.
        return mDialog != null && mDialog.isShowing();
    }

    public void cancel() {
        // Does nothing if show was never called.
        if (mDialog != null) {
            mDialog.cancel();
        }
    }
}
