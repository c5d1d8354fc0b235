/*
 * Shows SettingsFragment as the whole content of a plain Activity. onCreate first pads the content
 * by the system bar insets and turns off the light appearance of both bars, from VANILLA_ICE_CREAM
 * on, then applies the orientation saved in preferences, and last swaps the fragment into
 * android.R.id.content. A configuration change requests MainActivity.screenOrientation instead,
 * which need not match the saved preference.
 */
package com.minevan.gnettracklite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

@SuppressWarnings("ALL")
public class SettingsActivity2 extends Activity {

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      try {
          setRequestedOrientation(MainActivity.screenOrientation);
      } catch (Exception e) {
    	  
      }
  }
  
  /**
   * Padding by the system bar insets keeps content clear of the bars. Returning CONSUMED stops the
   * insets from reaching child views, and if reading them throws the old padding stays.
   */
  private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
      try {
          Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
          view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
      } catch (Exception e) { }
      return WindowInsetsCompat.CONSUMED;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
              View content = findViewById(android.R.id.content);
              ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> applyInsetPadding(v, insets));
              WindowInsetsControllerCompat ic = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
              ic.setAppearanceLightStatusBars(false);
              ic.setAppearanceLightNavigationBars(false);
          }
      } catch (Exception e) { }

      try {
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
          // The preference is stored as text, so a non-number throws here and the current
          // orientation is kept.
          int orientation = Integer.valueOf(prefs.getString("screenorientation", "1"));
          setRequestedOrientation(orientation);
      } catch (Exception e) {

      }
      getFragmentManager().beginTransaction()
              .replace(android.R.id.content, new SettingsFragment())
              .commit();
  }

}
