package com.mitaria.callactions;

import java.util.ArrayList;

/**
 * The calls of one query together with their total minutes and the date of the newest call.
 */
public class CallListDetails {
    private ArrayList<CallInfo> mCallList;
    private long mTotalUnits;
    private long mLatestCallDate;

    public CallListDetails(ArrayList<CallInfo> callList) {
        mCallList = callList;
        for (CallInfo info : callList) {
            mTotalUnits += info.getDurationInMins();
            if (info.getDate() > mLatestCallDate) {
                mLatestCallDate = info.getDate();
            }
        }
    }

    public ArrayList<CallInfo> getCallList() {
        return mCallList;
    }

    /**
     * Sum of the calls' minutes, each call rounded up on its own.
     */
    public long getTotalUnits() {
        return mTotalUnits;
    }

    /**
     * Date in millis of the newest call, 0 when the list is empty.
     */
    public long getLatestCallDate() {
        return mLatestCallDate;
    }
}
