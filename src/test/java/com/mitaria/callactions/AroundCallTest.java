/*
 * Robolectric tests that drive the phone-state path end to end. Device.phoneState feeds ringing,
 * off-hook and idle in turn, and the tests check the recording service starts and stops, the
 * floating button drawn over other apps, the in-call and after-call screens, the notifications and
 * the call-location lookup. The static helpers call, screen and text are also used by
 * AfterCallTilesTest. Started activities and services are taken from Robolectric's queues one at a
 * time, so each test reads them in the order the code starts them.
 */
package com.mitaria.callactions;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.mitaria.billing.PurchaseManager;
import com.mitaria.callactions.alarm.Alarm;
import com.mitaria.callactions.alarm.InCallReminderToast;
import com.mitaria.callactions.telephony.CustomPhoneStateListener;
import com.mitaria.callactions.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import standin.LocationServer;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Phone state, in-call and after-call screens, call location, notifications. */
@RunWith(RobolectricTestRunner.class)
public class AroundCallTest {
    /**
     * The known-contact number that both test classes use, through a static import in
     * AfterCallTilesTest.
     */
    static final String ASHA = "+919876543210";
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    @Before
    public void setUp() throws Exception {
        Device.install();
    }

    @After
    public void tearDown() {
        PurchaseManager.setPremiumForTest(false);
    }

    /**
     * The views currently added through the window manager; while the floating in-call button is
     * shown, it is the one view here.
     */
    List<View> floatingViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Builds the intent that the phone-state code hands to the after-call screen, as checked in
     * the first test. ringMillis goes to EXTRA_RING_TIME, and the tests pass -1 where the ring
     * length is not under test.
     */
    static Intent call(String number, long ringMillis) {
        return new Intent().putExtra("mPhoneNumberrr", number).putExtra("EXTRA_FROM_CALL", true)
                .putExtra("EXTRA_RING_TIME", ringMillis);
    }

    /**
     * Settles the device after setup so that work the screen started while opening has run before
     * the caller inspects it.
     */
    static ActivityController<LastCallInfoActivity> screen(Intent i) throws Exception {
        ActivityController<LastCallInfoActivity> c = Robolectric.buildActivity(LastCallInfoActivity.class, i).setup();
        Device.settle();
        return c;
    }

    /**
     * A hidden view reads as "", so a joined string such as "+447700900123||05:00" shows a hidden
     * field as an empty slot.
     */
    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /**
     * If nothing was started, i is null and this throws a NullPointerException rather than failing
     * with an assertion message.
     */
    Intent started(Class<?> cls) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void incomingCall_floatingButton_reminder_afterCallScreen() throws Exception {
        // Overlay permission is granted so that off-hook draws the floating button instead of
        // opening the in-call screen.
        ShadowSettings.setCanDrawOverlays(true);
        Alarm alarm = new Alarm(ASHA, "Asha Rao", 11);
        alarm.setActive(true);
        alarm.setInCall(true);
        // An active in-call alarm for ASHA is stored under the key Utils.getAlarmPrefId builds, so
        // that the call shows the reminder toast checked below.
        prefs.edit().putString(Utils.getAlarmPrefId(ASHA), alarm.toString()).commit();
        long t0 = System.currentTimeMillis();
        Device.phoneState(CALL_STATE_RINGING, ASHA);
        assertEquals(ASHA, CustomPhoneStateListener.mPhoneNumber);
        // Ringing alone starts no service; recording starts only at off-hook.
        assertNull(shadowOf(app).getNextStartedService());
        Device.phoneState(CALL_STATE_OFFHOOK, null);
        // The ring length is stored at off-hook and must lie between 0 and the time elapsed since
        // t0, which was taken just before ringing.
        long ring = prefs.getLong("PREF_LAST_CALL_RING_DUR", -1);
        assertTrue(ring >= 0 && ring <= System.currentTimeMillis() - t0);
        assertEquals("start", shadowOf(app).getNextStartedService().getStringExtra("recording"));
        Device.settle();
        assertTrue(ShadowToast.getLatestToast() instanceof InCallReminderToast);
        assertEquals(1, floatingViews().size());
        // Clicking the floating button opens the in-call screen and removes the button, leaving no
        // floating views.
        floatingViews().get(0).performClick();
        Intent inCall = started(MakeCallInfoActivity.class);
        assertTrue(floatingViews().isEmpty());

        Device.phoneState(CALL_STATE_IDLE, null);
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("recording"));
        Intent after = started(LastCallInfoActivity.class);
        assertEquals(ASHA, after.getStringExtra("mPhoneNumberrr"));
        // The after-call intent carries the same ring length that off-hook stored.
        assertEquals(ring, after.getLongExtra("EXTRA_RING_TIME", -2));
        assertTrue(after.getBooleanExtra("EXTRA_FROM_CALL", false));
        // An outgoing call after it: no ringing recorded.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09812345678"));
        Device.phoneState(CALL_STATE_OFFHOOK, null);
        // 0 here, not the -1 default of getLong, shows that the entry was written again rather
        // than removed.
        assertEquals(0, prefs.getLong("PREF_LAST_CALL_RING_DUR", -1));
        Device.phoneState(CALL_STATE_IDLE, null);
        Device.settle();
        // The in-call screen that the floating button opens.
        assertEquals("Asha Rao", text(screen(inCall).get(), R.id.text_name));
    }

    @Test
    public void outgoingCallWithoutOverlay_and_settingOff() throws Exception {
        // Without overlay permission, off-hook on an outgoing call opens the in-call screen
        // directly and draws no floating view.
        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09812345678"));
        // Idling delivers the outgoing-call broadcast before the state change, so the listener
        // already holds the dialled number at off-hook.
        shadowOf(Looper.getMainLooper()).idle();
        Device.phoneState(CALL_STATE_OFFHOOK, null);
        assertEquals("09812345678", started(MakeCallInfoActivity.class).getStringExtra("mPhoneNumberrr"));
        assertEquals("start", shadowOf(app).getNextStartedService().getStringExtra("recording"));
        assertTrue(floatingViews().isEmpty());
        Device.phoneState(CALL_STATE_IDLE, null);
        assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("recording"));
        assertEquals("09812345678", started(LastCallInfoActivity.class).getStringExtra("mPhoneNumberrr"));

        // With the after-call setting off, a new incoming call starts no activity or service. The
        // listener even keeps the earlier outgoing number instead of the ringing one.
        prefs.edit().putBoolean("PREF_SHOW_ACTIONS_AFTER_CALL", false).commit();
        Device.phoneState(CALL_STATE_RINGING, "9822001100");
        Device.phoneState(CALL_STATE_OFFHOOK, null);
        assertEquals("09812345678", CustomPhoneStateListener.mPhoneNumber);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void afterCallScreen_contact_unknown_view_bare_autoClose() throws Exception {
        Alarm alarm = new Alarm(ASHA, "Asha Rao", 12);
        alarm.setActive(true);
        alarm.setNote("Send the papers");
        prefs.edit().putString(Utils.getAlarmPrefId(ASHA), alarm.toString()).commit();
        ActivityController<LastCallInfoActivity> c = screen(call(ASHA, 4500));
        Activity a = c.get();
        // The fields are joined with "|" so that one assertion covers name, number, exact
        // duration, rounded minutes, ring length and the stored reminder note, with the 4500 ms
        // ring shown as 4s.
        assertEquals("Asha Rao|+919876543210|02:05|(~3m)|4s|Send the papers", text(a, R.id.text_name) + "|"
                + text(a, R.id.text_phonenum) + "|" + text(a, R.id.text_duration) + "|" + text(a, R.id.text_duration_rounded)
                + "|" + text(a, R.id.text_ring_time) + "|" + text(a, R.id.text_reminder_note));
        assertEquals(R.drawable.ic_action_incoming, shadowOf(((android.widget.ImageView) a.findViewById(R.id.img_call_type))
                .getDrawable()).getCreatedFromResId());
        // With no pref_auto_close stored yet, the countdown starts at 9s.
        assertTrue(text(a, R.id.text_countdown).startsWith("Closing in 9s"));
        // Leaving a screen opened from a call finishes it, unlike the notification-opened screen
        // in notifications_lastCall_missedCall_boot.
        c.pause().stop();
        assertTrue(a.isFinishing());

        a = screen(call("+447700900123", -1)).get();
        // For a number with no contact, the name slot shows the number and the number field is
        // hidden, which leaves the empty slot between the bars.
        assertEquals("+447700900123||05:00", text(a, R.id.text_name) + "|" + text(a, R.id.text_phonenum) + "|"
                + text(a, R.id.text_duration));
        assertEquals(View.GONE, a.findViewById(R.id.ll_reminder).getVisibility());

        // Opened from a contacts data URI instead of a call, the screen shows that contact and
        // hides the countdown.
        a = screen(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/3"))).get();
        assertEquals("Ravi Kumar 09812345678 00:40", text(a, R.id.text_name) + " " + text(a, R.id.text_phonenum) + " "
                + text(a, R.id.text_duration));
        assertEquals(View.GONE, a.findViewById(R.id.layout_countdown).getVisibility());
        assertEquals("Asha Rao", text(screen(new Intent()).get(), R.id.text_name));

        // An auto-close value of "0" finishes the screen as soon as it is set up.
        prefs.edit().putString("pref_auto_close", "0").commit();
        assertTrue(screen(call(ASHA, -1)).get().isFinishing());
        // With "3", the loop settles until the screen finishes, giving up after 9 s. The finish
        // must fall at or after 3 s and under 5 s from t0, leaving 2 s for setup and settling.
        prefs.edit().putString("pref_auto_close", "3").commit();
        long t0 = System.currentTimeMillis();
        c = screen(call(ASHA, -1));
        a = c.get();
        while (!a.isFinishing() && System.currentTimeMillis() - t0 < 9000) {
            Device.settle();
        }
        long took = System.currentTimeMillis() - t0;
        assertTrue(took + " ms", took >= 3000 && took < 5000);
        // Once the screen is gone, its countdown timer posts nothing more.
        c.pause().stop().destroy();
        // Sleeping 1100 ms before the check gives a pending step of the countdown time to come
        // due. RecordingsTest.field reads the screen's mHandlerCountdown.
        Thread.sleep(1100);
        assertFalse(((Handler) RecordingsTest.field(a, "mHandlerCountdown")).hasMessages(0));
        // A value of "-1" turns auto-close off, so the countdown is hidden and the screen stays
        // open.
        prefs.edit().putString("pref_auto_close", "-1").commit();
        a = screen(call(ASHA, -1)).get();
        assertEquals(View.GONE, a.findViewById(R.id.layout_countdown).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void notifications_lastCall_missedCall_boot() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With both notification settings still off, neither boot nor a finished call posts
        // anything.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        screen(call(ASHA, -1));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Once the last-call notification is on, boot posts one for the call shown above, with the
        // text in the form name (number).
        prefs.edit().putBoolean("pref_last_call_notif", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Asha Rao (+919876543210)", n.extras.getString(Notification.EXTRA_TEXT));
        nm.cancelAll();
        // After cancelAll, this after-call screen posts a notification for the new call.
        screen(call("09812345678", -1));
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Ravi Kumar (09812345678)", n.extras.getString(Notification.EXTRA_TEXT));
        // From the notification: that call, and the screen stays open when stopped.
        ActivityController<LastCallInfoActivity> c = screen(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("Ravi Kumar", text(c.get(), R.id.text_name));
        c.pause().stop();
        assertFalse(c.get().isFinishing());

        // The missed-call notification puts the ring length first, with the 4500 ms ring again
        // shown as 4s.
        prefs.edit().putBoolean("pref_last_call_notif", false).putBoolean("pref_missed_calls_notif", true).commit();
        screen(call("9822001100", 4500));
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Missed call (4s), Meera Iyer (9822001100)", n.extras.getString(Notification.EXTRA_TEXT));
        // Its content intent carries the missed-call flag, and the screen opened from it shows
        // 00:00 and the missed-call icon.
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("EXTRA_IS_MISSED_CALL_NOTIF", false));
        Activity a = screen(shadowOf(n.contentIntent).getSavedIntent()).get();
        assertEquals("Meera Iyer 00:00", text(a, R.id.text_name) + " " + text(a, R.id.text_duration));
        assertEquals(R.drawable.ic_action_missed, shadowOf(((android.widget.ImageView) a.findViewById(R.id.img_call_type))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void callLocation_known_unknown_offline() throws Exception {
        // A local server answers from the stubs locations file, and its base URL is stored in
        // pref_location_server for the lookup to use.
        LocationServer server = new LocationServer(0, new File("stubs/data/locations.txt"));
        prefs.edit().putString("pref_location_server", server.getBaseUrl()).commit();
        // The location tile is behind the purchase check, so premium is on for the whole test and
        // is cleared by tearDown.
        PurchaseManager.setPremiumForTest(true);
        // The finally block stops the server even when an assertion fails part way through.
        try {
            screen(call(ASHA, -1)).get().findViewById(R.id.recoder).performClick();
            Device.settle();
            Intent maps = started(MapsActivity.class);
            Activity m = Robolectric.buildActivity(MapsActivity.class, maps).setup().get();
            assertEquals("MG Road, Bengaluru", text(m, R.id.address_tv));

            screen(call("09812345678", -1)).get().findViewById(R.id.recoder).performClick();
            Device.settle();
            // A number the server has no entry for gets a toast instead of the maps screen.
            assertEquals("No location found for 09812345678", ShadowToast.getTextOfLatestToast());

            // With no active network, the tile shows a toast and starts no activity.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            screen(call(ASHA, -1)).get().findViewById(R.id.recoder).performClick();
            Device.settle();
            assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
