/*
 * Shows one random Message at a time from a caller-supplied list, lets the user draw another, and
 * hands the one on screen to a share listener. show(AppCompatActivity, List) stores the list,
 * onCreateView wires the three buttons and makes the first pick, and each shuffle picks again. The
 * message on screen is kept in current, which is what share passes on.
 */
package com.dralavo.frasesdemotivacao.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import app.model.Message;
import com.dralavo.frasesdemotivacao.R;
import com.dralavo.frasesdemotivacao.provider.MessagePicker;

public class ShuffleDialogFragment extends DialogFragment {

    private TextView textView;
    private List<Message> messages;
    /**
     * Null until the first pick; once set, the next draw goes through getRandomMessageExcluding
     * with its id instead of getRandomMessageFrom.
     */
    private Message current;
    private OnShareListener listener;

    public interface OnShareListener {
        public void onShare(Message message);
    }

    public ShuffleDialogFragment() {
        // Required empty public constructor
    }

    public static ShuffleDialogFragment newInstance() {
        return new ShuffleDialogFragment();
    }

    /**
     * Writes to textView, so it can only run after onCreateView has found it.
     */
    private void updateMessage() {
        current = (current != null)
                ? MessagePicker.getRandomMessageExcluding(messages, current.getId())
                : MessagePicker.getRandomMessageFrom(messages);

        textView.setText(current.getDialogText());
    }

    public void shuffle() {
        updateMessage();
    }

    /**
     * The listener is optional; the dialog closes whether or not one is set, and the listener gets
     * the message displayed at that moment.
     */
    public void share() {
        if (listener != null)
            listener.onShare(this.current);

        dismiss();
    }

    /**
     * Read at click time, so it may be set before or after show.
     */
    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept only in a field, so a recreated fragment has none and its dialog closes on
     * show.
     */
    public void show(AppCompatActivity activity, List<Message> messages) {
        try {
            this.messages = messages;
            show(activity.getSupportFragmentManager(), "dialog");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            View view = inflater.inflate(R.layout.dialog_shuffle, container, false);
            textView = view.findViewById(R.id.textView);

            Button shareButton = view.findViewById(R.id.buttonShare);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });

            Button shuffleButton = view.findViewById(R.id.buttonNew);
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shuffle();
                }
            });

            ImageButton closeButton = view.findViewById(R.id.buttonClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Called last, after textView is assigned, so the dialog opens with a message already
            // shown.
            updateMessage();

            return view;
        }
        catch(Exception e) {
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Set before any content is attached, as Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // messages is null only if show(AppCompatActivity, List) was not called on this
                // instance, as after recreation; the dialog is closed instead of shown empty.
                if (messages == null) dialogInterface.dismiss();
            }
        });

        return dialog;
    }
}
