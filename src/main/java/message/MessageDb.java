/*
 * Opens sp_message.db at schema version 1 and creates the message table on first use. messageDao
 * returns a new inner reader that queries through this helper's readable database.
 */
package message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's local message database: table message(app_id, name, time, data).
 */
public class MessageDb extends SQLiteOpenHelper {
    public static final String TABLE = "message";

    public MessageDb(Context context) {
        super(context, "sp_message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, name TEXT, time TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public MessageDao messageDao() {
        return new MessageDao();
    }

    public class MessageDao {
        /**
         * The app's messages, newest first.
         */
        public List<MessageItem> getMessages(String appId) {
            List<MessageItem> items = new ArrayList<>();
            // time is TEXT, so DESC sorts by string comparison; newest first holds only while
            // stored times sort correctly as text.
            try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"name", "time", "data"},
                    "app_id = ?", new String[]{appId}, null, null, "time DESC")) {
                while (cursor.moveToNext()) {
                    // The column indices follow the projection order name, time, data. An app with
                    // no messages gives an empty list.
                    items.add(new MessageItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                }
            }
            return items;
        }
    }
}
