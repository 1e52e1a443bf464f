/*
 * Asks for a name to save under. The field starts with a default name built from the current time,
 * the delete icon clears it, and getContent returns the trimmed text. Neither button closes the
 * dialog itself and back-key cancel is turned off, so the caller's listeners must dismiss it.
 */
package com.ixvitro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.xuanling.R;

public class SaveDialog extends Dialog {


    private TextView btn_left;
    private TextView btn_right;
    private EditText et_title;
    private ImageView iv_delete;

    public SaveDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save);
        // Views are looked up before initEvent attaches handlers, because those handlers use the
        // same fields.
        initview();
        initEvent();
        setCancelable(false);
    }

    private void initEvent() {

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightOnclickListener != null)
                    rightOnclickListener.onRightClick();
            }
        });
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftOnclickListener != null) {
                    leftOnclickListener.onLeftClick();
                }
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_title.setText("");
            }
        });
    }


    private void initview() {
        et_title = (EditText) findViewById(R.id.et_title);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        btn_left = (TextView) findViewById(R.id.btn_left);
        btn_right = (TextView) findViewById(R.id.btn_right);
        // kk is the hour of day from 1 to 24, so a time of 15:05 ends the digit prefix in 1505,
        // and the fixed suffix is appended after the digits.
        CharSequence time = DateFormat.format("yyyyMMddkkmm", System.currentTimeMillis());
        et_title.setText(time + "炫铃DIY剪辑");
        // Places the cursor after the default name so that typing appends to it.
        et_title.setSelection(et_title.getText().length());
    }


    private onRightOnclickListener rightOnclickListener;

    private onLeftOnclickListener leftOnclickListener;

    public void setLeftOnclickListener(onLeftOnclickListener leftOnclickListener) {
        this.leftOnclickListener = leftOnclickListener;
    }

    public void setRightOnclickListener(onRightOnclickListener rightOnclickListener) {
        this.rightOnclickListener = rightOnclickListener;
    }

    public interface onLeftOnclickListener {
        public void onLeftClick();
    }

    public interface onRightOnclickListener {
        public void onRightClick();
    }

    /**
     * Reads et_title, which is assigned only in onCreate, so call this after the dialog has been
     * shown.
     */
    public String getContent() {
        return et_title.getText().toString().trim();
    }


}
