package com.mitaria.callactions;

import com.mitaria.callactions.util.Utils;

/**
 * One call of the log: number, cached name, date in millis, duration in seconds and the
 * CallLog.Calls type code.
 */
public class CallInfo {
    private String mNumber;
    private String mName;
    private long mDate;
    private long mDuration;
    private int mType;

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    /**
     * Seconds, as the call log stores them.
     */
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Whole minutes rounded up: 61 seconds give 2, 60 give 1, 0 give 0.
     */
    public long getDurationInMins() {
        return Utils.roundUpTime(mDuration) / 60;
    }
}
