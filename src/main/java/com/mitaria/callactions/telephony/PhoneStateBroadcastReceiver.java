package com.mitaria.callactions.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.mitaria.callactions.Constants;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as enabled.
        boolean bShowReminder = mPrefs.getBoolean(Constants.PREF_SHOW_ACTIONS_AFTER_CALL, true);
        if (bShowReminder) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                // The outgoing-call broadcast only provides the number. The listener's
                // IDLE-to-OFFHOOK branch uses it.
                CustomPhoneStateListener.mPhoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
            } else {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A new listener is registered for every broadcast, and it unregisters itself
                // after its first callback.
                telephony.listen(new CustomPhoneStateListener(context), PhoneStateListener.LISTEN_CALL_STATE);
            }
        }



    }

}
