/*
 * Stand-in for the Google Services Framework's "gservices" content provider, which the phone that
 * Robolectric plays does not have. It keeps its own key/value table, holding an android_id made
 * once as a random non-negative decimal long, as a device is given one, and answers a query with
 * one (key, value) row for each key named in the selection arguments that it holds.
 * Only the start and the tests register it; it is not part of the app.
 */
package gsf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class GservicesProvider extends ContentProvider {

    public static final String AUTHORITY = "com.google.android.gsf.gservices";

    private final Map<String, String> values = new HashMap<>();

    @Override
    public boolean onCreate() {
        values.put("android_id", Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE));
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        if (selectionArgs != null) {
            for (String key : selectionArgs) {
                if (values.containsKey(key)) cursor.addRow(new Object[]{key, values.get(key)});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
