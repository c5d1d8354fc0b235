package com.minevan.gnettracklite;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

// tova za spid
class DownloadTask extends AsyncTask<Void, String, String> {
    private TestDataActivity activity;
    private int index;
    public HttpURLConnection connection;
    public boolean running = true;
    public boolean cancelled = false;

    public DownloadTask(TestDataActivity testDataActivity, int taskIndex) {
        activity = testDataActivity;
        index = taskIndex;
    }

    /**
     * Downloads testUrl and discards the bytes; onPostExecute then puts a fresh task in this slot
     * until it is stopped, cancelled or the download fails.
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            if (!running) {
                return null;
            }
            connection = null;

            URL url = new URL(TestDataActivity.downloadUrl);
            // The stream is closed also when a read fails.
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openStream())) {
                byte[] buffer = new byte[1024];

                // running is checked after each read, so clearing it stops the loop within one
                // 1024-byte block.
                while (bufferedInputStream.read(buffer) != -1 && running) {
                    // data is read and discarded only to generate download traffic
                }
            }
            return null;
        } catch (MalformedURLException e) {
            activity.appendOutput("\n" + activity.resources.getString(R.string.str_enteripaddress));
            // Clearing running keeps onPostExecute from restarting a task that would fail the same
            // way and log again.
            running = false;
            return null;
        } catch (Exception e) {
            // A server that can't be reached or a broken transfer is shown once while the test
            // runs, and the slot is not started again.
            if (running) activity.appendOutput("\n" + e);
            running = false;
            return null;
        }
    }

    public void updateProgress(String... values) {
    }

    public void restartDownload(String result) {
        try {
            if (cancelled || !running || activity.stopped) {
                return;
            }

            try {
                activity.downloadTasks[index].connection.disconnect();
            } catch (Exception exc) {
            }

            // An AsyncTask instance runs only once, so the slot gets a new one.
            activity.downloadTasks[index] = new DownloadTask(activity, index);
            // The thread pool lets the download tasks run in parallel instead of one after
            // another.
            activity.downloadTasks[index].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception exc2) {
        }
    }

    @Override
    protected void onCancelled() {
        running = false;
    }

    @Override
    protected void onPostExecute(String result) {
        restartDownload(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }
}
