/*
 * Shows and edits the to-do tasks tied to one phone number, kept in the SQLite table "tasks"
 * opened through TaskHelper. onCreate picks the contact from the intent extras, or from the last
 * call when no number came, sets the title and calls updateUI. updateUI loads the matching rows
 * into a CheckboxAdapter, whose row buttons and checkboxes write to the table and then call
 * updateUI again. Each stored title is the task text, SEPARATOR_1 and a "true" or "false" done
 * flag. Each list item is that title, SEPARATOR_2 and the row's number column, and the adapter
 * splits items on these separators.
 */
package com.mitaria.callactions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.callactions.db.TaskHelper;
import com.mitaria.callactions.util.ContactAccessor;
import com.mitaria.callactions.util.ContactInfo;
import com.mitaria.callactions.util.ContactUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToDoTask extends AppCompatActivity {

    private static final String TAG = "ToDoTask";
    /**
     * These markers are passed to String.split as regular expressions; none of their characters is
     * special there, so they match literally. Task text that contains one of them splits in the
     * wrong place.
     */
    public static final String SEPARATOR_1 = ";;;;;", SEPARATOR_2 = "-=-=-=", SEPARATOR_3 = "_-=-_";
    String name;
    String number;
    /**
     * Holds the raw number of the shown contact; updateUI derives the query number from it each
     * time.
     */
    String numberSelectedStr = "";
    CallElem callElem;
    ContactInfo ci;
    private TaskHelper mHelper;
    private ListView mTaskListView;
    private ArrayAdapter<String> mAdapter;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainom);
        Intent myIntent = getIntent();
        try {
            // getStringExtra returns null when the extra is absent, so both fields can be null
            // after these blocks, and the checks below test for null as well as "".
            numberSelectedStr = myIntent.getStringExtra("number_str");
        } catch (NullPointerException e) {
            numberSelectedStr = "";
        }
        try {
            name = myIntent.getStringExtra("_contact_name");
        } catch (NullPointerException e) {
            name = "";
        }

        Log.i("aqua", "TASKS CREATED " + myIntent.getStringExtra("number_str"));
        Log.i("aqua", "TASKS CREATED " + numberSelectedStr);
        Log.i("aqua", "TASKS CREATED " + name);

        // The title comes from the extras when both are present, from a contact lookup when only a
        // number came, and otherwise from the last call, which also supplies the number used by
        // updateUI.
        if ((numberSelectedStr != null) && (!numberSelectedStr.equals("")) && (name != null) && (!name.equals(""))) {
            getSupportActionBar().setTitle(name + " (" + numberSelectedStr + ")");
        } else if ((numberSelectedStr != null) && (!numberSelectedStr.equals(""))) {
            ci = ContactAccessor.getContactByPhoneNum(getContentResolver(), numberSelectedStr);
            if (ci != null) {
                getSupportActionBar().setTitle(ci.getDisplayName() + " (" + numberSelectedStr + ")");
            }
        } else {
            // If no last call is found, the caught exception leaves numberSelectedStr as it was
            // (null or ""), so updateUI sets number to "" and shows an empty list.
            try {
                callElem = ContactUtils.getLastCallElem(this, null);
                name = callElem.getName();
                number = numberSelectedStr = callElem.getPhoneNum();
                getSupportActionBar().setTitle(name + " (" + number + ")");
            } catch (NullPointerException e) {

            }
        }

        // The helper must exist before updateUI, which opens a database through it.
        mHelper = new TaskHelper(this);
        mTaskListView = (ListView) findViewById(R.id.list_todo);
        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("aqua", "TASKS ITEM ");
        int id = item.getItemId();
        // Only the add item is handled here; other items go to the default handling.
        if (id == R.id.action_add_task) {

            final EditText taskEditText = new EditText(this);
            AlertDialog dialog = new AlertDialog
                    .Builder(this)
                    .setTitle("New Task")
                    .setMessage("Add a new task")
                    .setView(taskEditText)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // A new task is always saved as not done, and it carries the number
                            // held at that time, which updateUI has already stripped of a leading
                            // 0.
                            String task = String.valueOf(taskEditText.getText());
                            SQLiteDatabase db = mHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("title", task + SEPARATOR_1 + "false");
                            try {
                                // Spaces are removed from the name, so "Shop Two" and 5551234 give
                                // "ShopTwo (5551234)". A null name gives " (5551234)".
                                values.put("number", (name == null ? "" : name.replace(" ", "")) + " (" + number + ")");
                            } catch (NullPointerException e) {

                            }
                            // Replaces the conflicting row instead of failing the insert.
                            db.insertWithOnConflict("tasks",
                                    null,
                                    values,
                                    SQLiteDatabase.CONFLICT_REPLACE);
                            db.close();
                            // Reloading after the insert shows the new row if its number column
                            // matches the current search.
                            updateUI();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .create();
            dialog.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void updateUI() {
        // number is always rebuilt from numberSelectedStr, which onCreate sets to the last call's
        // number when no number came with the intent. A leading 0 is dropped so the substring match
        // below also finds stored numbers written with another prefix; "0123" searches "%123%".
        if ((numberSelectedStr != null) && (numberSelectedStr.startsWith("0"))) {
            number = numberSelectedStr.substring(1);
        } else if ((numberSelectedStr != null) && (!numberSelectedStr.startsWith("0"))) {
            number = numberSelectedStr;
        } else {
            number = "";
        }
        // Rows are sorted by their number column, so tasks saved under the same name and number
        // stay together.
        ArrayList<String> taskList = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = null;
        // With no number, no query runs and the list is cleared.
        if (!number.equals("")) {
            cursor = db.rawQuery("SELECT * FROM tasks WHERE number LIKE ? ORDER BY number", new String[]{"%" + number + "%"}, null);
        }

        while (cursor != null && cursor.moveToNext()) {
            int idx = cursor.getColumnIndex("title");
            int idx2 = cursor.getColumnIndex("number");
            // A null number column is appended as the text "null", so every item still has a part
            // after SEPARATOR_2.
            taskList.add(cursor.getString(idx) + SEPARATOR_2 + cursor.getString(idx2));
        }

        // The adapter is made once; ArrayAdapter keeps the list it was given as its backing list,
        // so clear and addAll here also change checkboxItems, which the row listeners read.
        if (mAdapter == null) {
            mAdapter = new CheckboxAdapter(this, taskList);
            mTaskListView.setAdapter(mAdapter);
        } else {
            mAdapter.clear();
            mAdapter.addAll(taskList);
            mAdapter.notifyDataSetChanged();
        }

        System.out.println(db);

        if (cursor != null) {
            cursor.close();
        }
        // Each operation opens and closes its own database handle, so the handle is closed only
        // after the cursor is read and closed.
        db.close();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void deleteTask(View view) {
        // Works on the row that holds the clicked view: the text of its tvTask view is compared
        // with the whole stored title, and every row whose title equals it is deleted.
        View parent = (View) view.getParent();
        TextView taskTextView = (TextView) parent.findViewById(R.id.tvTask);
        String task = String.valueOf(taskTextView.getText());
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("tasks",
                "title = ?",
                new String[]{task});
        db.close();
        updateUI();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void updateTask(View view) {
        View parent = (View) view.getParent();
        TextView taskTextView = (TextView) parent.findViewById(R.id.tvTask);
        String task = String.valueOf(taskTextView.getText());
        // The clicked view must be the CheckBox, or the cast fails. Rows whose title equals the
        // tvTask text get that text plus the new flag as their title.
        CheckBox checkbox = (CheckBox) view;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        if (checkbox.isChecked()) {
            values.put("title", task + SEPARATOR_1 + "true");
        } else if (!checkbox.isChecked()) {
            values.put("title", task + SEPARATOR_1 + "false");
        }

        db.update("tasks",
                values,
                "title = ?",
                new String[]{task});
        db.close();
        updateUI();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of using the default back handling.
        finish();
    }

    /**
     * Builds each list row from an item string and keeps the database in step when a row's
     * checkbox or delete button is clicked.
     */
    public class CheckboxAdapter extends ArrayAdapter {

        Context context;
        List<String> checkboxItems;
        List<Boolean> checkboxState;

        public CheckboxAdapter(Context context, List<String> checkboxItems) {
            super(context, R.layout.item_task, checkboxItems);
            this.context = context;
            this.checkboxItems = checkboxItems;
            checkboxState = new ArrayList<Boolean>(Collections.nCopies(checkboxItems.size(), true));
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            Log.i("aqua", "TODOTASK " + checkboxItems.get(pos));
            final String item = checkboxItems.get(pos);
            LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
            // A new row view is inflated for every position, so convertView is not reused and the
            // listeners below never see another row's state.
            View view = mInflater.inflate(R.layout.item_task, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.tvTask);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb);
            TextView txtContact=(TextView)view.findViewById(R.id.txtContact);
            txtContact.setVisibility(View.GONE);
            // The listeners read the item through this tag at click time, using the position at
            // the time the view was built.
            checkBox.setTag(pos);

            Button deleteButton=(Button)view.findViewById(R.id.task_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("aqua", "DELETE");
                    String task = checkboxItems.get(((Integer) checkBox.getTag()));
                    SQLiteDatabase db = mHelper.getWritableDatabase();
                    // The match uses the full title including its flag and the row's number.
                    db.delete("tasks",
                            "title = ? AND number = ?",
                            new String[]{task.split(SEPARATOR_2)[0], task.split(SEPARATOR_2)[1]});
                    db.close();
                    updateUI();
                }
            });

            // The contact text is filled in even though the view is hidden above.
            txtContact.setText(item.split(SEPARATOR_2)[1]);
            try {
                // For the example item, the shown text is "Buy milk". An item without a flag part
                // still shows its text, because split then returns the whole title as element 0.
                tv.setText(item.split(SEPARATOR_2)[0].split(SEPARATOR_1)[0]);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.i("aqua", "ARRAY INDEX EXCEPTION");
            }
            //noinspection SimplifiableIfStatement
            try {
                // A title without SEPARATOR_1 has no element 1, so the exception is logged and the
                // checkbox keeps its layout default. A flag other than "true" or "false" also
                // leaves it unchanged.
                if (item.split(SEPARATOR_2)[0].split(SEPARATOR_1)[1].equals("false")) {
                    checkBox.setChecked(false);
                } else if (item.split(SEPARATOR_2)[0].split(SEPARATOR_1)[1].equals("true")) {
                    checkBox.setChecked(true);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.i("aqua", "CB");
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already toggled the checkbox, so isChecked gives the new state
                    // to store.
                    String task = checkboxItems.get(((Integer) checkBox.getTag()));
                    SQLiteDatabase db = mHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    if (checkBox.isChecked()) {
                        // The stored title is rewritten with the new flag, and the row is found by
                        // its old title, flag included, and its number.
                        values.put("title", task.split(SEPARATOR_2)[0].split(SEPARATOR_1)[0] + SEPARATOR_1 + "true");
                    } else if (!checkBox.isChecked()) {
                        values.put("title", task.split(SEPARATOR_2)[0].split(SEPARATOR_1)[0] + SEPARATOR_1 + "false");
                    }

                    db.update("tasks",
                            values,
                            "title = ? AND number = ?",
                            new String[]{task.split(SEPARATOR_2)[0], task.split(SEPARATOR_2)[1]});
                    db.close();
                    // Reloading rebuilds the list from the table, so the checkbox shows the stored
                    // flag.
                    updateUI();
                }
            });

            return view;
        }
    }

}
