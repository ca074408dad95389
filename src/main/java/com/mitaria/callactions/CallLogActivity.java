/*
 * Shows every call-log entry, for all numbers, in a multiple-choice ListView. The permission flow
 * matches the single-number history screen: on API 23 and later, loading starts only from the
 * permission callback once READ_CALL_LOG is granted. LogTask resets the shared static
 * LogCollection.logCollectionArr and shows a blocking progress dialog. It then fills the list on a
 * worker thread through getMyCallLog, binds it with LogAdapter and dismisses the dialog. Rows
 * without a cached contact name are labelled "Unknown".
 */
package com.mitaria.callactions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class CallLogActivity extends Activity
{
	private ListView lv_log;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_log);

		lv_log = (ListView) findViewById(R.id.lv_calllog);
		// Lets the user check several rows at once.
		lv_log.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Below API 23 permissions are granted at install, so loading starts here; otherwise it
		// waits for onRequestPermissionsResult.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			try
			{
				checkPermission();
				requestPermission();
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			new LogTask().execute();
		}
	}

	private void getMyCallLog()
	{
		// Checked again because the task can run without a runtime grant. On denial the list stays
		// empty.
		if (ActivityCompat.checkSelfPermission(CallLogActivity.this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
		{

			return;
		}

		String nameCol = android.provider.CallLog.Calls.CACHED_NAME;
		String numberCol = android.provider.CallLog.Calls.NUMBER;
		String durationCol = android.provider.CallLog.Calls.DURATION;
		String callTypeCol = android.provider.CallLog.Calls.TYPE;
		String dateCol = android.provider.CallLog.Calls.DATE;

		// Reads every row and every column with no filter, in the provider's default order.
		Cursor cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, null);

		int name = cursor.getColumnIndex(nameCol);
		int number = cursor.getColumnIndex(numberCol);
		int duration = cursor.getColumnIndex(durationCol);
		int callType = cursor.getColumnIndex(callTypeCol);
		int callDate = cursor.getColumnIndex(dateCol);

		while (cursor.moveToNext())
		{

			String phone_name = cursor.getString(name);
			String phone_number = cursor.getString(number);
			String callTypeCode = cursor.getString(callType);
			String call_duration = cursor.getString(duration);
			String callDateTime = cursor.getString(callDate);
			String dir = "";
			// Any type code other than the three below leaves dir empty.
			int callcode = Integer.parseInt(callTypeCode);
			switch (callcode)
			{
			case CallLog.Calls.OUTGOING_TYPE:
				dir = "Outgoing";
				break;
			case CallLog.Calls.INCOMING_TYPE:
				dir = "Incomming";
				break;
			case CallLog.Calls.MISSED_TYPE:
				dir = "Missed";
				break;
			}
			// A null cached name is replaced with "Unknown", so every entry carries a non-null
			// name.
			if (phone_name != null)
			{
				LogCollection.logCollectionArr.add(new LogCollection(phone_number, dir, phone_name, call_duration, callDateTime));
			}
			else
			{
				LogCollection.logCollectionArr.add(new LogCollection(phone_number, dir, "Unknown", call_duration, callDateTime));
			}

		}
		cursor.close();
	}

	private boolean checkPermission()
	{
		int firstCondition = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		int secondCondition = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
		int thirdCondition = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
		int fourthCondition = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG);

		// Only the two contact results decide the result; the call-log results are read but
		// ignored.
		return firstCondition == PackageManager.PERMISSION_GRANTED && secondCondition == PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermission()
	{
		// This order fixes the grantResults indexes read in onRequestPermissionsResult.
		String[] permissions = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, };
		ActivityCompat.requestPermissions(this, permissions, 1);
	}

	private boolean shouldShowPermissionRationale()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// True if any of the four permissions has an earlier, non-permanent denial.
			if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) || shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALL_LOG))
			{
				return true;
			}
		}
		return false;
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
	{
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
				if (grantResults.length > 0)
				{

					// Reading indexes 0 to 3 assumes four results, in the order of the requested
					// array.
					boolean accessContacts = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					boolean writeContacts = grantResults[1] == PackageManager.PERMISSION_GRANTED;
					boolean readCallLogs = grantResults[2] == PackageManager.PERMISSION_GRANTED;
					boolean writeCallLogs = grantResults[3] == PackageManager.PERMISSION_GRANTED;

					// Only the READ_CALL_LOG result gates loading: the list reads the call log alone.
					if (readCallLogs)
					{
						new LogTask().execute();
					}
					else
					{
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						{
							// With a rationale pending, only a toast is shown. Otherwise the app
							// settings page opens so the user can grant the permission there.
							if (shouldShowPermissionRationale())
							{
								Toast.makeText(CallLogActivity.this, "Please Enable Permission First", Toast.LENGTH_SHORT).show();
							}
							else
							{
								if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
								{
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setData(Uri.parse("package:" + getPackageName()));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(intent);
								}
								else
								{
									Toast.makeText(CallLogActivity.this, "Please Enable Permission First", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				break;
		}
	}

	public class LogTask extends AsyncTask<String, Void, Void>
	{
		private ProgressDialog progDailog;

		@Override
		protected void onPreExecute()
		{
			// A new list replaces the shared static one before loading, so rows from an earlier
			// run or the other screen are dropped.
			LogCollection.logCollectionArr = new ArrayList<>();
			progDailog = new ProgressDialog(CallLogActivity.this);
			// The dialog cannot be cancelled by the user, so it stays up until onPostExecute
			// dismisses it after the adapter is set.
			progDailog.setCancelable(false);
			progDailog.setMessage("Please Wait...");
			progDailog.show();
		}

		@Override
		protected Void doInBackground(String... params)
		{
			getMyCallLog();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread once the background read has finished, so the adapter receives
			// the complete list.
			LogAdapter adapter = new LogAdapter(CallLogActivity.this, R.layout.list_item, LogCollection.logCollectionArr);
			lv_log.setAdapter(adapter);
			progDailog.dismiss();
		}
	}
}
