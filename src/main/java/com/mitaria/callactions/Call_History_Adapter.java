package com.mitaria.callactions;

import android.content.Context;

import java.util.ArrayList;

/**
 * The call history rows are bound like the call log rows.
 */
public class Call_History_Adapter extends LogAdapter {

    public Call_History_Adapter(Context context, int layoutResId, ArrayList<LogCollection> logs) {
        super(context, layoutResId, logs);
    }
}
