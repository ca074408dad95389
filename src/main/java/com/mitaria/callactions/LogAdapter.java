/*
 * ArrayAdapter over LogCollection items. When there is no row to reuse, getView inflates the
 * layout id given at construction, then copies the item's fields into five TextViews.
 * Call_History_Adapter reuses this binding with the layout it is given.
 */
package com.mitaria.callactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds LogCollection rows into a layout holding tv_name, tv_number, tv_type, tv_duration and
 * tv_date. The date text is millis and is shown with Constants.CALL_DATE_FORMAT; the duration text
 * is seconds.
 */
public class LogAdapter extends ArrayAdapter<LogCollection> {
    private int mLayoutResId;

    public LogAdapter(Context context, int layoutResId, ArrayList<LogCollection> logs) {
        super(context, layoutResId, logs);
        // Kept so getView can inflate the same layout that was passed to super.
        mLayoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Not attached to the parent; the parent only supplies layout params, and the list
            // attaches the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResId, parent, false);
        }
        // call_date_st must hold decimal millis such as "1500000000000"; any other text makes
        // Long.parseLong below throw NumberFormatException.
        LogCollection log = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(log.name);
        ((TextView) convertView.findViewById(R.id.tv_number)).setText(log.phone_no);
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(log.call_type);
        ((TextView) convertView.findViewById(R.id.tv_duration)).setText(log.call_duration + " sec");
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(
                Util.getStringFromMillis(Constants.CALL_DATE_FORMAT, Long.parseLong(log.call_date_st)));
        return convertView;
    }
}
