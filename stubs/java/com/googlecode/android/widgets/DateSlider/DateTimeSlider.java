// Stand-in for the DateSlider library's DateTimeSlider (com.googlecode.android.widgets.DateSlider),
// which no package registry serves: a date picker and a time picker with an OK button.
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a date and a time, starting at the given moment; OK reports the chosen Calendar to the
 * listener and closes the dialog.
 */
@SuppressWarnings("deprecation")
public class DateTimeSlider extends DateSlider {

    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime);

        final DatePicker datePicker = new DatePicker(context);
        datePicker.init(initialTime.get(Calendar.YEAR), initialTime.get(Calendar.MONTH),
                initialTime.get(Calendar.DAY_OF_MONTH), null);

        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(initialTime.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initialTime.get(Calendar.MINUTE));

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selected = (Calendar) mInitialTime.clone();
                selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                mListener.onDateSet(DateTimeSlider.this, selected);
                dismiss();
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(ok);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        setContentView(scroll);
    }
}
