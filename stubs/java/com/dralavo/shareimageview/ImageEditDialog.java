/*
 * Replacement for the maker's editor library (com.dralavo.shareimageview), which no registry
 * serves: the members the app calls, written for it here.
 */
package com.dralavo.shareimageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A dialog where the user types a message's text (android.R.id.text1) and origin
 * (android.R.id.text2).
 */
public class ImageEditDialog {

    public interface TextEditListener {
        String getInitialText();

        void onTextEdited(String text, String origin);

        String getTitle();
    }

    private TextEditListener listener;
    /**
     * The origin the field starts with; the editor sets the one it shows.
     */
    String origin = "";

    public void setListener(TextEditListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the text field with text, and the origin field when withOrigin is true; OK hands both
     * to the listener.
     */
    public void show(Activity activity, String title, String text, boolean withOrigin) {
        final EditText textField = new EditText(activity);
        textField.setId(android.R.id.text1);
        textField.setHint("Frase");
        textField.setText(text);
        final EditText originField = new EditText(activity);
        originField.setId(android.R.id.text2);
        originField.setHint("Autor");
        originField.setText(origin);
        originField.setVisibility(withOrigin ? View.VISIBLE : View.GONE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textField);
        layout.addView(originField);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTextEdited(textField.getText().toString(), originField.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
