/*
 * Replacement for the maker's editor library (com.dralavo.shareimageview), which no registry
 * serves: the members the app calls, written for it here.
 */
package com.dralavo.shareimageview;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dralavo.shareimageview.model.BackgroundItem;

import java.util.List;

/**
 * The image editor: the message over a background chosen from a strip of thumbnails, with the
 * logo; Edit changes the text and origin, and the share buttons hand over to onShare.
 */
public abstract class BaseEditActivity extends AppCompatActivity {

    /**
     * The text and origin as the user last edited them.
     */
    public static String editedText;
    public static String editedOrigin;

    protected ShareImageView imageView;

    public abstract String loadMessageText();

    public abstract String getMessageText();

    public abstract String getMessageOrigin();

    public abstract List<BackgroundItem> getBackgrounds();

    public abstract int getLogoResId();

    public abstract void onShare(boolean isImageMode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editedText = loadMessageText();
        editedOrigin = getMessageOrigin();
        List<BackgroundItem> backgrounds = getBackgrounds();

        imageView = new ShareImageView(this);
        imageView.setLogoResId(getLogoResId());
        imageView.setBackgroundResId(backgrounds.get(0).getResId());
        imageView.setMessage(editedText, editedOrigin);

        LinearLayout thumbnails = new LinearLayout(this);
        int side = (int) (64 * getResources().getDisplayMetrics().density);
        for (final BackgroundItem item : backgrounds) {
            ImageView thumbnail = new ImageView(this);
            thumbnail.setImageResource(item.getThumbResId());
            thumbnail.setContentDescription("Fundo " + item.getId());
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.setBackgroundResId(item.getResId());
                }
            });
            thumbnails.addView(thumbnail, new LinearLayout.LayoutParams(side, side));
        }
        HorizontalScrollView strip = new HorizontalScrollView(this);
        strip.addView(thumbnails);

        LinearLayout buttons = new LinearLayout(this);
        addButton(buttons, "Editar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMessage();
            }
        });
        addButton(buttons, "Compartilhar imagem", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare(true);
            }
        });
        addButton(buttons, "Compartilhar texto", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare(false);
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(strip);
        root.addView(buttons);
        setContentView(root);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void addButton(LinearLayout buttons, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private void editMessage() {
        ImageEditDialog dialog = new ImageEditDialog();
        dialog.origin = editedOrigin;
        ImageEditDialog.TextEditListener listener = new ImageEditDialog.TextEditListener() {
            @Override
            public String getInitialText() {
                return editedText;
            }

            @Override
            public void onTextEdited(String text, String origin) {
                editedText = text;
                editedOrigin = origin;
                imageView.setMessage(text, origin);
            }

            @Override
            public String getTitle() {
                return "Editar";
            }
        };
        dialog.setListener(listener);
        dialog.show(this, listener.getTitle(), listener.getInitialText(), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
