/*
 * Posts one survey of device and network details to the survey server on a background thread and
 * shows the outcome. upload reads each form field from public fields of the SurveyActivity given
 * to the constructor and sends them form-encoded. It stores the reply text in responseBody and
 * publishes "OK", or publishes an error text if anything throws. onProgressUpdate passes that
 * value to showResult on the main thread. showResult shows a toast, opens the results screen after
 * success and enables the send button.
 */
package com.minevan.gnettracklite;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class SurveyUploadTask extends AsyncTask <Void, String, String> {

    /**
     * Written on the background thread before "OK" is published, and read by showResult only in
     * that case, so it is filled whenever it is shown.
     */
    StringBuilder responseBody;

    private SurveyActivity activity;

    protected String upload(Void... params) {
        HttpClient httpclient = null;
        try {

            // Built without parameters, so no connection or read timeouts are configured here.
            httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(MainActivity.surveyServer + "/survey/surveyinsert.php");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("brand", activity.deviceBrand));
            nameValuePairs.add(new BasicNameValuePair("manufacturer", activity.deviceManufacturer));
            nameValuePairs.add(new BasicNameValuePair("device_model", activity.deviceModel));
            nameValuePairs.add(new BasicNameValuePair("build_number", activity.buildId));
            nameValuePairs.add(new BasicNameValuePair("android_sdk", activity.sdkVersion));
            nameValuePairs.add(new BasicNameValuePair("app_version", activity.appVersionLabel));
            nameValuePairs.add(new BasicNameValuePair("app_code", String.valueOf(activity.versionCode)));


            nameValuePairs.add(new BasicNameValuePair("phone_type", activity.operatorName));
            nameValuePairs.add(new BasicNameValuePair("technology", activity.mobileCountryCode));
            nameValuePairs.add(new BasicNameValuePair("tech_num", activity.cellKey));
            nameValuePairs.add(new BasicNameValuePair("cellid", activity.cellIdAvailable));
            nameValuePairs.add(new BasicNameValuePair("level", activity.signalAvailable));
            nameValuePairs.add(new BasicNameValuePair("qual", activity.locationAreaKnown));
            nameValuePairs.add(new BasicNameValuePair("neighbors", activity.cellInfoKnown));
            nameValuePairs.add(new BasicNameValuePair("snr", activity.deviceIdKnown));
            nameValuePairs.add(new BasicNameValuePair("cqi", activity.simSerialKnown));
            nameValuePairs.add(new BasicNameValuePair("lterssi", activity.subscriberIdKnown));
            nameValuePairs.add(new BasicNameValuePair("signalstring", activity.cellReport));
            nameValuePairs.add(new BasicNameValuePair("psc", activity.operatorCodeKnown));
            nameValuePairs.add(new BasicNameValuePair("neiqual", activity.roamingStatus));
            nameValuePairs.add(new BasicNameValuePair("arfcn", activity.networkNameKnown));
            nameValuePairs.add(new BasicNameValuePair("dualsim", activity.networkType));
            nameValuePairs.add(new BasicNameValuePair("dualsimstring", activity.extraReport));
            nameValuePairs.add(new BasicNameValuePair("dualsimphone", activity.registrationState));
            nameValuePairs.add(new BasicNameValuePair("bandwidth", activity.simOperatorKnown));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);

            responseBody = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line;
            // Lines are joined with no separator, so a two-line reply "a" and "b" is shown as
            // "ab".
            while ((line = rd.readLine()) != null) {
                responseBody.append(line);
            }
            rd.close();

            publishProgress("OK");

        } catch (Exception e) {

             // The text names the exception through Class.toString, for example "Error:class
             // java.net.UnknownHostException - " followed by its message. This text becomes the
             // toast.
             publishProgress("Error:" + e.getClass().toString() + " - " + e.getMessage());

        } finally {
            // Releases the connection, also when the reply could not be read.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        // Always null. The outcome goes only through publishProgress, and onPostExecute is not
        // overridden.
        return null;
    }

    protected void showResult(String... result) {
        try {

            if (result[0].equals("OK")) {
                Toast.makeText(activity, responseBody, Toast.LENGTH_SHORT).show();
                // Kept in its own try so that a failure to open the results screen still lets the
                // button below be enabled.
                try {
                    activity.openSurveyResults();
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(activity, result[0], Toast.LENGTH_SHORT).show();
           }

            // Runs after both outcomes, so the button ends up enabled whether the upload worked or
            // failed. If the view lookup fails, the exception is caught.
            Button buttonSurveySave = activity.findViewById(R.id.sendSurveyButton);
            buttonSurveySave.setEnabled(true);

        } catch (Exception e) {
        }
    }


    public SurveyUploadTask(SurveyActivity activity) {
        this.activity = activity;

    }

    @Override
    protected String doInBackground(Void... param) {

        return upload(param);
    }

    @Override
    protected void onProgressUpdate(String... result) {
        showResult(result);
    }


}
