/*
 * Builds a toast that shows one alarm's note, styled from preferences. The constructor inflates
 * the reminder layout and sets a background colour, either random or the stored index. It then
 * applies the stored opacity, titles the toast with the alarm's date or a generic reminder label,
 * and hides an empty note. Last, it places the toast full width at one of five vertical positions.
 * Any exception during setup is printed, and the toast keeps only the steps that ran before it.
 */
package com.mitaria.callactions.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.mitaria.callactions.Constants;
import com.mitaria.callactions.R;
import com.mitaria.callactions.util.Utils;

public class InCallReminderToast extends Toast {

	public InCallReminderToast(Context context, SharedPreferences prefs, Alarm alarm) {
		super(context);

		try {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.incall_reminder, null);
			View layoutReminder = layout.findViewById(R.id.ll_reminder);

			int colorIndex;
			boolean randomColor = prefs.getBoolean(Constants.PREF_RANDOM_COLORS, false);
			if (randomColor) {
				colorIndex = Utils.getRandomColor();
			} else {
				colorIndex = prefs.getInt(Constants.PREF_COLOR_ALARM, Constants.DEFAULT_COLOR);
			}
			// The index must fall within Constants.COLORS, or this throws. A failure here comes
			// before setView, so the toast is left without the custom layout.
			layoutReminder.setBackgroundResource(Constants.COLORS[colorIndex]);
			
			String opacityStr = prefs.getString(Constants.PREF_INCALL_REMINDER_OPACITY, Constants.INCALL_REM_OPACITY_DEFAULT);
			// The opacity is stored as a string. A non-numeric value throws NumberFormatException,
			// which the catch below handles.
			float opacity = Float.parseFloat(opacityStr);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {// In lower APIs, layout.setAlpha() is not available.
				// Full opacity needs no change. A zero-length animation with fillAfter set holds
				// the alpha value for good.
				if (opacity < 1f) {
					AlphaAnimation alpha = new AlphaAnimation(opacity, opacity);
					alpha.setDuration(0); // Make animation instant
					alpha.setFillAfter(true); // Tell it to persist after the animation ends
					layoutReminder.startAnimation(alpha);
				}
			} else {
				// Any value below 1 is lowered by a further 0.05, so 0.8 becomes 0.75, while 1
				// stays 1.
				layoutReminder.setAlpha(opacity < 1 ? opacity - 0.05f : opacity);
			}
			
			TextView tvReminderTitle = (TextView) layout.findViewById(R.id.text_reminder_title);
			String textReminderTitle;
			if (alarm.isAlarm()) {
				// The leading space separates the text from the icon drawn on its left.
				textReminderTitle = " " + Utils.getShortDateTime(alarm.getDate());
				tvReminderTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_mini, 0, 0, 0);
			} else {
				textReminderTitle = " " + context.getString(R.string.reminder);
				tvReminderTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reminder_mini, 0, 0, 0);
			}
			tvReminderTitle.setText(textReminderTitle);
			TextView tvReminderNote = (TextView) layout.findViewById(R.id.text_reminder_note);
			if (alarm.getNote() != null && alarm.getNote().length() > 0) {
				tvReminderNote.setText(alarm.getNote());
				tvReminderNote.setVisibility(View.VISIBLE);
			} else {
				tvReminderNote.setVisibility(View.GONE);
			}

			setView(layout);
			String posStr = prefs.getString(Constants.PREF_INCALL_REMINDER_POSITION, null);
			// The position is stored as a string; a missing value means top, and a non-numeric
			// value throws into the catch below.
			int position = posStr == null ? Constants.INCALL_REM_POS_TOP : Integer.parseInt(posStr);
			int gravityVertical;
			int yPos = 0; 
			switch (position) {
			case Constants.INCALL_REM_POS_TOP:
				gravityVertical = Gravity.TOP;
				break;
			case Constants.INCALL_REM_POS_BELOW_TOP:
				gravityVertical = Gravity.TOP;
				// The offset is measured down from the top edge; on a 1920-pixel-high display it
				// is 480 pixels.
				yPos = getDisplayHeight(context) / 4;
				break;
			case Constants.INCALL_REM_POS_CENTER:
				gravityVertical = Gravity.CENTER_VERTICAL;
				break;
			case Constants.INCALL_REM_POS_ABOVE_BOTTOM:
				gravityVertical = Gravity.BOTTOM;
				// Here the quarter-height offset is measured up from the bottom edge.
				yPos = getDisplayHeight(context) / 4;
				break;
			case Constants.INCALL_REM_POS_BOTTOM:
				gravityVertical = Gravity.BOTTOM;
				break;
			// Any unknown value falls back to the top with no offset.
			default:
				gravityVertical = Gravity.TOP;
				break;
			}
			
			// FILL_HORIZONTAL stretches the toast across the width. yPos is measured from the top
			// or bottom edge, depending on the gravity. Margins are fractions of the screen size,
			// and a horizontal one would only shift the full-width toast sideways.
			setGravity(gravityVertical | Gravity.FILL_HORIZONTAL, 0, yPos);
			setMargin(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi") @SuppressWarnings("deprecation") private int getDisplayHeight(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int displayHeight;
	    // Both branches give the height in pixels. getSize is used where available, and the older
	    // getHeight is used below that API level.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	    	Point size = new Point();
	    	display.getSize(size);
	    	displayHeight = size.y;
	    } else {
			displayHeight = display.getHeight();
	    }
		System.out.println(">>>>>>getDisplayHeight(ctx) = " + displayHeight);
	    return displayHeight;
	}
}
