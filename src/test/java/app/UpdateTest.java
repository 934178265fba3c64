/*
 * Drives the message package update end to end under Robolectric against a local UpdateServer.
 * serve builds a package database with one extra message and starts the server. listedMessages
 * launches MainActivity and counts the rows in its list: 14 before an install and 15 after. The
 * tests then change server.info or stop the server and check the counts, the download counter and
 * the version AboutActivity reports. The last test calls the FileUtils checks directly.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavo.frasesdemotivacao.AboutActivity;
import com.dralavo.frasesdemotivacao.AppTest;
import com.dralavo.frasesdemotivacao.MainActivity;
import com.dralavo.frasesdemotivacao.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.dialog.LoadingDialog;
import app.util.FileUtils;
import updateserver.UpdateServer;

public class UpdateTest extends AppTest {

    /**
     * Null when a test has stopped the server itself, which stopServer checks.
     */
    private UpdateServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The bundled database with one more message, served at the given timestamp. */
    private void serve(String timestamp) throws Exception {
        File db = new File(app.getCacheDir(), "new.db");
        try (InputStream is = app.getAssets().open("data.db")) {
            Files.copy(is, db.toPath());
        }
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Message 15 raises the count from the bundled 14; a matching (15, 1) row is added to mc.
        sql.execSQL("INSERT INTO mensagens VALUES (15, 'Nova frase')");
        sql.execSQL("INSERT INTO mc VALUES (15, 1)");
        sql.close();
        server = new UpdateServer(db, timestamp);
        // The port that start returns is stored as http.proxyPort, the JDK's HTTP proxy setting,
        // so the app's HTTP requests reach this server.
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    private int listedMessages() {
        // Each call starts a new MainActivity, so each count reflects a fresh startup against the
        // current server state.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        return ((RecyclerView) main.findViewById(R.id.recyclerViewMessages)).getAdapter().getItemCount();
    }

    @Test
    public void newerPackageIsInstalledOnceAndBrokenOnesKeepIt() throws Exception {
        serve("202612150900");

        assertEquals(15, listedMessages());
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingDialog);
        AlertDialog updated = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.new_messages), shadowOf(updated).getMessage());
        // The served timestamp becomes the version AboutActivity reports.
        assertEquals("202612150900", AboutActivity.getBaseVersion(app));

        assertEquals(15, listedMessages());
        // The second startup finds the same timestamp already installed and downloads nothing
        // more.
        assertEquals(1, server.packageDownloads);

        // Neither a changed info answer nor an unreachable server removes the installed package.
        server.info = "0|0";
        assertEquals(15, listedMessages());
        server.stop();
        server = null;
        assertEquals(15, listedMessages());
    }

    @Test
    public void packageNotNewerOrNotMatchingIsRefused() throws Exception {
        // A timestamp of "1" is not newer, so nothing is downloaded.
        serve("1");
        assertEquals(14, listedMessages());
        assertEquals(0, server.packageDownloads);

        String[] served = server.info.split("\\|");
        // The first field is replaced while the second is kept with a newer timestamp, so the
        // package is downloaded but refused.
        server.info = "00000000000000000000000000000000|" + served[1] + "|202612150900";
        assertEquals(14, listedMessages());
        assertEquals(1, server.packageDownloads);
        // This time the second field is replaced with another Base64 string, so the package is
        // downloaded again and refused again.
        server.info = served[0] + "|c2lnbmF0dXJl|202612150900";
        assertEquals(14, listedMessages());
        assertEquals(2, server.packageDownloads);
        // With nothing installed, the reported version stays the app's versionName.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                AboutActivity.getBaseVersion(app));
    }

    @Test
    public void fileChecksRefuseWrongPackages() throws Exception {
        String base = FileUtils.getBasePath(app);
        // A zip holding only other.db, so it lacks the _data.db entry that extractPackage looks
        // for.
        File pkg = new File(base + "_data.xyz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg))) {
            zip.putNextEntry(new ZipEntry("other.db"));
            zip.write(1);
        }

        // All three checks must answer false rather than throw.
        assertFalse(FileUtils.checkMd5("00000000000000000000000000000000", pkg));
        assertFalse(FileUtils.verifySignature(base, "_data.xyz", "c2lnbmF0dXJl"));
        assertFalse(FileUtils.extractPackage(pkg.getPath(), base));
    }
}
