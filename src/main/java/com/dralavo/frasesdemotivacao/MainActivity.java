/*
 * Main screen: a drawer-driven list of messages, filtered to all messages, favorites (colored),
 * shared ones or one category, together with banner ads, consent, analytics and a round trip to
 * the editor. onCreate sets up the toolbar, drawer, banner, notification launch and create button,
 * and calls checkMessageUpdates. onStartupReady builds the navigation menu with its category
 * submenu and the list. Every list load goes through loadMessages, which keeps the filter in
 * currentFilter so a reload after the editor returns, or after a color change, shows the same
 * view. The editor is started with request code 1, and onActivityResult reloads and scrolls back
 * to the edited message when the editor reports a change.
 */
package com.dralavo.frasesdemotivacao;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.common.ads.AdRequestFactory;
import lib.common.ads.ConsentManager;
import lib.common.app.BaseMessagesActivity;
import app.database.MainDatabaseProvider;
import app.model.Category;
import app.model.Message;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.dralavo.frasesdemotivacao.dialogs.AppInitializer;
import com.dralavo.frasesdemotivacao.dialogs.CategoryUpdater;
import com.dralavo.frasesdemotivacao.dialogs.ColorDialogFragment;
import com.dralavo.frasesdemotivacao.dialogs.LeaveAppDialog;
import com.dralavo.frasesdemotivacao.dialogs.MessageAdapter;
import com.dralavo.frasesdemotivacao.dialogs.ShuffleDialogFragment;
import com.dralavo.frasesdemotivacao.provider.AppsLauncher;
import com.dralavo.frasesdemotivacao.provider.Analytics;
import com.dralavo.frasesdemotivacao.provider.NotificationHelper;
import com.dralavo.shareimageview.ImageEditDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseMessagesActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MessageAdapter adapter;
    /**
     * Last filter passed to loadMessages: a category id or one of CATEGORY_ALL, FILTER_COLORED or
     * FILTER_SHARED. It is reused when the editor result asks for a reload.
     */
    private int currentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The ads SDK is initialized with the app id before any banner is requested below.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // The toggle links the drawer and the toolbar, and syncState makes the indicator match the
        // drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        // The banner is requested right away only while a stored consent allows ads, and again
        // from loadConsentAndAds once consent allows them.
        if (ConsentManager.canRequestAds(this)) {
            loadBannerAd();
        }

        checkMessageUpdates("http://updates.example/messages/pkg/");

        Analytics.setup(this);

        // A notification launch carries a message id. The extra is removed from this Intent so
        // later reads of it do not open the editor again, and the message is then loaded from the
        // database and opened.
        if (getIntent().hasExtra(NotificationHelper.extraNotifyMessage)) {

            int messageId = getIntent().getIntExtra(NotificationHelper.extraNotifyMessage, 1);
            getIntent().removeExtra(NotificationHelper.extraNotifyMessage);

            Analytics.logEvent(this, "Open from Notification");

            MainDatabaseProvider databaseProvider = new MainDatabaseProvider(this);
            Message message = databaseProvider.getMessageById(messageId);
            openEditor(message);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The floating button opens an empty text dialog. The text and origin entered
                // there become a new Message that goes straight to the editor.
                ImageEditDialog dialog = new ImageEditDialog();
                dialog.setListener(new ImageEditDialog.TextEditListener() {
                    @Override
                    public String getInitialText() {
                        return "";
                    }

                    @Override
                    public void onTextEdited(String text, String origin) {
                        Message item = new Message(text, origin);
                        openEditor(item);
                    }

                    @Override
                    public String getTitle() {
                        return getString(R.string.edit_text_create);
                    }
                });
                dialog.show(
                        MainActivity.this,
                        getString(R.string.edit_text_create),
                        "",
                        true);
            }
        });

        // Sets the consent item's visibility from the stored state, before the consent request in
        // onPostCreate refreshes it.
        updateConsentMenuItem();

        AppInitializer.initialize(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_shuffle_message) {
            // Shuffle picks from the messages currently in the adapter, so it follows the active
            // filter.
            List<Message> messages = adapter.getMessages();
            ShuffleDialogFragment dialog = ShuffleDialogFragment.newInstance();
            dialog.setListener(new ShuffleDialogFragment.OnShareListener() {
                @Override
                public void onShare(Message message) {
                    openEditor(message);
                }
            });
            dialog.show(this, messages);

            Analytics.logEvent(this, "Shuffle");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Consent is requested once onCreate has finished. Failures are only logged, and the
            // banner then stays as onCreate left it.
            loadConsentAndAds();
        } catch (Exception ex) {
            Log.d("onPostCreate", ex.getMessage());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The three list entries set the title and reload the list with a filter, and favorites
        // map to FILTER_COLORED.
        if (id == R.id.nav_all) {
            getSupportActionBar().setTitle(R.string.all);
            loadMessages(MainDatabaseProvider.CATEGORY_ALL);
        } else if (id == R.id.nav_favorites) {
            getSupportActionBar().setTitle(R.string.favorites);
            loadMessages(MainDatabaseProvider.FILTER_COLORED);
        } else if (id == R.id.nav_shareds) {
            getSupportActionBar().setTitle(R.string.shareds);
            loadMessages(MainDatabaseProvider.FILTER_SHARED);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_help) {
            Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
            startActivityForResult(intent, 1);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(MainActivity.this, AboutActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_all_apps) {

            AppsLauncher.openDeveloperPage(this);

        } else if (id == R.id.nav_bible) {

            AppsLauncher.openBibliaApp(this);
            Analytics.logEvent(this, "aBiblia");
        } else if (id == R.id.nav_promise) {

            AppsLauncher.openPromessasApp(this);
            Analytics.logEvent(this, "Caixinha");
        } else if (id == R.id.nav_me) {

            AppsLauncher.openEvangelicosApp(this);
            Analytics.logEvent(this, "Mensagens Evangelicas");
        } else if (id == R.id.nav_ads_consent) {

            // Clears the stored consent and asks again. The callback updates the menu item and
            // loads the banner if ads are allowed.
            ConsentManager.resetConsent(this);
            loadConsentAndAds();
        }

        // Runs for every item, including category entries, whose own listener returns false.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onStartupReady(String timestamp) {

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the icons' own colors.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        getSupportActionBar().setTitle(R.string.all);

        MainDatabaseProvider databaseProvider = new MainDatabaseProvider(this);

        ArrayList<Category> categories = databaseProvider.getCategories();

        // The first item starts checked, matching the "all" title set above.
        navigationView.getMenu().getItem(0).setChecked(true);

        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_categories);
        SubMenu submenu = menuItem.getSubMenu();
        // Adds one checkable entry per category, in the order getCategories returns them, each
        // with a listener bound to its Category. submenu.getItem(i) is the entry just added only
        // while the submenu starts empty.
        for (int i = 0; i < categories.size(); i++) {
            MenuItem categoryItem = submenu.add(categories.get(i).getName());
            categoryItem.setOnMenuItemClickListener(new CategoryMenuListener(categories.get(i)));
            submenu.getItem(i).setCheckable(true);
            submenu.getItem(i).setIcon(R.drawable.ic_label_grey_600_24dp);
        }

        setupMessageList();

        // Example: a timestamp "X" runs CategoryUpdater and logs "Messages Update" with "X". A
        // null timestamp logs "Messages Version" with the getBaseVersion value.
        String message, event;
        // A non-null timestamp means an update arrived; it is logged in place of the base version.
        if (timestamp != null) {

            CategoryUpdater.update(this);

            message = timestamp;
            event = "Messages Update";
        } else {
            message = AboutActivity.getBaseVersion(this);
            event = "Messages Version";
        }

        Analytics.logEventFull(this, event, message);
    }

    private void setupMessageList() {
        try {
            // The RecyclerView must be found here before loadMessages uses it. Any failure is only
            // logged, which leaves the list unset.
            recyclerView = findViewById(R.id.recyclerViewMessages);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            loadMessages(MainDatabaseProvider.CATEGORY_ALL);
        } catch (Exception e) {
            Log.e("buildListView", e.getMessage());
        }
    }

    private void loadConsentAndAds() {
        // A new ConsentManager is made for each request. The callback refreshes the menu item
        // whatever the answer and loads the banner only when ads are allowed.
        ConsentManager consentManager = new ConsentManager();
        consentManager.requestConsent(
                this,
                new ConsentManager.OnConsentListener() {
                    @Override
                    public void onConsentResult(boolean canRequestAds) {
                        updateConsentMenuItem();
                        if (canRequestAds) {
                            loadBannerAd();
                        }
                    }
                });
    }

    /**
     * Loads the banner into R.id.adView with a request built by AdRequestFactory.
     */
    public void loadBannerAd() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestFactory.create(getApplicationContext());
        adView.loadAd(adRequest);
    }

    private void updateConsentMenuItem() {
        try {
            NavigationView navigationView = findViewById(R.id.nav_view);
            MenuItem adsConsent = navigationView.getMenu().findItem(R.id.nav_ads_consent);
            // The item shows only when a consent form is required, and a failed lookup just prints
            // the trace.
            adsConsent.setVisible(ConsentManager.isConsentFormRequired(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request code 1 routes the editor's result to onActivityResult, and the message travels
     * serialized.
     */
    final void openEditor(Message message) {
        Intent editorIntent = new Intent(MainActivity.this, EditActivity.class);
        editorIntent.putExtra(EditActivity.EXTRA_MESSAGE_SERIALIZED, message.serialize());
        startActivityForResult(editorIntent, 1);
    }

    final void loadMessages(int filter) {
        // Stored first, so later reloads reuse this filter even when the list comes back empty.
        currentFilter = filter;

        MainDatabaseProvider databaseProvider = new MainDatabaseProvider(this);
        ArrayList<Message> messages = databaseProvider.getMessages(filter);

        // Empty favorites or shared lists replace the list with a notice, while an empty category
        // or "all" list just shows an empty list. Example: FILTER_SHARED with 0 messages shows
        // no_shared_messages and hides the RecyclerView.
        if (filter == MainDatabaseProvider.FILTER_COLORED && messages.size() == 0) {
            TextView textViewNoFavorites = findViewById(R.id.textViewNoFavorites);
            textViewNoFavorites.setText(R.string.no_favorited_messages);
            findViewById(R.id.textViewNoFavorites).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (filter == MainDatabaseProvider.FILTER_SHARED && messages.size() == 0) {
            TextView textViewNoFavorites = findViewById(R.id.textViewNoFavorites);
            textViewNoFavorites.setText(R.string.no_shared_messages);
            findViewById(R.id.textViewNoFavorites).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.textViewNoFavorites).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // A new adapter is made on every load, and its callback keeps this filter so a color
        // change reloads the same view. recyclerView must already be set by setupMessageList.
        adapter = new MessageAdapter(messages, new MessageItemCallback(this, filter));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Linear search by id that scrolls to the first match, and no match leaves the position as it
     * is. Example: ids 5, 9, 12 with idMessage 9 scroll to position 1.
     */
    final void scrollToMessage(int idMessage) {
        List<Message> messages = adapter.getMessages();
        for (int i = 0, count = messages.size(); i < count; i++) {
            if (messages.get(i).getId() == idMessage) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Bound to one category: sets the toolbar title to its name and loads the messages for its id.
     */
    private class CategoryMenuListener implements MenuItem.OnMenuItemClickListener {
        private Category category;

        public CategoryMenuListener(Category category) {
            this.category = category;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            getSupportActionBar().setTitle(category.getName());
            loadMessages(category.getId());
            // Returning false leaves the click unconsumed, so the navigation listener also runs
            // and closes the drawer.
            return false;
        }
    }

    /**
     * Holds the activity and the filter the list was loaded with. Because the class is static, it
     * reaches the activity only through this field.
     */
    static class MessageItemCallback implements MessageAdapter.MessageViewHolder.OnMessageClickListener {

        final MainActivity activity;
        final int filter;

        MessageItemCallback(MainActivity activity, int filter) {
            this.activity = activity;
            this.filter = filter;
        }

        @Override
        public void onImageClick(MessageAdapter.MessageViewHolder holder, final Message message) {
            try {

                ColorDialogFragment dialog = new ColorDialogFragment();
                // After a color change the list reloads with the same filter, scrolls back to this
                // message by id and closes the dialog. Any exception here is ignored.
                dialog.show(activity, message, new ColorDialogFragment.OnColorChangedListener() {
                    @Override
                    public void onColorChanged() {
                        activity.loadMessages(filter);
                        activity.scrollToMessage(message.getId());
                        dialog.dismiss();
                    }
                });
            } catch (Exception ex) {
            }
        }

        @Override
        public void onMessageClick(MessageAdapter.MessageViewHolder holder, Message message) {
            try {
                activity.openEditor(message);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK that reports a change reloads the list with currentFilter and then
        // scrolls to the returned id. A missing bundle or any other error is only logged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                Bundle bundle = data.getExtras();
                boolean update = bundle.getBoolean(EditActivity.EXTRA_UPDATE_MESSAGE_LIST);
                if (update) {
                    loadMessages(currentFilter);

                    int messageId = bundle.getInt(EditActivity.EXTRA_MESSAGE_ID);
                    scrollToMessage(messageId);
                }
            } catch (Exception ex) {
                Log.e("onActivityResult", ex.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first instead of leaving the app.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // Leaving goes through a confirmation, and only onYes runs the default back.
            LeaveAppDialog dialog = new LeaveAppDialog(this);
            dialog.setListener(new LeaveAppDialog.OnLeaveAppListener() {

                @Override
                public void onNo() {
                }

                @Override
                public void onYes() {
                    MainActivity.super.onBackPressed();
                }
            });
            dialog.show();
        }
    }
}
