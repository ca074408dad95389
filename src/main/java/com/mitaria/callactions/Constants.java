/*
 * Shared constants for the call tracker: database and table names, preference keys, intent extra
 * names, date patterns, option codes for list types and in-call reminder positions, and an array
 * of colour resources. Other classes read these by name, so two classes stay in step only while
 * they use the same constant; for example, DateSelectionActivity stores the start date under
 * SP_START_DATE and passes CUG_NUMBERS as the selected list type.
 */
package com.mitaria.callactions;

import java.util.Random;

public class Constants {

	public static final String APP_NAME = "CALL LIST TRACKER";
	public static final String DB_NAME = "CALL_LIST_TRACKER.sqlite";
	public static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "CallList";
	public static final int APP_VERSION = 0;
	/**
	 * The pattern uses hh with the a marker, so times are formatted on a 12-hour clock followed by
	 * an AM/PM marker, in the SimpleDateFormat style.
	 */
	public static final String CALL_DATE_FORMAT = "dd/MM/yyyy hh:mm:ss a";
	/**
	 * Slashes at both ends let this be placed between a storage root path and a file name without
	 * adding separators.
	 */
	public static final String SD_BACKUP_DIR = "/com.mitaria.callactions/";
	/**
	 * A negative sentinel for a ring value that is not known.
	 */
	public static final long INVALID_RING_VALUE = -1;

	public static final String EXTRA_PHONE_NUM = "EXTRA_PHONE_NUM";
	public static final String EXTRA_CONTACT_NAME = "EXTRA_CONTACT_NAME";
	public static final String EXTRA_RING_TIME = "EXTRA_RING_TIME";
	public static final String EXTRA_IS_MISSED_CALL_NOTIF = "EXTRA_IS_MISSED_CALL_NOTIF";
	public static final String EXTRA_FROM_CALL = "EXTRA_FROM_CALL";
	public static final String EXTRA_FROM_NOTIF = "EXTRA_FROM_NOTIF";
	public static final String DATE_FORMAT = "dd/MM/yyyy";

	public static final String SP_START_DATE = "START_DATE";
	public static final String SP_LAST_CALL_DATE = "LAST_CALL_DATE";
	public static final String PREF_IS_FIRST_TIME = "PREF_IS_FIRST_TIME";
	// Preference
	public static final String PREF_AUTO_CLOSE_TIME = "pref_auto_close";

	/**
	 * Auto-close choices are held as strings, so they can be stored directly as string preference
	 * values and parsed to numbers where needed.
	 */
	public static final String AUTO_CLOSE_DEFAULT = "10"; // AUTO CLOSE AFTER 10
															// SEC
	public static final String AUTO_CLOSE_NEVER = "-1"; // AUTO CLOSE NEVER

	public static final String PREF_SEND_VCARD_WITH_EMAIL = "pref_send_vcard_with_email";
	public static final String PREF_MISSED_CALLS = "pref_missed_calls";
	public static final String PREF_MISSED_CALLS_NOTIF = "pref_missed_calls_notif";
	public static final String PREF_SMALL_ICONS = "pref_small_icons";
	public static final String PREF_INCALL_REMINDER_TIME = "pref_incall_reminder";
	public static final String PREF_ZEO_SEC_CALLS = "pref_zero_sec_calls";

	/**
	 * The five list-type codes ALL=1, MOBILE_PHONES=2, FIXED_PHONES=3, EXCLUDE_ABOVE_2_AND_3=4 and
	 * CUG_NUMBERS=5 are all distinct, so a single int extra can carry any one of them.
	 */
	public static final int FIXED_PHONES = 3;
	public static final int CUG_NUMBERS = 5;
	public static final int MOBILE_PHONES = 2;
	public static final int ALL = 1;
	public static final int EXCLUDE_ABOVE_2_AND_3 = 4;
	public static final String PREF_LAST_CALL_NOTIF = "pref_last_call_notif";
	public static final String PREF_LAST_CALL_RING_DUR = "PREF_LAST_CALL_RING_DUR";
	public static final String PREF_ALARM_ID = "PREF_ALARM_ID";
	public static final String PREF_ALARM_RINGTONE = "pref_alarm_ringtone";
	public static final String PREF_SHOW_ACTIONS_AFTER_CALL = "PREF_SHOW_ACTIONS_AFTER_CALL";
	public static final String PREF_INCALL_REMINDER_POSITION = "pref_incall_reminder_position";
	/**
	 * The reminder position codes run from 1 to 5 in screen order, from the top down to the
	 * bottom.
	 */
	public static final int INCALL_REM_POS_TOP = 1;
	public static final int INCALL_REM_POS_BELOW_TOP = 2;
	public static final int INCALL_REM_POS_CENTER = 3;
	public static final int INCALL_REM_POS_ABOVE_BOTTOM = 4;
	public static final int INCALL_REM_POS_BOTTOM = 5;
	public static final String PREF_INCALL_REMINDER_OPACITY = "pref_incall_reminder_opacity";
	/**
	 * Kept as a string for storage as a preference value, like the auto-close defaults.
	 */
	public static final String INCALL_REM_OPACITY_DEFAULT = "0.9";
	public static final String PREF_FIRST_EXEC_REMINDER = "PREF_FIRST_EXEC_REMINDER";
	public static final String PREF_NUM_EXECS = "PREF_NUM_EXECS";
	public static final String PREF_NOTIF_ID_COUNTER = "PREF_NOTIF_ID_COUNTER";
	public static final String PREF_ALARM_PREFIX = "ALARM_";
	/**
	 * APP_VERSION is 0, which equals VERSION_ANDROID_MARKET.
	 */
	public static final int VERSION_ANDROID_MARKET = 0;
	public static final int VERSION_AMAZON_APP_STORE = 1;
	public static final String RECORDING = "call recorder";
	/**
	 * UNKNOWN_NUM and UNTIL_END_OF_CALL_STRING hold the same string "-1", so an equality test
	 * against one also matches the other.
	 */
	public static final String UNKNOWN_NUM = "-1";
	public static final String UNKNOWN_NUM2 = "-2";
	public static final String UNTIL_END_OF_CALL_STRING = "-1";
	/**
	 * One Random instance is created when the class loads and is shared by every caller.
	 */
	public static final Random RAND = new Random();
	public static final String PREF_RANDOM_COLORS = "PREF_RANDOM_COLORS";

	public static final String PREF_COLOR_CALL = "PREF_COLOR_CALL";
	public static final String PREF_COLOR_SMS = "PREF_COLOR_SMS";
	public static final String PREF_COLOR_MAIL = "PREF_COLOR_MAIL";
	public static final String PREF_COLOR_CALL_BLOCK = "PREF_COLOR_CALL_BLOCK";
	public static final String PREF_COLOR_CONTACT = "PREF_COLOR_CONTACT";
	public static final String PREF_COLOR_CALENDAR = "PREF_COLOR_CALENDAR";
	public static final String PREF_COLOR_SHARE = "PREF_COLOR_SHARE";
	public static final String PREF_COLOR_ALARM = "PREF_COLOR_ALARM";
	public static final String PREF_COLOR_CALL_HISTORY = "PREF_COLOR_CALL_HISTORY";
	public static final String PREF_COLOR_CALL_LOCATION = "PREF_COLOR_CALL_LOCATION";
	public static final String PREF_COLOR_INFO = "PREF_COLOR_INFO";
	public static final String PREF_COLOR_CALL_RECODER = "PREF_COLOR_CALL_RECODER";

	public static final String PREF_COLOR_GOOGLE = "PREF_COLOR_GOOGLE";
	public static final String PREF_COLOR_TASK = "PREF_COLOR_TASK";

	public static final String PREF_COLOR_MORE_ACTIONS = "PREF_COLOR_MORE_ACTIONS";

	/**
	 * Unlike the constants above, DEFAULT_COLOR and COLORS are not final, so any code can reassign
	 * them at run time.
	 */
	public static int DEFAULT_COLOR = 10;

	/**
	 * The array holds 27 colour resource ids, so valid indices are 0 through 26.
	 */
	public static int[] COLORS = { R.color.teal, R.color.blue,
			R.color.purple, R.color.magenta, R.color.pink, R.color.red,
			R.color.brown, R.color.mango, R.color.lime, R.color.green,
			R.color.grey, R.color.black, R.color.cl2, R.color.cl1,
			R.color.cl3, R.color.cl4, R.color.cl5, R.color.cl6,
			R.color.cl7, R.color.cl8, R.color.cl9, R.color.cl10,
			R.color.cl11, R.color.cl12, R.color.cl13, R.color.cl14,
			R.color.cl15 };
}
