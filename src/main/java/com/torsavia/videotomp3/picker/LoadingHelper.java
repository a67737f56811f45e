/*
 * Runs a task on a fresh background thread and hands its result to a callback through App's main
 * handler, while a non-cancelable, indeterminate progress dialog appears only if the task is still
 * running after 200 ms. Only one task runs at a time per helper, because runWithDialog returns
 * early while the dialog field is set. release() drops the activity, cancels a pending show and
 * dismisses the dialog, so a result that arrives later never reaches its callback.
 */
package com.torsavia.videotomp3.picker;

import android.app.Activity;
import android.app.ProgressDialog;

import com.torsavia.videotomp3.application.App;

import mp3videoconverter.videotomp3.videotomp3converter.R;

class LoadingHelper {

    private Runnable showDelayed;
    private ProgressDialog dialog;
    private Activity activity;

    LoadingHelper(Activity activityIn) {
        activity = activityIn;
    }

    void runWithDialog(final Task task, final ResultCallback callback) {
        // The dialog field is cleared only when a result is posted back or release() runs, so
        // calls in between are ignored.
        if (dialog != null) return;

        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(activity.getString(R.string.gt));
        // The 200 ms delay keeps quick tasks from flashing the dialog; the runnable is kept in
        // showDelayed so release() can cancel it.
        App.getMainHandler().postDelayed(showDelayed = new Runnable() {
            @Override
            public void run() {
                showDelayed = null;
                // Re-checks state at fire time because the task may have finished or the helper
                // been released during the delay.
                if (activity != null && !activity.isFinishing() && dialog != null)
                    dialog.show();
            }
        }, 200);

        new Thread() {
            @Override
            public void run() {
                final Object value = task.run();
                App.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is always dismissed and cleared. After release() or while the
                        // activity is finishing, the callback does not run.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (activity != null && !activity.isFinishing()) {
                            callback.onResult(value);
                        }
                    }
                });
            }
        }.start();
    }

    void release() {
        activity = null;
        if (showDelayed != null)
            App.getMainHandler().removeCallbacks(showDelayed);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    interface Task<Result> {
        Result run();
    }

    interface ResultCallback<Result> {
        void onResult(Result result);
    }
}
