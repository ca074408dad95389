/*
 * Lists saved call reminders and lets the user open or delete them. onCreate scans the default
 * shared preferences for keys starting with Constants.PREF_ALARM_PREFIX, parses each value into an
 * Alarm and keeps it in mListAlarms, and updateListAdapter then shows one formatted name per
 * alarm. A tap opens ReminderActivity for that alarm. A long press asks for confirmation, then
 * deletes both the preference entry and the row.
 */
package com.mitaria.callactions.alarm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitaria.callactions.Constants;
import com.mitaria.callactions.R;
import com.mitaria.callactions.util.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReminderListActivity extends ListActivity {

    /**
     * Holds the rows; after each updateListAdapter call, index i here is row i in the list view.
     */
    private List<Alarm> mListAlarms = new LinkedList<>();
    private ArrayAdapter<?> mAdapter;
    private SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_reminders);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Map<String, ?> prefsKey = mPrefs.getAll();

        for (Map.Entry<String, ?> entry : prefsKey.entrySet()) {
            String key = entry.getKey();
            // Only keys with the reminder prefix are parsed; other preferences in the same file
            // are skipped.
            if (key.startsWith(Constants.PREF_ALARM_PREFIX)) {
                try {
                    Alarm alarm = Alarm.fromString((String) entry.getValue());
                    mListAlarms.add(alarm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        updateListAdapter();

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int pos, long id) {
                deleteAlarm(pos);
                // Returning true consumes the long press, so onListItemClick does not also fire
                // for it.
                return true;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (v != null) {
            // position indexes mListAlarms directly, which holds because the adapter array was
            // built from this list in the same order.
            Alarm alarm = mListAlarms.get(position);
            Intent i = new Intent(this, ReminderActivity.class);
            i.putExtra(Constants.EXTRA_PHONE_NUM, alarm.getPhoneNum());
            i.putExtra(Constants.EXTRA_CONTACT_NAME, alarm.getContactName());
            startActivity(i);
        }
    }

    private void updateListAdapter() {
        String[] data = new String[mListAlarms.size()];

        int count = 0;

        for (Alarm alarm : mListAlarms) {
            data[count] = Utils.getFormatedContactName(alarm.getContactName(), alarm.getPhoneNum());
            count++;
        }

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, data);
        setListAdapter(mAdapter);
    }


    private void deleteAlarm(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_reminder))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Alarm alarm = mListAlarms.get(pos);

                        SharedPreferences.Editor editor = mPrefs.edit();
                        // The preference key is derived from the phone number, so the entry is
                        // found again without keeping the key read in onCreate.
                        editor.remove(Utils.getAlarmPrefId(alarm.getPhoneNum()));
                        editor.commit();

                        // Removing from the list and then rebuilding the adapter keeps positions
                        // aligned; deleting row 1 of 3 moves the old row 2 to position 1.
                        mListAlarms.remove(pos);
                        updateListAdapter();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

}
