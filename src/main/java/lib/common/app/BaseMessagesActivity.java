/*
 * Gives message screens a single startup callback: checkMessageUpdates starts an UpdateTask, and
 * both of its outcomes end in onStartupReady, so a subclass always continues its startup.
 */
package lib.common.app;

import androidx.appcompat.app.AppCompatActivity;

import app.download.UpdateTask;

/**
 * A screen that checks the message package for updates at start and is told when its messages are
 * ready, whether or not an update was installed.
 */
public abstract class BaseMessagesActivity extends AppCompatActivity {

    /**
     * Runs the update from serverUrl; onStartupReady gets the new timestamp, or null when nothing
     * was installed.
     */
    public void checkMessageUpdates(String serverUrl) {
        new UpdateTask(this, serverUrl, new UpdateTask.UpdateListener() {
            @Override
            public void onFailure() {
                // A failure is reported as null, so subclasses need no separate error path.
                onStartupReady(null);
            }

            @Override
            public void onSuccess(String timestamp) {
                onStartupReady(timestamp);
            }
        }).execute();
    }

    public abstract void onStartupReady(String timestamp);
}
