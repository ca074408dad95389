/*
 * Writes a caller-supplied call list to the database on a worker thread, then passes that same
 * list object to the listener. Because the callback is made in onPostExecute, it only happens
 * after insertCallList and close have returned.
 */
package com.mitaria.callactions.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.mitaria.callactions.CallInfo;
import com.mitaria.callactions.OnCompleteListener;
import com.mitaria.callactions.db.CallListDBHelper;

import java.util.ArrayList;

/**
 * Stores the calls in CallListDBHelper in the background, then hands the same list to the listener
 * on the main thread.
 */
public class InsertCalllListTask extends AsyncTask<Void, Void, Void> {
    private Activity mActivity;
    private ArrayList<CallInfo> mCallList;
    private OnCompleteListener mListener;

    public InsertCalllListTask(Activity activity, ArrayList<CallInfo> callList, OnCompleteListener listener) {
        mActivity = activity;
        mCallList = callList;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A fresh helper is opened for this one insert and closed straight after it, so no handle
        // outlives the task.
        CallListDBHelper helper = new CallListDBHelper(mActivity);
        helper.insertCallList(mCallList);
        helper.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mListener.onComplete(mCallList);
    }
}
