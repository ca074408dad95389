/*
 * Robolectric tests that open the after-call screen with the call and screen helpers from
 * AroundCallTest, click its tiles, and check what each tile starts. The copied call details are
 * compared with the calendar and share texts, the vCard file is read back, and the block list is
 * checked as MainActivity reads it. Each test stores a fresh screen in the field a, which click
 * and started read. tearDown clears the static premium flag that purchaseCheck turns on.
 */
package com.mitaria.callactions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.mitaria.billing.BillingActivity;
import com.mitaria.billing.PurchaseManager;
import com.mitaria.callactions.activity.MainActivity;
import com.mitaria.callactions.alarm.ReminderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static com.mitaria.callactions.AroundCallTest.ASHA;
import static com.mitaria.callactions.AroundCallTest.call;
import static com.mitaria.callactions.AroundCallTest.screen;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tiles of the after-call screen, and the purchase check in front of three of them. */
@RunWith(RobolectricTestRunner.class)
public class AfterCallTilesTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Must be set by each test before click or started runs, because both call findViewById on it.
     */
    LastCallInfoActivity a;

    @Before
    public void setUp() throws Exception {
        Device.install();
    }

    @After
    public void tearDown() {
        // The premium flag is static and outlives a test, so without this reset purchaseCheck
        // would leave later tests in the paid state.
        PurchaseManager.setPremiumForTest(false);
    }

    /** Clicks the tile and returns what it started (the chooser's target for a chooser). */
    Intent click(int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        // A chooser is unwrapped to its target intent so that callers can compare the real action
        // or component. A null result is passed on as null, as the first calendar click in
        // contactTiles expects.
        return i != null && Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.<Intent>getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    String started(int id) {
        Intent i = click(id);
        // Explicit intents are named by class and implicit ones by action and data, for example
        // "android.intent.action.CALL tel:%2B919876543210". A tile that starts nothing makes this
        // throw, so started is only used where an intent is expected.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    @Test
    public void contactTiles() throws Exception {
        // One fake app answers both send and web search, and it is also added as an activity so
        // that the mail tile's explicit component resolves.
        ResolveInfo gm = new ResolveInfo();
        gm.activityInfo = new ActivityInfo();
        gm.activityInfo.packageName = "com.google.android.gm";
        gm.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), gm);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(gm.activityInfo.packageName, gm.activityInfo.name));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_WEB_SEARCH), gm);
        a = screen(call(ASHA, 4500)).get();

        // Tapping the info area copies the call details. That exact text is expected again below,
        // as both the calendar event description and the more-actions share text.
        a.findViewById(R.id.rl_info).performClick();
        String details = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The 4500 ms ring given to call shows as 4s, so the half second is not rounded up.
        assertTrue(details, details.startsWith("Incoming call, ") && details.contains("Contact: Asha Rao (+919876543210)\n"
                + "Duration: 02:05 (~3m)\nRing length: 4s\n"));
        assertEquals("android.intent.action.VIEW content://com.android.contacts/contacts/1", started(R.id.ll_contact));
        // The plus sign appears percent-encoded as %2B in both the smsto and the tel URI.
        assertEquals("android.intent.action.SENDTO smsto:%2B919876543210", started(R.id.ll_sms));
        assertEquals("android.intent.action.CALL tel:%2B919876543210", started(R.id.ll_call));
        Intent mail = click(R.id.ll_mail);
        assertEquals(gm.activityInfo.name, mail.getComponent().getClassName());
        assertArrayEquals(new String[]{"asha@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(ASHA, click(R.id.ll_google).getStringExtra("query"));
        // The calendar tile starts nothing at first but shows a dialog. Its positive button,
        // followed by an idle main looper, is what starts the event.
        assertNull(click(R.id.ll_calendar));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals("asha@example.com", event.getStringExtra(Intent.EXTRA_EMAIL));
        assertEquals(details, event.getStringExtra("description"));
        assertEquals(details, click(R.id.ll_more_actions).getStringExtra(Intent.EXTRA_TEXT));
        Intent share = click(R.id.ll_share);
        assertEquals("text/x-vcard", share.getType());
        // The stream URI's path is read as a plain file, so the share tile must have written the
        // vCard to disk.
        String vcard = new String(Files.readAllBytes(new File(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).toPath()));
        assertTrue(vcard, vcard.contains("FN:Asha Rao\nTEL:+919876543210\n"));
        Intent reminder = click(R.id.ll_alarm);
        assertEquals(ReminderActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals(ASHA + " Asha Rao", reminder.getStringExtra("EXTRA_PHONE_NUM") + " " + reminder.getStringExtra("EXTRA_CONTACT_NAME"));

        // The block tile is clicked twice, yet the list below has one entry, so adding the same
        // number again does not duplicate it.
        assertEquals(MainActivity.class.getName(), started(R.id.call_block));
        assertEquals(MainActivity.class.getName(), started(R.id.call_block));
        // A new MainActivity is built so that the list is read afresh rather than taken from the
        // screen that added to it.
        ListView blocked = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list_todo);
        assertEquals(1, blocked.getAdapter().getCount());
        assertEquals("Asha Rao\n" + ASHA, blocked.getAdapter().getItem(0));
    }

    @Test
    public void unknownNumberTiles_noCallPermission() throws Exception {
        // With CALL_PHONE denied, the call tile below starts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        a = screen(call("+447700900123", -1)).get();
        // A number with no contact opens show-or-create instead of a contact view.
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT tel:%2B447700900123", started(R.id.ll_contact));
        assertNull(click(R.id.ll_call));
        Intent event = click(R.id.ll_calendar);
        assertEquals("vnd.android.cursor.item/event", event.getType());
        // The unknown number brings no address, so the event has no e-mail extra.
        assertNull(event.getStringExtra(Intent.EXTRA_EMAIL));
        Intent share = click(R.id.ll_share);
        // Without a contact, the share sends plain text holding only the number.
        assertEquals("text/plain +447700900123", share.getType() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutVCard() throws Exception {
        // With the vCard preference off, a known contact is shared as plain text with its name and
        // number as subject, and with no stream attached.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_send_vcard_with_email", false).commit();
        a = screen(call(ASHA, -1)).get();
        Intent share = click(R.id.ll_share);
        assertEquals("text/plain Asha Rao (+919876543210)", share.getType() + " " + share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void purchaseCheck() throws Exception {
        a = screen(call(ASHA, -1)).get();
        // Without premium, each of these four tiles leads to BillingActivity instead of its
        // feature.
        for (int id : new int[]{R.id.todo, R.id.callHistory, R.id.recoder, R.id.layout_ad_free}) {
            assertEquals(BillingActivity.class.getName(), started(id));
        }
        PurchaseManager.setPremiumForTest(true);
        // A fresh screen is built after premium is turned on. On it the tiles open their features
        // and the ad-free tile is hidden.
        a = screen(call(ASHA, -1)).get();
        Intent todo = click(R.id.todo);
        assertEquals(ToDoTask.class.getName(), todo.getComponent().getClassName());
        assertEquals(ASHA + " Asha Rao", todo.getStringExtra("number_str") + " " + todo.getStringExtra("_contact_name"));
        assertEquals(CallHistory_Activity.class.getName(), started(R.id.callHistory));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_ad_free).getVisibility());
    }
}
