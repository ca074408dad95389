package com.mitaria.callactions.object;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the block list (a JSON list of Contact) in the default shared preferences.
 */
public class PrefUtils {
    private static final String PREF_CONTACT_BLACK_LIST = "PREF_CONTACT_BLACK_LIST";

    /**
     * The stored JSON, or "" when none is stored.
     */
    public static String getContactBlackList(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_CONTACT_BLACK_LIST, "");
    }

    public static void setContactBlackList(Context context, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_CONTACT_BLACK_LIST, json).commit();
    }
}
