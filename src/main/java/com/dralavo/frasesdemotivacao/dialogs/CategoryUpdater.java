/*
 * Shows a single-button alert with the app name as its title and the new-messages text; OK only
 * dismisses it, because its listener is null.
 */
package com.dralavo.frasesdemotivacao.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.dralavo.frasesdemotivacao.R;

/**
 * Tells the user that an update brought new messages.
 */
public class CategoryUpdater {

    public static void update(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.new_messages)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
