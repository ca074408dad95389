package com.mitaria.callactions;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

import standin.DeviceProvider;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the device stand-in with its data file, the permissions, and waiting for background work. */
public class Device {
    public static DeviceProvider install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        DeviceProvider provider = Robolectric.buildContentProvider(DeviceProvider.class)
                .create("call_log;com.android.contacts").get();
        ShadowContentResolver.registerProviderInternal("call_log", provider);
        ShadowContentResolver.registerProviderInternal("com.android.contacts", provider);
        provider.load(new File("stubs/data/device.txt"));
        return provider;
    }

    /** As Android: the call state changes, PHONE_STATE is broadcast, a listener registering gets the state. */
    public static void phoneState(int state, String number) {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The listener's own unregistering ran before Robolectric stored it: undo the registration.
        if (shadowOf(tm).getListener() != null) {
            tm.listen(shadowOf(tm).getListener(), PhoneStateListener.LISTEN_NONE);
        }
    }

    /** Runs the main looper while AsyncTasks and timers on other threads post to it. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
