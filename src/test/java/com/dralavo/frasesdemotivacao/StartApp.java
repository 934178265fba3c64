/*
 * Starts the splash screen and builds MainActivity from the intent that the splash started. It
 * then polls until the message list has an adapter, and prints the action-bar title, the visible
 * drawer menu tree and up to five messages. Each polling round both sleeps and idles the main
 * looper, so work posted back to the main thread is applied inside the loop.
 */
package com.dralavo.frasesdemotivacao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.Message;
import com.dralavo.frasesdemotivacao.dialogs.MessageAdapter;

/**
 * Starts the app as its host does: SplashActivity, then the MainActivity it opens, printing what
 * that screen shows. Not part of the tests: run it with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The INTERNET permission is granted before any screen is created, so a permission check
        // made during startup sees it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Reusing the splash's own intent gives MainActivity the same extras it would get from the
        // system.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerViewMessages);
        // The message update runs in the background; the list is built once it ends.
        for (int wait = 0; list.getAdapter() == null && wait < 300; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println(main.getClass().getSimpleName() + ": " + main.getSupportActionBar().getTitle());
        System.out.println("Drawer:");
        print(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), "  ");
        List<Message> messages = ((MessageAdapter) list.getAdapter()).getMessages();
        System.out.println(messages.size() + " messages, first:");
        // Math.min keeps this within the list when fewer than five messages arrived. With 3
        // messages it prints 3 lines.
        for (int i = 0; i < Math.min(5, messages.size()); i++) {
            System.out.println("  " + messages.get(i).getListText());
        }
    }

    /**
     * Walks the menu recursively and prints only visible items. A hidden item's submenu is skipped
     * too. Each level adds two spaces, so a top item prints at "  " and its submenu's items at "
     * ".
     */
    private static void print(android.view.Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println(indent + item.getTitle());
                SubMenu submenu = item.getSubMenu();
                if (submenu != null) {
                    print(submenu, indent + "  ");
                }
            }
        }
    }
}
