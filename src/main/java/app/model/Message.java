package app.model;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.database.UserDatabaseHelper;

/**
 * A message from the database (saved) or one the user typed, with its style.
 */
public class Message {

    private int id;
    private String text;
    private String origin;
    private boolean saved;
    private MessageStyle style;

    /**
     * A message the user typed: not saved in the database, with no colour and not shared.
     */
    public Message(String text, String origin) {
        this(0, text, origin, false);
    }

    private Message(int id, String text, String origin, boolean saved) {
        this.id = id;
        this.text = text;
        this.origin = origin;
        this.saved = saved;
        this.style = new MessageStyle(id, 0, 0);
    }

    /**
     * A message read from the database, with the default style until its user row is applied.
     */
    public static Message create(int id, String text) {
        return new Message(id, text, "", true);
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getOrigin() {
        return origin;
    }

    public MessageStyle getStyle() {
        return style;
    }

    public void setStyle(MessageStyle style) {
        this.style = style;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isShared() {
        return style.isShared();
    }

    /**
     * The same message, with its id and style, carrying the edited text and origin.
     */
    public Message update(String text, String origin) {
        Message message = new Message(id, text, origin, saved);
        message.setStyle(style);
        return message;
    }

    public String getListText() {
        return text;
    }

    public String getDialogText() {
        return TextUtils.isEmpty(origin) ? text : text + "\n\n" + origin;
    }

    public String serialize() {
        try {
            return new JSONObject()
                    .put("id", id)
                    .put("text", text)
                    .put("origin", origin)
                    .put("saved", saved)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads back what serialize wrote; a saved message takes its stored style, if it has one.
     */
    public static Message fromSerialized(Context context, String serialized) {
        try {
            JSONObject json = new JSONObject(serialized);
            Message message = new Message(json.getInt("id"), json.getString("text"),
                    json.optString("origin"), json.getBoolean("saved"));
            if (message.saved) {
                MessageStyle style = new UserDatabaseHelper(context).getUser(message);
                if (style != null) {
                    message.setStyle(style);
                }
            }
            return message;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
