/*
 * Measures uplink throughput from the device-wide transmitted-byte counter while
 * TestDataActivity's upload tasks are running. It waits two seconds, then samples the counter in
 * two-second intervals for uploadSeconds and keeps the highest interval rate. It then stops every
 * upload task and computes the average over the whole sampling window. Both figures are stored in
 * TestDataActivity's static fields and shown in the down and up views, and the activity is then
 * told the test finished.
 */
package com.minevan.gnettracklite;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

class SpeedTestTask2 extends AsyncTask<Void, Long, String> {

    @Override
    protected void onPreExecute() {
        ((TextView) activity.findViewById(R.id.bottomViewTitle)).setText(activity.resources.getString(R.string.issp));
        ((TextView) activity.findViewById(R.id.down)).setText("...");
        ((TextView) activity.findViewById(R.id.up)).setText("...");
        ((TextView) activity.findViewById(R.id.bottomViewValue)).setText(
                activity.resources.getString(R.string.proc_thput_hd_url)+":\n"+TestDataActivity.uploadUrl);
    }

    @Override
    protected String doInBackground(Void... voids){
        int duration = activity.uploadSeconds;

        // Bytes sent during the initial two-second sleep count toward neither the average nor the
        // peak.
        try {
            // sleep
            SystemClock.sleep(2000);

            // uplink
            long uplink_stat_start = TrafficStats.getTotalTxBytes();
            long uplink_max = 0;
            int elapsed = 0;
            // Two-second steps. With duration=10 there are 5 intervals and elapsed=10; with
            // duration=5 there are 3 intervals and elapsed=6. With duration<=0, elapsed stays 0,
            // the division below throws, and nothing is published.
            for (int i=0; i<duration; i+=2){
                long intervalup_stat_start = TrafficStats.getTotalTxBytes();
                SystemClock.sleep(2000);
                elapsed += 2;
                long intervalup_stat_end = TrafficStats.getTotalTxBytes();

                long bytes = intervalup_stat_end - intervalup_stat_start;
                bytes *= 8;
                // each interval lasts 2 seconds
                long thput = (bytes/2)/1000;
                if (uplink_max<thput) uplink_max = thput;
            }
            // Read after the loop, so the average also includes bytes sent between the last
            // interval's end and this read.
            long uplink_stat_end = TrafficStats.getTotalTxBytes();

            //kill uploads
            for (int i=0; i<activity.taskCount; i++) {
                // Setting failed stops onUploadFinished from restarting the task, and
                // disconnecting aborts a blocked write. Assumes uploadTasks has at least
                // taskCount entries.
                activity.uploadTasks[i].failed = true;
                activity.uploadTasks[i].running = false;
                activity.uploadTasks[i].cancel(true);
                try {activity.uploadTasks[i].connection.disconnect();} catch (Exception e){}
            }
            // calculate
            long upload = (uplink_stat_end-uplink_stat_start)*8/elapsed/1000;
            TestDataActivity.uploadSpeed  = (int)upload;
            TestDataActivity.uploadMaxKbps  = (int)uplink_max;
            // The average goes first and the peak second; showThroughput puts them in the down and
            // up views respectively.
            Long[] v = new Long[2];
            v[0] = upload;
            v[1] = uplink_max;
            publishProgress(v);
            return null;
        } catch (Exception e) {}
        // Any failure returns without publishing, so the views keep "...", but onPostExecute still
        // calls uploadFinished.
        return null;
    }
    
    @Override
    protected void onProgressUpdate(Long... values) {
        showThroughput(values);
    }

    @Override
    protected void onPostExecute(String result) {
        onSpeedTestFinished(result);
    }
    
    protected void onSpeedTestFinished(String result) {
        // Failures while notifying the activity are ignored.
        try {activity.uploadFinished();} catch (Exception e){}
    }
    
    protected void showThroughput(Long... values) {
        ((TextView) activity.findViewById(R.id.down)).setText(""+values[0]+" kbps"); // upload
        ((TextView) activity.findViewById(R.id.up)).setText(""+values[1]+" kbps"); // uplink_max
    }

	@Override
    protected void onCancelled() {}
	
	private TestDataActivity activity;
	
    public SpeedTestTask2(TestDataActivity activity) {
        this.activity = activity;
    }
}
