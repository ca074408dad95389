/*
 * Static helpers for rounding and formatting call durations, formatting dates, releasing view
 * trees, and writing text to a cache file. They also hand out notification ids and launch a
 * feedback email. The three date formatters are shared static instances built once with the
 * device's default locale at class load. The notification id counter persists in
 * SharedPreferences, so ids keep increasing across runs.
 */
package com.mitaria.callactions.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.mitaria.billing.PurchaseManager;
import com.mitaria.callactions.Constants;
import com.mitaria.callactions.R;
import com.mitaria.callactions.notifications.Notifications;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class Utils {
    /**
     * The locale is captured at class initialization, so a later locale change does not affect
     * these formatters.
     */
    public static final DateFormat DF_DATE_SHORT = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    public static final DateFormat DF_TIME_SHORT = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    public static final DateFormat DF_DATE_MEDIUM = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

    /**
     * Rounds seconds up to a whole minute. For example, 61 becomes 61 + (60 - 1) = 120, while 120
     * and 0 are returned unchanged.
     */
    public static long roundUpTime(long nonRoundedSec) {
        long timeToReturn = nonRoundedSec;
        if (nonRoundedSec % 60 != 0)
            timeToReturn = nonRoundedSec + (60 - (nonRoundedSec % 60));
        return timeToReturn;
    }

    /**
     * Gives whole minutes, rounded up, with an "m" suffix. For example, 61 gives 1 minute with 1 s
     * left over, so "2m"; 60 gives "1m"; 0 gives "0m".
     */
    public static String formatDurationToMinutes(long duration) {
        long durationMins = duration / 60;
        long remainderSeconds = duration - (durationMins * 60);
        if (remainderSeconds > 0) {
            durationMins++;
        }
        return durationMins + "m";
    }

    /**
     * Get pseudo-random index into <code>Constants.COLORS</code>
     *
     * @return generated color index
     */
    public static int getRandomColor() {
        return Constants.RAND.nextInt(Constants.COLORS.length);
    }

    /**
     * Walks the tree depth-first, clearing background drawable callbacks so drawables no longer
     * refer back to their views. It then empties each ViewGroup after its children are processed.
     */
    public static void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                // unbind background
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                // AdapterView subclasses throw from removeAllViews; the empty catch lets the walk
                // finish for the other groups.
                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (Exception e) {
                }
            }
        }
    }

    public static int getDisplayDensity(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Dots per inch, for example 160 on an mdpi screen or 480 on an xxhdpi screen.
        return displayMetrics.densityDpi;
    }

    /**
     * Get formated date and time
     *
     * @param millisSinceEpoch
     *            milliseconds since epoch
     * @return date and time in format <code>DateFormat.SHORT</code>
     */
    public static String getShortDateTime(long millisSinceEpoch) {
        java.util.Date date = new java.util.Date(millisSinceEpoch);
        // Date and time are formatted separately and joined with a single space.
        return DF_DATE_SHORT.format(date) + " " + DF_TIME_SHORT.format(date);
    }

    /**
     * Get formated date and time
     *
     * @param millisSinceEpoch
     *            milliseconds since epoch
     * @return date and time in format <code>DateFormat.MEDIUM</code>
     */
    public static String getLongDateTime(long millisSinceEpoch) {
        java.util.Date date = new java.util.Date(millisSinceEpoch);
        return DF_DATE_MEDIUM.format(date) + " " + DF_TIME_SHORT.format(date);
    }

    /**
     * Write String to file.
     *
     * @return URI to the created file.
     */
    public static Uri stringToFile(Context context, String string, String fileName) {
        Uri fileUri = null;
        Writer writer = null;
        try {
            // The path is built by string concatenation with the constant. If mkdirs fails,
            // opening the stream throws, the exception is printed, and null is returned.
            File cacheDir = new File(context.getExternalCacheDir() + Constants.SD_BACKUP_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            File file = new File(cacheDir + "/" + fileName);
            // Writes UTF-8 text and replaces any existing file with the same name.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));

            writer.write(string);
            writer.flush();
            // Set only after write and flush succeed, so a null return means the file was not
            // written.
            fileUri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileUri;
    }

    /**
     * Preference key made by prefixing the number, for example PREF_ALARM_PREFIX followed by the
     * digits.
     */
    public static String getAlarmPrefId(String phoneNum) {
        return Constants.PREF_ALARM_PREFIX + phoneNum;
    }

    /**
     * Increments and persists the counter and returns the new value. If the counter is absent and
     * the default is D, the first call stores and returns D+1 and the next returns D+2. commit
     * writes synchronously.
     */
    public static int getNewNotificationId(SharedPreferences preferences) {
        int id = preferences.getInt(Constants.PREF_NOTIF_ID_COUNTER, Notifications.DEFAULT_NOTIF_ID_ALARM);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Constants.PREF_NOTIF_ID_COUNTER, id + 1);
        editor.commit();
        return id + 1;
    }

    /**
     * Initiate e-mail client and send e-mail message with appropriate
     * subject, message text and recipient e-mail address.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);

        email.setType("text/html");
        // The body starts with a separator line and the device manufacturer, model, brand and
        // Android release; the app version is appended below.
        String body = "\n\n---------------\n" + Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.BRAND
                + "\nAndroid version: " + Build.VERSION.RELEASE + "\n";
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = "Call Actions " + pInfo.versionName;
        } catch (Exception e1) {
            e1.printStackTrace();
            versionName = "Call Actions ";
        }
        String subject = context.getText(R.string.feedback).toString() + " Call Actions";

        // For premium users, the ad-free label is added to both the version text and the subject.
        if (PurchaseManager.isPremiumVersion(context)) {
            versionName += " " + context.getText(R.string.ad_free_version).toString();
            subject += " " + context.getText(R.string.ad_free_version).toString();
        }

        body = body + " " + versionName;

        String to = context.getText(R.string.feedback_email).toString();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });

        // The message/rfc822 type narrows the handlers to email clients.
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        PackageManager manager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("*/*");
        // Lists every activity that accepts ACTION_SEND of any type, so the mail app can be found
        // by package name.
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);

        for (int j = 0; j < availableActivities.size(); j++) {
            ResolveInfo ri = availableActivities.get(j);

            // A package name containing "android.gm" pins the intent to that activity. If several
            // match, the last one wins; if none match, the system picks the handler.
            if (ri.activityInfo.packageName.contains("android.gm")) {
                emailIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                emailIntent.setAction(Intent.ACTION_SEND);
            }

        }
        context.startActivity(emailIntent);
    }

    /**
     * Example: ("Ann", "555") gives "Ann (555)", while (null, "555") and ("555", "555") both give
     * "555".
     */
    public static String getFormatedContactName(String contactName, String phoneNum) {
        if (contactName == null || contactName.length() <= 0 || contactName.equals(phoneNum)) {
            return phoneNum;
        }
        return contactName + " (" + phoneNum + ")";
    }
}
