/*
 * Records microphone audio to a file under CA Recordings on external storage and logs each
 * recording as a row in the tasks table. Callers set the context and name, call startRecording,
 * and later call stopRecording. The file name and the database row both hold the name and the
 * start time in milliseconds, which lets the recording screens find the file again.
 */
package com.mitaria.callactions.call_recording;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.mitaria.callactions.ToDoTask;
import com.mitaria.callactions.db.TaskHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class Recorder {
    File audiofile;
    private Context context;
    private String fileName;
    private boolean recordstarted = false;
    private TaskHelper mHelper;
    MediaRecorder recorder;
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    String time;

    public void setContext(Context context) {
        this.context = context;
    }

    public void startRecording() {
        // The start time in milliseconds becomes both the file name suffix and the row's title.
        time = String.valueOf(System.currentTimeMillis());
        String outPath = new File(Environment.getExternalStorageDirectory(), "/CA Recordings").getPath();
        File outFile = new File(outPath);
        if (!outFile.exists()) {
            outFile.mkdirs();
        }
        // setName must run first, or getName returns null and the file name starts with "null";
        // name X(123) and time 12345 give X(123)_12345.mp3.
        audiofile = new File(outFile, getName() + "_" + getTime() + ".mp3");
        Log.i("nebojsa", "RECORDER " + audiofile.getAbsolutePath());
        // A recorder left over from an earlier start is released before a new one is made.
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        // The setters must run in this order before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioEncodingBitRate(128000);
        recorder.setAudioSamplingRate(44100);
        recorder.setOutputFile(audiofile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds, so stopRecording never calls stop on a recorder that
            // failed to start.
            recordstarted = true;
            // A row is logged only for a recording that actually started.
            addDataToDatabase();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (recordstarted) {
            recorder.stop();
            recordstarted = false;
        }
    }

    public void setName(String contactName, String number) {
        // Contact X and number 123 give X(123); two empty strings give ().
        fileName = contactName + "(" + number + ")";
    }

    public String getName() {
        return fileName;
    }

    public String getTime() {
        return time;
    }

    private void addDataToDatabase() {
        mHelper = new TaskHelper(context);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Log.i("aqua", "RECORDER " + getName() + " " + getTime());
        values.put("title", getTime());
        try {
            // The SEPARATOR_3 prefix marks the row as a recording; both recording screens filter
            // on it.
            values.put("number", ToDoTask.SEPARATOR_3 + getName());
        } catch (NullPointerException e) {
        }
        // A row that clashes with a constraint on tasks replaces the old row instead of failing
        // the insert.
        db.insertWithOnConflict("tasks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }
}
