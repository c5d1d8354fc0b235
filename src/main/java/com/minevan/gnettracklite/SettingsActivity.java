/*
 * Inflates the preference screen from its XML, then requests the screen orientation saved in
 * preferences and shows MainActivity.storagePath as the summary of the root folder entry.
 */
package com.minevan.gnettracklite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	  
    addPreferencesFromResource(R.xml.preferences);
    
    try {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is stored as text, so a non-number throws and the orientation is left
        // unchanged; the summary step still runs in its own try.
        int orientation = Integer.valueOf(prefs.getString("screenorientation", "1")); // 0 = landscape, 1 = portrait
        
        setRequestedOrientation(orientation);
    } catch (Exception e) {
    	
    }
    
    try {
    	getPreferenceScreen().getSharedPreferences();
    	
    	EditTextPreference rootFolderPref = (EditTextPreference) findPreference("rootfolder");
        rootFolderPref.setSummary(MainActivity.storagePath);
        
    } catch (Exception e) {
    	
    }

    
  }
}
