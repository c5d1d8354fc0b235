/*
 * Measures download speed while DownloadTask instances held by TestDataActivity generate traffic,
 * by sampling TrafficStats' device-wide received-byte counter. measureSpeed runs in the
 * background: it waits, samples every two seconds for downloadSeconds, keeps the peak and average
 * rates, stops all download tasks, stores both rates in TestDataActivity statics and publishes
 * them. showProgress writes the values to the UI, and showResult re-enables the button and calls
 * onSpeedTestFinished.
 */
package com.minevan.gnettracklite;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

// threada tova za spid
class SpeedTestTask extends AsyncTask<Void, Long, String> {
    private TestDataActivity activity;

    public SpeedTestTask(TestDataActivity testDataActivity) {
        activity = testDataActivity;
    }

    protected void onPreExecute() {
        ((TextView) activity.findViewById(R.id.progressLabel)).setText(activity.resources.getString(R.string.str_running_speedtest));
        ((TextView) activity.findViewById(R.id.txt_speed_download)).setText("...");
        ((TextView) activity.findViewById(R.id.txt_speed_upload)).setText("...");
        ((TextView) activity.findViewById(R.id.logtext)).setText(activity.resources.getString(R.string.str_endpoint) + ":\n" + TestDataActivity.downloadUrl);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        showProgress(values);
    }

    protected String measureSpeed(Void... params) {
        try {
            int duration = activity.downloadSeconds;
            long interval = 2000;
            // The baseline counter is read only after this pause, so the first two seconds are
            // left out of both rates.
            SystemClock.sleep(2000);
            long totalRxBytes = TrafficStats.getTotalRxBytes();
            int elapsed = 0;
            long peakKbps = 0;
            for (int second = 0; second < duration; second += 2) {
                long intervalStartBytes = TrafficStats.getTotalRxBytes();
                SystemClock.sleep(interval);
                elapsed += 2;
                // Bytes gained in one two-second interval become kilobits per second. For example,
                // 500000 bytes gives 500000 × 8 / 2 / 1000 = 2000 kbps.
                long intervalKbps = (((TrafficStats.getTotalRxBytes() - intervalStartBytes) * 8) / 2) / 1000;
                if (peakKbps < intervalKbps) {
                    peakKbps = intervalKbps;
                }
            }
            // elapsed is 2 × the number of loop passes. With downloadSeconds 9 or 10 the loop runs
            // 5 times, so elapsed is 10. At 0 or less the loop does not run, the division by zero
            // throws, and nothing is published.
            long averageKbps = (((TrafficStats.getTotalRxBytes() - totalRxBytes) * 8) / elapsed) / 1000;

            // stopvame vsichki threads
            for (int index = 0; index < activity.taskCount; index++) {
                // Clearing cancelled and running stops the read loop and keeps restartDownload
                // from starting a replacement task. The connection may be null, so disconnect is
                // guarded.
                activity.downloadTasks[index].cancelled = true;
                activity.downloadTasks[index].running = false;
                activity.downloadTasks[index].cancel(true);
                try {
                    activity.downloadTasks[index].connection.disconnect();
                } catch (Exception exc) {
                }
            }

            TestDataActivity.downloadSpeed = (int) averageKbps;
            TestDataActivity.downloadMaxKbps = (int) peakKbps;
            // Index 0 is the average and index 1 the peak; showProgress writes them to the
            // download and upload text fields respectively.
            publishProgress(new Long[]{averageKbps, peakKbps});
            return null;
        } catch (Exception exc2) {
            return null;
        }
    }

    protected void showResult(String result) {
        try {
            activity.findViewById(R.id.btn_speedtest).setEnabled(true);
            ((TextView) activity.findViewById(R.id.logtext)).setText("");
            ((TextView) activity.findViewById(R.id.progressLabel)).setText(activity.resources.getString(R.string.str_stopped));
            activity.onSpeedTestFinished();
        } catch (Exception exc) {
        }
    }

    protected void showProgress(Long... values) {
        try {
            ((TextView) activity.findViewById(R.id.txt_speed_download)).setText(values[0] + " kbps");
            ((TextView) activity.findViewById(R.id.txt_speed_upload)).setText(values[1] + " kbps");
            ((TextView) activity.findViewById(R.id.progressLabel)).setText("");
        } catch (Exception exc) {
        }
    }

    @Override
    protected String doInBackground(Void[] params) {
        return measureSpeed(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    @Override
    protected void onCancelled() {
    }
}
