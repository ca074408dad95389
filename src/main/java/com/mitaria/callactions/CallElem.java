package com.mitaria.callactions;

/**
 * One call as the after-call screen and the notifications show it. The duration is rounded up to
 * whole minutes (in seconds); durationNotRounded keeps the raw seconds.
 */
public class CallElem {
    private String mPhoneNum;
    private String mName;
    private int mType;
    private long mDate;
    private long mDuration;
    private long mDurationNotRounded;

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDurationNotRounded() {
        return mDurationNotRounded;
    }

    public void setDurationNotRounded(long durationNotRounded) {
        mDurationNotRounded = durationNotRounded;
    }
}
