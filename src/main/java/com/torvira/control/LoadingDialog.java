/*
 * Ties an AsyncTask's lifecycle to a ProgressDialog: onPreExecute shows it, and both onPostExecute
 * and onCancelled close it through dismiss(). Backing out of the dialog cancels the task, so
 * onPostExecute and doStuffWithResult are then skipped. A resource id of 0 turns off the dialog or
 * the fail toast.
 */
package com.torvira.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * AsyncTask that shows a loading dialog while it runs. Every result, null included, goes to
 * doStuffWithResult; a null result also shows the fail text.
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {

    protected Activity mActivity;
    private final int mLoadingMsgResId;
    private final int mFailMsgResId;
    private ProgressDialog mDialog;

    public LoadingDialog(Activity activity, int loadingMsgResId, int failMsgResId) {
        mActivity = activity;
        mLoadingMsgResId = loadingMsgResId;
        mFailMsgResId = failMsgResId;
    }

    @Override
    protected void onPreExecute() {
        // No dialog is shown for a missing or finishing activity, and an id of 0 means the task
        // runs without one.
        if (mActivity == null || mActivity.isFinishing() || mLoadingMsgResId == 0) {
            return;
        }
        mDialog = new ProgressDialog(mActivity);
        mDialog.setMessage(mActivity.getString(mLoadingMsgResId));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) also interrupts the background thread, and AsyncTask then calls
                // onCancelled instead of onPostExecute.
                cancel(true);
            }
        });
        mDialog.show();
    }

    @Override
    public abstract Result doInBackground(Params... params);

    @Override
    protected void onPostExecute(Result result) {
        dismiss();
        if (result == null && mFailMsgResId != 0 && mActivity != null && !mActivity.isFinishing()) {
            Toast.makeText(mActivity, mFailMsgResId, Toast.LENGTH_SHORT).show();
        }
        doStuffWithResult(result);
    }

    @Override
    protected void onCancelled() {
        dismiss();
    }

    private void dismiss() {
        // Dismiss is skipped while the activity finishes, since its window is being torn down;
        // mDialog is cleared either way, so a second call does nothing.
        if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    public abstract void doStuffWithResult(Result result);
}
