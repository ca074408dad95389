package com.mitaria.callactions.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitaria.callactions.CallInfo;
import com.mitaria.callactions.CallListDetails;
import com.mitaria.callactions.Constants;

import java.util.ArrayList;

/**
 * The calls copied from the device log (each number and date stored once) and the skip (CUG)
 * numbers.
 */
public class CallListDBHelper extends SQLiteOpenHelper {
    private static final String SKIP_TABLE_NAME = "SkipNumbers";
    private static final String COL_NUMBER = "number";
    private static final String COL_NAME = "name";
    private static final String COL_DATE = "date";
    private static final String COL_DURATION = "duration";
    private static final String COL_TYPE = "type";

    public CallListDBHelper(Context context) {
        super(context, Constants.DB_NAME, null, Constants.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Constants.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NUMBER + " TEXT, " + COL_NAME + " TEXT, " + COL_DATE + " INTEGER, "
                + COL_DURATION + " INTEGER, " + COL_TYPE + " INTEGER, "
                + "UNIQUE(" + COL_NUMBER + ", " + COL_DATE + "))");
        db.execSQL("CREATE TABLE " + SKIP_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NUMBER + " TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SKIP_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Stores the calls; a call already stored with the same number and date is left as it is.
     */
    public void insertCallList(ArrayList<CallInfo> callList) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (CallInfo info : callList) {
                ContentValues values = new ContentValues();
                values.put(COL_NUMBER, info.getNumber());
                values.put(COL_NAME, info.getName());
                values.put(COL_DATE, info.getDate());
                values.put(COL_DURATION, info.getDuration());
                values.put(COL_TYPE, info.getType());
                db.insertWithOnConflict(Constants.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * False when the number could not be stored, for example when it is already there.
     */
    public boolean insertSkipNumber(String number) {
        ContentValues values = new ContentValues();
        values.put(COL_NUMBER, number);
        return getWritableDatabase().insert(SKIP_TABLE_NAME, null, values) != -1;
    }

    /**
     * True when a stored number was removed.
     */
    public boolean deleteSkipNumber(String number) {
        return getWritableDatabase().delete(SKIP_TABLE_NAME, COL_NUMBER + " = ?", new String[]{number}) > 0;
    }

    /**
     * Every stored skip number, sorted by number when sorted is true, otherwise in the order
     * added.
     */
    public ArrayList<String> getSkipNumberList(boolean sorted) {
        ArrayList<String> numbers = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(SKIP_TABLE_NAME, new String[]{COL_NUMBER},
                null, null, null, null, sorted ? COL_NUMBER : "_id");
        while (cursor.moveToNext()) {
            numbers.add(cursor.getString(0));
        }
        cursor.close();
        return numbers;
    }

    /**
     * The calls dated from start to end (both included), newest first. CUG_NUMBERS keeps only
     * numbers on the skip list; the other list types keep every call, less the skip-list numbers
     * when displayCUGNos is false. displayZeroMinNos false drops calls of 0 minutes.
     */
    public CallListDetails getCallList(long start, long end, int listType, boolean displayZeroMinNos,
                                       boolean displayCUGNos) {
        ArrayList<String> skipNumbers = getSkipNumberList(true);
        ArrayList<CallInfo> callList = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(Constants.TABLE_NAME,
                new String[]{COL_NUMBER, COL_NAME, COL_DATE, COL_DURATION, COL_TYPE},
                COL_DATE + " >= ? AND " + COL_DATE + " <= ?",
                new String[]{String.valueOf(start), String.valueOf(end)},
                null, null, COL_DATE + " DESC");
        while (cursor.moveToNext()) {
            CallInfo info = new CallInfo();
            info.setNumber(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setDate(cursor.getLong(2));
            info.setDuration(cursor.getLong(3));
            info.setType(cursor.getInt(4));

            if (!displayZeroMinNos && info.getDurationInMins() == 0) {
                continue;
            }
            boolean isSkipNumber = isSkipNumber(info.getNumber(), skipNumbers);
            if (listType == Constants.CUG_NUMBERS) {
                if (!isSkipNumber) {
                    continue;
                }
            } else if (!displayCUGNos && isSkipNumber) {
                continue;
            }
            callList.add(info);
        }
        cursor.close();
        return new CallListDetails(callList);
    }

    /**
     * Compares the bare forms, so "+919876543210", "09876543210" and "9876543210" all match one
     * another.
     */
    private static boolean isSkipNumber(String number, ArrayList<String> skipNumbers) {
        if (number == null) {
            return false;
        }
        String bareNumber = getBareNumber(number);
        for (String skipNumber : skipNumbers) {
            if (bareNumber.equals(getBareNumber(skipNumber))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number without its country code or leading "0", by the rule DateSelectionActivity
     * stores skip numbers with.
     */
    private static String getBareNumber(String number) {
        if (number.startsWith("+") && number.length() == 13) {
            return number.substring(3);
        } else if (number.startsWith("+") && number.length() == 14) {
            return number.substring(4);
        } else if (number.startsWith("0")) {
            return number.substring(1);
        }
        return number;
    }
}
