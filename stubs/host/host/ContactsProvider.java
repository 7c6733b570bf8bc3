// Stand-in for the device's contacts (authority "com.android.contacts"), which Robolectric does
// not have. The contacts' _id, display_name and custom_ringtone live in SQLite; query, insert,
// update and delete hand the projection, selection and arguments to SQLite.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import static host.MediaStoreProvider.args;
import static host.MediaStoreProvider.where;

/**
 * Query, update and delete pass the uri through byId, which throws outside contacts and
 * contacts/#; an id narrows the selection to that _id.
 */
public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
    }

    private SQLiteDatabase db;

    /** Registers the stand-in for the contacts' authority and returns it. */
    public static ContactsProvider register() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    private static boolean byId(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown contacts uri " + uri);
        }
        return match == CONTACT_ID;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("contacts", projection, where(byId(uri), selection), args(byId(uri), uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri here; the device's provider gives the contact directory or item MIME
        // type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("contacts", where(byId(uri), selection), args(byId(uri), uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("contacts", values, where(byId(uri), selection), args(byId(uri), uri, selectionArgs));
    }
}
