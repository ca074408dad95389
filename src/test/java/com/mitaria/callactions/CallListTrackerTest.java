/*
 * Robolectric tests of the call list tracker. FirstActivity lists calls for a chosen period, and a
 * tapped row stores its number in MyPref and opens DateSelectionActivity. There, Go adds the
 * number to the skip list and Back or delete removes it again. CallTrackerActivity and
 * AddSkipNumberActivity read that same skip list. One test calls CallListDBHelper.getCallList
 * directly to pin its range, duplicate, unit and flag rules. mDevice, from Device.install, lets a
 * test add call log rows before a screen reads the log. The helpers at the end read adapters and
 * click rows and preferences without a laid-out screen.
 */
package com.mitaria.callactions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitaria.callactions.db.CallListDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import standin.DeviceProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call list tracker's screens, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CallListTrackerTest {
    /**
     * Milliseconds in an hour; for example, 400 * 24 * HOUR puts a call 400 days back, more than a
     * year ago.
     */
    private static final long HOUR = 3600000L;
    private final Context mContext = RuntimeEnvironment.getApplication();
    private DeviceProvider mDevice;

    @Before
    public void setUp() throws Exception {
        // Kept so that tests can add call log rows before building a screen.
        mDevice = Device.install();
    }

    @Test
    public void callListShowsLastWeekOnceWithTotalUnits() throws Exception {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Device.settle();
        // Choosing Weekly again reads the whole log a second time.
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(0);
        Device.settle();
        // Each number appears once even though the log was read twice, so a reload replaces the
        // rows rather than appending to them.
        assertEquals(Arrays.asList("+919876543210", "09812345678", "9822001100", "+447700900123"), rows(activity));
        assertEquals("9", ((TextView) activity.findViewById(R.id.unitsTV)).getText().toString());
    }

    @Test
    public void periodChoicesReloadTheRange() throws Exception {
        // The first and last minutes of September this year and last year, and 1 October.
        Calendar sep = Calendar.getInstance();
        int lastYear = sep.get(Calendar.YEAR) - 1;
        // Calendar months count from 0, so 8 is September and 2, used below, is March.
        sep.set(lastYear + 1, 8, 1, 0, 10, 0);
        mDevice.addCall("1111100001", sep.getTimeInMillis(), 60, 1);
        sep.set(lastYear + 1, 8, 30, 23, 50, 0);
        mDevice.addCall("1111100005", sep.getTimeInMillis(), 60, 1);
        // Twenty minutes after 23:50 on 30 September is 00:10 on 1 October, just past the end of
        // the month.
        sep.add(Calendar.MINUTE, 20);
        mDevice.addCall("1111100003", sep.getTimeInMillis(), 60, 1);
        sep.set(lastYear, 8, 1, 0, 10, 0);
        mDevice.addCall("1111100002", sep.getTimeInMillis(), 60, 1);
        sep.set(lastYear, 8, 30, 23, 50, 0);
        mDevice.addCall("1111100006", sep.getTimeInMillis(), 60, 1);
        // 400 days back, so period index 2 below must leave it out.
        mDevice.addCall("1111100004", System.currentTimeMillis() - 400 * 24 * HOUR, 60, 1);
        sep.set(lastYear + 1, 2, 15, 12, 0, 0);
        mDevice.addCall("1111100007", sep.getTimeInMillis(), 60, 1);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Device.settle();
        Spinner spinner = activity.findViewById(R.id.spinner1);
        Spinner months = activity.findViewById(R.id.spinnerMonth);

        // Period index 1 is the one that shows the month spinner.
        spinner.setSelection(1);
        Device.settle();
        assertEquals(View.VISIBLE, months.getVisibility());
        // Month 8 keeps both edges of this year's September, the 00:10 and the 23:50 calls. It
        // drops last year's September and the call at 00:10 on 1 October, so the range is one
        // calendar month of the current year.
        months.setSelection(8);
        Device.settle();
        List<String> rows = rows(activity);
        assertTrue(rows.contains("1111100001") && rows.contains("1111100005"));
        assertFalse(rows.contains("1111100002") || rows.contains("1111100003"));
        months.setSelection(2);
        Device.settle();
        assertTrue(rows(activity).contains("1111100007"));

        // Index 2 keeps the recent log calls but not the one 400 days back.
        spinner.setSelection(2);
        Device.settle();
        rows = rows(activity);
        assertTrue(rows.contains("+919876543210"));
        assertFalse(rows.contains("1111100004"));

        // Index 3 opens a dialog with two date pickers. Confirming 1 to 30 September last year
        // keeps the 23:50 call on the end day, so the end date counts through that whole day, and
        // each matching row appears only once.
        spinner.setSelection(3);
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dp1)).updateDate(lastYear, 8, 1);
        ((DatePicker) dialog.findViewById(R.id.dp2)).updateDate(lastYear, 8, 30);
        dialog.findViewById(R.id.btnConfirm).performClick();
        Device.settle();
        rows = rows(activity);
        assertEquals(1, Collections.frequency(rows, "1111100002"));
        assertEquals(1, Collections.frequency(rows, "1111100006"));
        assertFalse(rows.contains("1111100001") || rows.contains("+919876543210"));
    }

    @Test
    public void rowTapStripsPlusPrefixesByLength() throws Exception {
        mDevice.addCall("+9779812345678", System.currentTimeMillis() - HOUR, 60, 1);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Device.settle();
        SharedPreferences pref = mContext.getSharedPreferences("MyPref", 0);
        // In both cases the expected value is the last ten digits, so the strip removes as many
        // leading characters as needed to leave ten: 3 from "+919876543210" and 4 from
        // "+9779812345678".
        String[][] cases = {{"+919876543210", "9876543210"}, {"+9779812345678", "9812345678"}};
        for (String[] c : cases) {
            tapRow(activity, c[0]);
            // The stripped number is stored in MyPref under numberInteded, and
            // DateSelectionActivity starts after it.
            assertEquals(c[1], pref.getString("numberInteded", null));
            assertEquals(DateSelectionActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void getCallListKeepsRangeListTypeAndFlags() {
        CallListDBHelper helper = new CallListDBHelper(mContext);
        long now = System.currentTimeMillis();
        // Three spellings of the same ten digits, plus one number twice. The call at now - 10 lies
        // outside every range queried below, since each range starts at now - 4.
        ArrayList<CallInfo> calls = new ArrayList<>(Arrays.asList(call("9876543210", now - 1, 61),
                call("+919876543210", now - 2, 120), call("09876543210", now - 3, 1),
                call("5550001111", now - 4, 0), call("5550001111", now - 10, 600)));
        // The same list is inserted twice, yet the range below returns four rows, so inserting the
        // same calls again adds no duplicates.
        helper.insertCallList(calls);
        helper.insertCallList(calls);
        helper.insertSkipNumber("9876543210");

        // The range now - 4 to now - 1 keeps both ends, giving four rows. Units count started
        // minutes: 61 s gives 2, 120 s gives 2, 1 s gives 1 and 0 s gives nothing, for a total of
        // 5.
        CallListDetails all = helper.getCallList(now - 4, now - 1, Constants.ALL, true, true);
        assertEquals(4, all.getCallList().size());
        assertEquals(2 + 2 + 1, all.getTotalUnits());
        assertEquals(now - 1, all.getLatestCallDate());

        // CUG_NUMBERS returns all three spellings of the skip number, so matching ignores the +91
        // and 0 prefixes.
        CallListDetails cug = helper.getCallList(now - 4, now, Constants.CUG_NUMBERS, true, true);
        assertEquals(Arrays.asList("9876543210", "+919876543210", "09876543210"), numbers(cug));
        // As these checks show, the third flag keeps numbers that are not on the skip list and the
        // fourth keeps those that are; with both off, no units are counted.
        assertEquals(Arrays.asList("5550001111"), numbers(helper.getCallList(now - 4, now, Constants.ALL, true, false)));
        assertEquals(3, helper.getCallList(now - 4, now, Constants.ALL, false, true).getCallList().size());
        assertEquals(0, helper.getCallList(now - 4, now, Constants.ALL, false, false).getTotalUnits());
    }

    @Test
    public void goWithEachChoiceAndBackRemovesTheNumber() throws Exception {
        // Stores the number that a tapped row in FirstActivity would have stored.
        mContext.getSharedPreferences("MyPref", 0).edit().putString("numberInteded", "09812345678").commit();
        DateSelectionActivity activity = Robolectric.buildActivity(DateSelectionActivity.class).setup().get();
        Device.settle();
        CallListDBHelper helper = new CallListDBHelper(mContext);

        // Go with only CUG chosen adds the number without its leading 0 and opens the tracker with
        // CUG_NUMBERS.
        activity.findViewById(R.id.only_cug_nos).performClick();
        activity.findViewById(R.id.goBtn).performClick();
        assertEquals(Arrays.asList("9812345678"), helper.getSkipNumberList(true));
        Intent tracker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallTrackerActivity.class.getName(), tracker.getComponent().getClassName());
        assertEquals(Constants.CUG_NUMBERS, tracker.getIntExtra(DateSelectionActivity.EXTRA_SELECTED_LIST_TYPE, 0));

        // Back removes the number that Go added and returns to FirstActivity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(helper.getSkipNumberList(true).isEmpty());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), back.getComponent().getClassName());

        // With add-more chosen, Go starts two activities, and the queue returns the tracker, which
        // has no list type extra, before AddSkipNumberActivity.
        activity.findViewById(R.id.addmorenumbers).performClick();
        activity.findViewById(R.id.goBtn).performClick();
        assertEquals(Arrays.asList("9812345678"), helper.getSkipNumberList(true));
        tracker = shadowOf(activity).getNextStartedActivity(); // the latest first
        assertEquals(CallTrackerActivity.class.getName(), tracker.getComponent().getClassName());
        assertFalse(tracker.hasExtra(DateSelectionActivity.EXTRA_SELECTED_LIST_TYPE));
        assertEquals(AddSkipNumberActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Delete removes the number and starts nothing.
        activity.findViewById(R.id.deleteBtn).performClick();
        assertTrue(helper.getSkipNumberList(true).isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A number stored before the screen opened stays after Go and Back.
        helper.insertSkipNumber("9812345678");
        activity = Robolectric.buildActivity(DateSelectionActivity.class).setup().get();
        Device.settle();
        activity.findViewById(R.id.goBtn).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("9812345678"), helper.getSkipNumberList(true));
    }

    @Test
    public void callTrackerShowsCugCallsOfTheRange() throws Exception {
        Robolectric.buildActivity(FirstActivity.class).setup();
        Device.settle();
        new CallListDBHelper(mContext).insertSkipNumber("9812345678");
        new CallListDBHelper(mContext).insertSkipNumber("7700900123");
        // The range is the last 30 days with CUG_NUMBERS, so only calls matching the two skip
        // numbers are listed.
        Intent intent = new Intent(mContext, CallTrackerActivity.class)
                .putExtra(DateSelectionActivity.EXTRA_START_DATE_IN_MILLIS, System.currentTimeMillis() - 30 * 24 * HOUR)
                .putExtra(DateSelectionActivity.EXTRA_SELECTED_LIST_TYPE, Constants.CUG_NUMBERS);
        CallTrackerActivity activity = Robolectric.buildActivity(CallTrackerActivity.class, intent).setup().get();
        Device.settle();
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        // A row shows the contact name when there is one and the number otherwise. The skip entry
        // "7700900123" matches the logged "+447700900123".
        assertEquals("Ravi Kumar", text(list.getAdapter().getView(0, null, list), R.id.number));
        assertEquals("+447700900123", text(list.getAdapter().getView(1, null, list), R.id.number));
        assertEquals("6", ((TextView) activity.findViewById(R.id.unitsTV)).getText().toString());
    }

    @Test
    public void addSkipNumberRefusesShortSkipsKnownAddsNew() throws Exception {
        new CallListDBHelper(mContext).insertSkipNumber("+919876543210");
        AddSkipNumberActivity activity = Robolectric.buildActivity(AddSkipNumberActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.edit_number);
        ListView list = activity.findViewById(R.id.list_numbers);

        // Five digits are refused with an alert.
        edit.setText("98765");
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("Please enter valid number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Resetting the alert shadow lets the next check see null instead of the earlier alert.
        ShadowAlertDialog.reset();
        // "9876543210" is the stored "+919876543210" without its prefix, so it counts as already
        // listed and is skipped with no alert.
        edit.setText("9876543210");
        activity.findViewById(R.id.btn_add).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A new number is added after the stored one, and the list on screen matches the stored
        // skip list item for item.
        edit.setText("9822001100");
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("Succssfully number added to skip list",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(Arrays.asList("+919876543210", "9822001100"), items(list.getAdapter()));
        assertEquals(items(list.getAdapter()), new CallListDBHelper(mContext).getSkipNumberList(true));

        // FirstActivity's own insertNumber1 does the same.
        Robolectric.buildActivity(FirstActivity.class).setup().get().insertNumber1("9812345678");
        assertEquals("Succssfully number added to skip list",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(new CallListDBHelper(mContext).getSkipNumberList(true).contains("9812345678"));
    }

    @Test
    public void settingsPickColourFromPaletteAndTilesTakeIt() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.btn_settings).performClick();
        Intent intent = shadowOf(first).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        // This settings screen has no call-location colour preference.
        assertNull(settings.findPreference(Constants.PREF_COLOR_CALL_LOCATION));
        clickPreference(settings, settings.findPreference(Constants.PREF_COLOR_CALL));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Gallery gallery = find(dialog.getWindow().getDecorView(), Gallery.class);
        assertEquals(Constants.COLORS.length, gallery.getAdapter().getCount());
        // Choosing palette item 3 closes the dialog and stores the index 3, not a colour value, so
        // the tiles below look up Constants.COLORS[3].
        gallery.performItemClick(null, 3, 3);
        assertFalse(dialog.isShowing());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(mContext).getInt(Constants.PREF_COLOR_CALL, -1));

        // A new after-call screen paints its call tile with the chosen palette colour.
        LastCallInfoActivity tiles = Robolectric.buildActivity(LastCallInfoActivity.class).setup().get();
        ColorDrawable call = (ColorDrawable) tiles.findViewById(R.id.ll_call).getBackground();
        assertEquals(mContext.getColor(Constants.COLORS[3]), call.getColor());

        clickPreference(settings, settings.findPreference("pref_feedback"));
        Intent mail = shadowOf(settings).getNextStartedActivity();
        // Feedback starts a mail send with exactly one recipient address.
        assertEquals(Intent.ACTION_SEND + " message/rfc822", mail.getAction() + " " + mail.getType());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        List<String> opened = new ArrayList<>();
        // Every preference that carries an intent must resolve to an activity. The three opened
        // screens are listed in the order the preferences appear.
        for (Object entry : items(settings.getListView().getAdapter())) {
            if (((Preference) entry).getIntent() != null) {
                clickPreference(settings, (Preference) entry);
                Intent screen = shadowOf(settings).getNextStartedActivity();
                assertNotNull(mContext.getPackageManager().resolveActivity(screen, 0));
                opened.add(screen.getComponent().getShortClassName());
            }
        }
        assertEquals(Arrays.asList(".alarm.ReminderListActivity", ".call_recording.AllRecordings",
                ".CallLogActivity"), opened);
    }

    /**
     * Sets only number, date and duration; the type is not set.
     */
    private static CallInfo call(String number, long date, long seconds) {
        CallInfo info = new CallInfo();
        info.setNumber(number);
        info.setDate(date);
        info.setDuration(seconds);
        return info;
    }

    private static List<String> numbers(CallListDetails details) {
        List<String> numbers = new ArrayList<>();
        for (CallInfo info : details.getCallList()) {
            numbers.add(info.getNumber());
        }
        return numbers;
    }

    private static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        // A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    private static List<String> rows(FirstActivity activity) {
        List<String> rows = new ArrayList<>();
        for (Object info : items(((ListView) activity.findViewById(R.id.listView1)).getAdapter())) {
            rows.add(((CallInfo) info).getNumber());
        }
        return rows;
    }

    /**
     * Clicks a fresh view that getView builds for the number's position, so the row's own click
     * handler runs without the list being laid out.
     */
    private static void tapRow(FirstActivity activity, String number) {
        ListView list = activity.findViewById(R.id.listView1);
        list.getAdapter().getView(rows(activity).indexOf(number), null, list).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks by adapter position, using the same value as the position and the id.
     */
    private static void clickPreference(SettingsActivity settings, Preference preference) {
        ListView list = settings.getListView();
        int position = items(list.getAdapter()).indexOf(preference);
        list.performItemClick(null, position, position);
    }

    /**
     * Searches depth first and returns the first view of the class, the root included, or null
     * when there is none.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
