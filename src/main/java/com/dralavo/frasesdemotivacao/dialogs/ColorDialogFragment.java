/*
 * Lets the user pick one of five colors and toggle a shared flag for one Message, writing each
 * change straight to the database. show(AppCompatActivity, Message, OnColorChangedListener) must
 * be the entry point, because it stores the activity, message and listener in fields that
 * onCreateView and the handlers read. Every checkbox or radio change edits the message's style in
 * place, then goes through saveAndNotify, which saves and calls the listener so the caller can
 * redraw.
 */
package com.dralavo.frasesdemotivacao.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dralavo.frasesdemotivacao.R;

import app.database.UserDatabaseHelper;
import app.model.Message;

public class ColorDialogFragment extends DialogFragment {

    private CheckBox sharedCheckBox;
    private RadioGroup colorGroup;
    private Message message;
    private AppCompatActivity activity;
    /**
     * Optional; when null, changes are still saved, just without a callback.
     */
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged();
    }

    /**
     * Runs after every edit, so one tap is one save; a new UserDatabaseHelper is built on each
     * call from the stored activity.
     */
    private void saveAndNotify() {
        UserDatabaseHelper db = new UserDatabaseHelper(activity);
        db.saveUser(message);

        if (listener != null) listener.onColorChanged();
    }

    public ColorDialogFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments live only in fields, not in fragment arguments; any exception from showing is
     * printed and swallowed, so the dialog simply does not appear.
     */
    public void show(AppCompatActivity activity, Message message, OnColorChangedListener listener) {
        try {
            this.activity = activity;
            this.message = message;
            this.listener = listener;

            show(activity.getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            View view = inflater.inflate(R.layout.dialog_select_color, container, false);

            ImageButton closeButton = view.findViewById(R.id.buttonClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            sharedCheckBox = view.findViewById(R.id.checkBoxShared);
            // The checkbox is set before its listener is attached, so the initial state does not
            // trigger a save.
            sharedCheckBox.setChecked(message.getStyle().isShared());
            sharedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    message.getStyle().setShared(checked);
                    saveAndNotify();
                }
            });

            RadioButton button;
            // A button is checked before the group listener exists, for the same reason. An index
            // outside 0 to 4 leaves no button checked.
            switch (message.getStyle().getColorIndex()) {

                case 0: button = view.findViewById(R.id.radioButtonColor0); button.setChecked(true); break;
                case 1: button = view.findViewById(R.id.radioButtonColor1); button.setChecked(true); break;
                case 2: button = view.findViewById(R.id.radioButtonColor2); button.setChecked(true); break;
                case 3: button = view.findViewById(R.id.radioButtonColor3); button.setChecked(true); break;
                case 4: button = view.findViewById(R.id.radioButtonColor4); button.setChecked(true); break;
            }

            colorGroup = view.findViewById(R.id.radioGroupSelectColor);
            colorGroup.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            // Maps the checked id back to 0 to 4; radioButtonColor0 and any
                            // unmatched id fall through to 0.
                            int colorIndex = 0;

                            switch(checkedId) {
                                case R.id.radioButtonColor1: colorIndex = 1; break;
                                case R.id.radioButtonColor2: colorIndex = 2; break;
                                case R.id.radioButtonColor3: colorIndex = 3; break;
                                case R.id.radioButtonColor4: colorIndex = 4; break;
                            }

                            message.getStyle().setColorIndex(colorIndex);
                            saveAndNotify();
                        }
                    }
            );

            return view;
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Called before any content is attached to the dialog, as Android requires for
        // requestWindowFeature.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // activity is null when show(AppCompatActivity, Message, OnColorChangedListener)
                // was not called on this instance, as after recreation, so the dialog closes
                // instead of showing.
                if (activity == null) dialogInterface.dismiss();
            }
        });

        return dialog;
    }
}
