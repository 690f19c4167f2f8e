/*
 * Builds a fresh two-button alert on each call to show and keeps no state between calls.
 */
package com.solviria.clock.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

/**
 * A rate dialog in the style of DialogHelper: OK opens this app's store page, CANCEL closes the
 * dialog and, when asked, the activity too.
 */
public class RateDialog {

    public void show(final Activity activity, String title, String message, final boolean finishOnCancel) {
        try {
            // The dialog is built over a Holo light dialog theme wrapper, so it keeps that look
            // whatever the activity's own theme is.
            final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar)).create();

            dialog.setTitle(title);
            dialog.setMessage(message);

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.openPlayStore(activity, activity.getPackageName());
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the activity finishes, so it is not left
                    // showing over a finishing activity.
                    dialog.dismiss();
                    if (finishOnCancel) {
                        activity.finish();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
