package com.mitaria.callactions;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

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

    /** Runs the main looper while AsyncTasks and timers on other threads post to it. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
