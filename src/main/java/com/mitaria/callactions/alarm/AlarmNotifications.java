package com.mitaria.callactions.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.mitaria.callactions.Constants;
import com.mitaria.callactions.LastCallInfoActivity;
import com.mitaria.callactions.R;
import com.mitaria.callactions.util.Utils;

/**
 * Posts and removes the status-bar notification for an alarm, keyed by the alarm's notification
 * id.
 */
public class AlarmNotifications {
    /**
     * Called by either {@link AlarmReceiver} or {@link ReminderActivity}
     *
     * @param ringing if the alarm is ringing, else it means the alarm is scheduled to ring later and sticky should be activated
     */
    public static void createNotification(Context context, Alarm alarm, boolean ringing) {
        // Removes any earlier notification with this id before posting. This clears an ongoing
        // sticky notification when the alarm rings.
        cancelNotification(context, alarm.getNotificationId());
        Intent intent = new Intent(context, LastCallInfoActivity.class);
        intent.putExtra("mPhoneNumberrr", alarm.getPhoneNum());
        intent.putExtra(Constants.EXTRA_FROM_NOTIF, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, alarm.getNotificationId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        long when = System.currentTimeMillis();
        String title = context.getText(R.string.reminder) + ": " + Utils.getShortDateTime(alarm.getDate());
        String text = title + "\n" + alarm.getNote();

        // The ticker text is the title line followed by the note; the title and the note are the
        // content title and text.
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_stat_alarm)
                .setTicker(text).setWhen(when).setContentTitle(title).setContentText(alarm.getNote()).build();
        notification.contentIntent = contentIntent;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Sounds and vibrates only when ringing, never when posting the sticky notification ahead
        // of time.
        if (alarm.isHasSound() && ringing) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // With no ringtone chosen, the system default sound is used. A stored ringtone path
            // replaces it.
            String ringtonePath = prefs.getString(Constants.PREF_ALARM_RINGTONE, null);
            if (ringtonePath == null) {
                // Default sound
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = Uri.parse(ringtonePath);
            }
        }
        if (alarm.isVibrate() && ringing) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (alarm.isSticky() && ! ringing) {
            // Sticky is active and we are setting up the alarm, but not ringing
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        } else {
            // Not sticky or sticky but ringing
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            nm.notify(alarm.getNotificationId(), notification);
        } catch (IllegalArgumentException e) {
            // The notification could not be shown; ignored
        }
    }

    /**
     * If nothing is posted under this id, this does nothing.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

}
