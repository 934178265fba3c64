/*
 * Supplies the message, backgrounds and logo for the BaseEditActivity editor, and handles sharing
 * and returning to the list. The message arrives as a serialized string extra and is parsed in
 * loadMessageText. It is kept in the static currentMessage, which the getters, onShare and
 * onBackPressed read, so they need loadMessageText to have run first. Sharing shows an
 * interstitial and, once it closes, opens ShareActivity with the edited message. On back, the
 * messageChanged flag and the message id go back to the caller, whose onActivityResult uses them
 * to reload its list.
 */
package com.dralavo.frasesdemotivacao;

import android.content.Intent;
import android.os.Bundle;

import app.model.Message;

import com.dralavo.frasesdemotivacao.dialogs.RateAppDialog;
import com.dralavo.frasesdemotivacao.provider.Analytics;
import com.dralavo.frasesdemotivacao.provider.InterstitialManager;
import com.dralavo.shareimageview.BaseEditActivity;
import com.dralavo.shareimageview.ShareImages;
import com.dralavo.shareimageview.model.BackgroundItem;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseEditActivity {

    /**
     * Static, so every EditActivity instance shares it, and each loadMessageText call replaces it.
     */
    private static Message currentMessage;

    /**
     * Extra keys: MainActivity writes EXTRA_MESSAGE_SERIALIZED when it opens the editor, and reads
     * EXTRA_UPDATE_MESSAGE_LIST and EXTRA_MESSAGE_ID from the result.
     */
    public static String EXTRA_MESSAGE_ID = "messageId";
    public static String EXTRA_MESSAGE_SERIALIZED = "MESSAGE_SERIALIZED_EXTRA";
    public static String EXTRA_UPDATE_MESSAGE_LIST = "updateMessageList";

    /**
     * Set when an unsaved message is shared, and returned to the caller as
     * EXTRA_UPDATE_MESSAGE_LIST.
     */
    private static boolean messageChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reset before super.onCreate so each editor session starts as unchanged; an editor
        // recreated from saved state keeps the flag of its session.
        if (savedInstanceState == null) {
            messageChanged = false;
        }

        super.onCreate(savedInstanceState);

        RateAppDialog.showIfNeeded(this);

        Analytics.setup(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starts loading the interstitial that onShare later asks the same InterstitialManager
        // singleton to show.
        InterstitialManager.getInstance().loadAd(getApplicationContext());
    }

    @Override
    public String loadMessageText() {

        String messageSerialized = getIntent().getStringExtra(EXTRA_MESSAGE_SERIALIZED);
        // Parses the message from the intent extra and stores it for the other overrides.
        currentMessage = Message.fromSerialized(this, messageSerialized);

        return currentMessage.getText();
    }

    @Override
    public List<BackgroundItem> getBackgrounds() {

        // Ids 1 to 10 each pair a full background drawable with its thumbnail, in list order.
        List<BackgroundItem> list = new ArrayList<>();

        list.add(new BackgroundItem(1, R.drawable.background_01, R.drawable.background_01_thumb));

        list.add(new BackgroundItem(2, R.drawable.background_02, R.drawable.background_02_thumb));
        list.add(new BackgroundItem(3, R.drawable.background_03, R.drawable.background_03_thumb));
        list.add(new BackgroundItem(4, R.drawable.background_04, R.drawable.background_04_thumb));
        list.add(new BackgroundItem(5, R.drawable.background_05, R.drawable.background_05_thumb));

        list.add(new BackgroundItem(6, R.drawable.background_06, R.drawable.background_06_thumb));
        list.add(new BackgroundItem(7, R.drawable.background_07, R.drawable.background_07_thumb));
        list.add(new BackgroundItem(8, R.drawable.background_08, R.drawable.background_08_thumb));
        list.add(new BackgroundItem(9, R.drawable.background_09, R.drawable.background_09_thumb));
        list.add(new BackgroundItem(10, R.drawable.background_10, R.drawable.background_10_thumb));

        return list;
    }

    @Override
    public String getMessageOrigin() {
        return currentMessage.getOrigin();
    }

    @Override
    public String getMessageText() {
        return currentMessage.getText();
    }

    @Override
    public int getLogoResId() {
        return R.drawable.ic_logo_none;
    }

    @Override
    public void onShare(boolean isImageMode) {

        // Sharing a message that is not yet saved counts as a change, so the caller reloads its
        // list on return.
        if (!currentMessage.isSaved()) {
            messageChanged = true;
        }

        if (isImageMode) {
            // In image mode the editor's bitmap is saved before the ad is shown.
            ShareImages.saveBitmap(this, imageView.getBitmap());
        }

        InterstitialManager.getInstance().showAd(this, new InterstitialManager.AdClosedListener() {
            @Override
            public void onAdClosed() {

                // Built only after the ad closes, from currentMessage.update with the base class's
                // editedText and editedOrigin. ShareActivity receives it serialized, together with
                // the image-mode flag.
                Message sharedMessage = currentMessage.update(EditActivity.editedText, EditActivity.editedOrigin);

                Intent intent = new Intent(EditActivity.this, ShareActivity.class);
                intent.putExtra("isImageMode", isImageMode);
                intent.putExtra(EXTRA_MESSAGE_SERIALIZED, sharedMessage.serialize());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The result is always RESULT_OK. The id lets MainActivity scroll back to this message
        // after it reloads.
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_UPDATE_MESSAGE_LIST, messageChanged);
        bundle.putInt(EXTRA_MESSAGE_ID, currentMessage.getId());
        Intent intent = new Intent();
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);

        finish();
    }
}
