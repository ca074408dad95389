/*
 * Tests the contact and call helpers the screens share against the provider data that
 * Device.install registers, plus SpinnerReselect under Android's real spinner selection. Each test
 * installs that data before it runs. The nested Tracking provider records every cursor it returns.
 * The photo check registers Tracking for the contacts authority only and then asserts that each
 * recorded cursor was closed. lastCallElem ends by refusing READ_CALL_LOG on the application, so
 * its null result at the end comes from the permission check, not from missing data.
 */
package com.mitaria.callactions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mitaria.callactions.util.ContactAccessor;
import com.mitaria.callactions.util.ContactInfo;
import com.mitaria.callactions.util.ContactUtils;
import com.mitaria.callactions.util.SpinnerReselect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DeviceProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact and call parts the screens share, and SpinnerReselect. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Robolectric's application for the running test; its content resolver reaches whichever
     * providers the test registered.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The device stand-in, keeping each cursor that it hands out. */
    public static class Tracking extends DeviceProvider {
        /**
         * Holds only non-null cursors, in query order, for the life of this provider instance.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The parent does the real lookup; this override only records the result.
            Cursor c = super.query(uri, projection, selection, args, sortOrder);
            if (c != null) cursors.add(c);
            return c;
        }
    }

    @Test
    public void contactParts() throws Exception {
        Device.install();
        ContentResolver cr = app.getContentResolver();
        // The number lookup returns a ContactInfo whose id feeds the email and vCard lookups
        // below.
        ContactInfo ci = ContactAccessor.getContactByPhoneNum(cr, "+919876543210");
        assertEquals("Asha Rao", ci.getDisplayName());
        assertEquals("asha@example.com", ContactAccessor.getContactEmailById(cr, ci.getId()));
        // A number with no contact gives null, not an empty ContactInfo.
        assertNull(ContactAccessor.getContactByPhoneNum(cr, "+447700900123"));
        assertTrue(ContactUtils.getContactVCardById(cr, ci.getId()).contains("FN:Asha Rao\n"));
        // The photo helper returns a value here and, below, even for a number with no contact.
        assertNotNull(ContactUtils.getContactPhoto(app, "+919876543210"));
        // The photo lookup closes its cursors, with or without a contact of the number.
        Tracking tracking = Robolectric.buildContentProvider(Tracking.class).create("com.android.contacts").get();
        // Loads the same data as Device.install so the lookups match. Only the contacts authority
        // is re-registered; call_log stays with the earlier provider.
        tracking.load(new File("stubs/data/device.txt"));
        ShadowContentResolver.registerProviderInternal("com.android.contacts", tracking);
        assertNotNull(ContactUtils.getContactPhoto(app, "+919876543210"));
        assertNotNull(ContactUtils.getContactPhoto(app, "+447700900123"));
        // At least two cursors proves both photo lookups went through this provider, so the closed
        // check covers both the found and the not-found case.
        assertTrue(tracking.cursors.size() >= 2);
        for (Cursor c : tracking.cursors) assertTrue(c.isClosed());
        // Type 3 maps to the missed-call drawable; a type with no mapping, such as 7, gives 0.
        assertEquals(R.drawable.ic_action_missed, ContactUtils.getCallTypeImg(3));
        assertEquals(0, ContactUtils.getCallTypeImg(7));
    }

    /** Sorted by name, a number shared by two contacts given once. */
    @Test
    public void allContactsSortedOnePerNumber() throws Exception {
        // A fourth contact shares an existing number, yet the result still holds three entries
        // with each number once.
        Device.install().addContact(4, "bala", "9822001100", null);
        List<ContactInfo> all = ContactAccessor.getAllContacts(app.getContentResolver());
        List<String> numbers = new ArrayList<>();
        for (ContactInfo c : all) numbers.add(c.getPhoneNumber());
        assertEquals(3, all.size());
        // The entries are ordered by display name, the first and last names checked below.
        assertEquals(Arrays.asList("+919876543210", "9822001100", "09812345678"), numbers);
        assertEquals("Asha Rao", all.get(0).getDisplayName());
        assertEquals("Ravi Kumar", all.get(2).getDisplayName());
    }

    /** The latest call of all or of one number, minutes rounded up; nothing without READ_CALL_LOG. */
    @Test
    public void lastCallElem() throws Exception {
        Device.install();
        // A null number means the latest call of any number.
        CallElem last = ContactUtils.getLastCallElem(app, null);
        assertEquals("+919876543210", last.getPhoneNum());
        assertEquals("Asha Rao", last.getName());
        // Duration is rounded up to whole minutes: 125 s is 2 min 5 s, which becomes 3 min, or 180
        // s; the unrounded value keeps 125.
        assertEquals(180, last.getDuration());
        assertEquals(125, last.getDurationNotRounded());
        CallElem ravi = ContactUtils.getLastCallElem(app, "09812345678");
        assertEquals(2, ravi.getType());
        assertEquals(40, ravi.getDurationNotRounded());
        // The date is in epoch milliseconds, and this call lies less than 27 hours before now.
        assertTrue(System.currentTimeMillis() - ravi.getDate() < 27 * 3600000L);
        // A number with no calls gives null.
        assertNull(ContactUtils.getLastCallElem(app, "+15550000000"));
        // Once READ_CALL_LOG is refused, even the any-number lookup returns null instead of a
        // call.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        assertNull(ContactUtils.getLastCallElem(app, null));
    }

    /** Android's own selection path (Robolectric's shadow would fire on every setSelection). */
    @Test
    public void spinnerReselectFiresAgain() {
        // Set before the spinner is built and cleared before the assertion, so no later test
        // inherits it unless an earlier step throws.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SpinnerReselect spinner = new SpinnerReselect(a);
        spinner.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_spinner_item, new String[]{"Weekly", "Monthly"}));
        final List<Integer> chosen = new ArrayList<>();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chosen.add(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Attaching the spinner and idling lets the initial selection of position 0 fire, which is
        // the first expected entry.
        a.setContentView(spinner);
        shadowOf(a.getMainLooper()).idle();
        spinner.setSelection(1);
        shadowOf(a.getMainLooper()).idle();
        // Same position again: a plain AdapterView does not notify when the selection is
        // unchanged, so the second 1 in the list shows that SpinnerReselect fires anyway.
        spinner.setSelection(1);
        shadowOf(a.getMainLooper()).idle();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        assertEquals(Arrays.asList(0, 1, 1), chosen);
    }
}
