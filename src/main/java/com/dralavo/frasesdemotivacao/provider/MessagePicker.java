/*
 * Picks a random quote, either from every category in the database or from a given list, and can
 * skip one id.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.content.Context;

import app.database.MainDatabaseProvider;
import app.model.Message;

import com.dralavo.shareimageview.Utils;

import java.util.List;

public class MessagePicker {

    public static Message getRandomMessage(Context context) {
        MainDatabaseProvider provider = new MainDatabaseProvider(context);
        List<Message> messages = provider.getMessages(MainDatabaseProvider.CATEGORY_ALL);
        return getRandomMessageFrom(messages);
    }

    public static Message getRandomMessageFrom(List<Message> messages) {
        // Passing -1 as excludeId accepts any message whose id is not -1.
        return getRandomMessageExcluding(messages, -1);
    }

    public static Message getRandomMessageExcluding(List<Message> messages, int excludeId)
    {
        Message randomMessage;
        int range = messages.size();

        // Retries until it draws a non-null message with a different id. Errors from the index or
        // the lookup only cause another try, so the list must hold at least one message whose id
        // differs from excludeId.
        do {
            randomMessage = null;
            try {
                int index = Utils.randomInt(range);
                randomMessage = messages.get(index);
            } catch (Exception ignored) {
            }
        } while (randomMessage == null || randomMessage.getId() == excludeId);

        return randomMessage;
    }

}
