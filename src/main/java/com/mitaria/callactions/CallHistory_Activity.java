/*
 * Lists the call-log entries for the one number passed in the "phone_num" intent extra, and shows
 * the total talk time of those calls. On API 23 and later the activity asks for four permissions,
 * and loading starts from the permission callback. LogTask first resets the static
 * LogCollection.logCollectionArr on the UI thread. It then fills that list on a worker thread
 * through getMyCallLog, and finally binds it to the ListView with Call_History_Adapter. While
 * scanning, getMyCallLog adds up matched durations in instance fields and posts the formatted
 * total to total_time through runOnUiThread.
 */
package com.mitaria.callactions;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class CallHistory_Activity extends AppCompatActivity {
    ListView lv_calllog;
    /**
     * call_duration holds the duration of the row being read; time_total and sum are scratch
     * values for the running total; phone_num is the number that rows must match.
     */
    String call_duration, time_total, phone_num;
    public static TextView total_time;
    /**
     * Holds one map per matched call, with its duration under "time". LogTask never clears it, so
     * a second load in the same instance adds to it.
     */
    ArrayList<HashMap<String, String>> duration_arralist = new ArrayList<HashMap<String, String>>();
    /**
     * Totatal is the running total, in seconds, of matched call durations; like duration_arralist
     * it persists across loads.
     */
    int Totatal, sum=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_history);
        lv_calllog= (ListView) findViewById(R.id.lv_calllog);
        total_time = (TextView) findViewById(R.id.total_time);


        Intent intent = getIntent();
        // getMyCallLog calls equals on this value for every row, so the extra must be present when
        // loading runs.
        phone_num = intent.getStringExtra("phone_num");
        // On API 23 and later the list loads only from onRequestPermissionsResult, after the
        // call-log permission is granted. Earlier versions grant permissions at install, so they
        // load at once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is sent whatever checkPermission returns. If everything is already
            // granted, the system answers at once with grants, and loading still starts from
            // onRequestPermissionsResult.
            try {
                checkPermission();
                requestPermission();
            } catch (Exception e) {
            }
        } else {
            new LogTask().execute();
        }
    }
    /**
     * Returns true only when both contact permissions are granted; the two call-log results are
     * read but do not affect the return value.
     */
    private boolean checkPermission() {
        int firstCondition = ContextCompat
                .checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int secondCondition = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int thirdCondition = ContextCompat
                .checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int fourthCondition = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG);

        return firstCondition == PackageManager.PERMISSION_GRANTED
                && secondCondition == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The order of this array sets the indexes in grantResults, so index 2 must stay
        // READ_CALL_LOG for the callback to test the right permission.
        String[] permissions = {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,};
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * True when the system advises explaining any of the four permissions, which happens after an
     * earlier denial that did not block future prompts; below API 23 it is always false.
     */
    private boolean shouldShowPermissionRationale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                    || shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG)
                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALL_LOG)) {
                return true;
            }
        }
        return false;
    }

    private void showMessageOKCancel(String message,
                                     DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("OK", okListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request code passed in requestPermission.
            case 1:
                if (grantResults.length > 0) {

                    // Indexes 0 to 3 assume all four results are present, in the order of the
                    // requested array.
                    boolean accessContacts = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeContacts = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readCallLogs = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean writeCallLogs = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    // Only the READ_CALL_LOG result decides whether loading starts: the list
                    // reads the call log alone.
                    if (readCallLogs) {
                        new LogTask().execute();
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // If a rationale applies, the user only gets a toast. Otherwise the
                            // request can no longer prompt, so the user is sent to the app's
                            // settings page to grant access there.
                            if (shouldShowPermissionRationale()) {
                                Toast.makeText(CallHistory_Activity.this, "Please Enable Permission First", Toast.LENGTH_SHORT).show();
                            } else {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Opens this package's details page in system settings. The
                                    // flags start it in its own task and keep it out of the back
                                    // stack and the recents list.
                                    Intent intent = new Intent();
                                    intent
                                            .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(CallHistory_Activity.this, "Please Enable Permission First", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    public class LogTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Replacing the shared list before the background pass makes the adapter show only
            // this run's rows.
            LogCollection.logCollectionArr = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(String... params) {
            getMyCallLog();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after getMyCallLog returns, so the list is complete when it is
            // bound.
            Call_History_Adapter adapter = new Call_History_Adapter(CallHistory_Activity.this, R.layout.list_item2, LogCollection.logCollectionArr);
            lv_calllog.setAdapter(adapter);

        }
    }

    private void getMyCallLog() {
        // Checked again because on the pre-API 23 path no runtime grant has happened. On denial
        // the method returns and the list stays empty.
        if (ActivityCompat.checkSelfPermission(CallHistory_Activity.this,
                Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {

            return;
        }


        String nameCol = CallLog.Calls.CACHED_NAME;
        String numberCol = CallLog.Calls.NUMBER;
        String durationCol = CallLog.Calls.DURATION;
        String callTypeCol = CallLog.Calls.TYPE;
        String dateCol = CallLog.Calls.DATE;


        // Null projection, selection and sort order return every column of every call-log row in
        // the provider's default order.
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);

        // Column positions are looked up once and reused for every row.
        int name = cursor.getColumnIndex(nameCol);
        int number = cursor.getColumnIndex(numberCol);
        int duration = cursor.getColumnIndex(durationCol);
        int callType = cursor.getColumnIndex(callTypeCol);
        int callDate = cursor.getColumnIndex(dateCol);

        while (cursor.moveToNext()) {

            String phone_name = cursor.getString(name);
            String phone_number = cursor.getString(number);
            String callTypeCode = cursor.getString(callType);
            call_duration = cursor.getString(duration);
            String callDateTime = cursor.getString(callDate);
            String dir = "";
            // Turns the numeric type into a label; any code other than these three leaves dir as
            // an empty string.
            int callcode=Integer.parseInt(callTypeCode);
            switch (callcode) {
                case CallLog.Calls.OUTGOING_TYPE:
                    dir="Outgoing";
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    dir="Incomming";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    dir="Missed";
                    break;
            }
            // This is an exact string comparison, so the same number stored with different
            // formatting does not match.
            if(phone_num.equals(phone_number)) {
                HashMap<String, String> Run = new HashMap<String, String>();
                Run.put("time", call_duration);

                duration_arralist.add(Run);
                // Each pass overwrites sum, so it ends holding the last entry, which is the
                // duration just added; Totatal therefore grows by one call per match.
                for (int i = 0; i < duration_arralist.size(); i++) {
                    time_total = duration_arralist.get(i).get("time");
                    sum = Integer.parseInt(time_total);
                }
                Totatal=Totatal+sum;
                // For example, Totatal = 3725 gives 1 hour, (3725 % 3600) / 60 = 2 minutes and
                // 3725 % 60 = 5 seconds, shown as "01 Hour 02 Minutes 05 Seconds ".
                int hours = Totatal / 3600;
                int minutes = (Totatal % 3600) / 60;
                int seconds = Totatal % 60;
                final String timeString = String.format("%02d Hour %02d Minutes %02d Seconds ", hours, minutes, seconds);

                // This code runs on the AsyncTask worker thread, so the TextView update is posted
                // to the UI thread; timeString is final so the Runnable can capture it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        total_time.setText(timeString);
                    }
                });

                // The row goes into the shared static list that onPostExecute passes to the
                // adapter.
                LogCollection.logCollectionArr.add(new LogCollection(phone_number, dir, phone_name, call_duration, callDateTime));


            }
        }
        cursor.close();
    }


}
