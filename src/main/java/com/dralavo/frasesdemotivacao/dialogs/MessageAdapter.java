/*
 * Shows a list of Message items in a RecyclerView and reports taps to one listener. Each row is a
 * MessageViewHolder that remembers the message it was last bound to, so a click on the row or its
 * image reaches the listener with that message rather than a position. Colors come from the
 * message's style: background from MessageStyle, and text gray when shared, black otherwise.
 */
package com.dralavo.frasesdemotivacao.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dralavo.frasesdemotivacao.R;

import app.model.Message;
import app.model.MessageStyle;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    public static class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public interface OnMessageClickListener {
            void onMessageClick(MessageViewHolder messageView, Message message);
            void onImageClick(MessageViewHolder messageView, Message message);
        }

        private OnMessageClickListener listener;

        public TextView text;
        public ImageView image;
        public RelativeLayout layout;
        public FrameLayout frame;
        /**
         * Replaced on each bind, since RecyclerView reuses holders for other positions; onClick
         * relies on it being current.
         */
        public Message message;


        public MessageViewHolder(View v, OnMessageClickListener listener) {
            super(v);
            this.listener = listener;

            frame = v.findViewById(R.id.messageFrame);
            layout = v.findViewById(R.id.messageLayout);
            // The holder is the click handler for both the row layout and the image; onClick tells
            // them apart by view identity.
            layout.setOnClickListener(this);

            text = v.findViewById(R.id.messageTextView);

            image = v.findViewById(R.id.messageImageView);
            image.setOnClickListener(this);
        }

        public void bind(Message message) {
            this.message = message;

            MessageStyle style = message.getStyle();

            // Background and text color are set on every bind because a reused row may still carry
            // the previous message's colors.
            int backgroundColor = style.getBackgroundColor(layout.getContext());
            frame.setBackgroundColor(backgroundColor);

            if (style.isShared())
                text.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.gray));
            else
                text.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.black));

            text.setText(message.getListText());
        }

        @Override
        public void onClick(View view) {
            if (view == layout) {
                listener.onMessageClick(this, message);
            }
            else if (view == image) {
                listener.onImageClick(this, message);
            }
        }
    }

    private List<Message> messages;
    private MessageViewHolder.OnMessageClickListener listener;

    public MessageAdapter(List<Message> messages, MessageViewHolder.OnMessageClickListener listener) {
        this.messages = messages;
        this.listener = listener;
    }

    /**
     * Returns the same list the adapter reads from, so edits to it change what the adapter shows
     * once RecyclerView is notified.
     */
    public List<Message> getMessages() {
        return messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder messageViewHolder, int position) {
        Message message = messages.get(position);

        messageViewHolder.bind(message);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = inflater.inflate(R.layout.item_list_messages, parent, false);

        return new MessageViewHolder(itemView, listener);
    }
}
