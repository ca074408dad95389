/*
 * Reads contacts from the Android contacts provider through a ContentResolver. getAllContacts
 * joins two queries in memory: the first maps the id of each contact that has a phone number to
 * its display name, and the second walks every phone row and keeps those whose contact id is in
 * that map, keyed by number. getContactByPhoneNum and getContactEmailById each read a single
 * matching row. Each of the three methods closes the cursors it opened in a finally block.
 */
package com.mitaria.callactions.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to access device contacts.
 */
public class ContactAccessor {
	/**
	 * Query contacts from device, only contacts with phone number are
	 * considered.
	 */
	public static ArrayList<ContactInfo> getAllContacts(ContentResolver contentResolver) {
		ArrayList<ContactInfo> contacts = null;
		Cursor cursor = null, phonesCursor = null;
		String id, name, phoneNum, rawId;
		// Filled by the first query and read by the second; a contact id absent from this map has
		// its phone rows skipped.
		Map<String, String> names = new HashMap<String, String>();
		// Keyed by phone number, so the result holds at most one entry per distinct number.
		Map<String, ContactInfo> contactsMap = new HashMap<String, ContactInfo>();
		ContactInfo contactInfo;
		try {
			cursor = contentResolver
					.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
							Contacts.HAS_PHONE_NUMBER + " > 0", null, null);
			// On an empty result moveToFirst is false, names stays empty and the method returns an
			// empty list.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
					name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
					names.put(id, name);
					cursor.moveToNext();
				}
			}

			// Super-primary rows are sorted first, but because put replaces an existing key, when
			// two rows share a number the one read later is the one kept.
			phonesCursor = contentResolver.query(Phone.CONTENT_URI, new String[] {
					Phone.CONTACT_ID, Phone.NUMBER, Phone.RAW_CONTACT_ID }, null, null, Phone.IS_SUPER_PRIMARY
					+ " DESC");
			if (phonesCursor.moveToFirst()) {
				while (!phonesCursor.isAfterLast()) {
					id = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.CONTACT_ID));
					phoneNum = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
					rawId = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.RAW_CONTACT_ID));
					if (names.containsKey(id)) {
						name = names.get(id);
						contactInfo = new ContactInfo();
						contactInfo.setRawId(rawId);
						contactInfo.setDisplayName(name);
						contactInfo.setPhoneNumber(phoneNum);
						// Example: if contacts A and B both list the number 555, only whichever
						// row the cursor reached last remains in the map.
						contactsMap.put(phoneNum, contactInfo);
					}
					phonesCursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (phonesCursor != null) {
				phonesCursor.close();
			}
		}
		// The map has no useful order, so the list is sorted by ContactInfo's own compareTo.
		contacts = new ArrayList<ContactInfo>(contactsMap.values());
		Collections.sort(contacts);
		return contacts;
	}

	/**
	 * Get ContactInfo by phone number.
	 */
	public static ContactInfo getContactByPhoneNum(ContentResolver contentResolver, String phoneNum) {
		String contactId, rawId, displayName;
		ContactInfo contact = null;
		Cursor cursor = null;
		try {
			// The selection compares NUMBER with "=", so only rows whose stored text equals
			// phoneNum exactly will match.
			cursor = contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID,
					Contacts.DISPLAY_NAME, Phone.RAW_CONTACT_ID }, Phone.NUMBER + " = ?",
					new String[] { phoneNum }, null);
			// Only the first matching row is used; with no match the method returns null.
			if (cursor != null && cursor.moveToFirst()) {
				contactId = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
				rawId = cursor.getString(cursor.getColumnIndex(Phone.RAW_CONTACT_ID));
				displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
				contact = new ContactInfo();
				contact.setId(contactId);
				contact.setRawId(rawId);
				contact.setDisplayName(displayName);
				contact.setPhoneNumber(phoneNum);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}

	/**
	 * Returns one email address of the given contact, or null when it has none or the query fails.
	 */
	public static String getContactEmailById(ContentResolver contentResolver, String contactId) {
		String email = null;
		Cursor cursor = null;
		try {
			// Only the first row after the descending sort is returned.
			cursor = contentResolver.query(Email.CONTENT_URI, new String[] { Email.ADDRESS },
					Email.CONTACT_ID + " = ?", new String[] { contactId }, Email.ADDRESS + " DESC");
			// If several addresses exist, the descending sort decides which one is read here.
			if (cursor.moveToFirst()) {
				email = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return email;
	}
}
