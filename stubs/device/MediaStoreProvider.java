// Stand-in for the phone's media provider, the one behind MediaStore (authority "media"), which is
// part of the device and not of the app. It keeps the rows added to each collection (images, video)
// and stores a row's data in a file under external storage at RELATIVE_PATH/DISPLAY_NAME, as the
// gallery does. The start and the tests register it for the authority.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private final Map<Long, Uri> collections = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri collection, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        // Without RELATIVE_PATH this stub writes at the external storage root, whereas Android's
        // media provider picks the collection's standard directory.
        String dir = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir == null ? "" : dir),
                row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        rows.put(id, row);
        collections.put(id, collection);
        return ContentUris.withAppendedId(collection, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Selection is ignored and only an item URI's row changes, whereas Android's media
        // provider also updates a collection's matching rows.
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The rows of a collection, or the one row of an item's URI, with the projection's columns. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // Selection, its arguments and the sort order are ignored here, whereas Android's media
        // provider filters and sorts by them.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Long, ContentValues> entry : rows.entrySet()) {
            Uri collection = collections.get(entry.getKey());
            if (uri.equals(collection) || uri.equals(ContentUris.withAppendedId(collection, entry.getKey()))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = entry.getValue().get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = rows.remove(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        collections.remove(row.getAsLong(MediaStore.MediaColumns._ID));
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }
}
