/*
 * Reads a date range, a list type and two display flags from the launching intent, then loads the
 * matching calls on a background AsyncTask. On the main thread it shows the total units and binds
 * the calls to the list through CallAdapter. All filtering is done by
 * CallListDBHelper.getCallList; this screen only passes the values on and renders the result.
 * Missing extras fall back to the range from 0 to the current time, Constants.ALL, and true for
 * both flags.
 */
package com.mitaria.callactions;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitaria.callactions.db.CallListDBHelper;

import java.util.ArrayList;

/**
 * Shows the stored calls of the range and list type chosen in DateSelectionActivity, with their
 * total units.
 */
public class CallTrackerActivity extends AppCompatActivity {
    private ListView mListView;
    private TextView mTotalUnits;
    /**
     * Millisecond bounds; the query includes calls dated exactly at either bound.
     */
    private long mStartDateInMillis, mEndDateInMillis;
    private int mSelectedListType;
    private boolean mDisplayZeroMinNos;
    private boolean mDisplayCUGNos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_tracker);
        mListView = (ListView) findViewById(R.id.listView1);
        mTotalUnits = (TextView) findViewById(R.id.unitsTV);

        mStartDateInMillis = getIntent().getLongExtra(DateSelectionActivity.EXTRA_START_DATE_IN_MILLIS, 0);
        // The default end is the time this screen was created, so calls logged later are left out
        // until the screen is opened again.
        mEndDateInMillis = getIntent().getLongExtra(DateSelectionActivity.EXTRA_END_DATE_IN_MILLIS,
                System.currentTimeMillis());
        mSelectedListType = getIntent().getIntExtra(DateSelectionActivity.EXTRA_SELECTED_LIST_TYPE, Constants.ALL);
        mDisplayZeroMinNos = getIntent().getBooleanExtra(DateSelectionActivity.EXTRA_DISPLAY_ZERO_MINS, true);
        mDisplayCUGNos = getIntent().getBooleanExtra(DateSelectionActivity.EXTRA_DISPLAY_CUG_NOS, true);

        // Started only after every field above is set, because doInBackground reads them on the
        // worker thread.
        new FetchCallListTask().execute();
    }

    private class FetchCallListTask extends AsyncTask<Void, Void, CallListDetails> {

        @Override
        protected CallListDetails doInBackground(Void... params) {
            // A helper of its own is opened and closed within the background work, so the query
            // never runs on the main thread.
            CallListDBHelper helper = new CallListDBHelper(CallTrackerActivity.this);
            CallListDetails details = helper.getCallList(mStartDateInMillis, mEndDateInMillis,
                    mSelectedListType, mDisplayZeroMinNos, mDisplayCUGNos);
            helper.close();
            return details;
        }

        @Override
        protected void onPostExecute(CallListDetails result) {
            super.onPostExecute(result);
            // "" makes it the String overload of setText, not a resource id.
            mTotalUnits.setText(result.getTotalUnits() + "");
            // A new adapter is built for each load; it wraps the result's own list.
            mListView.setAdapter(new CallAdapter(result.getCallList()));
        }
    }

    /**
     * Rows as in FirstActivity: name or number, rounded minutes and the date.
     */
    private class CallAdapter extends BaseAdapter {
        private ArrayList<CallInfo> mCallList;

        public CallAdapter(ArrayList<CallInfo> callList) {
            mCallList = callList;
        }

        @Override
        public int getCount() {
            return mCallList.size();
        }

        @Override
        public CallInfo getItem(int position) {
            return mCallList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CallInfo info = mCallList.get(position);
            // Rows are recycled; every text is set again below so a reused row never keeps the
            // previous call's values.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.log_item, parent, false);
            }
            TextView numberTv = (TextView) convertView.findViewById(R.id.number);
            TextView durationTv = (TextView) convertView.findViewById(R.id.duration);
            TextView dateTv = (TextView) convertView.findViewById(R.id.date);

            // The cached name is null when the log had none, and the number is shown instead.
            if (info.getName() != null) {
                numberTv.setText(info.getName());
            } else {
                numberTv.setText(info.getNumber());
            }
            // Rounded up, so a 125-second call shows "3 Min(s)".
            durationTv.setText(info.getDurationInMins() + " Min(s)");
            dateTv.setText(Util.getStringFromMillis(Constants.CALL_DATE_FORMAT, info.getDate()));
            return convertView;
        }
    }
}
