/*
 * One upload worker. It POSTs the first chunkSize bytes of the activity's payload to uploadUrl as
 * a multipart body, waits for the response code, and disconnects. onPostExecute then replaces this
 * task in activity.uploadTasks[index] with a fresh one and starts it. Each slot therefore keeps
 * uploading in a loop until failed is set, the activity is stopped, or the task is cancelled. The
 * connection and both flags are public so SpeedTestTask2 can end the loop and abort a transfer in
 * progress.
 */
package com.minevan.gnettracklite;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class UploadTask extends AsyncTask<Void, String, String> {

    /**
     * Replaced by each run; SpeedTestTask2 calls disconnect on it to abort a write that is
     * blocked.
     */
    public HttpURLConnection connection;
    public boolean running = true;
    public boolean failed = false;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... voids){

        String lineEnd = "\r\n";
        String boundary = "*****";
        String twoHyphens = "--";

        // Open a HTTP  connection to  the URL
        try {
            // Cleared by onCancelled or by SpeedTestTask2, so a task that is stopped before it
            // starts never opens a connection.
            if (!running) return null;
            URL url = new URL(TestDataActivity.uploadUrl);
            connection = null;
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true); // Allow Inputs
            connection.setDoOutput(true); // Allow Outputs
            connection.setUseCaches(false); // Don't use a Cached Copy
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // Body: "--*****", a blank line, the first chunkSize bytes of payload, then
            // "--*****--".
            dos.writeBytes(twoHyphens + boundary + lineEnd); 
            dos.writeBytes(lineEnd); 

            // Needs chunkSize to be no larger than the payload length; otherwise the write throws
            // and the general catch marks the task failed.
            dos.write(activity.payload, 0, activity.chunkSize);
            dos.writeBytes(lineEnd);

            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            dos.flush();
            dos.close();

            // Blocks until the server replies, so each loop iteration is one complete request and
            // response.
            connection.getResponseCode();

        } catch (MalformedURLException e) {
            activity.appendOutput("\n" + activity.resources.getString(R.string.bad_upload_url));
            running = false;
            // A bad URL, like any other failure below, sets failed, so the task is not restarted.
            failed = true;
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // A server that can't be reached or a broken transfer is shown once while the test
            // runs.
            if (running) activity.appendOutput("\n" + e);
            running = false;
            failed = true;
            return null;
        }

        try {
            connection.disconnect();
        } catch (Exception e){}

        return null;
    }
    
    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        onUploadFinished(result);
    }
    
    protected void onUploadFinished(String result) {
    	try {
            // Any failure, or the stop set by SpeedTestTask2, ends the loop for this slot.
            if (failed) return;
        	if (activity.stopped) {return;}
            try {
                connection.disconnect();
            } catch (Exception e){}
            // A new instance is needed because an AsyncTask can execute only once. It reuses the
            // same slot index.
            activity.uploadTasks[index] = new UploadTask(activity, index);
		    // The thread pool executor lets the slots upload in parallel instead of one after
		    // another on the serial default executor.
		    activity.uploadTasks[index].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} catch (Exception e) {}
    }

	@Override
    protected void onCancelled() {
        // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled
        // task is not restarted.
        running = false;
    }
	
	private TestDataActivity activity;
    private int index;
	
    public UploadTask(TestDataActivity activity, int taskIndex) {
        this.activity = activity;
        index = taskIndex;
    }
}
