/*
 * Maps a message's stored colour index and shared flag to what the screens show. The index picks
 * one of five colour resources, which are resolved against a Context only when drawn. shared keeps
 * the 0 or 1 stored in the table, and isShared and setShared convert it to and from boolean.
 */
package app.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.dralavo.frasesdemotivacao.R;

/**
 * A message's row in the user table: its colour index (0 to 4, above 0 counts as coloured) and
 * whether it was shared. The id is the message id.
 */
public class MessageStyle {

    /**
     * Indexed directly by color, so getBackgroundColor throws for any index outside 0 to 4.
     */
    private static final int[] backgroundColors = {
            R.color.message_color_0,
            R.color.message_color_1,
            R.color.message_color_2,
            R.color.message_color_3,
            R.color.message_color_4,
    };

    private int id;
    private int color;
    private int shared;

    public MessageStyle(int id, int color, int shared) {
        this.id = id;
        this.color = color;
        this.shared = shared;
    }

    public int getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    public int getColorIndex() {
        return color;
    }

    public void setColorIndex(int colorIndex) {
        this.color = colorIndex;
    }

    public int getShared() {
        return shared;
    }

    public boolean isShared() {
        return shared != 0;
    }

    public void setShared(boolean shared) {
        this.shared = shared ? 1 : 0;
    }

    public int getBackgroundColor(Context context) {
        return ContextCompat.getColor(context, backgroundColors[color]);
    }
}
