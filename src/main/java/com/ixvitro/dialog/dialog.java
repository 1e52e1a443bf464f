/*
 * A ProgressDialog subclass that adds nothing beyond the two parent constructors.
 */
package com.ixvitro.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class dialog extends ProgressDialog {

    public dialog(Context context) {
        super(context);
    }

    public dialog(Context context, int theme) {
        super(context, theme);
    }
}
