/*
 * Base class for every test in this package. Before each test it takes the Robolectric
 * application, grants INTERNET, makes paused AsyncTasks run on the calling thread and sends HTTP
 * through a local proxy. Subclasses then drive the main looper through idle.
 */
package com.dralavo.frasesdemotivacao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app as installed: INTERNET granted, the update check run in place of a background thread,
 * and its server reached through a proxy on this machine (a closed port unless a test serves one).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void installApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Runnable::run executes each task in line, so its result is ready when execute returns
        // and no other thread has to be awaited.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These are JVM-wide system properties, so they stay set for later tests in the same
        // process.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    /** Runs what the main thread has queued, as the app's looper would. */
    protected static void idle() {
        // Robolectric's paused looper runs nothing until told to, so tests call this after clicks
        // that post work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
