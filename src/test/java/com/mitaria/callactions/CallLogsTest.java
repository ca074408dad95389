/*
 * Tests the call log screen and the per-number call history screen by answering their runtime
 * permission request directly and then reading rows from the lv_calllog list. Device.install must
 * run before an activity is built: it registers the provider holding the device data and grants
 * the permissions. answer then delivers the results and waits on Device.settle, so the background
 * loading has posted to the main looper before any adapter is read. The refusal test skips install
 * and checks the settings intent or a toast instead of rows.
 */
package com.mitaria.callactions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.billing.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The call log and a number's call history, loaded once the permissions are answered. */
@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {
    /**
     * The pairing matters: answer gives one result to entries 0 and 1 (contacts) and another to
     * entries 2 and 3 (call log).
     */
    static final String[] PERMS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};

    /** Answers the permission request as Android does: the contacts and the call log granted or refused. */
    static void answer(Activity a, int contacts, int callLog) throws Exception {
        // The result array follows PERMS order, so contacts=DENIED and callLog=GRANTED gives
        // {DENIED, DENIED, GRANTED, GRANTED}.
        int[] results = {contacts, contacts, callLog, callLog};
        if (contacts != PackageManager.PERMISSION_GRANTED) {
            // A refused contacts answer is also applied to the application, so later checks by the
            // activity see it refused rather than still granted by Device.install.
            shadowOf(a.getApplication()).denyPermissions(PERMS[0], PERMS[1]);
        }
        // Results are handed straight to the activity's handler with request code 1, with no
        // permission dialog involved.
        a.onRequestPermissionsResult(1, PERMS, results);
        Device.settle();
    }

    static ListAdapter list(Activity a) {
        // Returns null when the activity never set an adapter, as the refusal test expects.
        return ((ListView) a.findViewById(R.id.lv_calllog)).getAdapter();
    }

    @Test
    public void callLogListsEveryCall() throws Exception {
        Device.install();
        CallLogActivity a = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        // Contacts refused, call log granted: the six rows still carry the names asserted below,
        // so those names do not need the contacts permission.
        answer(a, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals(6, list(a).getCount());
        int unknown = 0;
        for (int i = 0; i < 6; i++) {
            LogCollection c = (LogCollection) list(a).getItem(i);
            // A number with no name must show "Unknown", and exactly one of the six rows may do
            // so.
            if (c.phone_no.equals("+447700900123")) {
                assertEquals("Unknown", c.name);
                unknown++;
            } else if (c.phone_no.equals("9822001100")) {
                assertEquals("Meera Iyer", c.name);
            }
        }
        assertEquals(1, unknown);
    }

    /** Refused: the app's settings page, or a toast while Android may still ask. */
    @Test
    public void callLogPermissionRefused() throws Exception {
        CallLogActivity a = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        // Call log refused with no rationale pending: the screen opens the app's details settings
        // page and sets no list adapter.
        answer(a, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.mitaria.callactions", settings.getDataString());
        assertNull(list(a));
        // Clears the recorded intent so the final null check sees only what the second refusal
        // starts.
        shadowOf(a).clearNextStartedActivities();

        // With a rationale to show, Android may still ask, so the screen shows a toast and starts
        // nothing.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG, true);
        answer(a, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertEquals("Please Enable Permission First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** From the paid call history tile: only the number's calls, and the total time of them all. */
    @Test
    public void callHistoryOfOneNumber() throws Exception {
        Device.install();
        // The tile only acts for premium users; the finally block resets the shared static even
        // when the click throws.
        PurchaseManager.setPremiumForTest(true);
        try {
            AroundCallTest.screen(AroundCallTest.call("+919876543210", -1)).get().findViewById(R.id.callHistory).performClick();
        } finally {
            PurchaseManager.setPremiumForTest(false);
        }
        // The intent the tile started is replayed to build the history screen, so it carries the
        // number.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CallHistory_Activity a = Robolectric.buildActivity(CallHistory_Activity.class, i).setup().get();
        answer(a, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals(2, list(a).getCount());
        for (int n = 0; n < 2; n++) {
            assertEquals("+919876543210", ((LogCollection) list(a).getItem(n)).phone_no);
        }
        // The total time is formatted with two-digit fields and a trailing space: the two calls
        // add up to 186 seconds, shown as 00 hours, 03 minutes, 06 seconds.
        assertEquals("00 Hour 03 Minutes 06 Seconds ", ((TextView) a.findViewById(R.id.total_time)).getText().toString());
    }
}
