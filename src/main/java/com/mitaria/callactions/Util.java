package com.mitaria.callactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared preferences, alerts and date text for the call list screens.
 */
public class Util {
    /**
     * Not "MyPref": FirstActivity clears that file each time a number is picked.
     */
    private static final String SP_NAME = "CallListTrackerPrefs";

    /**
     * Null when the key was never saved.
     */
    public static String getStringFromSP(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveStringInSP(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveLongInSP(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * An alert with one button that calls the listener.
     */
    public static void showAlert(Activity activity, String title, String msg, String buttonText,
                                 final OnAlertDialogButtonClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAlertDialogButtonClick();
                    }
                })
                .show();
    }

    /**
     * An alert with an OK button that only closes it.
     */
    public static void showAlert(Activity activity, String title, String msg) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The millis as text in the given SimpleDateFormat pattern, in the default locale and zone.
     */
    public static String getStringFromMillis(String format, long millis) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }
}
