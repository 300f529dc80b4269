/*
 * Stores byte-array payloads as rows of one SQLite table and reads them back, behind a lazily
 * created process-wide instance. Every operation opens its connection through the shared
 * DatabaseHelper, and every table, column, selection and ordering string is produced at call time
 * by StringDecryptor rather than held as a literal. Failures are logged through DebugLog and
 * turned into a neutral result such as null, false, 0, -1 or a partial list, so callers never see
 * an exception from these methods. Multi-row writes run inside a single transaction so they either
 * all commit or all roll back.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach the shared instance through getInstance, getExistingInstance or isInitialized; the
 * constructor is public, so a separate instance with its own helper can also be built.
 */
public class PageDatabase {
    /**
     * Volatile so that a thread taking the unsynchronized fast path in getInstance sees a fully
     * constructed object, not a half-published reference.
     */
    public static volatile PageDatabase instance;
    public final DatabaseHelper helper;

    /** Returns the singleton without creating it; logs and returns null if it was never initialized. */
    public static PageDatabase getExistingInstance() {
        if (instance == null) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static PageDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PageDatabase.class) {
                if (instance == null) {
                    instance = new PageDatabase(context);
                }
            }
        }
        return instance;
    }

    public PageDatabase(Context context) {
        // The application context is passed instead of the caller's context, so the long-lived
        // helper does not keep an Activity or Service alive.
        this.helper = new DatabaseHelper(context.getApplicationContext());
    }

    public final SQLiteDatabase getWritableDb() {
        return this.helper.getWritableDatabase();
    }

    public final SQLiteDatabase getReadableDb() {
        return this.helper.getReadableDatabase();
    }

    /**
     * Passing a null where clause to delete removes every row of the table; if it throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the delete back.
     */
    public void clear() {
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            db.delete(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), null, null);
            db.setTransactionSuccessful();
            DebugLog.print(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The returned cursor belongs to the caller, who must close it; null means the query threw,
     * and the error has already been logged.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getReadableDb();
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            return null;
        }
    }

    /**
     * Returns false for null or empty input without opening the database at all.
     */
    public boolean insertPages(List<byte[]> pages) {
        if (pages == null || pages.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            // All inserts share one transaction, so a throw on any page rolls back the earlier
            // pages of the same call and the method returns false.
            for (byte[] page : pages) {
                ContentValues values = new ContentValues();
                values.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), page);
                db.insert(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public List<Integer> getPageIds() {
        SQLiteDatabase db = getReadableDb();
        List<Integer> pageIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            try {
                // Rows come back in the order given by the decoded order-by argument; with no
                // selection, every row of the table is read.
                cursor = db.query(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{}, null, null, null, null, StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // getColumnIndexOrThrow throws when the column is absent; the catch below
                        // logs it and the ids gathered up to that row are still returned.
                        pageIds.add(cursor.getInt(cursor.getColumnIndexOrThrow(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            }
            return pageIds;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads a single value from the first column of the first row; returns 0 both when the query
     * yields no row and when it fails, so the two cases cannot be told apart.
     */
    public int getPageCount() {
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = null;
        try {
            try {
                cursor = db.rawQuery(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads every row into memory as a PayloadData, with each row's id read as a long and its data
     * read as a blob.
     */
    public List<PayloadData> getPayloads() {
        SQLiteDatabase db = getReadableDb();
        List<PayloadData> pages = new ArrayList<>();
        Cursor cursor = null;
        try {
            try {
                cursor = db.query(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{}, null, null, null, null, StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        PayloadData pd = new PayloadData();
                        pd.setId(cursor.getLong(cursor.getColumnIndexOrThrow(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))));
                        pd.setData(cursor.getBlob(cursor.getColumnIndexOrThrow(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))));
                        pages.add(pd);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            }
            return pages;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Measures the database file on disk through its path; returns 0 when the file is missing or
     * opening the database throws.
     */
    public long getDatabaseSize() {
        try {
            SQLiteDatabase db = this.helper.getReadableDatabase();
            String dbPath = db.getPath();
            File file = new File(dbPath);
            return file.exists() ? file.length() : 0L;
        } catch (Exception e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            return 0L;
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which itself gives -1 on failure; the
     * catch also returns -1, so any negative result means nothing was stored.
     */
    public long insert(byte[] payload) {
        SQLiteDatabase db = getWritableDb();
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), payload);
            return db.insert(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), null, values);
        } catch (Exception e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            return -1L;
        }
    }

    /**
     * Returns the blob of the first row that matches id, or null when there is no match or the
     * query throws; the cursor is closed in every case.
     */
    public byte[] getData(int id) {
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = null;
        try {
            cursor = db.query(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{}, StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{String.valueOf(id)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getBlob(cursor.getColumnIndexOrThrow(StringDecryptor.decrypt(new byte[]{}, new byte[]{})));
            }
            return null;
        } catch (Exception e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only the row count is checked, so any number of matches above zero gives true.
     */
    public boolean exists(int id) {
        SQLiteDatabase db = getReadableDb();
        Cursor cursor = null;
        try {
            cursor = db.query(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{}, StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{String.valueOf(id)}, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The null check is a guard only, since the final helper is always assigned in the
     * constructor.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    /** Returns one page of rows; page numbers start at 1. */
    public List<PayloadData> getPage(int page, int pageSize) {
        // Rejects non-positive page numbers and sizes with an empty list rather than building a
        // negative offset.
        if (page < 1 || pageSize < 1) {
            return new ArrayList<>();
        }
        SQLiteDatabase db = getReadableDb();
        List<PayloadData> results = new ArrayList<>();
        // Converts the 1-based page into rows to skip: page 3 with pageSize 20 gives offset (3 -
        // 1) * 20 = 40, so rows 41 to 60 are read.
        int offset = (page - 1) * pageSize;
        Cursor cursor = null;
        try {
            try {
                // The limit argument is built by concatenating offset, a string from
                // StringDecryptor and pageSize, and the ordering argument keeps pages stable from
                // one call to the next.
                cursor = db.query(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{}, null, null, null, null, StringDecryptor.decrypt(new byte[]{}, new byte[]{}), offset + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + pageSize);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        PayloadData pd = new PayloadData();
                        pd.setId(cursor.getLong(cursor.getColumnIndexOrThrow(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))));
                        pd.setData(cursor.getBlob(cursor.getColumnIndexOrThrow(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))));
                        results.add(pd);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces only the payload column of the rows that match id; a missing id updates zero rows
     * and returns false.
     */
    public boolean update(int id, byte[] payload) {
        SQLiteDatabase db = getWritableDb();
        try {
            ContentValues values = new ContentValues();
            values.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), payload);
            int rowsAffected = db.update(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), values, StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{String.valueOf(id)});
            return rowsAffected > 0;
        } catch (Exception e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            return false;
        }
    }

    /**
     * Takes a long id, unlike update and getData, which take an int.
     */
    public boolean delete(long id) {
        SQLiteDatabase db = getWritableDb();
        try {
            int rowsAffected = db.delete(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{String.valueOf(id)});
            return rowsAffected > 0;
        } catch (Exception e) {
            DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            return false;
        }
    }

    /**
     * Returns the total number of rows removed across all ids, or 0 for null or empty input.
     */
    public int deleteIds(List<Long> idsToDelete) {
        int count = 0;
        if (idsToDelete == null || idsToDelete.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            try {
                // Each id is deleted in its own statement inside one shared transaction, so an id
                // that matches nothing adds 0 and the rest continue.
                for (Long id : idsToDelete) {
                    count += db.delete(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new String[]{String.valueOf(id)});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
                // After an exception the transaction is never marked successful, so endTransaction
                // rolls back every delete made so far; resetting count to 0 keeps the return value
                // in line with that.
                count = 0;
            }
            return count;
        } finally {
            db.endTransaction();
        }
    }
}
