package com.mitaria.callactions;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The to-do list of a number, as the after-call screen's to-do tile starts it. */
@RunWith(RobolectricTestRunner.class)
public class ToDoTaskTest {

    static ListView open(String number, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ToDoTask.class)
                .putExtra("number_str", number).putExtra("_contact_name", name);
        // A null number or name is put as a null extra, which taskAddedWithoutNameOrNumber relies
        // on.
        return (ListView) Robolectric.buildActivity(ToDoTask.class, i).setup().get().findViewById(R.id.list_todo);
    }

    static void add(ListView list, String task) {
        ToDoTask activity = (ToDoTask) list.getContext();
        // clickMenuItem returns what the activity's menu handling returns, so the assert fails if
        // the add item is not handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_task));
        // The dialog's custom view holds the task's EditText as its first child.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(task);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK click posted, so the adapter holds the new
        // task before the caller counts rows.
        shadowOf(activity.getMainLooper()).idle();
    }

    static View row(ListView list, int pos) {
        // A null convertView makes the adapter build a new row on each call. A row read after a
        // click therefore shows the state the adapter holds, not the clicked view's own state.
        return list.getAdapter().getView(pos, null, list);
    }

    @Test
    public void addListCheckDelete() {
        ListView list = open("+919876543210", "Asha Rao");
        add(list, "Send invoice");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Send invoice", ((TextView) row(list, 0).findViewById(R.id.tvTask)).getText().toString());
        CheckBox cb = (CheckBox) row(list, 0).findViewById(R.id.cb);
        assertTrue(!cb.isChecked());
        cb.performClick();
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb)).isChecked());
        row(list, 0).findViewById(R.id.task_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A number's tasks stay with it; a checked task is still checked when the list opens again. */
    @Test
    public void tasksKeptPerNumberWithTheirCheck() {
        ListView asha = open("+919876543210", "Asha Rao");
        add(asha, "Call back");
        ((CheckBox) row(asha, 0).findViewById(R.id.cb)).performClick();
        ListView ravi = open("09812345678", "Ravi Kumar");
        assertEquals(0, ravi.getAdapter().getCount());
        add(ravi, "Pay");
        assertEquals(1, ravi.getAdapter().getCount());
        ListView again = open("+919876543210", "Asha Rao");
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("Call back", ((TextView) row(again, 0).findViewById(R.id.tvTask)).getText().toString());
        assertTrue(((CheckBox) row(again, 0).findViewById(R.id.cb)).isChecked());
        // Opened as "9812345678", without the leading 0 of "09812345678", the list still finds
        // Ravi's one task.
        assertEquals(1, open("9812345678", "Ravi Kumar").getAdapter().getCount());
    }

    /** The same task for two numbers: ticking or deleting it for one leaves the other's. */
    @Test
    public void sameTaskOfTwoNumbersKeptApart() {
        add(open("+919876543210", "Asha Rao"), "Pay");
        add(open("09812345678", "Ravi Kumar"), "Pay");
        ((CheckBox) row(open("+919876543210", "Asha Rao"), 0).findViewById(R.id.cb)).performClick();
        ListView ravi = open("09812345678", "Ravi Kumar");
        CheckBox cb = (CheckBox) row(ravi, 0).findViewById(R.id.cb);
        // Asha's tick leaves Ravi's task of the same text unchecked.
        assertTrue(!cb.isChecked());
        cb.performClick();
        row(ravi, 0).findViewById(R.id.task_delete).performClick();
        // Ticking and deleting Ravi's "Pay" leaves Asha's task in her list.
        assertEquals(1, open("+919876543210", "Asha Rao").getAdapter().getCount());
    }

    /** Opened without a name, or without a number (the last call's is taken), a new task is listed. */
    @Test
    public void taskAddedWithoutNameOrNumber() throws Exception {
        Device.install();
        ListView list = open("+447700900123", null);
        add(list, "Quote");
        assertEquals(1, list.getAdapter().getCount());
        // With no number, the activity finds one itself. Each Robolectric test starts from empty
        // app storage, so Asha's single task below can only be the one added here.
        list = open(null, null);
        add(list, "Call back");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, open("+919876543210", "Asha Rao").getAdapter().getCount());
    }
}
