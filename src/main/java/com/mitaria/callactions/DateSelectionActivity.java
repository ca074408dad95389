/*
 * Screen that resolves a phone number stored in the "MyPref" preferences, loads the skip-number
 * list from CallListDBHelper on a background task, and on Go opens CallTrackerActivity with a
 * start and end date in milliseconds. The start date is kept in preferences, so it stays the same
 * across launches. Depending on which radio button is checked, Go first adds the resolved number
 * to the skip list. Pressing back removes the number again only if this screen inserted it.
 * insertNumber1 and deleteNumber1 both keep mSkipNumbersList in step with the database, and that
 * list is filled by GetSkipNumbersTask1.
 */
package com.mitaria.callactions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.mitaria.callactions.db.CallListDBHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class DateSelectionActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String EXTRA_START_DATE_IN_MILLIS = "EXTRA_START_DATE";
	public static final String EXTRA_END_DATE_IN_MILLIS = "EXTRA_END_DATE";
	public static final String EXTRA_SELECTED_LIST_TYPE = "EXTRA_SELECTED_LIST_TYPE";
	public static final String EXTRA_DISPLAY_ZERO_MINS = "EXTRA_DISPLAY_ZERO_MINS";
	public static final String EXTRA_DISPLAY_CUG_NOS = "EXTRA_CUG_NOS";
	protected Calendar mStartDate = Calendar.getInstance();
	protected Calendar mEndDate = Calendar.getInstance();
	private Activity mActivity;
	private RadioButton mADDMORENUMBERS;
	private RadioButton mCUGNumbersRB;
	private ArrayList<String> mSkipNumbersList;

	private Spinner spinner;
	private CallListDBHelper mDbHelper;
	private boolean mNumberInserted;
	/**
	 * selected_number stays null when a "+" number has a length other than 13 or 14.
	 */
	String getintentstringnumber,selected_number;

	@Override
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_selection);
		mActivity = this;


		SharedPreferences prefs = getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		getintentstringnumber = prefs.getString("numberInteded", "");

		// strip the country code or leading zero from the stored number
		if (getintentstringnumber.startsWith("+")) {
			// For example, "+919876543210" has 13 characters, and substring(3) gives "9876543210".
			if (getintentstringnumber.length() == 13) {

				selected_number = getintentstringnumber.substring(3);
			}
			else if (getintentstringnumber.length() == 14) {

				selected_number = getintentstringnumber.substring(4);
			}

		} else if (getintentstringnumber.startsWith("0")) {
			// For example, "09876543210" becomes "9876543210". An empty stored value falls to the
			// else branch and stays empty, which insertNumber1 later rejects.
			selected_number=getintentstringnumber.substring(1);

		} else {
			selected_number = getintentstringnumber;
		}


		mADDMORENUMBERS = (RadioButton) findViewById(R.id.addmorenumbers);
		mCUGNumbersRB = (RadioButton) findViewById(R.id.only_cug_nos);

		findViewById(R.id.deleteBtn).setOnClickListener(this);
		findViewById(R.id.goBtn).setOnClickListener(this);

		String startDateInMillis = Util.getStringFromSP(mActivity, Constants.SP_START_DATE);
		// On first use the start date is set to 30 days ago at 00:00:00 and saved as a decimal
		// string. Milliseconds are not cleared.
		if (startDateInMillis == null) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, -30);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			Util.saveStringInSP(mActivity, Constants.SP_START_DATE, "" + calendar.getTimeInMillis());

		}

		Calendar calendar = Calendar.getInstance();
		// The value is read back from preferences rather than taken from the local calendar, so
		// the saved value is the one used on every launch.
		calendar.setTimeInMillis(Long.parseLong(Util.getStringFromSP(mActivity, Constants.SP_START_DATE)));
		mStartDate = calendar;
		mEndDate = Calendar.getInstance();


		mDbHelper = new CallListDBHelper(mActivity);

		// mSkipNumbersList is only assigned once this task's doInBackground has run.
		new GetSkipNumbersTask1().execute();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.deleteBtn:
				deleteNumber1(selected_number);
				break;
			case R.id.goBtn:


				Intent intent = new Intent(mActivity, CallTrackerActivity.class);
				intent.putExtra(EXTRA_START_DATE_IN_MILLIS, mStartDate.getTimeInMillis());
				intent.putExtra(EXTRA_END_DATE_IN_MILLIS, mEndDate.getTimeInMillis());
				// When "add more numbers" is checked, the number is inserted and
				// AddSkipNumberActivity is started, and then CallTrackerActivity is also started
				// below, without a list-type extra.
				if (mADDMORENUMBERS.isChecked()) {

					insertNumber1();
					startActivity(new Intent(DateSelectionActivity.this,AddSkipNumberActivity.class));
				} else if (mCUGNumbersRB.isChecked()) {



					// The CUG option adds the number to the skip list before the tracker opens
					// with CUG_NUMBERS as the list type.
					insertNumber1();
					intent.putExtra(EXTRA_SELECTED_LIST_TYPE, Constants.CUG_NUMBERS);
				}
				startActivity(intent);
				break;

		}
	}


	private class GetSkipNumbersTask1 extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(mActivity, "", "Please wait...");
			// Touching outside the dialog does not close it, so it stays up until onPostExecute
			// dismisses it.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			mSkipNumbersList = mDbHelper.getSkipNumberList(true);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

		}
	}

	private void deleteNumber1(String num) {
		// The in-memory list is changed only when the database reports that the delete succeeded,
		// so the two stay in step.
		if (mDbHelper.deleteSkipNumber(num)) {
			mSkipNumbersList.remove(num);
		}
	}

	public void insertNumber1() {
		String phoneNum1 = selected_number;

		// Numbers shorter than 9 characters, empty or null are ignored.
		if (phoneNum1 == null || "".equalsIgnoreCase(phoneNum1) || phoneNum1.length() < 9) {
			return;
		}

		// A duplicate is detected in any of three stored forms, bare, with "+91" or with a leading
		// "0", matching the prefixes that onCreate strips.
		if (mSkipNumbersList.contains(phoneNum1)
				|| mSkipNumbersList.contains("+91" + phoneNum1)
				|| mSkipNumbersList.contains("0" + phoneNum1)) {
			return;
		}

		if (mDbHelper.insertSkipNumber(phoneNum1)) {
			mSkipNumbersList.add(phoneNum1);
			// This flag lets the back key undo only an insertion made by this screen.
			mNumberInserted = true;

		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Consuming the key skips the default back behaviour; FirstActivity comes forward with
			// activities above it cleared. Only a number that this screen added is removed.
			if (mNumberInserted) {
				deleteNumber1(selected_number);
			}
			Intent mainIntent = new Intent(this,FirstActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			return true;
		}

		// Every key other than back keeps the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
