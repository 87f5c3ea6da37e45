/*
 * Downloads one URL into a local file on a background thread while a horizontal progress dialog
 * shows the percent done, and reports to a FileDownloaderResult before and after. Callers set the
 * message, extension or target path, then call download. onPreExecute runs on the UI thread: it
 * picks the folder, normalizes the extension and calls beforeFetch. doInBackground names the file,
 * opens the stream through OpenHttpConnection and copies it, and onPostExecute hands the path and
 * outcome to afterFetch. The length field carries Content-Length from the connection to the copy
 * loop, and since an AsyncTask can be executed only once, each instance serves a single download.
 */
package com.dalnorel.android.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader extends AsyncTask<String, String, Boolean> {
    private Activity activity;
    private ProgressDialog progressDialog;
    private FileDownloaderResult downloadresult;

    private String CACHE_DIR;
    /**
     * Content-Length of the last 200 response. It stays 0 until a connection succeeds and is -1
     * when the server sends none, so in both cases no progress is published.
     */
    private int length;
    private String message;
    private String extention;
    /**
     * Target file path. If it is set before download it is used as is; otherwise doInBackground
     * fills it from the URL hash. afterFetch receives it whether or not the download worked.
     */
    private String absolutepath;

    public FileDownloader(Activity parentactivity, FileDownloaderResult result) {
        activity = parentactivity;
        downloadresult = result;
        progressDialog = new ProgressDialog(activity);
        // 100 matches the percent values that doInBackground publishes.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Files go into a "dalnorel" folder on external storage when it is mounted. Otherwise they
        // go into the app's own cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File rootdir = new File(Environment.getExternalStorageDirectory(), "dalnorel");
            if (!rootdir.exists()) {
                rootdir.mkdirs();
            }
            CACHE_DIR = rootdir.getAbsolutePath();
        } else
            CACHE_DIR = activity.getCacheDir().getAbsolutePath();
        // An extension given as "pdf" becomes ".pdf", and a null extension leaves file names
        // without one.
        if (extention != null && !extention.startsWith("."))
            extention = "." + extention;
        if (message != null)
            progressDialog.setMessage(message);
        else
            progressDialog.setMessage("Downloading...");
        // beforeFetch gets this task before the dialog appears.
        downloadresult.beforeFetch(this);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String path = params[0];
            // The name is the URL's hashCode in decimal, possibly negative such as "-1234", so the
            // same URL always maps to the same file and a new download replaces it.
            String name = String.valueOf(path.hashCode());
            File cacheFile = null;
            if(absolutepath == null) {
                if (extention != null)
                    cacheFile = new File(CACHE_DIR, name + extention);
                else
                    cacheFile = new File(CACHE_DIR, name);
                absolutepath = cacheFile.getAbsolutePath();
            }
            else
                cacheFile = new File(absolutepath);
            // Deleting first means a non-200 answer leaves no earlier copy at this path.
            if (cacheFile.exists())
                cacheFile.delete();
            InputStream input = OpenHttpConnection(path);
            // No stream when the server did not answer 200
            if (input == null)
                return false;
            OutputStream output = new FileOutputStream(cacheFile);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            try {
                while ((count = input.read(data, 0, 1024)) != -1) {
                    total += count;
                    // Percent is bytes read times 100 divided by Content-Length. For example, 512
                    // of 2048 bytes gives 25. total is a long, so total * 100 cannot overflow an
                    // int. Without a Content-Length no percent is published.
                    if (length > 0)
                        this.publishProgress(Integer.toString((int) ((total * 100) / length)));
                    output.write(data, 0, count);
                }
            } catch (IOException ex) {
                // A download cut off midway leaves no partial file behind.
                cacheFile.delete();
                throw ex;
            } finally {
                // Both streams are closed whether the copy finished or failed.
                output.close();
                input.close();
            }
            return true;
        } catch (IOException ex) {
            // Any I/O failure, including the connection error raised by OpenHttpConnection, is
            // reported as false rather than thrown.
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread and turns the string from publishProgress back into the 0 to 100
        // value.
        progressDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // afterFetch runs while the dialog is still showing, and the dialog is dismissed right
        // after.
        downloadresult.afterFetch(absolutepath, result);
        progressDialog.dismiss();
    }

    /**
     * Sends the session cookie from SMSoap. Returns the body only on HTTP 200 and records
     * Content-Length in length; any other status returns null. Any failure while connecting
     * becomes an IOException.
     */
    private InputStream OpenHttpConnection(String aURL) throws IOException {
        InputStream in = null;
        URLConnection conn = new URL(aURL).openConnection();
        if (conn instanceof HttpURLConnection) {
            try {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("Cookie", SMSoap.getJsesionId());
                httpConn.connect();
                int responseCode = httpConn.getResponseCode();
                // Any status other than 200 leaves in as null, which doInBackground reports as
                // failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = httpConn.getInputStream();
                    length = httpConn.getContentLength();
                }
            } catch (Exception ex) {
                // Every exception here, including a failure to read the status, is rethrown as an
                // IOException with a fixed message, and the cause is dropped.
                throw new IOException("Error connecting");
            }
        } else {
            try {
                HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                httpsConn.setAllowUserInteraction(false);
                httpsConn.setInstanceFollowRedirects(true);
                httpsConn.setRequestMethod("GET");
                httpsConn.setRequestProperty("Cookie", SMSoap.getJsesionId());
                httpsConn.connect();
                int responseCode = httpsConn.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    in = httpsConn.getInputStream();
                    length = httpsConn.getContentLength();
                }
            } catch (Exception ex) {
                throw new IOException("Error connecting");
            }
        }
        return in;
    }

    /**
     * Starts the task with the URL as params[0]. Call it once per instance, after the setters.
     */
    public void download(String url) {
        this.execute(url);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public String getAbsolutepath() {
        return absolutepath;
    }

    public void setAbsolutepath(String absolutepath) {
        this.absolutepath = absolutepath;
    }
}
