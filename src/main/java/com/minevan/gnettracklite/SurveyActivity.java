/*
 * Collects what the phone, the app and the mobile network expose into a read-only diagnostic
 * screen that the user can upload. onCreate inflates the layout and applies the saved language. It
 * then reads build fields, the package version, runtime permission states and location providers,
 * and turns data from the shared static MainActivity.cellState, plus MainActivity.secondaryMonitor
 * on multi-SIM phones, into YES/NO labels and one long cellReport text. Results are also kept in
 * package-visible fields, and SendSurvey passes the activity itself to SurveyUploadTask. Nearly
 * every step swallows its exceptions, so a failed lookup leaves its value at its start.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

public class SurveyActivity extends Activity {
	
	/**
	 * Holds the localized resources built in setLanguage; setStaticLabels reads every fixed label
	 * from it.
	 */
	Resources resources;
	private Locale locale;
	
	/**
	 * The availability flags start at "NO", or at "-" or an empty string for a few. onCreate
	 * switches a flag to "YES" only when its check passes.
	 */
	String cellIdAvailable = "NO";
	String signalAvailable = "NO";
	String locationAreaKnown = "NO";
	String cellInfoKnown = "NO";
	String deviceIdKnown = "NO";
	String simSerialKnown = "NO";
	String subscriberIdKnown = "NO";
	String operatorCodeKnown = "-";
	String roamingStatus = "NO";
	String networkNameKnown = "NO";
	String simOperatorKnown = "NO";
	String simCountryKnown = "";
	/**
	 * Only the multi-SIM branch in onCreate overwrites this, so single-SIM phones always show
	 * UNKNOWN.
	 */
	String networkType = "UNKNOWN";
	String registrationState = "UNKNOWN";
	String cellInfo = "";
	String cellKey = "";
	String deviceBrand = "";
	String deviceManufacturer = "";
	String sdkVersion = "";
	String buildId = "";
	String deviceModel = "";
	String operatorName = "";
	String mobileCountryCode = "";
	String mobileNetworkCode = "";
	String appVersionLabel = "";
	int versionCode=0;
	String cellReport = "";
	String secondaryReport = "";
	String extraReport = "";
	String language = "";
	/**
	 * Stays empty below Android 9 (P). From P on, it is "Y" when the GPS or network provider is on
	 * and "N" otherwise, and it follows " L:" in cellReport.
	 */
	String locationEnabled = "";
	
	/**
	 * Stays null until the end of onCreate, and stays null for good if construction fails; the
	 * lifecycle calls below then throw inside their own try blocks.
	 */
	AdController adController = null;

	@SuppressLint("NewApi")
	private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
	    try {
	        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
	        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
	    } catch (Exception e) { }
	    return WindowInsetsCompat.CONSUMED;
	}

	// method to set language
	void setLanguage(String language){
		try {
			// An empty language skips everything. Otherwise the default Locale is replaced and a
			// context is created for a configuration carrying that locale. Its Resources are kept
			// so that setStaticLabels can relabel the views that setContentView has already
			// inflated.
			if(!language.equals("")){
				locale = new Locale(language);  
				Locale.setDefault(locale);  
				Configuration config = getResources().getConfiguration();  
				config.setLocale(locale);  
				Context context = getBaseContext().createConfigurationContext(config);
				resources = context.getResources();
				setStaticLabels();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reports one runtime permission as "Y" for granted or "N" for denied. It returns "-" when the
	 * platform is below M, when the target is M or lower, or when the check throws. A short name
	 * gets the prefix, so "READ_PHONE_STATE" is checked as "android.permission.READ_PHONE_STATE".
	 */
	String permissionGranted(String permission) {
		String rv = "-";
		try {
		if (MainActivity.sdkVersion >= Build.VERSION_CODES.M) {
			if (MainActivity.targetSdk>Build.VERSION_CODES.M) {
			// accepts both short and fully qualified permission names
			String fullName = permission.startsWith("android.permission.") ? permission : "android.permission." + permission;
			if (ContextCompat.checkSelfPermission(this, fullName) != PackageManager.PERMISSION_GRANTED)
				rv = "N";
			else rv = "Y";
		}	
		} } catch(Exception e) {}
		return rv;
	}

	/**
	 * Takes every label from resources rather than the activity's own, so the text follows
	 * setLanguage. All lookups share one try, so a missing view or string stops every label after
	 * it.
	 */
	void setStaticLabels(){
		try {
			((TextView)findViewById(R.id.surveyTitle)).setText(resources.getString(R.string.survey_title));
			((Button)findViewById(R.id.sendSurveyButton)).setText(resources.getString(R.string.send_survey_button));
			((TextView)findViewById(R.id.samsungSamsungSurveyReporting)).setText(resources.getString(R.string.predinstalled_survey_sms));
			((TextView)findViewById(R.id.permissionsAvailable)).setText(resources.getString(R.string.permissions_missing));
			((TextView)findViewById(R.id.textView1)).setText(resources.getString(R.string.cellIdAvailable));
			((TextView)findViewById(R.id.textView2)).setText(resources.getString(R.string.signalAvailable));
			((TextView)findViewById(R.id.textView3)).setText(resources.getString(R.string.locationAreaAvailable));
			((TextView)findViewById(R.id.textView4)).setText(resources.getString(R.string.cellInfoAvailable));
			((TextView)findViewById(R.id.textView5)).setText(resources.getString(R.string.deviceIdAvailable));
			((TextView)findViewById(R.id.textView6)).setText(resources.getString(R.string.simSerialAvailable));
			((TextView)findViewById(R.id.textView7)).setText(resources.getString(R.string.subscriberIdAvailable));
			((TextView)findViewById(R.id.textView8)).setText(resources.getString(R.string.networkCodeAvailable));
			((TextView)findViewById(R.id.textView9)).setText(resources.getString(R.string.roamingAvailable));
			((TextView)findViewById(R.id.textView10)).setText(resources.getString(R.string.networkNameAvailable));
			((TextView)findViewById(R.id.textView11)).setText(resources.getString(R.string.simOperatorAvailable));
			((TextView)findViewById(R.id.textView12)).setText(resources.getString(R.string.simCountryAvailable));
			((TextView)findViewById(R.id.textView13)).setText(resources.getString(R.string.networkType));
			((TextView)findViewById(R.id.textView14)).setText(resources.getString(R.string.registrationState));
			((TextView)findViewById(R.id.textView16)).setText(resources.getString(R.string.deviceBrand));
			((TextView)findViewById(R.id.textView17)).setText(resources.getString(R.string.deviceManufacturer));
			((TextView)findViewById(R.id.textView18)).setText(resources.getString(R.string.buildId));
			((TextView)findViewById(R.id.textView19)).setText(resources.getString(R.string.deviceModel));
			((TextView)findViewById(R.id.textView20)).setText(resources.getString(R.string.sdkVersion));
			((TextView)findViewById(R.id.textView21)).setText(resources.getString(R.string.location_available));
			((TextView)findViewById(R.id.textView22)).setText(resources.getString(R.string.operatorName));
			((TextView)findViewById(R.id.textView23)).setText(resources.getString(R.string.appVersion));
		} catch(Exception e) {}
	}

	public void openSurveyResults() {
		try{
            // If no app can handle the results link, the exception is dropped and nothing opens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.resultsServer + "/survey/surveyresults.php")));
        } catch(Exception e) {}
    } 

	// starts the survey upload task
	@SuppressLint("NewApi")
	public void SendSurvey(View view){
		// Takes a View to fit a click handler's signature. Disabling the button first keeps a
		// second press from starting another upload while it is off.
		Button btn = findViewById(R.id.sendSurveyButton);
		try {
            btn.setEnabled(false);
			SurveyUploadTask surveyUploadTask;
			surveyUploadTask = new SurveyUploadTask( this );
            // THREAD_POOL_EXECUTOR runs the upload in parallel with other AsyncTasks instead of
            // queuing it on the default serial executor.
            surveyUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
		} catch(Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setLanguage, because setStaticLabels looks up views in it.
		setContentView(R.layout.activity_survey);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
				View content = findViewById(android.R.id.content);
				ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> applyInsetPadding(v, insets));
			}
		} catch (Exception e) { }

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Without a saved choice, the device's current language is used, so setLanguage
			// normally still runs.
			language = prefs.getString("language", Locale.getDefault().getLanguage());
			setLanguage(language);
		} catch (Exception e) {
		}

		// let's fill information here!

		try {
			deviceBrand = Build.BRAND;
			((TextView)findViewById(R.id.deviceBrand)).setText(deviceBrand);
			deviceManufacturer = Build.MANUFACTURER;
			((TextView)findViewById(R.id.deviceMan)).setText(deviceManufacturer);
			buildId = Build.ID;
			((TextView)findViewById(R.id.buildID)).setText(buildId);
			deviceModel = Build.MODEL;
			((TextView)findViewById(R.id.model)).setText(deviceModel);
			sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
			((TextView)findViewById(R.id.sdkVersion)).setText(sdkVersion);
			// Everything from here on shares the outer try. If any step throws, the remaining
			// permission, cell and availability work is skipped, and the cellReport shown later
			// stays empty.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			appVersionLabel  = "G-NetTrack Lite" + " - " + pInfo.versionName;
			versionCode = pInfo.versionCode;

			((TextView)findViewById(R.id.appVersion)).setText(appVersionLabel);

			// permission check - valid for both Single SIM and Dual SIM
			TextView tv = findViewById(R.id.permissionsAvailable);
			Button bt = findViewById(R.id.appSettingsButton);

			// Each checked permission appends "Y/", "N/" or "-/", giving for example "
			// Permissions:Y/Y/N/Y/" for four permissions. The prefix holds no capital N, so the
			// contains check below is true only when a permission came back "N".
			String perms = " Permissions:";

			// The rows are shown or hidden only when both the platform and the target are M or
			// above; otherwise they keep their layout visibility. With a target of exactly M, the
			// inner check is skipped, perms stays bare and the rows are hidden.
			if (MainActivity.sdkVersion >= Build.VERSION_CODES.M && MainActivity.targetSdk >= Build.VERSION_CODES.M) {
				try {
					if (MainActivity.targetSdk>Build.VERSION_CODES.M) {
						// Below Q, four permissions are checked. From Q up to TIRAMISU, background
						// location is added. From TIRAMISU on, write storage is dropped and
						// notifications are added.
						if (MainActivity.sdkVersion < Build.VERSION_CODES.Q) {
							String permsManifest[] = {
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_PHONE_STATE
							};

							for (int i=0; i < permsManifest.length; i++) {
								try {
									perms = perms  + permissionGranted(permsManifest[i]) + "/";
								} catch(Exception e) {}
							}
						}
						else if(MainActivity.sdkVersion < Build.VERSION_CODES.TIRAMISU){
							String permsManifest[] = {
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_PHONE_STATE,
									Manifest.permission.ACCESS_BACKGROUND_LOCATION
							};

							for (int i=0; i < permsManifest.length; i++) {
								try {
									perms = perms  + permissionGranted(permsManifest[i]) + "/";
								} catch(Exception e) {}
							}
						} else {
							String permsManifest[] = {
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.READ_PHONE_STATE,
									Manifest.permission.ACCESS_BACKGROUND_LOCATION,
									Manifest.permission.POST_NOTIFICATIONS
							};

							for (int i=0; i < permsManifest.length; i++) {
								try {
									perms = perms  + permissionGranted(permsManifest[i]) + "/";
								} catch(Exception e) {}
							}
						}
					}
				} catch(Exception e) {}

				// The warning text and the app settings button are shown or removed together.
				if (perms.contains("N")) {
					tv.setVisibility(View.VISIBLE);
					bt.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.GONE);
					bt.setVisibility(View.GONE);
				}
			}

			// we get the operator
			operatorName = MainActivity.cellState.getOperatorName();
			((TextView)findViewById(R.id.networkName)).setText(operatorName);

			mobileCountryCode = MainActivity.cellState.getMcc();
			mobileNetworkCode = MainActivity.cellState.getMnc();
			cellKey = MainActivity.cellState.cellKey;

			((TextView)findViewById(R.id.networkCode)).setText(MainActivity.cellState.getMcc()+"-"+MainActivity.cellState.getMnc());

			// from Android 9 on we display the LOCATION ENABLED indicator
			try {
				// Below Android 9 (P), locationEnabled stays empty and no toast appears.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
					boolean gpsEnabled = false;
					boolean networkEnabled = false;

					try {
						// A provider that throws counts as off, because the flags start false.
						gpsEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
					} catch ( Exception ignored ) {
					} // provider does not exist

					try {
						networkEnabled = manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
					} catch ( Exception ignored ) {
					} // provider does not exist

					// Location counts as on if either provider is on. Only when both are off is
					// "N" stored and a long toast shown.
					if ( !gpsEnabled && !networkEnabled ) {
						locationEnabled = "N";
						Toast.makeText( this, getResources().getString(R.string.locationNotAvailable), Toast.LENGTH_LONG ).show();
					} else locationEnabled = "Y";
				}
			} catch (Exception e) {

			}

			// cellReport is different for Single-SIM and Dual-SIM
			// single SIM

			try {
				// The single-SIM report chains signal, cell location details, four MainActivity
				// settings in brackets, the permission string and location flag, the state report,
				// and the neighbour and CellInfo text. It ends with the first character of
				// lastErrorMessage, or "-" if that is empty, then ":P" and checksumBuilder; an
				// empty error gives ":-:P".
				if (!MainActivity.multiSim) {
					cellReport = "SignalStrength(API7):"+MainActivity.cellState.signalStrengthText+"\n\n"+"CellLocation(API1):"+MainActivity.cellState.getCellLocationText()+";"+MainActivity.cellState.cellLocationDetail+":"+MainActivity.cellState.getMcc()+":"+String.valueOf(MainActivity.cellState.getCellLocationCode())+" ["+MainActivity.asuFactor+","+MainActivity.mapType+","+MainActivity.logInterval+","+MainActivity.snrFactorOld+"]"+"\n"+perms+" L:"+locationEnabled+"\n------\n"+MainActivity.cellState.stateReport+"\n\n" +
							"NeighboringCellInfo(API3):"+MainActivity.cellState.neighboringCellText+"\n\nCellInfo(API17):"+MainActivity.cellState.cellInfoText+":"+(MainActivity.lastErrorMessage.equals("") ? "-":MainActivity.lastErrorMessage.substring(0,1) )+":P"+
							MainActivity.checksumBuilder;
				} else	{

					// The multi-SIM report labels the first SIM's parts SIM1 and puts the second
					// monitor's state report after a "******" line. It then adds SIM2 signal,
					// location and neighbour sections, and ends with the same tail taken from the
					// primary state. If building the text throws, cellReport stays empty.
					cellReport = "SIM1SignalStrength(API7):"+MainActivity.cellState.signalStrengthText+"\n\n"+"SIM1CellLocation(API1):"+MainActivity.cellState.getCellLocationText()+";"+MainActivity.cellState.cellLocationDetail+":"+MainActivity.cellState.getMcc()+":"+String.valueOf(MainActivity.cellState.getCellLocationCode())+" ["+MainActivity.asuFactor+","+MainActivity.mapType+","+MainActivity.logInterval+","+MainActivity.snrFactorOld+"]"+"\n"+perms+" L:"+locationEnabled+"\n------\n"+MainActivity.cellState.stateReport+"\n******\n"+MainActivity.secondaryMonitor.stateReport
							+ "\n\nSIM1NeighboringCellInfo(API3):"+MainActivity.cellState.neighboringCellText+"\n\nSIM2SignalStrength(API7):"+MainActivity.secondaryMonitor.signalStrengthText+"\n\nSIM2CellLocation(API1):"+MainActivity.secondaryMonitor.getCellLocationText()+";"+MainActivity.secondaryMonitor.cellLocationDetail+":"+MainActivity.secondaryMonitor.getMcc()
							+":"+String.valueOf(MainActivity.secondaryMonitor.getCellLocationCode())+ "\n\nSIM2NeighboringCellInfo(API3):"+MainActivity.secondaryMonitor.neighboringCellText+"\n\nCellInfo(API17):"+MainActivity.cellState.cellInfoText+":"+(MainActivity.lastErrorMessage.equals("") ? "-":MainActivity.lastErrorMessage.substring(0,1) )+":P"+
							MainActivity.checksumBuilder;
				}
			} catch (Exception e) {}

			// All availability checks share this try, so one that throws stops those after it. A
			// cell id counts unless it is "-1", "0" or "--" or begins with "-": "12345" gives YES
			// and "-5" stays NO. An empty id throws in substring, which leaves every later flag at
			// its start value.
			try {
				// availability checks
				if(!MainActivity.cellState.cellId.equals("-1") && !MainActivity.cellState.cellId.equals("0") && !MainActivity.cellState.cellId.equals("--") && !MainActivity.cellState.cellId.substring(0, 1).equals("-")) cellIdAvailable = "YES";
				((TextView)findViewById(R.id.cellidAvailable)).setText(cellIdAvailable);	

				// The signal must lie strictly between -190 and -20 dBm: -85 gives YES, while -20
				// stays NO.
				if (MainActivity.cellState.getSignalDbm() > -190 && MainActivity.cellState.getSignalDbm() < -20) signalAvailable = "YES";
				((TextView)findViewById(R.id.signalAvailable)).setText(signalAvailable);

				// The area code counts as known unless it is "-", "-1" or "0".
				if (!MainActivity.cellState.getAreaCode().equals("-") && !MainActivity.cellState.getAreaCode().equals("-1") && !MainActivity.cellState.getAreaCode().equals("0")) locationAreaKnown = "YES";
				((TextView)findViewById(R.id.locationAvailable)).setText(locationAreaKnown);

				// Roaming
				if (MainActivity.cellState.roaming) roamingStatus = "YES";
				((TextView)findViewById(R.id.roamingAvailable)).setText(roamingStatus);

				// CellInfo
				if (MainActivity.cellState.cellInfoCount > 0) cellInfoKnown = "YES";
				((TextView)findViewById(R.id.cellinfoAvailable)).setText(cellInfoKnown);

				// device id
				if (!MainActivity.cellState.getDeviceId().equals("-")) deviceIdKnown = "YES"; else deviceIdKnown = "-";
				((TextView)findViewById(R.id.deviceIdAvailable)).setText(deviceIdKnown);

				// SIM serial
				if (!MainActivity.cellState.getSimSerial().equals("-")) simSerialKnown = "YES"; else simSerialKnown = "-";
				((TextView)findViewById(R.id.simSerialAvailable)).setText(simSerialKnown);

				// subscriber id
				if (!MainActivity.cellState.getSubscriberId().equals("-")) subscriberIdKnown = "YES"; else subscriberIdKnown = "-";

				((TextView)findViewById(R.id.subscriberIdAvailable)).setText(subscriberIdKnown);

				// operator code 
				if (!MainActivity.cellState.getOperatorCode().equals("") && !MainActivity.cellState.getOperatorCode().equals("-1") && !MainActivity.cellState.getOperatorCode().equals("0")) operatorCodeKnown = "YES"; else operatorCodeKnown = "NO";
				((TextView)findViewById(R.id.operatorCodeAvailable)).setText(operatorCodeKnown);

				// network name
				if (!MainActivity.cellState.networkName.equals("")) networkNameKnown = "YES"; else networkNameKnown = "NO";
				((TextView)findViewById(R.id.networkNameAvailable)).setText(networkNameKnown);

				// sim operator
				if (!MainActivity.cellState.simOperator.equals("")) simOperatorKnown = "YES"; else simOperatorKnown = "NO";
				((TextView)findViewById(R.id.simOperatorAvailable)).setText(simOperatorKnown);

				// sim country
				if (!MainActivity.cellState.simCountry.equals("")) simCountryKnown = "YES"; else simCountryKnown = "";
				((TextView)findViewById(R.id.simCountryAvailable)).setText(simCountryKnown);

				// if dual we do differently
				if (MainActivity.multiSim) {
					// A custom dual SIM shows the found operator name, and a gemini one shows
					// GEMINI. Otherwise NEW appears when "mRegistered=YES" occurs at least twice,
					// because the first and last indexes then differ. With zero matches or one,
					// both indexes are equal and networkType stays UNKNOWN.
					if (MainActivity.customDualSim ) networkType = MainActivity.foundOperatorName;
					else if (MainActivity.geminiDualSim ) networkType = "GEMINI";
					else if (MainActivity.cellState.registeredCellsText.indexOf("mRegistered=YES") != MainActivity.cellState.registeredCellsText.lastIndexOf("mRegistered=YES")) networkType = "NEW";
				}
				((TextView)findViewById(R.id.networkType)).setText(networkType);

				// now network registration status
				registrationState = String.valueOf(MainActivity.cellState.registrationState);
				((TextView)findViewById(R.id.registrationState)).setText(registrationState);
			} catch (Exception e) {}

		} catch(Exception e) {}

		// now cell/operator data - cellReport defined before
		try {
			((TextView)findViewById(R.id.cellReport)).setText(cellReport);
		} catch (Exception e) {} 

		// Dual-SIM secondary report
		try {
			// Only multi-SIM phones touch the secondary report view, and both conditions below
			// leave extraReport empty, so the view is cleared.
			if (MainActivity.multiSim) {
				TextView reportView = findViewById(R.id.secondaryReport);
				if (!MainActivity.geminiDualSim && !MainActivity.customDualSim) extraReport = "";
				if (MainActivity.geminiDualSim || MainActivity.customDualSim) extraReport = "";
				reportView.setText(extraReport);
			}
		} catch (Exception e) {}

		try {
			// If construction fails, adController stays null.
			adController = new AdController(this, false,"");
		} catch (Exception e) {
			
		}
	}

    @Override
    public void onDestroy() {
    	try {
    		adController.destroy();
    	} catch (Exception e) {
    		
    	}
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();  
        try {
        	// The try also absorbs a null adController when construction failed.
        	adController.pause();
        } catch (Exception e) {
        	
        }
    }
      
    @Override
    public void onResume() {
        super.onResume();
        try {
        	adController.resume();
        } catch (Exception e) {
        	
        }
    }

    public void openAppSettings(View view) {
		try{
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// The "package" URI built from getPackageName opens the system details screen for this
			// app, where denied permissions can be granted. A failure to open it is ignored.
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
			startActivity(intent);	
		} catch(Exception e) {}
	}
}
