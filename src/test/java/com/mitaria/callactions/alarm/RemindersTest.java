/*
 * Tests reminders under Robolectric through their screens and their receiver. An Alarm is kept in
 * the default SharedPreferences, in its toString form, under "ALARM_" plus its number.
 * ReminderActivity edits it, ReminderListActivity lists and deletes such entries, and
 * AlarmReceiver rings the entry named by the PREF_ALARM_ID extra. A phone-state change shows an
 * InCallReminderToast. setUp takes fresh handles on the preferences and on the AlarmManager and
 * NotificationManager shadows, which record what the app schedules and posts.
 */
package com.mitaria.callactions.alarm;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.mitaria.callactions.*;
import com.mitaria.callactions.util.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * KEY is the preferences key of NUM's alarm and also the PREF_ALARM_ID value that the
     * scheduled alarm's intent carries.
     */
    static final String NUM = "+919876543210", KEY = "ALARM_" + NUM;
    Application app;
    SharedPreferences prefs;
    ShadowAlarmManager am;
    ShadowNotificationManager nm;

    @Before
    public void setUp() throws Exception {
        Device.install();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    ReminderActivity open(String name) {
        Intent i = new Intent(app, ReminderActivity.class).putExtra("EXTRA_PHONE_NUM", NUM).putExtra("EXTRA_CONTACT_NAME", name);
        return Robolectric.buildActivity(ReminderActivity.class, i).setup().get();
    }

    static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    /** Picks today's date moved by some years in the DateTimeSlider and confirms. */
    static void pick(Activity a, int years) {
        click(a, R.id.img_calendar);
        // The dialog's content holds a ScrollView whose LinearLayout has the DatePicker, the
        // TimePicker and the OK button, in that order, as DateTimeSlider builds them.
        ViewGroup box = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        DatePicker dp = (DatePicker) box.getChildAt(0);
        // Only the year moves, so pick(a, 1) gives the same day and time one year on, and a
        // negative count moves into the past.
        dp.updateDate(dp.getYear() + years, dp.getMonth(), dp.getDayOfMonth());
        // OK reports the picked moment to the editor's listener and dismisses the dialog.
        box.getChildAt(2).performClick();
    }

    Alarm stored() {
        return Alarm.fromString(prefs.getString(KEY, null));
    }

    Alarm store(String name, boolean sound, boolean vibrate, boolean sticky) {
        // The 20 passed here is the notification id that ring reads back, and the note "Pay back"
        // is what later asserts expect.
        Alarm a = new Alarm(NUM, name, 20);
        a.setHasSound(sound);
        a.setVibrate(vibrate);
        a.setSticky(sticky);
        a.setNote("Pay back");
        prefs.edit().putString(KEY, a.toString()).commit();
        return a;
    }

    Notification ring(String key) throws Exception {
        // The receiver is addressed explicitly with the preferences key. settle lets its work
        // finish before notification 20 is read, which gives null if nothing was posted under that
        // id.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("PREF_ALARM_ID", key));
        Device.settle();
        return nm.getNotification(20);
    }

    /** The editor saves a timed sticky alarm; the alarm it schedules rings. */
    @Test
    public void editorSchedulesAlarmThatRings() throws Exception {
        ReminderActivity a = open("Asha Rao");
        assertEquals("Asha Rao (" + NUM + ")", a.getTitle());
        // Each view is clicked once, in this order, toggling the alarm section, stickiness, sound
        // and vibration.
        click(a, R.id.tb_alarm, R.id.tb_sticky, R.id.tb_sound, R.id.tb_vibrate);
        ((EditText) a.findViewById(R.id.edit_note)).setText("Call back");
        pick(a, 1);
        shadowOf(a).clickMenuItem(R.id.accept);
        assertTrue(a.isFinishing());
        Alarm al = stored();
        assertEquals("Call back", al.getNote());
        // The saved time is a whole minute: its milliseconds divide by 60000 with no remainder.
        assertEquals(0, al.getDate() % 60000);
        assertTrue(al.getDate() > System.currentTimeMillis());
        Notification sticky = nm.getNotification(al.getNotificationId());
        // The mask keeps only the two flags compared. While it waits, a sticky alarm's
        // notification is ongoing and not auto-cancel, with no default sound or vibration.
        assertEquals(Notification.FLAG_ONGOING_EVENT, sticky.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL));
        assertEquals(0, sticky.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        assertEquals("Reminder: " + Utils.getShortDateTime(al.getDate()) + "|Call back",
                sticky.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + sticky.extras.getCharSequence(Notification.EXTRA_TEXT));

        // The earliest alarm set must fire at the stored time, and its PendingIntent must name
        // KEY.
        ShadowAlarmManager.ScheduledAlarm sa = am.peekNextScheduledAlarm();
        assertEquals(al.getDate(), sa.triggerAtTime);
        assertEquals(KEY, shadowOf(sa.operation).getSavedIntent().getStringExtra("PREF_ALARM_ID"));
        // fireAlarm sends the PendingIntent. The same notification id then holds one that
        // auto-cancels and has default sound and vibration, and a toast shows the time and the
        // note.
        am.fireAlarm(sa);
        Device.settle();
        Notification rung = nm.getNotification(al.getNotificationId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, rung.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, rung.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        assertEquals("Reminder: " + Utils.getShortDateTime(al.getDate()) + "\nCall back", ShadowToast.getTextOfLatestToast());
        // A second number's reminder leaves each tap to its own number.
        prefs.edit().putString("ALARM_+447700900123", new Alarm("+447700900123", "", 21).toString()).commit();
        ring("ALARM_+447700900123");
        // The rung notification comes first, then notification 21. Sending each one's
        // contentIntent must start an activity with that alarm's own number in mPhoneNumberrr.
        for (Notification n : new Notification[] {rung, nm.getNotification(21)}) {
            n.contentIntent.send();
            assertEquals(n == rung ? NUM : "+447700900123", shadowOf(app).getNextStartedActivity().getStringExtra("mPhoneNumberrr"));
        }
    }

    /** Accept cancels the scheduled alarm and its notification when the date is past or the alarm is off. */
    @Test
    public void acceptCancelsWhenPastOrInactive() throws Exception {
        // Each step is {years to pick, view to click}. Two years on schedules, four years back
        // cancels, four years on schedules again, and switching tb_active off cancels. A future
        // date leaves exactly one scheduled alarm and one notification.
        for (int[] step : new int[][] {{2, 0}, {-4, 0}, {4, 0}, {0, R.id.tb_active}}) {
            ReminderActivity a = open("Asha Rao");
            // Alarm and sticky are clicked only while the alarm section is hidden. That is the
            // first step, with nothing stored; later steps load the saved alarm with its section
            // already shown.
            if (step[0] > 0 && a.findViewById(R.id.ll_alarm).getVisibility() != View.VISIBLE) {
                click(a, R.id.tb_alarm, R.id.tb_sticky);
            }
            if (step[0] != 0) pick(a, step[0]);
            if (step[1] != 0) click(a, step[1]);
            shadowOf(a).clickMenuItem(R.id.accept);
            assertEquals(step[0] > 0 ? 1 : 0, am.getScheduledAlarms().size());
            assertEquals(step[0] > 0 ? 1 : 0, nm.size());
        }
        assertFalse(stored().isActive());
    }

    /** A new alarm with the help shown once; cancel keeps nothing; a stored alarm loads; Back, help, share. */
    @Test
    public void editorNewLoadedCancelBackHelpShare() throws Exception {
        ReminderActivity a = open("Asha Rao");
        // With nothing stored for the number, the help opens as the fragment tagged "dialog", the
        // alarm is active and in-call, and the alarm section is hidden.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertTrue(((Switch) a.findViewById(R.id.tb_active)).isChecked());
        assertTrue(((Switch) a.findViewById(R.id.tb_in_call)).isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.ll_alarm).getVisibility());
        ((EditText) a.findViewById(R.id.edit_note)).setText("x");
        // Cancel finishes the editor without saving, even with a note typed, so KEY stays absent.
        shadowOf(a).clickMenuItem(R.id.cancel);
        assertTrue(a.isFinishing());
        assertFalse(prefs.contains(KEY));

        Alarm old = store("Asha Rao", true, false, false);
        // setAlarm(true) is written over store's entry so that the loaded editor shows the alarm
        // section.
        old.setAlarm(true);
        prefs.edit().putString(KEY, old.toString()).commit();
        a = open("Asha Rao");
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("Pay back", ((EditText) a.findViewById(R.id.edit_note)).getText().toString());
        assertTrue(((Switch) a.findViewById(R.id.tb_sound)).isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_alarm).getVisibility());
        // Back does not finish the editor; it only shows reminder_back_toast.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.reminder_back_toast), ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.help);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
        shadowOf(a).clickMenuItem(R.id.share);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does. Its text
        // is the name, the long date, the note and the signature, one per line.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Asha Rao\n" + Utils.getLongDateTime(old.getDate()) + "\nPay back\n" + a.getString(R.string.email_signature),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The receiver's notification follows the alarm's flags and the ringtone setting; a missing alarm gives the error toast. */
    @Test
    public void receiverFlagsAndMissingAlarm() throws Exception {
        // The alarm is sticky, with sound and vibration off. The rung notification has no default
        // sound or vibration and auto-cancels, so stickiness does not last past ringing.
        store("", false, false, true);
        Notification n = ring(KEY);
        assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL));
        store("", true, false, false);
        // With sound on and a ringtone in pref_alarm_ringtone, that URI becomes the notification's
        // sound and DEFAULT_SOUND stays unset.
        prefs.edit().putString("pref_alarm_ringtone", "content://media/internal/audio/media/7").commit();
        n = ring(KEY);
        assertEquals("content://media/internal/audio/media/7", String.valueOf(n.sound));
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        // A key with no stored alarm still reaches the receiver, which answers with the error
        // toast.
        ring("ALARM_123");
        assertEquals("There was an error somewhere, but we still received an alarm", ShadowToast.getTextOfLatestToast());
    }

    /** Every stored alarm by name and number; a tap opens its editor; long press deletes after yes only. */
    @Test
    public void listShowsOpensAndDeletes() throws Exception {
        store("Asha Rao", false, false, false);
        // The second alarm has an empty name, so its row is the number alone, while Asha's row
        // reads "name (number)".
        Alarm other = new Alarm("+447700900123", "", 21);
        prefs.edit().putString("ALARM_+447700900123", other.toString()).commit();
        ReminderListActivity a = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        ListView lv = a.getListView();
        // Measuring and laying out makes the list create the child views that the long press below
        // takes with getChildAt.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        java.util.Set<Object> rows = new java.util.HashSet<>();
        for (int i = 0; i < lv.getCount(); i++) rows.add(lv.getItemAtPosition(i));
        assertEquals(new java.util.HashSet<Object>(java.util.Arrays.asList("Asha Rao (" + NUM + ")", "+447700900123")), rows);
        int asha = lv.getItemAtPosition(0).equals("+447700900123") ? 1 : 0;
        shadowOf(lv).performItemClick(asha);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(NUM, i.getStringExtra("EXTRA_PHONE_NUM"));
        assertEquals("Asha Rao", i.getStringExtra("EXTRA_CONTACT_NAME"));
        // The first long press is answered No, which must keep the entry. The second is answered
        // Yes, which deletes only KEY. Idling runs the work the buttons post.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(asha), asha, asha);
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(prefs.contains(KEY));
        assertTrue(prefs.contains("ALARM_+447700900123"));
        assertEquals(1, lv.getCount());
    }

    /** Alarm's string form is read back whole, an empty contact name included. */
    @Test
    public void alarmStringReadBackWhole() {
        // An empty name and a note containing a newline must both come back unchanged from the
        // string form.
        for (String name : new String[] {"Asha Rao", ""}) {
            Alarm a = new Alarm(NUM, name, 42);
            a.setVersion(Alarm.VERSION);
            a.setNote("line 1\nline 2");
            a.setVibrate(true);
            a.setAlarm(true);
            a.setInCall(false);
            Alarm b = Alarm.fromString(a.toString());
            assertEquals(a.toString(), b.toString());
            assertEquals(name, b.getContactName());
            assertEquals("line 1\nline 2", b.getNote());
        }
    }

    /** An off-hook call shows the number's in-call reminder, placed and styled by the settings, until idle. */
    @Test
    public void inCallReminderDuringCall() throws Exception {
        store("Asha Rao", false, false, false);
        // Position "4", opacity "0.5" and color index 1 into Constants.COLORS set where the toast
        // sits and how it looks. On a display 800 pixels high, the expected Y offset is 200.
        prefs.edit().putString("pref_incall_reminder_position", "4").putString("pref_incall_reminder_opacity", "0.5")
                .putInt("PREF_COLOR_ALARM", 1).commit();
        // The reminder appears at off-hook, after ringing, and is cancelled once the state is
        // idle.
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        Toast t = ShadowToast.getLatestToast();
        assertTrue(t instanceof InCallReminderToast);
        assertEquals(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, t.getGravity());
        int height = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals(height / 4, t.getYOffset());
        assertEquals(0, t.getHorizontalMargin(), 0);
        View box = t.getView().findViewById(R.id.ll_reminder);
        assertEquals(app.getResources().getColor(Constants.COLORS[1]), ((ColorDrawable) box.getBackground()).getColor());
        assertEquals(0.45f, box.getAlpha(), 0.001f);
        assertEquals("Pay back", ((TextView) t.getView().findViewById(R.id.text_reminder_note)).getText().toString());
        assertFalse(shadowOf(t).isCancelled());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(shadowOf(t).isCancelled());
    }

    void call(int state) throws Exception {
        Device.phoneState(state, NUM);
        Device.settle();
    }
}
