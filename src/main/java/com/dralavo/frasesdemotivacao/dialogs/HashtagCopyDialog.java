/*
 * Copies the app's hashtag string resource to the clipboard as soon as it is constructed, then
 * offers a one-button alert whose message includes the given hashtag; pressing the button runs the
 * caller's listener and closes the alert.
 */
package com.dralavo.frasesdemotivacao.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.View;

import com.dralavo.frasesdemotivacao.R;

public class HashtagCopyDialog {

    private AlertDialog dialog;

    public HashtagCopyDialog(Context context, String hashtag, final View.OnClickListener listener) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = context.getString(R.string.hashtag);
        clipboard.setText(text);

        dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(context.getString(R.string.dialog_copy_hashtag, hashtag));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.continue_),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The listener receives null instead of a View, so it must not rely on its
                        // argument.
                        listener.onClick(null);
                        dialog.dismiss();
                    }
                });
    }

    public void show() {
        dialog.show();
    }
}
