/*
 * Carries a message's text, origin and display state between the list, the dialogs and storage.
 * Typed messages have id 0 and never look up a style. Database messages start with a default style
 * and only become saved when setStyle applies their stored row. serialize writes only id, text and
 * origin as JSON. fromSerialized rebuilds the message and, for a nonzero id, asks the user
 * database for its style, so the style and saved state never travel in the JSON.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.database.UserDatabaseHelper;

/**
 * A message from the database or one the user typed (id 0), with its style. It is saved once its
 * row of the user table (colour, shared) has been read into it.
 */
public class Message {

    private int id;
    private String text;
    private String origin;
    private boolean saved;
    private MessageStyle style;

    /**
     * A message the user typed: with no colour and not shared.
     */
    public Message(String text, String origin) {
        this(0, text, origin);
    }

    private Message(int id, String text, String origin) {
        this.id = id;
        this.text = text;
        this.origin = origin;
        // Every message starts with colour 0 and not shared, so getStyle and isShared never see
        // null.
        this.style = new MessageStyle(id, 0, 0);
    }

    /**
     * A message read from the database, with the default style until its user row is applied.
     */
    public static Message create(int id, String text) {
        // The origin is empty, so getDialogText shows the text alone.
        return new Message(id, text, "");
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

    /**
     * Applies the message's stored row, which makes it saved.
     */
    public void setStyle(MessageStyle style) {
        this.style = style;
        this.saved = true;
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
        // The copy shares the same style object, so a later colour or shared change made through
        // either message shows in both.
        Message message = new Message(id, text, origin);
        message.style = style;
        message.saved = saved;
        return message;
    }

    public String getListText() {
        return text;
    }

    public String getDialogText() {
        // e.g. text "A" with origin "B" shows A, a blank line, then B; a null or empty origin
        // shows the text alone.
        return TextUtils.isEmpty(origin) ? text : text + "\n\n" + origin;
    }

    public String serialize() {
        try {
            return new JSONObject()
                    .put("id", id)
                    .put("text", text)
                    .put("origin", origin)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads back what serialize wrote; a database message takes its stored style, if it has one.
     */
    public static Message fromSerialized(Context context, String serialized) {
        try {
            JSONObject json = new JSONObject(serialized);
            Message message = new Message(json.getInt("id"), json.getString("text"),
                    json.optString("origin"));
            if (message.id != 0) {
                MessageStyle style = new UserDatabaseHelper(context).getUser(message);
                // Without a stored row the message keeps its default style and stays unsaved.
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
