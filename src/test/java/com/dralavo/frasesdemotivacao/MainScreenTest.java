/*
 * Exercises the main screen on the 14 seeded messages: the list, the drawer's filters and links,
 * the per-row colour and shared dialog, the shuffle dialog, Back handling and entry from a
 * notification. openMain opens a fresh MainActivity for each test and keeps its RecyclerView and
 * drawer Menu. Tests drive these by menu ids and clicks, then read the adapter, the bar title and
 * started intents. Messages leave this screen only as serialized extras, so editorMessage first
 * checks that the target is EditActivity and then rebuilds the message with
 * Message.fromSerialized.
 */
package com.dralavo.frasesdemotivacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.database.UserDatabaseHelper;
import app.model.Message;
import app.model.MessageStyle;
import com.dralavo.frasesdemotivacao.dialogs.MessageAdapter;
import com.dralavo.frasesdemotivacao.provider.MessagePicker;
import com.dralavo.frasesdemotivacao.provider.NotificationHelper;

public class MainScreenTest extends AppTest {

    private MainActivity main;
    private RecyclerView list;
    private Menu drawerMenu;

    @Before
    public void openMain() {
        main = Robolectric.setupActivity(MainActivity.class);
        list = main.findViewById(R.id.recyclerViewMessages);
        drawerMenu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * getNextStartedActivity pops the oldest unread started intent. Tests call it once to drop the
     * tutorial launch before reading the intent they check.
     */
    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    private Message editorMessage(Intent intent) {
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        return Message.fromSerialized(app, intent.getStringExtra(EditActivity.EXTRA_MESSAGE_SERIALIZED));
    }

    @Test
    public void startListsAllMessagesWithTheDatabaseCategoriesAndOpensTheTutorialOnce() {
        // The first start lists all 14 messages, builds four category items from the database,
        // titles the bar Todas and opens the tutorial. A second MainActivity in the same test
        // starts nothing, so the tutorial opens only once.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(4, drawerMenu.findItem(R.id.nav_categories).getSubMenu().size());
        assertEquals("Todas", main.getSupportActionBar().getTitle());
        assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());

        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void drawerFiltersTheListAndTitle() {
        TextView empty = main.findViewById(R.id.textViewNoFavorites);
        // The favourites and shared filters are empty on fresh data, so the empty view is shown
        // with the text that matches each filter.
        drawerMenu.performIdentifierAction(R.id.nav_favorites, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_favorited_messages), empty.getText().toString());

        drawerMenu.performIdentifierAction(R.id.nav_shareds, 0);
        assertEquals(app.getString(R.string.no_shared_messages), empty.getText().toString());
        assertEquals("Compartilhadas", main.getSupportActionBar().getTitle());

        // The first category item has id 0. It holds 2 messages and hides the empty view.
        drawerMenu.findItem(R.id.nav_categories).getSubMenu().performIdentifierAction(0, 0);
        assertEquals("Gratidão", main.getSupportActionBar().getTitle());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        drawerMenu.performIdentifierAction(R.id.nav_all, 0);
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void colourAndSharedAreSavedAndTheListKeepsItsFilter() {
        // Toggling filters first lets the test show that after the colour change the list is still
        // under the all filter, with 14 rows.
        drawerMenu.performIdentifierAction(R.id.nav_favorites, 0);
        drawerMenu.performIdentifierAction(R.id.nav_all, 0);
        idle();
        // Tapping the row image opens the colour dialog. idle runs between steps because the view
        // holder and the dialog appear only after posted work runs.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageImageView).performClick();
        idle();
        Dialog colors = ShadowDialog.getLatestDialog();
        colors.findViewById(R.id.radioButtonColor2).performClick();
        idle();

        // Picking colour 2 closes the dialog and stores colour 2 on the first user row. The
        // favourites filter then lists that one row.
        assertFalse(colors.isShowing());
        assertEquals(2, new UserDatabaseHelper(app).getAllUsers().get(0).getColor());
        assertEquals(14, list.getAdapter().getItemCount());
        drawerMenu.performIdentifierAction(R.id.nav_favorites, 0);
        assertEquals(1, list.getAdapter().getItemCount());

        idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageImageView).performClick();
        idle();
        // The shared checkbox stores the flag at once, with no idle, and the shared filter then
        // lists that one row.
        ShadowDialog.getLatestDialog().findViewById(R.id.checkBoxShared).performClick();
        assertTrue(new UserDatabaseHelper(app).getAllUsers().get(0).isShared());
        drawerMenu.performIdentifierAction(R.id.nav_shareds, 0);
        assertEquals(1, list.getAdapter().getItemCount());

        // A new MainActivity reads colour index 2 back into the first row's style, so the change
        // was persisted.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        RecyclerView listed = again.findViewById(R.id.recyclerViewMessages);
        assertEquals(2, ((MessageAdapter) listed.getAdapter()).getMessages().get(0).getStyle().getColorIndex());
    }

    @Test
    public void editorAndShareScreenGetTheMessageWithItsStoredStyle() {
        // Once a style is stored for id 3, deserializing a fresh Message.create(3, ...) picks up
        // colour index 4 and the saved and shared flags. A message built from free text is not
        // marked saved.
        Message stored = Message.create(3, "Não desista");
        stored.setStyle(new MessageStyle(3, 4, 1));
        new UserDatabaseHelper(app).saveUser(stored);

        Message carried = Message.fromSerialized(app, Message.create(3, "Não desista").serialize());
        assertEquals(4, carried.getStyle().getColorIndex());
        assertTrue(carried.isShared());
        assertTrue(carried.isSaved());
        assertFalse(Message.fromSerialized(app, new Message("Minha", "Eu").serialize()).isSaved());
    }

    @Test
    public void shuffleNeverRepeatsTheCurrentMessage() {
        // With two messages and id 1 excluded, only id 2 is a valid result. Twenty draws make an
        // occasional wrong pick likely to show.
        List<Message> two = Arrays.asList(Message.create(1, "a"), Message.create(2, "b"));
        for (int i = 0; i < 20; i++) {
            assertEquals(2, MessagePicker.getRandomMessageExcluding(two, 1).getId());
        }
    }

    @Test
    public void shuffleShowsRandomMessagesAndSharesInTheEditor() {
        shadowOf(main).clickMenuItem(R.id.menu_shuffle_message);
        idle();
        Dialog shuffle = ShadowDialog.getLatestDialog();
        TextView text = shuffle.findViewById(R.id.textView);
        String first = text.getText().toString();
        // Each press of buttonNew must change the text. buttonShare then opens the editor with the
        // text shown at that moment.
        shuffle.findViewById(R.id.buttonNew).performClick();
        String second = text.getText().toString();
        assertNotEquals(first, second);

        // Drops the tutorial launch queued at start.
        nextStarted();
        shuffle.findViewById(R.id.buttonShare).performClick();
        assertEquals(second, editorMessage(nextStarted()).getText());

        // Turned while open, the dialog has lost its list and closes instead of showing empty.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(turned.get()).clickMenuItem(R.id.menu_shuffle_message);
        turned.recreate();
        idle();
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void rowOrFabOpensTheEditor() {
        nextStarted();
        idle();
        // Tapping row 0 opens the editor on message 14, so the list puts that message first.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageLayout).performClick();
        assertEquals(14, editorMessage(nextStarted()).getId());

        // The fab asks for text and origin in a dialog. The typed message reaches the editor with
        // those fields and is not marked saved.
        main.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(android.R.id.text1)).setText("Minha frase");
        ((TextView) dialog.findViewById(android.R.id.text2)).setText("Eu");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Message typed = editorMessage(nextStarted());
        assertEquals("Minha frase", typed.getText());
        assertEquals("Eu", typed.getOrigin());
        assertFalse(typed.isSaved());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation. The first Back then closes it and
        // shows no exit dialog.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The host draws no frames here: run the closing animation's last step as a frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With the drawer closed, Back asks first. The negative button keeps the activity, and the
        // positive button finishes it.
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherAppsOpenTheAppOrItsStorePage() {
        nextStarted();
        // Nothing resolves the bible item's package, so it opens a store page. For the promise
        // item a launcher ResolveInfo is registered first, so the item starts that activity
        // instead.
        drawerMenu.performIdentifierAction(R.id.nav_bible, 0);
        assertEquals("market://details?id=com.example.android.abiblia.jfa", nextStarted().getDataString());

        String promessas = "com.example.android.caixinhapromessas";
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = promessas;
        launcher.activityInfo.name = promessas + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(promessas), launcher);
        drawerMenu.performIdentifierAction(R.id.nav_promise, 0);
        assertEquals(promessas + ".Main", nextStarted().getComponent().getClassName());

        drawerMenu.performIdentifierAction(R.id.nav_all_apps, 0);
        // The all-apps item opens a web store page for the developer.
        assertTrue(nextStarted().getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void notifiedMessageOpensInTheEditor() {
        // The extra carries message id 5. MainActivity opens the editor on that message and
        // removes the extra from its own intent.
        Intent notified = new Intent(app, MainActivity.class).putExtra(NotificationHelper.extraNotifyMessage, 5);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, notified).setup().get();

        Intent editor = shadowOf(opened).getNextStartedActivity();
        assertEquals(5, editorMessage(editor).getId());
        assertFalse(opened.getIntent().hasExtra(NotificationHelper.extraNotifyMessage));
    }
}
