/*
 * Shows a titled prompt or confirmation dialog with a content text and up to two buttons. It is
 * configured only through the nested Builder, which collects options and passes them to the
 * private constructor in build(). The constructor just stores them. initView later reads these
 * fields to fill the title, content and button labels, applies defaults for empty values and hides
 * the left button when only the right one is wanted. Clicks on either button go through onClick,
 * which may cancel the dialog first and then calls the matching listener.
 */
package com.ixvitro.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.xuanling.R;

/**
 * 基础提示对话框，当然也可以用做确认对话框，具有两个按钮
 */
public class PromptDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * 标题
     */
    private TextView tv_prompt_dialog_title;
    /**
     * 内容
     */
    private TextView tv_prompt_dialog_content;
    /**
     * 左侧按钮
     */
    private TextView btn_left;
    /**
     * 右侧按钮
     */
    private TextView btn_right;
    /**
     * 只显示右侧按钮时隐藏的空余位置
     */
    private View empty_view, line,line_view;
    /**
     * Content is a CharSequence so that styled text, such as the strikethrough string from
     * Builder.setSpanContent, keeps its spans when shown.
     */
    private CharSequence content;
    private String title, leftText, rightText;
    /**
     * The two click flags decide whether a button closes the dialog before its listener runs;
     * cancelable is passed to setCancelable in initView.
     */
    private boolean isClickLeftDismiss, isClickRightDismiss, cancelable, isOnlyShowRightButton,mIsSetRing;
    private LeftButtonClickListener leftButtonClickListener;
    private RightButtonClickListener rightButtonClickListener;

    /**
     * Private, so instances come only from Builder.build(), which passes every option by position
     * in exactly this order.
     */
    private PromptDialog(Context context, String title, CharSequence content, String leftText, String rightText,
                         LeftButtonClickListener leftButtonClickListener, RightButtonClickListener rightButtonClickListener,
                         boolean isClickLeftDismiss, boolean isClickRightDismiss, boolean cancelable,
                         boolean isOnlyShowRightButton,boolean mIsSetRing) {
        super(context, R.style.prompt_dialog);
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftButtonClickListener = leftButtonClickListener;
        this.rightButtonClickListener = rightButtonClickListener;
        this.isClickLeftDismiss = isClickLeftDismiss;
        this.isClickRightDismiss = isClickRightDismiss;
        this.cancelable = cancelable;
        this.isOnlyShowRightButton = isOnlyShowRightButton;
        this.mIsSetRing = mIsSetRing;
    }

    @Override
    protected int getLayoutId() {
        // Layout resource whose view ids initView looks up through getViewById.
        return R.layout.prompt_dialog_view;
    }

    @Override
    protected void initView() {
        tv_prompt_dialog_title = (TextView) getViewById(R.id.tv_prompt_dialog_title);
        tv_prompt_dialog_content = (TextView) getViewById(R.id.tv_prompt_dialog_content);
        btn_left = (TextView) getViewById(R.id.btn_left);
        btn_right = (TextView) getViewById(R.id.btn_right);
        empty_view = getViewById(R.id.empty_view);
        line = getViewById(R.id.line);
        line_view = getViewById(R.id.line_view);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        // TextUtils.isEmpty treats null and "" alike, so an unset title falls back to the
        // dialog_title string resource, and unset button labels fall back to the fixed 取消 and 确定
        // texts below.
        if (TextUtils.isEmpty(title)) {
            tv_prompt_dialog_title.setText(R.string.dialog_title);
        } else {
            tv_prompt_dialog_title.setText(title);
        }
        if (TextUtils.isEmpty(leftText)) {
            btn_left.setText("取消");
        } else {
            btn_left.setText(leftText);
        }
        if (TextUtils.isEmpty(rightText)) {
            btn_right.setText("确定");
        } else {
            btn_right.setText(rightText);
        }


        // Content shorter than 15 characters is centered; a 6-character question, for example, is
        // centered. Longer or empty content keeps the gravity from the layout, and null content
        // reaches the else branch and leaves the text view empty.
        if (!TextUtils.isEmpty(content)&&content.length()<15){
            tv_prompt_dialog_content.setText(content);
            tv_prompt_dialog_content.setGravity(Gravity.CENTER);
        }else {
            tv_prompt_dialog_content.setText(content);
        }
        // These calls set the title and right-button styling every time the views are initialised,
        // whatever the layout says: theme color, left alignment and 16sp text, since setTextSize
        // with one argument uses scaled pixels.
        tv_prompt_dialog_title.setTextColor(getContext().getResources().getColor(R.color.theme_color));
        tv_prompt_dialog_title.setGravity(Gravity.LEFT);
        tv_prompt_dialog_title.setTextSize(16);
        btn_right.setTextColor(getContext().getResources().getColor(R.color.theme_color));
            line_view.setVisibility(View.VISIBLE);
        // The left button and empty_view are hidden together with GONE, so they take no layout
        // space when only the right button is shown.
        btn_left.setVisibility(isOnlyShowRightButton ? View.GONE : View.VISIBLE);
        empty_view.setVisibility(isOnlyShowRightButton ? View.GONE : View.VISIBLE);
        // With false, the back key and outside taps no longer cancel the dialog, so it closes only
        // through a button whose dismiss flag is set or through a direct dismiss call.
        setCancelable(cancelable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left://左侧按钮，取消
                // cancel() runs before the listener, so the listener is called on a dialog that is
                // already closing; cancel also notifies any cancel listener set on the dialog.
                if (isClickLeftDismiss) {
                    cancel();
                }
                if (leftButtonClickListener != null) {
                    leftButtonClickListener.onLeftButtonClicked(v);
                }
                break;

            case R.id.btn_right://右侧按钮，确定
                if (isClickRightDismiss) {
                    cancel();
                }
                if (rightButtonClickListener != null) {
                    rightButtonClickListener.onRightButtonClicked(v);
                }
                break;
        }

    }

    public interface LeftButtonClickListener {
        public void onLeftButtonClicked(View view);
    }

    public interface RightButtonClickListener {
        public void onRightButtonClicked(View view);
    }

    public static class Builder {
        /**
         * Defaults: both buttons close the dialog, back-key cancel is allowed and both buttons are
         * shown.
         */
        private boolean isClickLeftDismiss = true, isClickRightDismiss = true, cancleble = true, isOnlyShowRightButton = false;
        private Context context;
        private String title, leftText, rightText;
        private CharSequence content;

        private boolean mIsSetRing;

        private LeftButtonClickListener leftButtonClickListener;
        private RightButtonClickListener rightButtonClickListener;

        /**
         * The context is needed by build() and by every setter that takes a resource id.
         */
        public Builder(Context context) {
            this.context = context;
        }

        private Builder(String title, CharSequence content, String leftText, String rightText, LeftButtonClickListener leftButtonClickListener, RightButtonClickListener rightButtonClickListener, boolean isClickLeftDismiss, boolean isClickRightDismiss, boolean cancleble, boolean isOnlyShowRightButton) {
            this.title = title;
            this.content = content;
            this.leftText = leftText;
            this.rightText = rightText;
            this.leftButtonClickListener = leftButtonClickListener;
            this.rightButtonClickListener = rightButtonClickListener;
            this.isClickLeftDismiss = isClickLeftDismiss;
            this.isClickRightDismiss = isClickRightDismiss;
            this.cancleble = cancleble;
            this.isOnlyShowRightButton = isOnlyShowRightButton;
        }

        public PromptDialog build() {
            return new PromptDialog(context, title, content, leftText, rightText, leftButtonClickListener, rightButtonClickListener, isClickLeftDismiss, isClickRightDismiss, cancleble, isOnlyShowRightButton,mIsSetRing);
        }


        public Builder isSetRing(boolean isSetRing) {
            this.mIsSetRing = isSetRing;
            return this;
        }

        public Builder setCancleble(boolean cancleble) {
            this.cancleble = cancleble;
            return this;
        }

        public Builder setClickLeftDismiss(boolean isClickLeftDismiss) {
            this.isClickLeftDismiss = isClickLeftDismiss;
            return this;
        }

        public Builder setClickRightDismiss(boolean isClickRightDismiss) {
            this.isClickRightDismiss = isClickRightDismiss;
            return this;
        }

        /**
         * Resource-id overloads resolve the string at once through the builder's context; a later
         * plain-text call for the same field replaces it, since both overloads write the same
         * field.
         */
        public Builder setContent(int resID) {
            this.content = context.getResources().getString(resID);
            return this;
        }

        public Builder setContent(CharSequence text) {
            this.content = text;
            return this;
        }

        public Builder setLeftButtonClickListener(LeftButtonClickListener leftButtonClickListener) {
            this.leftButtonClickListener = leftButtonClickListener;
            return this;
        }

        public Builder setLeftText(int resID) {
            this.leftText = context.getResources().getString(resID);
            return this;
        }

        public Builder setLeftText(String text) {
            this.leftText = text;
            return this;
        }

        public Builder setOnlyShowRightButton(boolean isOnlyShowRightButton) {
            this.isOnlyShowRightButton = isOnlyShowRightButton;
            return this;
        }

        public Builder setRightButtonClickListener(RightButtonClickListener rightButtonClickListener) {
            this.rightButtonClickListener = rightButtonClickListener;
            return this;
        }


        public Builder setRightText(int resID) {
            this.rightText = context.getResources().getString(resID);
            return this;
        }

        public Builder setRightText(String text) {
            this.rightText = text;
            return this;
        }


        /**
         * Unlike the other setters this returns nothing, so it cannot be chained. The
         * strikethrough covers characters 52 to 55 and 74 to 77, because end offsets are
         * exclusive, so the string must be at least 78 characters long or setSpan rejects the
         * range. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right at the end of each span join
         * the struck-through run.
         */
        public void setSpanContent(String content) {
            SpannableString text = new SpannableString(content);
            //固定位置的文字添加删除线
            text.setSpan(new StrikethroughSpan(), 52, 56, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            text.setSpan(new StrikethroughSpan(), 74, 78, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            this.content = text;
        }

        public Builder setTitle(int resID) {
            this.title = context.getResources().getString(resID);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

    }

}
