/*
 * Builds, posts and removes a single ongoing status-bar notification that describes one call.
 * createNotification picks an icon by call type and builds the body from getMissedCallText or
 * getContactText. It uses the call's short date-time as the title and attaches a pending intent
 * that opens LastCallInfoActivity with the call's number. Posting and cancelling share NOTIF_ID,
 * so each new call replaces the previous notification instead of stacking.
 */
package com.mitaria.callactions.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;

import com.mitaria.callactions.CallElem;
import com.mitaria.callactions.Constants;
import com.mitaria.callactions.LastCallInfoActivity;
import com.mitaria.callactions.R;
import com.mitaria.callactions.util.Utils;

public class Notifications {

	public static final int DEFAULT_NOTIF_ID_ALARM = 10;
	
	/**
	 * This shared ID is the one cancelNotification removes, so at most one notification of this
	 * kind is shown at a time.
	 */
	private static final int NOTIF_ID = 1;
	/**
	 * With FLAG_CANCEL_CURRENT, each post replaces the earlier pending intent under this code, so
	 * tapping opens the activity with the latest call's extras.
	 */
	private static final int NOTIF_PI_REQ_CODE = -1000;
	public static final int ALARM_NOTIF_PI_REQ_CODE = -1010;
	
	
	@SuppressWarnings("deprecation")
	public static void createNotification(Context context, CallElem ce, long duration) {
		
		// A call type other than incoming, outgoing or missed leaves the icon at 0.
		int icon = 0;
		String text = "";
		switch (ce.getType()) {
		case CallLog.Calls.INCOMING_TYPE:
			icon = R.drawable.ic_stat_incoming_call;
			break;

		case CallLog.Calls.OUTGOING_TYPE:
			icon = R.drawable.ic_stat_outgoing_call;
			break;

		case CallLog.Calls.MISSED_TYPE:
			icon = R.drawable.ic_stat_missed_call;
			break;
		}
		
		// Without a known ring length, missed calls show the same contact text as other calls.
		if (ce.getType() == CallLog.Calls.MISSED_TYPE && duration != Constants.INVALID_RING_VALUE) {
			text =  getMissedCallText(context, ce, duration);
		}
		else {
			text =  getContactText(context, ce);
		}
		
		final String dateText = getDateText(ce);

		Intent outgoingCallNotifIntent = new Intent(context, LastCallInfoActivity.class);

		// NEW_TASK lets the activity start from a notification rather than from an activity;
		// CLEAR_TOP reuses an existing instance at the top of its task.
		outgoingCallNotifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		outgoingCallNotifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		outgoingCallNotifIntent.putExtra(Constants.EXTRA_FROM_NOTIF, true);
		outgoingCallNotifIntent.putExtra("mPhoneNumberrr", ce.getPhoneNum());
		if (ce.getType() == CallLog.Calls.MISSED_TYPE) {
			outgoingCallNotifIntent.putExtra(Constants.EXTRA_IS_MISSED_CALL_NOTIF, true);
		}
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent("com.rj.notitfications.SECACTIVITY");

		PendingIntent intent = PendingIntent.getActivity(context, NOTIF_PI_REQ_CODE, outgoingCallNotifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notif = null;
		
		Notification.Builder builder = new Notification.Builder(context);
		
		// Being ongoing and not auto-cancelled, it stays after a tap and can't be swiped away;
		// cancelNotification removes it.
		builder.setAutoCancel(false);
		builder.setContentTitle(dateText);
		builder.setContentText(text);
		builder.setSmallIcon(icon);
		builder.setContentIntent(intent);
		builder.setOngoing(true);
		builder.build();
		notif = builder.getNotification();
		
		if (ce.getType() != CallLog.Calls.MISSED_TYPE) {
			String headerText = context.getText(R.string.last_call) + ": " + getDateText(ce);
			
			notif.flags = notif.flags | Notification.FLAG_ONGOING_EVENT;
		}
		
		// If notify throws, no notification appears and the caller is not told.
		try {
			nm.notify(NOTIF_ID, notif);
		}
		catch (IllegalArgumentException e) {
			//something wrong with notif builder
		}
	}

	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIF_ID);
	}
	
	private static String getDateText(CallElem ce) {
		return Utils.getShortDateTime(ce.getDate());
	}
	
	private static String getMissedCallText(Context context, CallElem ce, long duration) {
		// Duration is in milliseconds and integer division truncates, so 4500 becomes 4 and the
		// text reads "(4s), " before the contact text.
		final long durationSec = duration / 1000;
		
		String text = context.getText(R.string.missed_call) + " (" + durationSec + "s), ";
		text += getContactText(context, ce);
		return text; 
	}
	
	
	private static String getContactText(Context context, CallElem ce)
	{
		// A null or empty name falls back to the bare number; name N with number 123 gives "N
		// (123)".
		if (ce.getName() != null && ce.getName().length() > 0) {
			return ce.getName() + " (" + ce.getPhoneNum() + ")";
		}
		else {
			return ce.getPhoneNum();
		}
	}
}
