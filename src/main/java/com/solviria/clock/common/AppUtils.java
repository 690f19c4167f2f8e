/*
 * Static helpers that the activities call for network checks, toasts, store and share intents,
 * asset bitmaps, screen-derived sizes and the hourly chime count. The ad check is just the network
 * check. The store openers share one private routine that tries the store app's market scheme
 * before the web store page. The size helpers read the display metrics that feed AppConfig's
 * changeable limits.
 */
package com.solviria.clock.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.solviria.clock.PrivacyPolicyActivity;
import com.solviria.clock.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class AppUtils {

    /**
     * Prefix of a web store listing; appending a package name gives that app's page, used both in
     * the shared text and as the web fallback.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    private static final String PUBLISHER = "Solviria";

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false before isConnected is asked.
        return info != null && info.isConnected();
    }

    /**
     * Ads need a connection.
     */
    public static boolean canShowAds(Context context) {
        return isNetworkAvailable(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app name, a colon and the web store link ending in details?id=
        // plus this package.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + ": "
                + STORE_PAGE + activity.getPackageName());
        // Wrapped in a chooser so the user picks the receiving app; the send intent travels inside
        // it as EXTRA_INTENT.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void openPlayStore(Activity activity, String packageName) {
        openStore(activity, "details?id=" + packageName, STORE_PAGE + packageName);
    }

    public static void openMoreApps(Activity activity) {
        openStore(activity, "search?q=pub:" + PUBLISHER,
                "https://play.google.com/store/search?q=pub:" + PUBLISHER);
    }

    /**
     * Opens the store app at the query, or the store's web page when no store app is installed.
     */
    private static void openStore(Activity activity, String query, String webPage) {
        try {
            // Only this first start is guarded: when no app handles the market scheme the web page
            // is opened instead, and a failure of that second start reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)));
        }
    }

    public static void openPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }

    /**
     * Decodes assets/folder/name; null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String folder, String name) {
        // Try-with-resources closes the asset stream on both paths; decodeStream also yields null
        // for data it cannot decode, so callers get null in either case.
        try (InputStream in = context.getAssets().open(folder + "/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A size below one pixel is drawn as one pixel, since a bitmap can't be empty.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Filtering is on for smoother scaling; a requested 0 by 50 becomes 1 by 50.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * The clock can be as large as the screen's shorter side.
     */
    public static int getMaxTextSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a 1080 by 1920 display this gives 1080, whichever way the screen is turned.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The clock's centre can move over the screen's height.
     */
    public static int getClockPositionRange(Context context) {
        // 1920 on that display, so the position slider would span -960 to 960.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * On the hour (minute 0, second 0) the chimes to play: Calendar.HOUR, where 0 stands for
     * twelve; -1 at any other time.
     */
    public static int getRepeatCount() {
        // Read once so the minute, second and hour all come from the same instant.
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0) {
            // Calendar.HOUR runs 0 to 11: at 15:00:00 this gives 3, and at 12:00:00 or 00:00:00 it
            // gives 0; at 15:00:01 the method returns -1.
            return calendar.get(Calendar.HOUR);
        }
        return -1;
    }
}
