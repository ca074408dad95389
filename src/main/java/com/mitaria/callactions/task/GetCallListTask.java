/*
 * Loads the device call log on a worker thread into a list of CallInfo and hands that list to the
 * OnCompleteListener on the main thread. doInBackground always returns a list, never null, and
 * onPostExecute passes it through unchanged. The listener therefore gets an empty list when
 * READ_CALL_LOG is not granted, when the query returns no cursor, or when the log has no rows.
 */
package com.mitaria.callactions.task;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import com.mitaria.callactions.CallInfo;
import com.mitaria.callactions.OnCompleteListener;

import java.util.ArrayList;

/**
 * Reads the device call log in the background and hands the calls to the listener on the main
 * thread. The list is empty without READ_CALL_LOG.
 */
public class GetCallListTask extends AsyncTask<Void, Void, ArrayList<CallInfo>> {
    private Activity mActivity;
    private OnCompleteListener mListener;

    public GetCallListTask(Activity activity, OnCompleteListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    protected ArrayList<CallInfo> doInBackground(Void... params) {
        // Created before any check so that every early return still yields a list for
        // onPostExecute.
        ArrayList<CallInfo> callList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            return callList;
        }
        // The order of this array fixes the cursor indexes 0 to 4 read in the loop below, so
        // reordering it means changing those getters too.
        String[] columns = {
                CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.TYPE
        };
        // With no selection, arguments or sort order, every row the provider returns is read, in
        // the provider's own order.
        Cursor cursor = mActivity.getContentResolver().query(CallLog.Calls.CONTENT_URI, columns,
                null, null, null);
        if (cursor == null) {
            return callList;
        }
        while (cursor.moveToNext()) {
            CallInfo info = new CallInfo();
            info.setNumber(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setDate(cursor.getLong(2));
            info.setDuration(cursor.getLong(3));
            info.setType(cursor.getInt(4));
            callList.add(info);
        }
        cursor.close();
        return callList;
    }

    /**
     * Runs on the main thread, so the listener may touch views directly.
     */
    @Override
    protected void onPostExecute(ArrayList<CallInfo> callList) {
        super.onPostExecute(callList);
        mListener.onComplete(callList);
    }
}
