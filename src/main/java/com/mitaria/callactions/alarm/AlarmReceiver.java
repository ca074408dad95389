/*
 * Handles the broadcast that ReminderActivity schedules for when an alarm comes due. It reads the
 * alarm string saved under the preference key passed in the intent extras, rebuilds the Alarm,
 * posts its notification in ringing mode and repeats the title and note in a long toast. Any
 * failure, including a missing entry, ends in a short error toast instead.
 */
package com.mitaria.callactions.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.mitaria.callactions.Constants;
import com.mitaria.callactions.R;
import com.mitaria.callactions.util.Utils;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle params = intent.getExtras();
            // If the intent has no extras, params is null and the exception is handled by the
            // catch below.
            String key = params.getString(Constants.PREF_ALARM_ID);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String alarmStr = prefs.getString(key, null);
            if (alarmStr == null) {
                throw new Exception("Null alarm");
            }
            Alarm alarm = Alarm.fromString(alarmStr);
            String title = context.getText(R.string.reminder) + ": " + Utils.getShortDateTime(alarm.getDate());
            String msg = title + "\n" + alarm.getNote();

            AlarmNotifications.createNotification(context, alarm, true);

            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            
        } catch (Exception e) {
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
	}

}
