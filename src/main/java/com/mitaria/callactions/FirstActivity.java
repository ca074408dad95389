/*
 * Shows call records for a chosen period and lets a tapped row hand its number on to date
 * selection. A period spinner (weekly, monthly, yearly, custom) and a month spinner write a range
 * into mStartDateInMillis and mEndDateInMillis, then call loadCallList. That method chains three
 * tasks: GetCallListTask passes its list to InsertCalllListTask, and when that completes
 * FetchCalllListTask queries CallListDBHelper with the range and filter fields and fills the list
 * view and the total units. Tapping a row trims a prefix from its number, stores it in shared
 * preferences and starts DateSelectionActivity.
 */
package com.mitaria.callactions;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitaria.callactions.db.CallListDBHelper;
import com.mitaria.callactions.task.GetCallListTask;
import com.mitaria.callactions.task.InsertCalllListTask;
import com.mitaria.callactions.util.SpinnerReselect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FirstActivity extends BaseActivity {
	/**
	 * Calendar forms of the range; the spinner handlers replace these objects rather than edit
	 * them, and the query itself only reads the millisecond fields below.
	 */
	protected Calendar mStartDate = Calendar.getInstance();
	protected Calendar mEndDate = Calendar.getInstance();
	private Activity mActivity;
	private ListView mListview;
	private TextView mTotalUnits;
	/**
	 * Bounds passed to the database query; loadCallList runs only when both are above zero, which
	 * holds from onCreate on because both start at the current time.
	 */
	private long mStartDateInMillis, mEndDateInMillis;
	/**
	 * Filter passed to the query; loadCallList requires it to be above zero and compares it with
	 * Constants.CUG_NUMBERS.
	 */
	private int mSelectedListType = Constants.ALL;
	private boolean mDisplayZeroMinNos = true;
	private boolean mDisplayCUGNos = true;
	/**
	 * Skip numbers cached in onCreate; insertNumber1 checks it for duplicates and appends each
	 * number it stores, so the cache keeps step with the table.
	 */
	private ArrayList<String> mSkipNumbersList;
	private CallListDBHelper mDbHelper;

	/**
	 * Custom-date dialog, held in a field so the confirm listener can dismiss it.
	 */
	Dialog d;
	/**
	 * Number of the last tapped row, set just before validateNumber runs.
	 */
	String selected_number;
	private SpinnerReselect spinner;
	private static final String[] paths = {"Weekly","Monthly","Yearly","Custom Dates Report"};
	private static final String[] pathsMonths = {"Jan","Feb","March","April","May","June","July","Aug","Sep","Oct","Nov","Dec"};

	private Spinner spinnerMonth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_activity);
		mActivity = this;
		mDbHelper = new CallListDBHelper(mActivity);
		// Needs mDbHelper built on the line above.
		mSkipNumbersList = mDbHelper.getSkipNumberList(true);
		setSettingsButton();
		// Both bounds start at the moment of creation, so the range is empty until a spinner sets
		// it.
		mStartDateInMillis = mStartDate.getTimeInMillis();
		mEndDateInMillis = mEndDate.getTimeInMillis();
		// Month spinner positions 0 to 11 line up with the pathsMonths entries.
		spinnerMonth = (Spinner) findViewById(R.id.spinnerMonth);
		ArrayAdapter<String> adapterMonths = new ArrayAdapter<>(FirstActivity.this,
				android.R.layout.simple_spinner_item, pathsMonths);

		adapterMonths.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMonth.setAdapter(adapterMonths);

		// The cases set the range from the first day at 00:00:00 to the last day at 23:59:59 of the
		// picked month of the current year.
		spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Scratch calendar; a fresh instance is taken before each bound, so mStartDate and
			// mEndDate end up as separate objects.
			public Calendar startDate;

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
				// The position doubles as the zero-based Calendar month, so position 3 gives April
				// 1 00:00:00 to April 30 23:59:59 of this year.
				switch (i){
					case 0:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),0,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),0,31,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 1:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),1,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),1,1,23,59,59);
						// February alone takes its last day from getActualMaximum after the month
						// is set, giving the 28th, or the 29th in a leap year; the other cases
						// write the day number directly.
						startDate.set(Calendar.DAY_OF_MONTH, startDate.getActualMaximum(Calendar.DAY_OF_MONTH));
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 2:

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),2,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),2,31,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;
					case 3:

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),3,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),3,30,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 4:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),4,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),4,31,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 5:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),5,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),5,30,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 6:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),6,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),6,31,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 7:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),7,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),7,31,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 8:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),8,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),8,30,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 9:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),9,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),9,31,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 10:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),10,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),10,30,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

					case 11:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),11,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),11,31,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;
					case 12:
						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),11,1,0,0,0);
						mStartDate=startDate;
						mStartDateInMillis = mStartDate.getTimeInMillis();

						startDate=Calendar.getInstance();
						startDate.set(startDate.get(Calendar.YEAR),11,31,23,59,59);
						mEndDate=startDate;
						mEndDateInMillis =mEndDate.getTimeInMillis();
						loadCallList();

						break;

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Period spinner; positions follow paths: 0 weekly, 1 monthly, 2 yearly, 3 custom dates.
		spinner = (SpinnerReselect) findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(FirstActivity.this,
				android.R.layout.simple_spinner_item, paths);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				Log.i("aqua", "SELECTED "+i);
				switch (i) {
					case 0:
						Calendar calendar=Calendar.getInstance();
						calendar.get(Calendar.DAY_OF_MONTH);
						calendar.get(Calendar.YEAR);
						calendar.get(Calendar.WEEK_OF_YEAR);
						calendar.get(Calendar.WEEK_OF_MONTH);
						// Weekly: the start is seven days before now at the current time of day,
						// the end is now, and the month spinner's visibility is left as it was.
						calendar.add(Calendar.WEEK_OF_YEAR, -1);
						mStartDate=calendar;
						mStartDateInMillis = mStartDate.getTimeInMillis();
						mEndDateInMillis = Calendar.getInstance().getTimeInMillis();
						loadCallList();

						break;
					case 1:
						// Monthly only reveals the month spinner; nothing reloads here, the range
						// changes when a month is picked there.
						spinnerMonth.setVisibility(View.VISIBLE);

						break;
					case 2:
						spinnerMonth.setVisibility(View.GONE);

						calendar=Calendar.getInstance();
						// Yearly: from one year before now up to now, with the month spinner
						// hidden.
						calendar.add(Calendar.YEAR, -1);
						mStartDate=calendar;
						mStartDateInMillis = mStartDate.getTimeInMillis();
						mEndDateInMillis = Calendar.getInstance().getTimeInMillis();
						loadCallList();


						break;
					case 3:
						// A new dialog is built each time this entry is picked.
						d = new Dialog(FirstActivity.this);
						d.setContentView(R.layout.between_two_dates_selection);
						final DatePicker dp1 = (DatePicker) d
								.findViewById(R.id.dp1);
						final DatePicker dp2 = (DatePicker) d
								.findViewById(R.id.dp2);
						Button btnConfirm = (Button) d.findViewById(R.id.btnConfirm);

						btnConfirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the millisecond bounds change here; mStartDate and mEndDate
								// keep their previous calendars.
								mStartDateInMillis = getDateFromDatePicket(dp1, 0, 0, 0).getTime();
								mEndDateInMillis =  getDateFromDatePicket(dp2, 23, 59, 59).getTime();
								d.dismiss();
							}
						});
						// the list is reloaded whenever the date dialog closes
						d.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								// Closing the dialog without confirming also lands here and
								// reloads with the unchanged previous range.
								loadCallList();
							}
						});
						d.show();


						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		mListview = (ListView) findViewById(R.id.listView1);
		mTotalUnits = (TextView) findViewById(R.id.unitsTV);
	}

	/**
	 * DatePicker months are zero-based like Calendar, so they pass through unchanged. The time of
	 * day is the one given.
	 */
	public static  Date getDateFromDatePicket(DatePicker datePicker, int hourOfDay, int minute, int second){
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year =  datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		// For a picker on day 5, month index 2, with 23, 59, 59 passed in, this yields March 5 at
		// 23:59:59 in the picker's year.
		calendar.set(year, month, day, hourOfDay, minute, second);

		return calendar.getTime();
	}

	/**
	 * Either failed check below shows an alert whose button finishes the activity. Otherwise the
	 * steps are strictly ordered: the fetched call list is handed to the insert task, and the
	 * database query starts only after that insert task reports completion.
	 */
	private void loadCallList() {
		if (mStartDateInMillis > 0 && mEndDateInMillis > 0) {
			if (mSelectedListType > 0) {
				new GetCallListTask(mActivity, new OnCompleteListener() {
					@Override
					public void onComplete(ArrayList<CallInfo> callList) {
						new InsertCalllListTask(mActivity, callList, new OnCompleteListener() {
							@Override
							public void onComplete(ArrayList<CallInfo> callList) {
								// With the CUG list type and CUG display on, a missing or empty
								// skip-number list stops the chain before the fetch; the alert's
								// button opens AddSkipNumberActivity and closes this screen.
								if (mSelectedListType == Constants.CUG_NUMBERS && mDisplayCUGNos) {
									// Reads the list from the database again rather than from
									// mSkipNumbersList.
									CallListDBHelper helper = new CallListDBHelper(mActivity);
									ArrayList<String> cugNumbersList = helper.getSkipNumberList(true);
									if (cugNumbersList == null || cugNumbersList.size() == 0) {
										Util.showAlert(mActivity, "Alert!", "You haven't added any CUG numbers in the list. Please add now.", "Add CUG number", new OnAlertDialogButtonClickListener() {
											@Override
											public void onAlertDialogButtonClick() {
												Intent intent = new Intent(mActivity, AddSkipNumberActivity.class);
												startActivity(intent);
												finish();
											}
										});
										return;
									}
								}
								new FetchCalllListTask().execute();
							}
						}).execute();
					}
				}).execute();
			} else {
				Util.showAlert(mActivity, "Alert!", "Please select any of the list type", "Ok", new OnAlertDialogButtonClickListener() {
					@Override
					public void onAlertDialogButtonClick() {
						finish();
					}
				});
			}
		} else {
			Util.showAlert(mActivity, "Alert!", "Please select the start and end date", "Ok", new OnAlertDialogButtonClickListener() {
				@Override
				public void onAlertDialogButtonClick() {
					finish();
				}
			});
		}

	}

	/**
	 * This is called when user clicks on add skip number to insert the number in database
	 *
	 * @param phoneNumber
	 */
	public void insertNumber1(String phoneNumber) {
		// Numbers shorter than ten characters get the invalid-number alert.
		if (!"".equalsIgnoreCase(phoneNumber) && phoneNumber.length() >= 10) {
			// A number already cached in any of three forms (as given, with +91 in front, or with
			// a leading 0) is skipped with no alert at all.
			if (!mSkipNumbersList.contains(phoneNumber) && !mSkipNumbersList.contains("+91" + phoneNumber) && !mSkipNumbersList.contains("0" + phoneNumber)) {
				String msg = "Sorry! Unable to add the number";
				if (mDbHelper.insertSkipNumber(phoneNumber)) {
					msg = "Succssfully number added to skip list";
					// Added to the cache only after the database insert succeeds.
					mSkipNumbersList.add(phoneNumber);
				}
				Util.showAlert(mActivity, "Alert!", msg);
			}

		} else {
			Util.showAlert(mActivity, "Alert!", "Please enter valid number");
		}
	}


	/**
	 * Numbers starting with + lose their first three characters at length 13 or four at length 14,
	 * so + and two more characters followed by ten digits leaves just those ten digits; any other
	 * + number does nothing. Numbers without + are stored unchanged. Each stored form goes under
	 * numberInteded in MyPref before DateSelectionActivity opens.
	 */
	private void validateNumber(String selected_number) {
		if (selected_number.startsWith("+")){
			if (selected_number.length() == 13){
				String string = selected_number.substring(3);
				SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// clear() wipes every other key in MyPref, leaving numberInteded as its only entry
				// after each tap.
				editor.clear();
				editor.putString("numberInteded", string);
				editor.apply();
				startActivity(new Intent(FirstActivity.this, DateSelectionActivity.class));
			} else if (selected_number.length() == 14) {
				String string = selected_number.substring(4); // trim leading 4 characters
				SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.clear();
				editor.putString("numberInteded", string);
				editor.apply();
				startActivity(new Intent(FirstActivity.this, DateSelectionActivity.class));
			} else if (selected_number.startsWith("0")){
				String string = selected_number.substring(1);
				SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.clear();
				editor.putString("numberInteded", string);
				editor.apply();
				startActivity(new Intent(FirstActivity.this, DateSelectionActivity.class));
			}

		} else {

			SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.putString("numberInteded", selected_number);
			editor.apply();
			startActivity(new Intent(FirstActivity.this, DateSelectionActivity.class));
		}
	}

	// AsyncTask to fetch calls logs info from database
	private class FetchCalllListTask extends AsyncTask<Void, Void, CallListDetails> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute whatever the result.
		 */
		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mDialog == null || !mDialog.isShowing()) {
				// A dialog is shown only if none from this task is up, and touching outside does
				// not cancel it.
				mDialog = ProgressDialog.show(FirstActivity.this, "", "Logs Are Loading...");
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
		}

		@Override
		protected CallListDetails doInBackground(Void... params) {
			// Any exception from the query is printed and turned into null, which onPostExecute
			// reports as a load failure.
			try {
				CallListDBHelper helper = new CallListDBHelper(mActivity);
				return helper.getCallList(mStartDateInMillis, mEndDateInMillis, mSelectedListType, mDisplayZeroMinNos, mDisplayCUGNos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(CallListDetails result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only on success are the latest call date saved and the units text and list
				// adapter replaced; a failure leaves the previous list on screen.
				Util.saveLongInSP(mActivity, Constants.SP_LAST_CALL_DATE, result.getLatestCallDate());
				mTotalUnits.setText(result.getTotalUnits() + "");
				LogAdapter adapter = new LogAdapter(result.getCallList());
				mListview.setAdapter(adapter);
			} else {
				Util.showAlert(mActivity, "Alert!", "Sorry! Unable to load the call list");
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Shows the call list; clicking an item opens the date selection for its number
	 */
	private class LogAdapter extends BaseAdapter {
		/**
		 * May be null; getCount then reports zero, so the list shows no rows.
		 */
		private ArrayList<CallInfo> mCallList;

		public LogAdapter(ArrayList<CallInfo> callList) {
			mCallList = callList;
		}

		@Override
		public int getCount() {
			return (mCallList == null) ? 0 : mCallList.size();
		}

		@Override
		public CallInfo getItem(int position) {
			return mCallList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CallInfo info = mCallList.get(position);
			if (convertView == null) {
				// Rows are recycled, so every text and the click listener are set again below for
				// the current position.
				convertView = getLayoutInflater().inflate(R.layout.log_item, null);
			}
			TextView firsTv = (TextView) convertView.findViewById(R.id.number);
			TextView secondTv = (TextView) convertView.findViewById(R.id.duration);
			TextView thirdTv = (TextView) convertView.findViewById(R.id.date);

			// The contact name is shown when present, the raw number otherwise.
			if (info.getName() != null) {
				firsTv.setText(info.getName());
			} else {
				firsTv.setText(info.getNumber());
			}
			secondTv.setText(info.getDurationInMins() + " Min(s)");
			thirdTv.setText(Util.getStringFromMillis(Constants.CALL_DATE_FORMAT, info.getDate()));
			// Captured per row so the listener acts on this row's number even after the view is
			// reused.
			final String number_intend = info.getNumber();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected_number = number_intend;
					validateNumber(selected_number);
				}
			});
			return convertView;
		}
	}
}
