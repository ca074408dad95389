package com.mitaria.callactions.call_recording;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitaria.callactions.R;
import com.mitaria.callactions.ToDoTask;
import com.mitaria.callactions.db.TaskHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllRecordings extends AppCompatActivity {

    File file;
    private List<String> helpList = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TaskHelper mHelper;
    private ListView mTaskListView;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainom);
        this.mHelper = new TaskHelper(this);
        this.mTaskListView = (ListView) findViewById(R.id.list_todo);
        updateUI();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void updateUI() {
        ArrayList<String> taskList = new ArrayList<>();
        // Rows come back ordered by the number column, which for recordings holds SEPARATOR_3
        // followed by the contact name and number.
        Cursor cursor = this.mHelper.getReadableDatabase().rawQuery("SELECT * FROM tasks ORDER BY number", null, null);
        while (cursor.moveToNext()) {
            int number = cursor.getColumnIndex("number");
            int title = cursor.getColumnIndex("title");
            // Each entry reads number + SEPARATOR_1 + title; for a recording row that is
            // SEPARATOR_3 + name + SEPARATOR_1 + start time in milliseconds, as Recorder stored
            // it.
            this.helpList.add(cursor.getString(number) + ToDoTask.SEPARATOR_1 + cursor.getString(title));
        }
        cursor.close();
        for (String task : this.helpList) {
            Log.i("aqua", "ALL TASKS " + task + " | " + taskList.size());
            // Rows without the SEPARATOR_3 marker are not recordings and are skipped.
            if (task.startsWith(ToDoTask.SEPARATOR_3)) {
                task = task.replace(ToDoTask.SEPARATOR_3, "");
                // After the marker is stripped, part 0 is the name and part 1 the time, so for
                // name X(123) and time 12345 the file checked is CA Recordings/X(123)_12345.mp3,
                // the same path Recorder used.
                this.file = new File(Environment.getExternalStorageDirectory() + "/CA Recordings", task.split(ToDoTask.SEPARATOR_1)[0] + "_" + task.split(ToDoTask.SEPARATOR_1)[1] + ".mp3");
                Log.i("aqua", "RECORDINGS " + this.file.getAbsolutePath());
                if (this.file.exists()) {
                    Log.i("aqua", "RECORDINGS " + this.file.getAbsolutePath() + " FILE EXISTS");
                    // Entries whose file is gone from storage are left out, so the list reflects
                    // files that exist.
                    taskList.add(task.split(ToDoTask.SEPARATOR_3)[0]);
                } else {
                    Log.i("aqua", "RECORDINGS " + this.file.getAbsolutePath() + " FILE DEOSNT EXISTS");
                }
            }
        }
        // The set drops only entries that match exactly, time included, and its iteration order
        // replaces the query's ORDER BY order.
        Set<String> hs = new HashSet<>();
        hs.addAll(taskList);
        taskList.clear();
        taskList.addAll(hs);
        // The first call creates and attaches the adapter; later calls refill the same adapter in
        // place.
        if (mAdapter == null) {
            mAdapter = new CheckboxAdapter(this, taskList);
            mTaskListView.setAdapter(mAdapter);
            return;
        }
        mAdapter.clear();
        mAdapter.addAll(taskList);
        mAdapter.notifyDataSetChanged();
    }

    public class CheckboxAdapter extends ArrayAdapter {
        Context context;
        List<String> checkboxItems;
        List<Boolean> checkboxState;

        public CheckboxAdapter(Context context, List<String> checkboxItems) {
            super(context, R.layout.item_all_tasks, checkboxItems);
            this.context = context;
            this.checkboxItems = checkboxItems;
            checkboxState = new ArrayList<>(Collections.nCopies(checkboxItems.size(), true));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String task = checkboxItems.get(position);
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // A new row view is inflated on every call; convertView is not reused.
            convertView = inflater.inflate(R.layout.item_all_tasks, parent, false);
            final TextView taskText = (TextView) convertView.findViewById(R.id.txtContact);
            // Only the part before SEPARATOR_1, the contact name with its number, is shown.
            taskText.setText(task.split(ToDoTask.SEPARATOR_1)[0]);
            ImageView editView = (ImageView) convertView.findViewById(R.id.arrow);
            editView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }

            });

            RelativeLayout openItemDetails = (RelativeLayout) convertView.findViewById(R.id.root);
            openItemDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AllRecordings.this, RecordingsDetails.class);
                    // The same name part is passed on, so RecordingsDetails can search the tasks
                    // table for every recording of that contact.
                    i.putExtra("contact", task.split(ToDoTask.SEPARATOR_1)[0]);
                    startActivity(i);
                }
            });
            return convertView;
        }
    }
}
