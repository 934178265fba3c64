/*
 * Keeps a working copy of the message database in the app cache directory and reads messages and
 * categories from it. The constructor fills that copy first: from the downloaded file that
 * UpdateTask keeps if one exists, otherwise from the bundled asset, overwriting what the cache
 * held. Every query method opens its own handle through openDatabase and closes it before
 * returning, so calls share no connection. Messages are then matched in memory with the
 * per-message color and shared values held by UserDatabaseHelper.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.download.UpdateTask;

import app.model.Category;
import app.model.Message;
import app.model.MessageStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Database input handler
 */
public class MainDatabaseProvider {

    protected Context context;

    /**
     * Negative sentinel values that getMessages takes in place of a category id. Any value above
     * CATEGORY_ALL, including 0, is treated as a real category id, while the two filters select by
     * the user style rather than by category.
     */
    public static int CATEGORY_ALL = -1;
    public static int FILTER_COLORED = -2;
    public static int FILTER_SHARED = -3;

    protected static String databaseName = "data.db";
    private static final String[] messageColumns = new String[]{
            "id",
            "text",
    };
    private static final String[] categoryColumns = new String[]{
            "id",
            "text",
    };

    public MainDatabaseProvider(Context context) {
        this.context = context;

        // The asset is used only when copyDownloadedDatabase returns false, that is when no
        // downloaded file exists or copying it failed; an exception while opening the asset is
        // only logged.
        try {
            if(!copyDownloadedDatabase())
                copyAssetDatabase();
        } catch(Exception ex){
            Log.d(MainDatabaseProvider.class.getSimpleName(), ex.getMessage());
        }
    }

    /**
     * Returns false without touching the cache when the downloaded file is absent, so the caller
     * falls back to the asset.
     */
    private boolean copyDownloadedDatabase(){
        try {
            File originalFile = UpdateTask.getDatabaseFile(this.context);
            if(!originalFile.exists())
                return false;
            InputStream is = new FileInputStream(originalFile);
            return MainDatabaseProvider.copyStreamToCache(this.context, is);
        } catch (Exception ex){
            Log.d("copyDownloadedDatabase", ex.getMessage());
        }

        return false;
    }

    /**
     * Overwrites the cache database with the whole of source. Returns true only after every byte
     * is written and both streams are closed, which they are on an error too. Any error is logged
     * and gives false. UpdateTask also calls this after a download.
     */
    public static boolean copyStreamToCache(Context context, InputStream source){
        String outInternalDBFileName = getDatabasePath(context);
        // Declaring source as a resource makes it close together with the output stream, even
        // though the caller opened it.
        try (source; OutputStream os = new FileOutputStream(outInternalDBFileName)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = source.read(buffer)) > 0) {
                os.write(buffer, 0, length); // Write data
            }
            os.flush();
            return true;
        } catch(Exception e){
            Log.d("copyDownloadedDatabase", e.getMessage());
        }

        return false;
    }

    private void copyAssetDatabase() throws IOException{
        copyStreamToCache(this.context, context.getAssets().open(databaseName));
    }

    private static String getDatabasePath(Context context) {
        return context.getCacheDir() + "/" + databaseName;
    }

    /**
     * Returns null when no row has that id. If reading throws after the message was built, the
     * error is printed and the message comes back without a user style.
     */
    public Message getMessageById(int id) {
        SQLiteDatabase db = openDatabase();
        Cursor cur = db.query("mensagens", messageColumns, "id=?",
                new String[]{id + ""}, null, null, null);
        Message message = null;
        if (cur != null && cur.getCount() > 0) {
            try {
                cur.moveToFirst();
                // The message id is also the key of the user table.
                int messageId = cur.getInt(0);
                message = Message.create(messageId, cur.getString(1));
                UserDatabaseHelper localDb = new UserDatabaseHelper(context);
                ArrayList<MessageStyle> userStyles = localDb.getAllUsers();
                int l = userStyles.size();
                // Linear scan over every stored style; the first entry with the same id wins, and
                // the message keeps the style Message.create gave it when none matches.
                for (int i = 0; i < l; i++) {
                    if (messageId == userStyles.get(i).getId()) {
                        message.setStyle(userStyles.get(i));
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (cur != null) cur.close();
        db.close();
        return message;
    }


    /**
     * Opens an instance of database
     *
     * @return SQLiteDatabase
     */
    public SQLiteDatabase openDatabase() {
        String outInternalDBFileName = getDatabasePath(this.context);
        // CREATE_IF_NECESSARY makes an empty file if the cache copy is missing.
        // NO_LOCALIZED_COLLATORS skips locale collation, so ORDER BY compares text with SQLite's
        // default binary collation.
        return SQLiteDatabase.openDatabase(outInternalDBFileName, null,
                SQLiteDatabase.OPEN_READWRITE
                        | SQLiteDatabase.CREATE_IF_NECESSARY
                        | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Get all categories
     *
     * @return ArrayList of Category
     */
    public ArrayList<Category> getCategories() {
        SQLiteDatabase db = openDatabase();
        Cursor cur = db.query("categorias", categoryColumns, null,
                null, null, null, "text");
        ArrayList<Category> data = new ArrayList<Category>();
        if (cur != null) {
            int l = cur.getCount();
            if (l > 0) {
                cur.moveToFirst();
                for (int i = 0; i < l; i++) {
                    Category cat = new Category(cur.getInt(0), cur.getString(1));
                    data.add(cat);
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        db.close();
        return data;
    }

    public ArrayList<Message> getMessages(int categoryId) {
        SQLiteDatabase db = openDatabase();
        // DISTINCT removes the repeats that the join produces for a message linked to several
        // categories; a message with no row in mc never appears.
        String select = "SELECT DISTINCT mensagens.id, mensagens.text " +
                "FROM mensagens INNER JOIN mc " +
                "ON mc.id_m = mensagens.id";
        String[] params = null;
        if (categoryId > CATEGORY_ALL) {
            // The category test is appended to the ON clause, which for an inner join filters like
            // WHERE. For categoryId 5 the query ends in ON mc.id_m = mensagens.id AND mc.id_c = ?
            // ORDER BY mensagens.id DESC with parameter "5"; for -1, -2 or -3 no test is added and
            // all linked messages are read.
            select += " AND mc.id_c = ?";
            params = new String[]{String.valueOf(categoryId)};
        }

        select += " ORDER BY mensagens.id DESC";
        Cursor cur = db.rawQuery(select, params);
        ArrayList<Message> messages = new ArrayList<>();
        if (cur != null) {
            int l = cur.getCount();

            if (l > 0) {
                cur.moveToFirst();
                UserDatabaseHelper localDb = new UserDatabaseHelper(context);
                ArrayList<MessageStyle> userStyles = localDb.getAllUsers();
                int j = userStyles.size();
                int i = 0;
                while (i < l) {
                    Message message = Message.create(cur.getInt(0), cur.getString(1));
                    for (int n = 0; n < j; n++) {
                        if (message.getId() == userStyles.get(n).getId()) {
                            message.setStyle(userStyles.get(n));
                            break;
                        }
                    }
                    // FILTER_COLORED keeps only messages whose color is above 0 and FILTER_SHARED
                    // only shared ones; every other categoryId keeps all rows, since the SQL
                    // already filtered them.
                    if (categoryId == FILTER_COLORED) {
                        if (message.getStyle().getColor() > 0) {
                            messages.add(message);
                        }
                    } else if (categoryId == FILTER_SHARED) {
                        if (message.getStyle().isShared()) {
                            messages.add(message);
                        }
                    } else {
                        messages.add(message);
                    }
                    cur.moveToNext();
                    i++;
                }
            }
            cur.close();
        }
        db.close();
        return messages;
    }
}
