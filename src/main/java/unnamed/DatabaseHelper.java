/*
 * A SQLiteOpenHelper for the pages.db file at schema version 1. onCreate makes one table of
 * auto-increment ids and blob payloads, and onUpgrade does nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the page store. Its table and column names are the hidden ones PageDatabase uses. */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // The version is 1 and onUpgrade is empty, so raising the version would leave the existing
        // table as it is.
        super(context, "pages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String table = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        String id = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        String data = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        try {
            // IF NOT EXISTS makes a repeated run harmless. The three names come from
            // StringDecryptor, so the table's shape depends on what it returns.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + data + " BLOB)");
        } catch (Exception e) {
            // Without its names the table cannot be made: every PageDatabase call then fails through its own error path.
            DebugLog.logError(e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
