/*
 * Tests call recording and the two recordings screens, AllRecordings and RecordingsDetails.
 * service() writes the "call recorder" preference and creates CallRecordingService; command then
 * sends it start or stop intents with contact and number extras. Reflection reaches the
 * MediaRecorder held in the service's mCallRecorder, so its shadow can report the state and output
 * path. rows() reads the tasks table through TaskHelper as "number|title" strings, and the title
 * holds the start time in milliseconds, which ties each row to its file name. The shadow recorder
 * writes no file, so record creates one where a test needs the recording to count as present.
 */
package com.mitaria.callactions;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.callactions.call_recording.AllRecordings;
import com.mitaria.callactions.call_recording.CallRecordingService;
import com.mitaria.callactions.call_recording.RecordingsDetails;
import com.mitaria.callactions.db.TaskHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a call, then the recordings screens. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks only at fields declared on the object's own class, not inherited ones, and throws if
     * the name is absent.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static MediaRecorder recorder(CallRecordingService s) throws Exception {
        // Two hops: the service's mCallRecorder, then its recorder field; recorderRules shows this
        // is null when recording was refused.
        return (MediaRecorder) field(field(s, "mCallRecorder"), "recorder");
    }

    ServiceController<CallRecordingService> service(boolean on) {
        // commit writes synchronously, so the value is stored before the service is created and
        // given commands.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("call recorder", on).commit();
        // Only created here; start and stop arrive later through command.
        return Robolectric.buildService(CallRecordingService.class).create();
    }

    static void command(ServiceController<CallRecordingService> c, String cmd, String contact, String number) {
        // Every command uses flags 0 and start id 1.
        c.withIntent(new Intent().putExtra("recording", cmd).putExtra("contact", contact).putExtra("number", number))
                .startCommand(0, 1);
    }

    /** Records a call of the contact; the microphone's file is made at the recorder's path when asked. */
    static String record(ServiceController<CallRecordingService> c, String contact, String number, boolean file) throws Exception {
        command(c, "start", contact, number);
        // The path is read while recording, before stop.
        String path = shadowOf(recorder(c.get())).getOutputPath();
        // createNewFile fails on an existing path, so each recording must get a new time in its
        // name.
        if (file) assertTrue(new File(path).createNewFile());
        command(c, "stop", null, null);
        // The start time in milliseconds goes into both the file name and the row title; without
        // the pause two recordings could share a path and a row time.
        Thread.sleep(2); // the next one starts in another millisecond
        return path;
    }

    String[] rows() {
        // Ordering by _id returns the rows in insert order, so index 0 is the oldest recording.
        Cursor c = new TaskHelper(app).getReadableDatabase().rawQuery("SELECT number, title FROM tasks ORDER BY _id", null);
        String[] r = new String[c.getCount()];
        while (c.moveToNext()) r[c.getPosition()] = c.getString(0) + "|" + c.getString(1);
        c.close();
        return r;
    }

    @Test
    public void offHookCallStartsRecording() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("call recorder", true).commit();
        Device.phoneState(TelephonyManager.CALL_STATE_RINGING, "+919876543210");
        // Ringing then off-hook, with the recorder on, makes the app start the service with a
        // "start" intent.
        Device.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, "+919876543210");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("start", start.getStringExtra("recording"));
        // The started intent is replayed so the service sees exactly what the phone state path
        // sent.
        CallRecordingService s = Robolectric.buildService(CallRecordingService.class, start).create().startCommand(0, 1).get();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder(s)).getState());
        // The title is the start time; reading it back keeps the exact checks independent of the
        // clock.
        String time = rows()[0].split("\\|")[1];
        // The phone state path gives no contact or number here, so the number column is "_-=-_"
        // followed by "()".
        assertEquals("[_-=-_()|" + time + "]", Arrays.toString(rows()));
        assertTrue(shadowOf(recorder(s)).getOutputPath().endsWith("/CA Recordings/()_" + time + ".mp3"));
    }

    /** A foreground notification with a small icon; only with "call recorder" on; the row and file name of the contact's call; stop after start. */
    @Test
    public void recorderRules() throws Exception {
        ServiceController<CallRecordingService> off = service(false);
        assertNotNull(shadowOf(off.get()).getLastForegroundNotification().getSmallIcon()); // else API 26+ ends the app
        command(off, "start", "Asha Rao", "+919876543210");
        // With the preference off, start leaves the recorder null and writes no row.
        assertNull(recorder(off.get()));
        assertEquals(0, rows().length);

        ServiceController<CallRecordingService> on = service(true);
        command(on, "start", "Asha Rao", "+919876543210");
        MediaRecorder r = recorder(on.get());
        String time = rows()[0].split("\\|")[1];
        // The number column is "_-=-_" + contact + "(" + number + ")", and the title is the start
        // time.
        assertEquals("_-=-_Asha Rao(+919876543210)|" + time, rows()[0]);
        // The file is named contact(number)_time.mp3 in "CA Recordings" under external storage,
        // with the same time as the row.
        assertEquals(Environment.getExternalStorageDirectory() + "/CA Recordings/Asha Rao(+919876543210)_" + time + ".mp3",
                shadowOf(r).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(r).getState());
        command(on, "stop", null, null);
        // Stop only has to leave the recording state; no particular next state is required.
        assertFalse(shadowOf(r).getState() == ShadowMediaRecorder.STATE_RECORDING);
    }

    static ListView list(android.app.Activity a) {
        return (ListView) a.findViewById(R.id.list_todo);
    }

    @Test
    public void listPlayDelete() throws Exception {
        String path = record(service(true), "Asha Rao", "+919876543210", true);
        AllRecordings all = Robolectric.buildActivity(AllRecordings.class).setup().get();
        // Rows are built straight from the adapter with no convertView, without a layout pass.
        View row = list(all).getAdapter().getView(0, null, list(all));
        // The "contact(number)" text is the key that the details screen receives as its "contact"
        // extra in recordingsRules.
        assertEquals("Asha Rao(+919876543210)", ((TextView) row.findViewById(R.id.txtContact)).getText().toString());
        row.findViewById(R.id.root).performClick();
        Intent details = shadowOf(all).getNextStartedActivity();
        RecordingsDetails d = Robolectric.buildActivity(RecordingsDetails.class, details).setup().get();
        assertEquals(1, list(d).getAdapter().getCount());
        row = list(d).getAdapter().getView(0, null, list(d));
        String time = rows()[0].split("\\|")[1];
        // The row shows the title's milliseconds as dd-MM-yyyy HH:mm:ss in the default time zone.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(Long.parseLong(time))),
                ((TextView) row.findViewById(R.id.tvTask)).getText().toString());
        row.findViewById(R.id.play).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", play.getType());
        assertEquals(path, play.getData().getPath());
        // One delete removes the list entry, the file and the database row together.
        row.findViewById(R.id.task_delete).performClick();
        assertEquals(0, list(d).getAdapter().getCount());
        assertFalse(new File(path).exists());
        assertEquals(0, rows().length);
    }

    /** Only recordings whose file exists, one row per contact and time; delete takes that row and file only. */
    @Test
    public void recordingsRules() throws Exception {
        ServiceController<CallRecordingService> c = service(true);
        String first = record(c, "Asha Rao", "+919876543210", true);
        String second = record(c, "Asha Rao", "+919876543210", true);
        // Its row is written, but with no file it must not be listed.
        record(c, "Ravi Kumar", "09812345678", false); // its file is gone
        AllRecordings all = Robolectric.buildActivity(AllRecordings.class).setup().get();
        // Only the two recordings whose files exist are listed; the third row is left out.
        assertEquals(2, list(all).getAdapter().getCount());
        // The details screen is opened directly with the same "contact(number)" key that a row
        // click would send.
        Intent i = new Intent(app, RecordingsDetails.class).putExtra("contact", "Asha Rao(+919876543210)");
        RecordingsDetails d = Robolectric.buildActivity(RecordingsDetails.class, i).setup().get();
        assertEquals(2, list(d).getAdapter().getCount());
        // Deleting position 0 removes the older recording, as the file checks below show.
        list(d).getAdapter().getView(0, null, list(d)).findViewById(R.id.task_delete).performClick();
        assertEquals(1, list(d).getAdapter().getCount());
        assertFalse(new File(first).exists());
        assertTrue(new File(second).exists());
        // Two rows remain: the second recording and the one without a file, whose row delete never
        // touched.
        assertEquals(2, rows().length);
        // The remaining first row's time is the file name between the last '_' and ".mp3", so
        // "…_T.mp3" must match a row ending in T.
        assertTrue(rows()[0].endsWith(second.substring(second.lastIndexOf('_') + 1, second.length() - 4)));
    }
}
