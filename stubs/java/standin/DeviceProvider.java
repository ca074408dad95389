/*
 * Stand-in for the device's call log ("call_log") and contacts ("com.android.contacts") providers,
 * which Robolectric does not have. Tests and the start command register one instance under both
 * authorities and fill it from stubs/data/device.txt. It answers the queries the app makes: the
 * projection, selection with its args and order (a "LIMIT 1" in the order included) go to SQLite as
 * given; phone lookup, a contact's data row, e-mail by contact id and the vCard by lookup key.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class DeviceProvider extends ContentProvider {
    public static final String PHONE_TYPE = "vnd.android.cursor.item/phone_v2";
    public static final String EMAIL_TYPE = "vnd.android.cursor.item/email_v2";
    private static final String PHONES = "(SELECT d._id AS _id, d.contact_id AS contact_id, d.contact_id AS raw_contact_id,"
            + " d.data1 AS data1, d.is_super_primary AS is_super_primary, c.display_name AS display_name"
            + " FROM data d JOIN contacts c ON c._id = d.contact_id WHERE d.mimetype = '" + PHONE_TYPE + "')";
    private static final String EMAILS = "(SELECT contact_id, data1 FROM data WHERE mimetype = '" + EMAIL_TYPE + "')";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER, name TEXT)");
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, has_phone_number INTEGER DEFAULT 0)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, is_super_primary INTEGER DEFAULT 0)");
        return true;
    }

    /**
     * Reads lines "contact,id,name,number[,email]" and "call,number,hours ago,duration s,type"
     * (type 1 incoming, 2 outgoing, 3 missed); '#' starts a comment.
     */
    public void load(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] f = line.trim().split(",");
            if (f[0].equals("contact")) {
                addContact(Long.parseLong(f[1]), f[2], f[3], f.length > 4 ? f[4] : null);
            } else if (f[0].equals("call")) {
                long date = System.currentTimeMillis() - (long) (Double.parseDouble(f[2]) * 3600000);
                addCall(f[1], date, Integer.parseInt(f[3]), Integer.parseInt(f[4]));
            }
        }
        reader.close();
    }

    public void addContact(long id, String name, String number, String email) {
        mDb.execSQL("INSERT INTO contacts (_id, display_name, lookup, has_phone_number) VALUES (?, ?, ?, 1)",
                new Object[]{id, name, String.valueOf(id)});
        mDb.execSQL("INSERT INTO data (contact_id, mimetype, data1) VALUES (?, ?, ?)", new Object[]{id, PHONE_TYPE, number});
        if (email != null) {
            mDb.execSQL("INSERT INTO data (contact_id, mimetype, data1) VALUES (?, ?, ?)", new Object[]{id, EMAIL_TYPE, email});
        }
    }

    /** Adds a call; its cached name is the contact's whose number it is, as the call log keeps it. */
    public void addCall(String number, long date, int duration, int type) {
        mDb.execSQL("INSERT INTO calls (number, date, duration, type, name) VALUES (?, ?, ?, ?,"
                + " (SELECT display_name FROM " + PHONES + " WHERE data1 = ?))", new Object[]{number, date, duration, type, number});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        String table;
        if (first.equals("calls")) {
            table = "calls";
        } else if (first.equals("contacts") && path.size() == 1) {
            table = "contacts";
        } else if (first.equals("data") && path.size() == 2 && path.get(1).equals("phones")) {
            table = PHONES;
        } else if (first.equals("data") && path.size() == 2 && path.get(1).equals("emails")) {
            table = EMAILS;
        } else if (first.equals("data") && path.size() == 2) {
            return mDb.query(PHONES, projection, "_id = ?", new String[]{path.get(1)}, null, null, sortOrder);
        } else if (first.equals("phone_lookup") && path.size() == 2) {
            return mDb.query("(SELECT contact_id AS _id, display_name, data1 AS number FROM " + PHONES + ")",
                    projection, "number = ?", new String[]{path.get(1)}, null, null, sortOrder);
        } else {
            return null; // a contact's photo: none here
        }
        return mDb.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !path.get(1).equals("as_vcard")) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor c = mDb.rawQuery("SELECT c.display_name, p.data1, (SELECT data1 FROM " + EMAILS + " e WHERE e.contact_id = c._id)"
                + " FROM contacts c LEFT JOIN " + PHONES + " p ON p.contact_id = c._id WHERE c.lookup = ?", new String[]{path.get(2)});
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:" + c.getString(0) + "\nTEL:" + c.getString(1) + "\n"
                    + (c.isNull(2) ? "" : "EMAIL:" + c.getString(2) + "\n") + "END:VCARD\n";
            File file = new File(getContext().getCacheDir(), "vcard_" + path.get(2) + ".vcf");
            FileWriter writer = new FileWriter(file);
            writer.write(vcard);
            writer.close();
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            c.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Null for every Uri here, where the platform's call log and contacts providers return a
        // MIME type for their paths.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, where those providers add a row and return its Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Removes nothing and reports no rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes nothing and reports no rows.
        return 0;
    }
}
