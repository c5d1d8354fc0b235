/*
 * Runs integrity checks that end the app's own process through killProcess. blockDebugger fires on
 * a debuggable build after opening a web page, and verifyApiKey fires when the Maps API key in the
 * manifest meta-data lacks an expected fragment. verifySignature fires when the first signing
 * certificate lacks the embedded hex text. The constructor stores one Context twice, once cast to
 * MainActivity, and blockDebugger and verifyApiKey rely on those fields.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

public class SecurityChecker {

	 private MainActivity activityRef = null;
	 
	 public Context activity;
		public static boolean isDebuggable(Context ctx)
	    {
	        // Tests the FLAG_DEBUGGABLE bit of the application flags, which is set for builds
	        // marked debuggable.
	        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	    }
	 
	 // On a debuggable build, opens a web page and kills the process
	 void blockDebugger() {

	 		   // The browser intent is started through activityRef and the process is killed right
	 		   // after, so the page opens in another app while this one ends.
	 		   if (isDebuggable(activity)) {
	 			   String url = "https://www.appvendor.example/hello_gnettrackpro.html";
	 			   Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	 			   activityRef.startActivity(browserIntent2);
	 			   android.os.Process.killProcess(android.os.Process.myPid());
	 		    }
	 	}
	
	// Kills the process when the Maps API key in the manifest does not match
	void verifyApiKey() {

		// Starts true and changes only inside the try, so missing meta-data, a null key or a key
		// shorter than two characters throws and leaves it true, and the process keeps running.
		boolean goodApiKey = true;
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String myApiKey = bundle.getString("com.google.android.maps.v2.API_KEY");
			// The first two characters are dropped before the fragment search.
			String cutApiKey = myApiKey.substring(2);
			goodApiKey = (cutApiKey.contains("YOUR_MAPS_API_KEY_PART") ? true : false);

		} catch (Exception e) {

		}

		if (!goodApiKey) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * Kills the process when the app signature does not match, unless the build is debuggable
	 */
	public void verifySignature(Context ctx) {
		try {
			// Debuggable builds return before any signature comparison.
			if (isDebuggable(ctx)) {
				return;
			}

			// Verify Signature
			Signature[] sigs = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

			// toCharsString gives the certificate as hex text; its first three characters are
			// dropped and the rest must contain the embedded hex. alternateSignature picks which
			// of the two embedded strings applies, so only one of these two checks compares.
			if (!MainActivity.alternateSignature && !sigs[0].toCharsString().toString().substring(3).contains("039130820279a00302010202040d997f14300d06092a864886f70d01010b05003079310b3009060355040613024247310e300c06035504081305536f666961310e300c06035504071305536f66696131183016060355040a130f47796f6b6f76536f6c7574696f6e7331183016060355040b130f47796f6b6f76536f6c7574696f6e73311630140603550403130d59756c6979616e2042696e6576301e170d3132303632313133343835355a170d3339313130373133343835355a3079310b3009060355040613024247310e300c06035504081305536f666961310e300c06035504071305536f66696131183016060355040a130f47796f6b6f76536f6c7574696f6e7331183016060355040b130f47796f6b6f76536f6c7574696f6e73311630140603550403130d59756c6979616e2042696e657630820122300d06092a864886f70d01010105000382010f003082010a0282010100b2dfedc2fca30cd074661ab74a05b894665e82bb97d073c4d842fde1a8a559bdb004c20c4b2cb603d28b575109a615aef72890c2d4fd18a3f9f627430d9766791ff9f2bffa1d70b38847ce54e01c3327640b0bb0cdaa8eb2d011b53d141d97c5a42de46b985859ff07568301c35c96e6c5b3d0138f3255d1d4e972bf03f204e106d2490ed8404d96994279db2fa192c5142747f61c1f9a534d2e882e2aae69b50f0e82f251a045eff86db72ffeb7241a08b899b970d48cf2d64663b6074cc900ae4ca3194aef20354295156f3b0ff8422b10fad0fcb8e72359de96fa4deeecafc9ad58cac0f536f8c37adceb7d5c4b37aa8d965deb227f13a266b513593360d10203010001a321301f301d0603551d0e0416041405355c88dc5986aef7dc9bd765f1336cede00f42300d06092a864886f70d01010b0500038201010093d246127918d2530dc2b540c69311aa8dc3e2c47d5afd3d0dfb89e089105a99be2fa44441abfe50c5d56c167adbf7d08d9108ece2a4fb4c18c1313913719fffe5cbd1fc580eaa464eea7b3ef1685171144f16ab2768090077273d150111fa31ab5ebb83387b228d8b4f40c4595007ceeb614e4cce4852ef33c096200ba6cc4e6ccfd142a394d9744b8ea41021df189d38353efbdf838f64c6969159706343954b3c7c802dc893ed0649e532c2835bf8cf0a1307b25b81ee5b05202ab04b8d27fe1b0ca580503464460cad13a92ad964dd04a1c376515acbd58f3b778f40e77cb1143b84c078bccde7250ff966dbe314d32fa2df41cd2c5db2c1282d7e01")) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			if (MainActivity.alternateSignature && !sigs[0].toCharsString().toString().substring(3).contains("02ba308201a2a003020102020452ef41b1300d06092a864886f70d0101050500301f311d301b0603550403131459756c6979616e2047796f6b6f762042696e6576301e170d3134303230333037313335335a170d3431303632313037313335335a301f311d301b0603550403131459756c6979616e2047796f6b6f762042696e657630820122300d06092a864886f70d01010105000382010f003082010a0282010100d25492afa754e8abf6d046408a527f290f4ab1de6c20c8febbc790fe02f50bb2f637d7b56292ce3cebbe92c01464701dedefb2ceba44f249e618d14a017cbe4598c56b466396f4eb70f69f9cb2d27ecd0187f4b9d89b4b9bf59a4fcda7c2373e7226d302a2ba7d14c2e00d42af1f2a42ad9feffba8df0c43b5436af784275f71292e9f56809acbf4b2e1c262b44388f60eb12b8a3cab3ec8b13e68c6d3f8c5aeee1bb4d142b7ca644cb08f71fd6ce940859fc658496a6ec8888962fd6d2d368c37245a92aebf9952c7b205d3f883ebf414de7e81b3b3a7477aa92991e4e011a23421dc199255d69723c85d18ec57e8099f892ed2dc31d4cb6d6c859f11e32fcf0203010001300d06092a864886f70d010105050003820101006a8a4da8cf5ee7faee5f4d566828dd099a061ff45084ef8c6c856a19d5480f7c6f9b42c5c95cdbf0f34fa224b9db7294a08128e9af192dbdfd4a4f61752e6e273a6434ba12b6b21007081678bf41c23af79e8c19f85b946e5f13f867311859e2fbeec15156d37faa136229b8cb7e8cc47021d1ed6dc50ebf7fd05b269d8cefd3e0ac40a9d39e5e337b78a6f10a2fb2a8b32cfb15c27032dd1511627101ed1e4ea5aa6dc8b25000c11804a1d6a274a62afa188e9908dae28c3c49b6e7f917807c97190c1a00b375bebcc927f0ecff415bd78a439861be227c8a45caa6d57cc0a767f560780f420a2b5a7e07b7dd0646465b2aaf3294")) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} catch (Exception e) {

		}

	}

	// Constructor Class
	public SecurityChecker(Context ContextActivity) {
		
		activity = ContextActivity;
		// The cast throws ClassCastException for a Context that is not MainActivity, after
		// activity has already been assigned.
		activityRef = (MainActivity) ContextActivity;
	}
}
