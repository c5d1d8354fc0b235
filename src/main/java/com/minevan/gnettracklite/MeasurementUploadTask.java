/*
 * Sends every queued measurement string from MainActivity.entries to the survey server in one form
 * POST on a background thread, then drops the sent entries from the queue once the server accepts
 * them. doInBackground runs upload, which sets MainActivity.measurementUploadRunning, builds
 * fields measurement1 to measurementN, posts them and reports "OK" or the raw reply through
 * publishProgress. onPostExecute then clears the running flag on the main thread. The queue, the
 * uploaded counter and the running flag are static fields of MainActivity shared with the rest of
 * the program.
 */
package com.minevan.gnettracklite;

import android.os.AsyncTask;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class MeasurementUploadTask extends AsyncTask <Void, String, String> {

    /**
     * Size of MainActivity.entries when the last upload began.
     */
    int pendingCount = 0;

    private MainActivity activity;

    protected String upload(Void... params) {
        HttpClient httpclient = null;
        try {

            MainActivity.measurementUploadRunning = true;

            HttpParams httpParameters = new BasicHttpParams();
            // Gives up connecting after 10 seconds and waiting for reply data after 20 seconds. A
            // timeout throws, is caught below and leaves the queue untouched.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);

            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(MainActivity.surveyServer + "/G-NetLook/php/insert_measurements.php");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            pendingCount = MainActivity.entries.size();

            // Snapshot of what is being sent, so only these entries are removed after success.
            // removeAll matches by equals, so every equal string in the queue is removed,
            // including one queued again during the upload.
            List<String> listToRemove = new ArrayList<String>();

            int fieldNumber = 1;

            // Fields are numbered from 1. With 3 entries the form has measurement1..measurement3
            // and fieldNumber ends at 4.
            for (String entry : MainActivity.entries) {
                nameValuePairs.add(new BasicNameValuePair("measurement" + String.valueOf(fieldNumber), entry));
                fieldNumber++;
                try {
                    listToRemove.add(entry);
                } catch (Exception e) {
                }
            }

            // fieldNumber stays 1 for an empty list, so no request is made.
            if (fieldNumber > 1) {

                HttpResponse response;
                StringBuilder reply = new StringBuilder();
                BufferedReader rd;

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);

                rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                String line;
                while ((line = rd.readLine()) != null) {
                    reply.append(line);
                }
                rd.close();

                // Any reply whose first character is "1" counts as success. An empty reply makes
                // substring throw, which ends the upload in the catch with nothing published and
                // the queue kept.
                if (reply.toString().substring(0, 1).equals("1")) {

                    // Net change is fieldNumber - 1, the number sent. With fieldNumber = 4 the count
                    // grows by 3.
                    MainActivity.uploadedMeasurementCount = MainActivity.uploadedMeasurementCount + fieldNumber;
                    MainActivity.uploadedMeasurementCount = MainActivity.uploadedMeasurementCount - 1;

                    try
                    {
                        MainActivity.entries.removeAll(listToRemove);
                    }catch (Exception e){
                    }

                    publishProgress("OK");
                } else {
                    publishProgress(reply.toString());
                }

                return null;
            } else {
                return null;
            }

        } catch (Exception e) {
            // Failures return null without publishing progress. onPostExecute still runs
            // afterwards and clears the running flag.
            return null;
        } finally {
            // Releases the connection, also when the reply could not be read.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }
    }



    protected void onUploadDone(String result) {

        MainActivity.measurementUploadRunning = false;

    }

    /**
     * Formats the current time. If that throws, the running flag is cleared before the upload
     * finishes.
     */
    protected void onUploadProgress(String... progress) {
        try {

            String d = String.valueOf(DateFormat.format("kk:mm:ss", new Date()));

        } catch (Exception e) {
            MainActivity.measurementUploadRunning = false;
        }


    }


    public MeasurementUploadTask(MainActivity activity) {
        this.activity = activity;

    }

    @Override
    protected String doInBackground(Void... param) {

        return upload(param);
    }

    @Override
    protected void onPostExecute(String result) {

        onUploadDone(result);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        onUploadProgress(progress);
    }
}
