/*
 * Edits the reminder saved for one phone number and schedules or cancels its alarm. onCreate loads
 * the Alarm saved under Utils.getAlarmPrefId for the number in the intent, or creates one, then
 * shows each field in a switch or text view. Click listeners write each change straight back into
 * mAlarm. Nothing is saved until the accept menu item calls handleOkButton, which stores the
 * serialized alarm and then calls scheduleAlarm or unscheduleAlarm. The back key only shows a
 * toast, and the cancel item closes the screen without saving.
 */
package com.mitaria.callactions.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DateTimeSlider;
import com.mitaria.callactions.Constants;
import com.mitaria.callactions.R;
import com.mitaria.callactions.util.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReminderActivity extends FragmentActivity {

	private SharedPreferences mPrefs;
	private Alarm mAlarm = null;
	private String mPhoneNum = null;
	private String mContactName = null;

	private EditText mEditTextNote;
	private TextView mTvReminderDate;
	private TextView mTvDateWarning;
	private Switch mTbSound;
	private Switch mTbVibrate;
	private Switch mTbSticky;
	private Switch mTbActive;
	private Switch mTbInCall;
	private Switch mTbAlarm;
	private View mImgCalendar;
	private View mLayoutAlarm;
	private View mLayoutMoreOptions;

	/**
	 * Both formatters are built once, with the locale in use when the class loads.
	 */
	private static final DateFormat DF_TIME_SHORT = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
	private static final DateFormat DF_DATE_MEDIUM = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag defaults to true, so a missing key counts as the first run. The help dialog
		// then appears once, and the flag is committed straight away.
		boolean firstExec=mPrefs.getBoolean(Constants.PREF_FIRST_EXEC_REMINDER, true);
		if (firstExec) {
			showDialogFragment();
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(Constants.PREF_FIRST_EXEC_REMINDER, false);
			editor.commit();
		}

		mPhoneNum = getIntent().getStringExtra(Constants.EXTRA_PHONE_NUM);
		mContactName = getIntent().getStringExtra(Constants.EXTRA_CONTACT_NAME);
		if (mPhoneNum != null) {
			String alarmStr = mPrefs.getString(Utils.getAlarmPrefId(mPhoneNum), null);
			// With no entry saved for this number, mAlarm stays null and a new Alarm is created
			// below.
			if (alarmStr != null) {
				mAlarm = Alarm.fromString(alarmStr);
			}
		} else {
			try {
				throw new Exception("No phone number");		
			} catch (Exception e) {
				e.printStackTrace();
			}
			// finish() does not return from onCreate, so the rest of this method still runs, with
			// a null number.
			finish();
		}
		if (mContactName != null) {
			String title = Utils.getFormatedContactName(mContactName, mPhoneNum); 
			setTitle(title);
		}
		if (mAlarm == null) {
			// The new id is saved with the alarm on accept, so later edits for this number reuse
			// the same notification id and PendingIntent request code.
			mAlarm = new Alarm(mPhoneNum, mContactName, Utils.getNewNotificationId(mPrefs));
		}
		mTvReminderDate = (TextView) findViewById(R.id.txt_date);
		mTvDateWarning = (TextView) findViewById(R.id.txt_date_warning);
		updateDateTextView(mAlarm.getDate());

		mTbSound = (Switch) findViewById(R.id.tb_sound);
		mTbSound.setChecked(mAlarm.isHasSound());
		mTbVibrate = (Switch) findViewById(R.id.tb_vibrate);
		mTbVibrate.setChecked(mAlarm.isVibrate());
		mTbSticky = (Switch) findViewById(R.id.tb_sticky);
		mTbSticky.setChecked(mAlarm.isSticky());
		mTbActive = (Switch) findViewById(R.id.tb_active);
		mTbActive.setChecked(mAlarm.isActive());
		mTbInCall = (Switch) findViewById(R.id.tb_in_call);
		mTbInCall.setChecked(mAlarm.isInCall());
		mTbAlarm = (Switch) findViewById(R.id.tb_alarm);
		mTbAlarm.setChecked(mAlarm.isAlarm());
		mEditTextNote = (EditText) findViewById(R.id.edit_note);
		mEditTextNote.setText(mAlarm.getNote());
		mEditTextNote.clearFocus();

		mLayoutAlarm = findViewById(R.id.ll_alarm);
		mImgCalendar = findViewById(R.id.img_calendar);
		mLayoutMoreOptions = findViewById(R.id.ll_more_options);
		// The sections start out matching the stored flags; the listeners below toggle them
		// afterwards.
		if (! mAlarm.isAlarm()) {
			mLayoutAlarm.setVisibility(View.GONE);
		}
		if (! mAlarm.isActive()) {
			mLayoutMoreOptions.setVisibility(View.GONE);
		}
		mTbSound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlarm.setHasSound(mTbSound.isChecked());
			}
		});
		mTbVibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlarm.setVibrate(mTbVibrate.isChecked());
			}
		});
		mTbSticky.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlarm.setSticky(mTbSticky.isChecked());
			}
		});
		mTbActive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlarm.setActive(mTbActive.isChecked());
				// Notes can be edited only while the alarm is active.
				mEditTextNote.setEnabled(mTbActive.isChecked());
				if (mAlarm.isActive()) {
					mLayoutMoreOptions.setVisibility(View.VISIBLE);
				} else {
					mLayoutMoreOptions.setVisibility(View.GONE);
				}
			}
		});

		mTbInCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlarm.setInCall(mTbInCall.isChecked());
			}
		});
		mTbAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlarm.setAlarm(mTbAlarm.isChecked());
				if (mAlarm.isAlarm()) {
					mLayoutAlarm.setVisibility(View.VISIBLE);
				} else {
					mLayoutAlarm.setVisibility(View.GONE);
				}
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditTextNote.setText("");
			}
		});
		mImgCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mAlarm.getDate());
				DateTimeSlider datePicker = new DateTimeSlider(ReminderActivity.this, new DateSlider.OnDateSetListener() {

					@Override
					public void onDateSet(DateSlider view, Calendar selectedDate) {
						// Drops seconds and milliseconds: 10:30:45.123 leaves a remainder of 45123
						// ms modulo 60000, which gives 10:30:00.000.
						mAlarm.setDate(selectedDate.getTimeInMillis() - selectedDate.getTimeInMillis() % 60000); //Set time without seconds and milliseconds
						updateDateTextView(mAlarm.getDate());
					}
				}, cal);
				datePicker.show();

			}
		});
	}

	/**
	 * Updates the TextView showing the alarm date each time the user changes the date. Also takes care of showing a warning if the user selected a date in the past
	 */
	private void updateDateTextView(long timeInMillis) {
		// Uses Utils.getLongDateTime, not this class's method of the same name.
		mTvReminderDate.setText(Utils.getLongDateTime(timeInMillis));
		// A past date only shows a warning. It can still be saved, but accepting it cancels the
		// pending alarm.
		if (timeInMillis < System.currentTimeMillis()) {
			mTvDateWarning.setVisibility(View.VISIBLE);
		} else {
			mTvDateWarning.setVisibility(View.GONE);
		}
	}

	private void scheduleAlarm() {
		// A date that is not in the future schedules nothing here, even if the caller's check has
		// passed.
		if (mAlarm.getDate() > System.currentTimeMillis()) {
			if (mAlarm.isSticky()) {
				// Posted now in non-ringing mode, a sticky alarm becomes an ongoing notification.
				// When it fires, the receiver replaces it under the same id.
				AlarmNotifications.createNotification(this, mAlarm, false);
			}

			String msg = getString(R.string.alarm_has_been_scheduled) + ": " + Utils.getShortDateTime(mAlarm.getDate());
			Toast.makeText(ReminderActivity.this, msg, Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(this, AlarmReceiver.class);
			// The extra carries the preference key, not the alarm itself, so the receiver reads
			// whatever is saved when it fires. That is why handleOkButton commits before
			// scheduling.
			intent.putExtra(Constants.PREF_ALARM_ID, Utils.getAlarmPrefId(mAlarm.getPhoneNum()));
			// Because the request code is the notification id, rescheduling the same alarm matches
			// the earlier PendingIntent and replaces it rather than adding a second alarm.
			PendingIntent sender = PendingIntent.getBroadcast(this, mAlarm.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Schedule the alarm!
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP takes a wall-clock time and wakes the device when it is reached.
			am.set(AlarmManager.RTC_WAKEUP, mAlarm.getDate(), sender);
		}
	}

	private void unscheduleAlarm() {
		AlarmNotifications.cancelNotification(getApplicationContext(), mAlarm.getNotificationId());
		
		Intent intent = new Intent(this, AlarmReceiver.class);
		// PendingIntent matching ignores extras, so this intent without the key still finds the
		// one scheduled with the same request code.
		PendingIntent sender = PendingIntent.getBroadcast(this, mAlarm.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key leaves the screen open. The user must accept or
		// cancel from the menu.
		Toast.makeText(ReminderActivity.this, R.string.reminder_back_toast, Toast.LENGTH_LONG).show();
	}

	private void handleOkButton() {
		// Only the note is copied from the view here; the switches have already updated mAlarm.
		mAlarm.setNote(mEditTextNote.getText().toString());
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(Utils.getAlarmPrefId(mAlarm.getPhoneNum()), mAlarm.toString());
		// The save is committed synchronously before scheduling, so the receiver can always find
		// the entry.
		editor.commit();
		// Only an alarm that is active, timed and in the future is scheduled. Anything else
		// cancels the pending alarm and its notification.
		if (mAlarm.isActive() && mAlarm.isAlarm() && mAlarm.getDate() > System.currentTimeMillis()) {
			scheduleAlarm();
		} else {
			unscheduleAlarm();
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_alarm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.accept:
			handleOkButton();
			return true;
		// Leaves without saving, so any changes made in this session are discarded.
		case R.id.cancel:
			finish();
			return true;
		case R.id.help:
			showDialogFragment();
			return true;
		case R.id.share:
			// Shares the text from getAlarmText as plain text through the system chooser.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			String sendText = getAlarmText();
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_contact)));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showDialogFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		// An earlier help dialog is removed first, so at most one is showing.
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragment newFragment = MyDialogFragment.newInstance();
		newFragment.show(ft, "dialog");
	}

	public static class MyDialogFragment extends DialogFragment {

		static MyDialogFragment newInstance() {
			return new MyDialogFragment();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Shows the dialog without a title bar, in the platform dialog theme.
			setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.help_alarm, container, false);
			// The return image dismisses the dialog.
			View tv = v.findViewById(R.id.img_return);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return v;
		}

	}

	private String getAlarmText() {
		String sendText = "";
		sendText += mContactName + "\n";
		sendText += Utils.getLongDateTime(mAlarm.getDate()) + "\n";
		// Takes the note as currently typed, even if it has not been accepted yet.
		sendText += mEditTextNote.getText().toString() + "\n";
		sendText += getString(R.string.email_signature);
		return sendText;
	}

	/**
	 * Formats the given time as a medium date followed by a short time
	 */
	public String getLongDateTime(long timeInMillis) {
		// For example, the medium date and short time are joined by one space.
		Date date = new Date(timeInMillis);
		return DF_DATE_MEDIUM.format(date) + " " + DF_TIME_SHORT.format(date);
	}
}
