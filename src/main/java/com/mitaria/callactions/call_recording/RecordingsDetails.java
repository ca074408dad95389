/*
 * Lists the recordings of one contact, named by the contact extra, with a play action and a delete
 * action on each row. updateUI finds tasks rows whose number column contains that name and
 * rebuilds each as number + SEPARATOR_1 + "_" + title. It keeps the rows marked with SEPARATOR_3
 * whose file exists. Each row shows the start time formatted by sdf. Play hands the file to an app
 * chosen for audio; delete removes the row and the file, then calls updateUI again. The file path
 * is rebuilt from the entry string in three places, and each must match Recorder's name + "_" +
 * time + ".mp3".
 */
package com.mitaria.callactions.call_recording;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.callactions.R;
import com.mitaria.callactions.ToDoTask;
import com.mitaria.callactions.db.TaskHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecordingsDetails extends AppCompatActivity {
    private static final String TAG = "ToDoTask";

    private TaskHelper mHelper;
    private ListView mTaskListView;
    private ArrayAdapter<String> mAdapter;
    List<String> helpList = new ArrayList<>();
    SimpleDateFormat sdf;

    String name;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainom);
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The name arrives from AllRecordings in the form contact(number).
        name = getIntent().getStringExtra("contact");
        Log.i("aqua", "RECORDING DETAILS " + name);
        this.mHelper = new TaskHelper(this);
        this.mTaskListView = (ListView) findViewById(R.id.list_todo);
        updateUI();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void updateUI() {
        ArrayList<String> taskList = new ArrayList<>();
        // rebuilt from the database on every refresh
        this.helpList.clear();
        SQLiteDatabase sqlDB = this.mHelper.getReadableDatabase();
        Cursor cursor = null;
        // With an empty name no query runs and cursor stays null, so the list shows empty.
        if (!name.equals("")) {
            // The name is bound as an argument and wrapped in % so it matches anywhere in the
            // number column; any % or _ inside the name still acts as a LIKE wildcard.
            cursor = sqlDB.rawQuery("SELECT * FROM tasks WHERE number LIKE ? ORDER BY number", new String[]{"%" + name + "%"}, null);
        }

        while (cursor != null && cursor.moveToNext()) {
            int number = cursor.getColumnIndex("number");
            int title = cursor.getColumnIndex("title");
            // The extra "_" lets the file name be built just by deleting both separators: for name
            // X(123) and time 12345 the entry SEPARATOR_3 X(123) SEPARATOR_1 _12345 becomes
            // X(123)_12345.mp3.
            this.helpList.add(cursor.getString(number) + ToDoTask.SEPARATOR_1 + "_" + cursor.getString(title));
        }
        for (String task : this.helpList) {
            Log.i("aqua", "RECORDING DETAILS " + task);
            File file = new File(Environment.getExternalStorageDirectory() + "/CA Recordings", task.replace(ToDoTask.SEPARATOR_3, "").replace(ToDoTask.SEPARATOR_1, "") + ".mp3");
            // A row is listed only if it carries the recording marker and its file still exists on
            // storage.
            if (file.exists() && task.startsWith(ToDoTask.SEPARATOR_3)) {
                // The stored item drops the marker but keeps SEPARATOR_1, e.g. X(123) SEPARATOR_1
                // _12345, which getView splits again.
                taskList.add(task.replace(ToDoTask.SEPARATOR_3, ""));
            }
        }
        if (mAdapter == null) {
            mAdapter = new CheckboxAdapter(this, taskList);
            mTaskListView.setAdapter(mAdapter);
        } else {
            mAdapter.clear();
            mAdapter.addAll(taskList);
            mAdapter.notifyDataSetChanged();
        }

        System.out.println(sqlDB);
        if (cursor != null) {
            cursor.close();
        }

        // The database is closed only after the cursor has been read and closed and the adapter
        // filled.
        sqlDB.close();
    }

    public class CheckboxAdapter extends ArrayAdapter {
        Context context;
        List<String> checkboxItems;
        List<Boolean> checkboxState;

        public CheckboxAdapter(Context context, List<String> checkboxItems) {
            super(context, R.layout.item_task, checkboxItems);
            this.context = context;
            this.checkboxItems = checkboxItems;
            checkboxState = new ArrayList<>(Collections.nCopies(checkboxItems.size(), true));

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.i("aqua", "TODOTASK " + checkboxItems.get(position));
            final String task = checkboxItems.get(position);
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Each row is inflated fresh from item_recording; its contact text is hidden because
            // every row belongs to the same contact.
            convertView = inflater.inflate(R.layout.item_recording, parent, false);
            final TextView taskText = (TextView) convertView.findViewById(R.id.tvTask);
            TextView txtContact = (TextView) convertView.findViewById(R.id.txtContact);
            txtContact.setVisibility(View.GONE);
            ImageView play = (ImageView) convertView.findViewById(R.id.play);
            // Part 1 after SEPARATOR_1 is "_" plus the time; dropping the underscore leaves the
            // milliseconds, e.g. _12345 becomes 12345, which parseLong turns into a Date for sdf.
            taskText.setText(sdf.format(new Date(Long.parseLong(task.split(ToDoTask.SEPARATOR_1)[1].replace("_", "")))));
            final Button deleteButton = (Button) convertView.findViewById(R.id.task_delete);

            play.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/CA Recordings", task.replace(ToDoTask.SEPARATOR_1, "") + ".mp3");
                    Log.i("aqua", "PLAY RECORDING " + file.getAbsolutePath());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "audio/*");
                    startActivity(Intent.createChooser(intent, null));
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.i("aqua", "DELETE " + task);
                    SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
                    // Deletes by title, which holds the start time in milliseconds, so every tasks
                    // row with that same title is removed.
                    sqlDB.delete("tasks",
                            "title = ?",
                            new String[]{task.split(ToDoTask.SEPARATOR_1)[1].replace("_", "")});
                    sqlDB.close();
                    // Removing SEPARATOR_1 from the item gives the same name_time.mp3 file name
                    // that updateUI checked.
                    File file = new File(Environment.getExternalStorageDirectory() + "/CA Recordings", task.replace(ToDoTask.SEPARATOR_1, "") + ".mp3");
                    Log.i("aqua", "DELETE FILE " + file.getAbsolutePath());
                    file.delete();
                    // helpList is cleared at the start of updateUI, so the refresh does not
                    // duplicate rows. The deleted row, matched by its title (the time), drops out.
                    updateUI();
                }

            });
            return convertView;
        }
    }
}
