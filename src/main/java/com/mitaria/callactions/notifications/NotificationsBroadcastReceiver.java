/*
 * Posts the last-call notification when a broadcast arrives, but only if the PREF_LAST_CALL_NOTIF
 * preference is on, which defaults to off. onReceive calls goAsync, and showLastCallNotif reads
 * the newest call entry in the background. It then posts the notification on the main thread
 * before finishing the broadcast.
 */
package com.mitaria.callactions.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.mitaria.callactions.CallElem;
import com.mitaria.callactions.Constants;
import com.mitaria.callactions.util.ContactUtils;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Kept in fields so the AsyncTask callbacks can use them after onReceive has returned.
	 */
	private Context mCtx;
	private PendingResult mPendingResult;
	
	@Override
	public void onReceive(Context context, Intent intent) {
 
		mCtx = context;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCtx);
		final boolean lastCallNotifPref = sp.getBoolean(Constants.PREF_LAST_CALL_NOTIF, false);

		if (lastCallNotifPref) {
			// Keeps the broadcast alive until the notification is posted.
			mPendingResult = goAsync();
			showLastCallNotif();
		}
	}
	
	private void showLastCallNotif() {
		new AsyncTask<Void, Void, Void>() {

			private CallElem ce = null;
			
			@Override
			protected Void doInBackground(Void... params)
			{
				ce = ContactUtils.getLastCallElem(mCtx, null);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (ce != null) {
					// INVALID_RING_VALUE makes a missed call show only contact text, with no ring
					// length.
					Notifications.createNotification(mCtx, ce, Constants.INVALID_RING_VALUE);
				}
				// Runs even when no call was found, so the broadcast is released in every case.
				mPendingResult.finish();
			}
		}.execute();
	}
}
