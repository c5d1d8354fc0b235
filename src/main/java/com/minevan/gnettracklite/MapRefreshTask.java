/*
 * Runs a map refresh as an AsyncTask whose background step does no loading and only calls
 * publishProgress. onProgressUpdate then disables the zoom and recenter buttons and shows a
 * refreshing status on the UI thread. onPostExecute shows whatever mapBitmap holds and re-enables
 * the buttons. The view, button and text fields must be set before execute; a null one throws
 * inside a try and skips the remaining UI steps.
 */
package com.minevan.gnettracklite;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;

class MapRefreshTask extends AsyncTask<Void, Void, String> {

	URL mapUrl = null;
	Bitmap mapBitmap;
	ImageView mapView;
	Button zoomInButton;
	Button zoomOutButton;
	Button recenterButton;
	TextView statusText;
	private MainActivity activity;

	@Override
	protected String doInBackground(Void... params) {

		return loadMap(params);

	}

	@Override
	protected void onPostExecute(String result) {
		showMap(result);

	}

	@Override
	protected void onProgressUpdate(Void... values) {
		showLoading(values);

	}

	// Only triggers the loading state on the UI thread
	protected String loadMap(Void... params) {

		try {

			publishProgress();
		} catch (Exception e) {

		}

		return null;

	}

	// Show Map on ImageView
	protected void showMap(String result) {
		try {

			mapView.setImageBitmap(mapBitmap);
			zoomInButton.setEnabled(true);
			zoomOutButton.setEnabled(true);
			recenterButton.setEnabled(true);
			statusText.setText("Showing map requires internet connection and GPS fix");
		} catch (Exception e) {

		}

	}

	// Show Loading On Status Bar and Buttons disabled
	protected void showLoading(Void... params) {
		try {
			zoomInButton.setEnabled(false);
			zoomOutButton.setEnabled(false);
			recenterButton.setEnabled(false);
			statusText.setText("Refreshing map...");
		} catch (Exception e) {

		}

	}

	// Constructor Class
	public MapRefreshTask(MainActivity activityContext) {
		activity = activityContext;
	}

}
