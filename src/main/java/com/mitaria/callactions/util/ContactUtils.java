package com.mitaria.callactions.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.mitaria.callactions.CallElem;
import com.mitaria.callactions.Constants;
import com.mitaria.callactions.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ContactUtils {

	/**
	 * Returns the newest call with phoneNum, or the newest call of any number when phoneNum is
	 * null. Returns null when READ_CALL_LOG is not granted or no row matches.
	 */
	public static CallElem getLastCallElem(Context context, String phoneNum) {
		Cursor callCursor = null;
		CallElem call = null;
		String[] columnsToSelect = {
				Calls.NUMBER,
				Calls.DATE,
				Calls.CACHED_NAME,
				Calls.DURATION,
				Calls.TYPE
		};
		String sqlStatement = null;
		String[] selectionArgs = null;
			// With a null number the selection stays null, so the query covers the whole call log.
			if (phoneNum != null) {
				sqlStatement = Calls.NUMBER + " = ?";
				selectionArgs = new String[] { phoneNum };
			}
			// Without the permission no query runs, callCursor stays null, and the method returns
			// null.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
					== PackageManager.PERMISSION_GRANTED) {
				// The limit is appended to the sort order, so at most one row comes back, the one
				// with the latest date.
				callCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, columnsToSelect,
						sqlStatement, selectionArgs, Calls.DATE + " DESC LIMIT 1");
			}
		if (callCursor != null) {
			int numberCol = callCursor.getColumnIndex(Calls.NUMBER);
			int dateCol = callCursor.getColumnIndex(Calls.DATE);
			int nameCol = callCursor.getColumnIndex(Calls.CACHED_NAME);
			int durationCol = callCursor.getColumnIndex(Calls.DURATION);
			int typeCol = callCursor.getColumnIndex(Calls.TYPE);
			if (callCursor.moveToFirst()) {
				// Given the limit, this loop runs at most once; if it ran more often, each pass
				// would replace call.
				while (!callCursor.isAfterLast()) {
					call = new CallElem();
					String phoneNumber = callCursor.getString(numberCol);
					// A number equal to either unknown constant is shown as the localized
					// "unknown" text instead.
					if (phoneNumber.equals(Constants.UNKNOWN_NUM) || phoneNumber.equals(Constants.UNKNOWN_NUM2)) {
						phoneNumber = context.getString(R.string.unknown);
					}
					Log.i("aqua", "CONTACTS " + phoneNum);
					call.setPhoneNum(phoneNumber);
					call.setName(callCursor.getString(nameCol));
					call.setType(callCursor.getInt(typeCol));
					call.setDate(callCursor.getLong(dateCol));
					// Duration is in seconds and is stored both rounded and raw. For example, 61 s
					// becomes 120 for setDuration and stays 61 for setDurationNotRounded.
					long durationSeconds = callCursor.getInt(durationCol);
					call.setDuration(Utils.roundUpTime(durationSeconds));
					call.setDurationNotRounded(durationSeconds);
					callCursor.moveToNext();
				}
			}
			callCursor.close();
		}
		return call;
	}

	public static Bitmap getContactPhoto(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		// The number is URL-encoded so characters such as + or # survive as part of the lookup
		// path.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { PhoneLookup._ID }, null, null, null);

		// When no contact matches, the cursor is closed and the default picture is returned.
		if (cursor.moveToFirst()) {
			long personId = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));
			cursor.close();
			Uri person = ContentUris.withAppendedId(Contacts.CONTENT_URI, personId);
			if (person != null) {
				// The true argument asks for the high-resolution photo when one exists.
				InputStream input = Contacts.openContactPhotoInputStream(cr, person, true);
				if (input != null) {
					Bitmap photo = BitmapFactory.decodeStream(input);
					try {
						input.close();
					} catch (IOException e) {
					}
					return photo;
				}
			}
		} else {
			cursor.close();
		}
		// Fallback used when no contact matches or the contact has no photo stream.
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture);
	}

	/**
	 * Maps a call-log type to a drawable id; any other type yields 0, which callers must treat as
	 * "no icon".
	 */
	public static int getCallTypeImg(int callTypeInt) {
		int callTypeImageId = 0;
		switch (callTypeInt) {
		case Calls.INCOMING_TYPE:
			callTypeImageId = R.drawable.ic_action_incoming;
			break;
		case Calls.OUTGOING_TYPE:
			callTypeImageId = R.drawable.ic_action_outgoing;
			break;
		case Calls.MISSED_TYPE:
			callTypeImageId = R.drawable.ic_action_missed;
			break;
		default:
			callTypeImageId = 0;
		}
		return callTypeImageId;
	}

	/**
	 * Returns the contact's vCard text, read through its lookup key. When no contact matches the
	 * result is an empty string. If an exception occurs it is printed and whatever text was
	 * already read is returned.
	 */
	public static String getContactVCardById(ContentResolver cResolver, String contactId) {
		StringBuilder vcard = new StringBuilder();
		BufferedReader br = null;
		String element = "";
		String[] identifier = { contactId };
		Cursor cursor = null;
		try {
			cursor = cResolver.query(Contacts.CONTENT_URI, new String[] { Contacts.LOOKUP_KEY },
					Contacts._ID + " = ?", identifier, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
					// Appending the lookup key to CONTENT_VCARD_URI addresses the provider's vCard
					// export of that one contact.
					Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey);
					AssetFileDescriptor fd = cResolver.openAssetFileDescriptor(uri, "r");
					FileInputStream fis = fd.createInputStream();
					br = new BufferedReader(new InputStreamReader(fis));
					while ((element = br.readLine()) != null) {
						// readLine drops line terminators, so each line is rejoined with '\n'.
						vcard.append(element);
						vcard.append('\n');
					}
					// Closed on each pass; if an exception interrupts the read, the finally block
					// closes the last reader instead.
					br.close();
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return vcard.toString();
	}
}
