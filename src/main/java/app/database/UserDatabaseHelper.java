/*
 * Stores per-message user choices, a color and a shared flag, in a table named user inside a local
 * database also named user at schema version 1. SQLiteOpenHelper creates the table through
 * onCreate the first time a handle is requested. Every method then opens the database, runs one
 * statement or query and closes it. saveUser deletes the rows for the message id before inserting,
 * so rows written through it stay one per id, and MainDatabaseProvider reads them all through
 * getAllUsers.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Message;
import app.model.MessageStyle;

import java.util.ArrayList;

/**
 * User interactions database
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {
    private static final String[] userColumns = new String[]{
            "id",
            "color",
            "shared",
    };

    public UserDatabaseHelper(Context context) {
        super(context, "user", null, 1);
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INT, color INT, shared INT);");
    }

    public void deleteUser(Message message) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("user", "id=?", new String[]{message.getId() + ""});
        db.close();
    }

    /**
     * Returns null when no row matches. If several rows share the id, the loop overwrites style
     * each time, and the last row read is returned.
     */
    public MessageStyle getUser(Message message) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.query("user", userColumns, "id=?",
                new String[]{message.getId() + ""}, null, null, null);
        MessageStyle style = null;
        if (cur != null) {
            int l = cur.getCount();
            if (l > 0) {
                cur.moveToFirst();
                for (int i = 0; i < l; i++) {
                    style = new MessageStyle(cur.getInt(0), cur.getInt(1), cur.getInt(2));
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        db.close();
        return style;
    }

    public ArrayList<MessageStyle> getAllUsers() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.query("user", userColumns, null,
                null, null, null, null);
        ArrayList<MessageStyle> all = new ArrayList<MessageStyle>();
        if (cur != null) {
            int l = cur.getCount();
            if (l > 0) {
                cur.moveToFirst();
                for (int i = 0; i < l; i++) {
                    MessageStyle style = new MessageStyle(cur.getInt(0), cur.getInt(1), cur.getInt(2));
                    all.add(style);
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        db.close();
        return all;
    }

    public void saveUser(Message message) {
        deleteUser(message);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", message.getId());
        cv.put("color", message.getStyle().getColor());
        // Color and shared are read from the message's current style, so message.getStyle() must
        // not be null here.
        cv.put("shared", message.getStyle().getShared());
        db.insert("user", null, cv);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
