/*
 * Responds to a broadcast by registering a CustomPhoneStateListener with the TelephonyManager for
 * call-state changes.
 */
package com.mitaria.callactions.outgoing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import com.mitaria.callactions.telephony.CustomPhoneStateListener;

public class OutgoingCallReceiver extends BroadcastReceiver {
    /**
     * These fields hold only the listener from the latest broadcast, so onDestroy can unregister
     * only that one.
     */
    TelephonyManager telephony;
    CustomPhoneStateListener phoneListener;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast registers a new call-state listener.
        // It unregisters itself after its first callback.
        phoneListener=new CustomPhoneStateListener(context);
        telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    /**
     * BroadcastReceiver has no such callback, so this runs only when called directly, and only
     * after onReceive has set the fields.
     */
    public void onDestroy(){
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

}
