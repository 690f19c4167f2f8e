/*
 * Builds and shows three two-button confirmation dialogs for a given activity: resetting the date
 * and time, rating the app, and browsing more apps. Each method themes its dialog with Holo Light
 * on Honeycomb or later and plain Light otherwise, wires OK to an action and CANCEL to dismiss,
 * then shows it. Any exception while building or showing is printed, and no dialog appears.
 */
package com.solviria.clock.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.ContextThemeWrapper;

public class DialogHelper {

    /**
     * OK opens the system date and time settings screen from the given activity, then closes the
     * dialog.
     */
    public void showDateSettingDialog(final Activity activity) {
        try {

            ContextThemeWrapper contextThemeWrapper;
            // Holo themes exist only from Honeycomb (API 11), so older devices fall back to the
            // light no-title theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            }
            else {
                contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
            }


            // The builder only supplies the themed context; title, message and buttons are set on
            // the created dialog afterwards.
            final AlertDialog dialog = new AlertDialog.Builder(contextThemeWrapper).create();

            dialog.setTitle("Setting");
            dialog.setMessage("Would you like to reset your date & time?");


            dialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                    dialog.dismiss();
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"CANCEL", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * packageName goes to AppUtils.openPlayStore when OK is pressed; AlertDialog closes itself
     * after a button's listener returns, so OK needs no explicit dismiss.
     */
    public void showRateDialog(final Activity activity,final String packageName) {
        try {

            ContextThemeWrapper contextThemeWrapper;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            }
            else {
                contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
            }


            final AlertDialog dialog = new AlertDialog.Builder(contextThemeWrapper).create();

            dialog.setTitle("RATE");
            dialog.setMessage("Would you like to give rate this app?");


            dialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.openPlayStore(activity, packageName);
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"CANCEL", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK hands off to AppUtils.openMoreApps; apart from that and its texts, the body follows the
     * rate dialog.
     */
    public void showMoreAppsDialog(final Activity activity) {
        try {

            ContextThemeWrapper contextThemeWrapper;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            }
            else {
                contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
            }


            final AlertDialog dialog = new AlertDialog.Builder(contextThemeWrapper).create();

            dialog.setTitle("More Apps");
            dialog.setMessage("Check out our more apps in play store?");


            dialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.openMoreApps(activity);
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"CANCEL", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
