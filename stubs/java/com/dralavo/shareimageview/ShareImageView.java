/*
 * Replacement for the maker's editor library (com.dralavo.shareimageview), which no registry
 * serves: the members the app calls, written for it here.
 */
package com.dralavo.shareimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * Shows the message drawn over its background, with the logo in a corner.
 */
public class ShareImageView extends AppCompatImageView {

    private static final int size = 720;
    private static final int margin = 48;
    private static final int logoSize = 96;

    private int backgroundResId;
    private int logoResId;
    private String text = "";
    private String origin = "";

    public ShareImageView(Context context) {
        super(context);
        setAdjustViewBounds(true);
    }

    void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        setImageBitmap(getBitmap());
    }

    void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    void setMessage(String text, String origin) {
        this.text = text;
        this.origin = origin;
        setImageBitmap(getBitmap());
    }

    /**
     * The composed image: background, centred white text with its origin below, and the logo.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas, backgroundResId, 0, 0, size);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(44);
        String message = TextUtils.isEmpty(origin) ? text : text + "\n\n" + origin;
        StaticLayout layout = new StaticLayout(message, paint, size - 2 * margin,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(margin, (size - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();

        draw(canvas, logoResId, size - margin - logoSize, size - margin - logoSize, logoSize);
        return bitmap;
    }

    private void draw(Canvas canvas, int resId, int left, int top, int side) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        drawable.setBounds(left, top, left + side, top + side);
        drawable.draw(canvas);
    }
}
