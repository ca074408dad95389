// Stand-in for the DateSlider library (com.googlecode.android.widgets.DateSlider), which no
// package registry serves: a plain dialog that reports a chosen Calendar to its listener.
package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A dialog that picks a moment and reports it through OnDateSetListener.
 */
public class DateSlider extends Dialog {
    protected final OnDateSetListener mListener;
    protected final Calendar mInitialTime;

    /** Told the chosen moment when the user confirms. */
    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    protected DateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context);
        mListener = listener;
        mInitialTime = initialTime;
    }
}
