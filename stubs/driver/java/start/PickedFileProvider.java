// Stand-in for the phone's document picker (a DocumentsProvider): the driver answers a picker with
// content://start.files/<absolute path>[?type=MIME], and this provider gives the file's display name, size and type
// (the given MIME, else one from the file's extension) and opens it for reading, as the system picker's provider does.
package start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class PickedFileProvider extends ContentProvider {
    public static final String AUTHORITY = "start.files";

    /** The Uri a picker answers with for this file; mimeType may be null. */
    public static Uri uriFor(File file, String mimeType) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath());
        if (mimeType != null) {
            builder.appendQueryParameter("type", mimeType);
        }
        return builder.build();
    }

    private static File fileOf(Uri uri) {
        return new File(uri.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        String[] columns = projection != null ? projection : new String[] {"_display_name", "_size"};
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = columns[i].equals("_display_name") ? file.getName() : columns[i].equals("_size") ? file.length() : null;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String given = uri.getQueryParameter("type");
        if (given != null) {
            return given;
        }
        String name = fileOf(uri).getName().toLowerCase(Locale.ROOT);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "pdf": return "application/pdf";
            case "txt": return "text/plain";
            case "md": return "text/markdown";
            case "csv": return "text/csv";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "aac": return "audio/aac";
            case "wav": return "audio/wav";
            case "ogg":
            case "opus": return "audio/ogg";
            case "mp4": return "video/mp4";
            case "mov": return "video/quicktime";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // mode is ignored and the file is always opened read-only, while the system's document
        // provider opens a writable document for a write mode.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This returns null, and delete() and update() return 0, while the system's
        // DocumentsProvider throws UnsupportedOperationException for insert, delete and update.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
