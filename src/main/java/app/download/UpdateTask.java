/*
 * Checks for and downloads a newer message database package in the background, then reports the
 * outcome to an UpdateListener. onPreExecute shows a LoadingDialog. doInBackground reads a
 * one-line info file, compares it with values kept in default SharedPreferences and downloads the
 * package to a temporary file. It passes that file through FileUtils checks and extraction, then
 * copies the extracted database into MainDatabaseProvider's cache and into the path
 * getDatabaseFile returns. onPostExecute dismisses the dialog and calls onSuccess for status 0 and
 * onFailure otherwise.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.database.MainDatabaseProvider;
import app.dialog.LoadingDialog;

import app.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

public class UpdateTask extends AsyncTask<Void, Void, Integer> {
    private String serverUrl;
    private String basePath;
    private String tempFileName;
    private String dbFileName;
    private String dbFilePath;
    private Context context;
    private UpdateListener listener;

    private LoadingDialog progressDialog;

    private String remoteMd5;
    private String remoteSignature;
    private String remoteTimestamp;

    /**
     * All paths share the FileUtils base path: the download goes to _data.xyz, the extracted
     * database is read from _data.db, and the kept copy is data.db, the same file getDatabaseFile
     * names.
     */
    public UpdateTask(Context context, String serverUrl, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
        this.serverUrl = serverUrl;
        this.basePath = FileUtils.getBasePath(context);
        this.tempFileName = this.basePath + "_data.xyz";
        this.dbFileName = this.basePath + "_data.db";
        this.dbFilePath = this.basePath + "data.db";
        this.progressDialog = LoadingDialog.create(context);
    }

    /**
     * Caching is turned off so each check fetches the server's current files; connecting times out
     * after 4 seconds and each read after 5.
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDefaultUseCaches(false);
        connection.setConnectTimeout(4000);
        connection.setReadTimeout(5000);
        return connection;
    }

    /**
     * Loads md5 data from file, available in remote package.
     *
     * @return String remote package info
     */
    private String readRemoteInfo() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.serverUrl + "_data.xyz.info");
            connection = openConnection(url);
            connection.connect();
            int httpResult = connection.getResponseCode();
            if (httpResult == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                return br.readLine();
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Gets saved timestamp to compare with remote timestamp
     *
     * @param context Application Context
     * @return String
     */
    public static String getSavedTimestamp(Context context) {
        // When no timestamp was ever saved, the default 1 is used, so any remote timestamp above 1
        // counts as newer.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_DATETIME.DownloadMessagePackage", "1");
    }

    public static File getDatabaseFile(Context context) {
        String fixedFile = FileUtils.getBasePath(context) + "data.db";
        return new File(fixedFile);
    }

    /**
     * Loads remote package info
     *
     * @return boolean
     */
    private boolean loadRemoteInfo() {
        // The line must hold three fields separated by |, for example abc|sig|5; with fewer fields
        // nextToken throws, and the catch in doInBackground turns that into status -1.
        String serverInfo = readRemoteInfo();
        if (TextUtils.isEmpty(serverInfo))
            return false;
        StringTokenizer tk = new StringTokenizer(serverInfo, "|");
        remoteMd5 = tk.nextToken();
        remoteSignature = tk.nextToken();
        remoteTimestamp = tk.nextToken();
        if (TextUtils.isEmpty(remoteMd5) || TextUtils.isEmpty(remoteSignature) || TextUtils.isEmpty(remoteTimestamp))
            return false;
        return true;
    }

    /**
     * Check if package is updated
     *
     * @return boolean
     */
    private boolean isUpdateNeeded() {

        // An update is needed only if the md5 differs from the saved one and the remote timestamp
        // is strictly larger. With saved md5 x and timestamp 3, remote y and 5 gives true, while
        // the same md5 or a remote timestamp of 3 gives false. A non-numeric timestamp throws and
        // is caught in doInBackground.
        boolean result = false;
        boolean sameMd5 = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PREF_MD5.DownloadMessagePackage", "")
                .equals(remoteMd5);

        if (!sameMd5) {
            long saved = Long.parseLong(UpdateTask.getSavedTimestamp(context));
            long remote = Long.parseLong(remoteTimestamp);
            result = (remote > saved);
        }

        return result;
    }

    /**
     * Called only after both copies succeed, so a failed update keeps the old values and the next
     * run tries again.
     */
    private void saveVersionInfo() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString("PREF_MD5.DownloadMessagePackage", remoteMd5).commit();
        sharedPreferences.edit().putString("PREF_DATETIME.DownloadMessagePackage", remoteTimestamp).commit();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        File fi = new File(tempFileName);
        File db = new File(dbFileName);
        File dbFile = new File(dbFilePath);

        OutputStream outputStream = null;
        HttpURLConnection connection = null;
        URL url;
        int status = -1;
        try {
            // Returning -1 here also reaches onFailure, so the listener is told of failure when
            // the package is already current.
            if (!loadRemoteInfo())
                return status;

            if (!isUpdateNeeded())
                return status;

            url = new URL(serverUrl + "_data.xyz");
            connection = openConnection(url);
            connection.connect();
            int httpResult = connection.getResponseCode();
            if (httpResult == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(fi);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len); // Write data
                }
                outputStream.flush();
                outputStream.close();
            } else {
                return status;
            }
        } catch (Exception ex) {
            // A failed or partial download closes the stream and removes the temporary file, so an
            // incomplete package is never checked.
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception ef) {
            }
            fi.delete();
            return status;
        } finally {
            if (connection != null) connection.disconnect();
        }

        status = 0;

        // The calls run in order and stop at the first false: checkMd5 on the downloaded file,
        // then verifySignature, then extractPackage. Any false deletes both the package and the
        // extracted database.
        if (!FileUtils.checkMd5(remoteMd5, fi) ||
                !FileUtils.verifySignature(basePath, "_data.xyz", remoteSignature) ||
                !FileUtils.extractPackage(tempFileName, basePath)) {
            fi.delete();
            db.delete();
            status = -1;
        }

        if (status == 0) {
            try {
                InputStream inputStream = new FileInputStream(db);
                // Reset to -1 so that only a successful cache copy yields 0. If the later copy to
                // data.db fails, the result is still 0 but the version is not saved, so the next
                // run downloads again.
                status = -1;
                if (MainDatabaseProvider.copyStreamToCache(context, inputStream)) {
                    if (FileUtils.copyFile(db, dbFile)) {
                        saveVersionInfo();
                    }
                    status = 0;
                }
            } catch (Exception e) {
                fi.delete();
                db.delete();
                status = -1;
            }
        }
        return status;
    }

    @Override
    protected void onPostExecute(Integer resultStatus) {
        super.onPostExecute(resultStatus);
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Log.d("onPostExecute", ex.getMessage());
        }
        // remoteTimestamp is the value this run read from the info file, passed on to the
        // listener.
        if (resultStatus == 0) {
            listener.onSuccess(remoteTimestamp);
        } else {
            listener.onFailure();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    public interface UpdateListener {
        /**
         * Is called if package was not updated
         */
        void onFailure();

        /**
         * Is called if package was updated
         *
         * @param timestamp remote timestamp
         */
        void onSuccess(String timestamp);
    }
}
