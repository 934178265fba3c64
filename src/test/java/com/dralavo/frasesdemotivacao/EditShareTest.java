/*
 * Drives the editor and share screens end to end. A message travels as a serialized intent extra,
 * EditActivity and ShareActivity are built from those intents, and results go back to MainActivity
 * through receiveResult. Views are found by visible text or content description, and dialogs
 * through Robolectric's latest-dialog shadows. Effects are checked as started intents, clipboard
 * text, stored user rows and saved files. Share screens are opened with faked installed packages,
 * so their per-app rows can be shown or hidden.
 */
package com.dralavo.frasesdemotivacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavo.shareimageview.ShareImageView;
import com.dralavo.shareimageview.ShareImages;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.database.UserDatabaseHelper;
import com.dralavo.frasesdemotivacao.dialogs.MessageAdapter;
import app.model.Message;

public class EditShareTest extends AppTest {

    /**
     * findViewsWithText may match several views, and the last match is used. An empty match list
     * makes get(-1) throw IndexOutOfBoundsException, which fails the test.
     */
    private static View find(Activity activity, String text, int flag) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(android.R.id.content).findViewsWithText(found, text, flag);
        return found.get(found.size() - 1);
    }

    /**
     * The message travels only as its serialize() string in EXTRA_MESSAGE_SERIALIZED. setup()
     * takes the activity through create, start and resume.
     */
    private EditActivity openEditor(Message message) {
        Intent intent = new Intent(app, EditActivity.class)
                .putExtra(EditActivity.EXTRA_MESSAGE_SERIALIZED, message.serialize());
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    @Test
    public void editorSharesTheEditedMessageAsImage() {
        EditActivity editor = openEditor(Message.create(3, "Não desista"));
        // After background 5 is chosen, the preview bitmap's Robolectric description names the
        // background_05 drawable, so the image can be checked without reading pixels.
        find(editor, "Fundo 5", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        ViewGroup content = editor.findViewById(android.R.id.content);
        // The preview is taken as the first child of the content root's first child, so any change
        // to that layout nesting breaks this cast.
        ShareImageView image = (ShareImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(image.getBitmap()).getDescription().contains("drawable/background_05"));
        // The edit dialog writes text1 and text2, and idle lets the posted update reach the editor
        // before it shares.
        find(editor, "Editar", View.FIND_VIEWS_WITH_TEXT).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(android.R.id.text1)).setText("Nunca desista");
        ((TextView) dialog.findViewById(android.R.id.text2)).setText("Autor");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        find(editor, "Compartilhar imagem", View.FIND_VIEWS_WITH_TEXT).performClick();

        // Sharing as image starts ShareActivity with isImageMode true and the edited message
        // serialized. The id stays 3 while the text and origin change, and the saved share image
        // is 720 pixels wide.
        Intent shared = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shared.getComponent().getClassName());
        assertTrue(shared.getBooleanExtra("isImageMode", false));
        Message message = Message.fromSerialized(app, shared.getStringExtra(EditActivity.EXTRA_MESSAGE_SERIALIZED));
        assertEquals(3, message.getId());
        assertEquals("Nunca desista", message.getText());
        assertEquals("Autor", message.getOrigin());
        assertEquals(720, ShareImages.getImage(app).getWidth());

        // Back returns RESULT_OK with EXTRA_MESSAGE_ID 3, the id of the message that was opened.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(3, shadowOf(editor).getResultIntent().getIntExtra(EditActivity.EXTRA_MESSAGE_ID, 0));
    }

    /**
     * Runs a full round trip. Main asks for the editor, the editor shares as text and the share
     * screen's buttonOthers is pressed. The editor is then recreated as after rotation, and its
     * Back result is fed to main. The editor's result intent is returned so callers can read
     * EXTRA_UPDATE_MESSAGE_LIST.
     */
    private Intent shareTextAndGoBack(MainActivity main, Message message) {
        main.openEditor(message);
        Intent request = shadowOf(main).getNextStartedActivity();
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, request).setup();
        EditActivity editor = controller.get();
        find(editor, "Compartilhar texto", View.FIND_VIEWS_WITH_TEXT).performClick();
        // The FacebookInitProvider is registered before ShareActivity is built, as openShare does
        // too.
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.buttonOthers).performClick();
        // The device turns before Back: the editor is created again from its saved state.
        editor = controller.recreate().get();
        editor.onBackPressed();
        // receiveResult hands the editor's result to main as onActivityResult would. idle then
        // runs whatever main posted in response.
        shadowOf(main).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        return shadowOf(editor).getResultIntent();
    }

    @Test
    public void sharingAListMessageShowsItSharedAndScrolledToOnBack() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recyclerViewMessages);
        // Drops the tutorial launch queued by the first start, so the next read sees the editor
        // request.
        shadowOf(main).getNextStartedActivity();
        // Index 13 is the last of the 14 listed messages.
        Message last = ((MessageAdapter) list.getAdapter()).getMessages().get(13);

        // The first share of an unshared message returns true for EXTRA_UPDATE_MESSAGE_LIST. The
        // list keeps its 14 rows and marks row 13 shared. The list is also scrolled, so row 13 has
        // a view holder and row 0 has none.
        assertTrue(shareTextAndGoBack(main, last).getBooleanExtra(EditActivity.EXTRA_UPDATE_MESSAGE_LIST, false));
        assertEquals(14, list.getAdapter().getItemCount());
        assertTrue(((MessageAdapter) list.getAdapter()).getMessages().get(13).isShared());
        assertNull(list.findViewHolderForAdapterPosition(0));
        assertEquals(last.getId(), ((MessageAdapter.MessageViewHolder) list.findViewHolderForAdapterPosition(13)).message.getId());

        Message stored = ((MessageAdapter) list.getAdapter()).getMessages().get(13);
        // Sharing the already shared message again returns the flag as false. The default of true
        // means a missing extra would fail this check too.
        assertFalse(shareTextAndGoBack(main, stored).getBooleanExtra(EditActivity.EXTRA_UPDATE_MESSAGE_LIST, true));
    }

    @Test
    public void rateDialogShowsOnTheFifteenthEditor() {
        // With the counter seeded at 13, the first editor opened here shows no rating dialog and
        // the second one does.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("MUST_SHOW_DIALOG_COUNT", 13).commit();
        openEditor(Message.create(1, "a"));
        // The null check covers the case where no alert dialog has been created yet.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        openEditor(Message.create(1, "a"));
        assertEquals("Avalie o Frases de Motivação",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Registers the FacebookInitProvider and fakes each given package as installed by giving it an
     * icon. It saves an 8 by 8 bitmap as the share image, then opens ShareActivity on message 3 in
     * text or image mode.
     */
    private ShareActivity openShare(boolean imageMode, String... installed) {
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        for (String packageName : installed) {
            shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
        }
        ShareImages.saveBitmap(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("isImageMode", imageMode)
                .putExtra(EditActivity.EXTRA_MESSAGE_SERIALIZED, Message.create(3, "Não desista").serialize());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Returns the intent that the click started, or null if it started none.
     */
    private Intent click(ShareActivity share, int button) {
        share.findViewById(button).performClick();
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void textIsSharedToInstalledAppsAndMarksTheMessageShared() {
        ShareActivity share = openShare(false, "com.facebook.katana", "com.whatsapp", "com.instagram.android");

        // Installing a package is not enough to show its row. In text mode layoutInstagram stays
        // hidden although its package is installed, and rows for packages not installed stay
        // hidden.
        assertEquals(View.VISIBLE, share.findViewById(R.id.layoutFacebook).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.layoutWhatsApp).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.layoutInstagram).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.layoutTwitter).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.layoutGooglePlus).getVisibility());

        // buttonWhatsApp targets its package with the message text in EXTRA_TEXT and marks message
        // 3 shared. The flag is read back through a lookup built from the bare id.
        Intent whatsApp = click(share, R.id.buttonWhatsApp);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).startsWith("Não desista"));
        assertTrue(new UserDatabaseHelper(app).getUser(Message.create(3, "")).isShared());

        assertEquals("com.facebook.FacebookActivity", click(share, R.id.buttonFacebook).getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, click(share, R.id.buttonOthers).getAction());
        // In text mode buttonSave copies the message text to the clipboard.
        share.findViewById(R.id.buttonSave).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("Não desista", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageGoesToInstagramWithTheHashtagAndIsSavedOnceAllowed() {
        ShareActivity share = openShare(true, "com.instagram.android");
        assertEquals(View.VISIBLE, share.findViewById(R.id.layoutInstagram).getVisibility());

        // In image mode, buttonInstagram first puts the hashtag on the clipboard and shows a
        // dialog. Only that dialog's positive button starts the app, passing the image as a
        // content URI in EXTRA_STREAM.
        share.findViewById(R.id.buttonInstagram).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("#FrasesDeMotivacao", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent instagram = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("content", ((android.net.Uri) instagram.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Saving needs mounted storage and the write permission. A denial shows the
        // permission_denied toast, and a grant writes exactly one file under Pictures/Frases.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        share.findViewById(R.id.buttonSave).performClick();
        // The permission array from the last request is reused to answer both attempts. The
        // system's reply is simulated by calling onRequestPermissionsResult directly with
        // writeStorageRequestCode.
        String[] permission = shadowOf(share).getLastRequestedPermission().requestedPermissions;
        share.onRequestPermissionsResult(ShareActivity.writeStorageRequestCode, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.buttonSave).performClick();
        share.onRequestPermissionsResult(ShareActivity.writeStorageRequestCode, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Frases");
        assertEquals(1, pictures.list().length);

        // With storage removed, saving shows a dialog carrying the no_sdcard_dialog_description
        // text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        share.findViewById(R.id.buttonSave).performClick();
        TextView noCard = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.no_sdcard_dialog_description), noCard.getText().toString());
    }
}
