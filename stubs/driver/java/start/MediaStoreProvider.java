// Stand-in for the phone's MediaStore provider (authority "media"): insert() adds a row for the file named by
// _display_name under relative_path in shared storage (Environment.getExternalStorageDirectory()), openFile() opens
// that file, update() changes the row (is_pending), query() and getType() read it, delete() removes row and file.
package start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    /** Every row, by id: its values plus _data, the file's absolute path. */
    public static final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private static long nextId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString("_display_name");
        if (name == null) {
            return null;
        }
        String relativePath = values.getAsString("relative_path");
        File dir = relativePath == null ? Environment.getExternalStorageDirectory() : new File(Environment.getExternalStorageDirectory(), relativePath);
        dir.mkdirs();
        ContentValues row = new ContentValues(values);
        row.put("_data", new File(dir, name).getAbsolutePath());
        long id = ++nextId;
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    private static ContentValues rowOf(Uri uri) {
        try {
            return rows.get(ContentUris.parseId(uri));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rowOf(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(row.getAsString("_data")), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Like query(), this ignores selection and selectionArgs and changes only the row whose id
     * ends the Uri.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rowOf(uri);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Here selection, selectionArgs and sortOrder are ignored and only the row whose id ends
        // the Uri is returned, so a collection Uri gives an empty cursor, while the platform's
        // MediaStore filters and sorts every matching row.
        ContentValues row = rowOf(uri);
        String[] columns = projection != null ? projection : new String[] {"_id", "_display_name", "mime_type", "relative_path", "is_pending", "_data"};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (row != null) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = columns[i].equals("_id") ? ContentUris.parseId(uri) : row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rowOf(uri);
        return row == null ? null : row.getAsString("mime_type");
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = rows.remove(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        new File(row.getAsString("_data")).delete();
        return 1;
    }
}
