/*
 * Builds the settings screen from preferences.xml. One shared click listener is attached to each
 * colour key, and a separate one to the feedback entry. A colour click opens a dialog holding a
 * Gallery of ImageAdapter swatches; picking one writes the tapped position as an int into the
 * default SharedPreferences under that entry's key. The feedback entry hands off to
 * Utils.sendFeedbackEmail.
 */
package com.mitaria.callactions;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.mitaria.callactions.util.Utils;

/**
 * The settings screen over res/xml/preferences.xml. A colour entry shows the palette of
 * ImageAdapter and stores the index of the picked colour under its key.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    /** Keys of the colour entries, each read as an index into Constants.COLORS. */
    private static final String[] COLOR_KEYS = {
            Constants.PREF_COLOR_INFO, Constants.PREF_COLOR_CALL, Constants.PREF_COLOR_SMS,
            Constants.PREF_COLOR_CONTACT, Constants.PREF_COLOR_MAIL, Constants.PREF_COLOR_GOOGLE,
            Constants.PREF_COLOR_MORE_ACTIONS, Constants.PREF_COLOR_SHARE, Constants.PREF_COLOR_ALARM,
            Constants.PREF_COLOR_CALL_BLOCK, Constants.PREF_COLOR_CALL_RECODER, Constants.PREF_COLOR_TASK,
            Constants.PREF_COLOR_CALL_HISTORY, Constants.PREF_COLOR_CALENDAR};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        Preference.OnPreferenceClickListener colorListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPalette(preference.getKey(), preference.getTitle());
                // Returning true marks the click as handled, so the preference does no default
                // handling of its own.
                return true;
            }
        };
        // findPreference returns null for a key absent from preferences.xml, so every entry of
        // COLOR_KEYS must exist there or onCreate throws.
        for (String key : COLOR_KEYS) {
            findPreference(key).setOnPreferenceClickListener(colorListener);
        }

        findPreference("pref_feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Utils.sendFeedbackEmail(SettingsActivity.this);
                return true;
            }
        });
    }

    /**
     * Shows the palette; picking a colour stores its index under key and closes the dialog.
     */
    private void showPalette(final String key, CharSequence title) {
        Gallery gallery = new Gallery(this);
        gallery.setAdapter(new ImageAdapter(this));
        // Created before the item listener is set so the listener can capture it as final and
        // dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(gallery)
                .create();
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index in ImageAdapter's order, which readers of these keys
                // take as an index into Constants.COLORS. commit writes synchronously before the
                // dialog closes.
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putInt(key, position).commit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
