/*
 * The main screen owns the app-wide state as static fields, loads setting texts and values into
 * them, and connects phone-state and location listeners to the chart, map and text views. onCreate
 * builds the shared objects in a fixed order. startMonitoring then runs at once, or after the
 * permission answer. Every telephony callback leads to updatePhone, which refreshes both SIM
 * states, announces serving-cell changes, adds a chart sample and redraws the texts. Points in
 * trackPoints become map markers in refreshMap. Starting or stopping a log re-registers the
 * location listeners. onResume re-reads the preferences that other screens write.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The main screen. It holds the app's shared state in static fields, reads the settings into
 * them, starts cell monitoring and location tracking, and starts every other screen and action
 * from its options menu.
 */
public class MainActivity extends Activity {

    // Settings screen texts, filled from strings.xml and arrays.xml under the same names
    public static String mapTitle, indoorTitle, kmlExportTitle, levelLegendTitle, logParametersTitle, chartsTitle,
            calibrationTitle, dualSimTitle, dataSequenceTitle, voiceAnnouncementsHeaderTitle, driveTabTitle,
            otherTitle, showTrafficTitle, showTrafficSummary, showBuildingsTitle, showBuildingsSummary,
            showIndoorTitle, showIndoorSummary, showZoomTitle, showZoomSummary, mapOnInBackgroundTitle,
            mapOnInBackgroundSummary, autoCenterTitle, autoCenterSummary, autoRotateTitle, autoRotateSummary,
            metricSystemTitle, metricSystemSummary, mapTypeTitle, mapTypeSummary, pointSizeTitle, pointSizeSummary,
            mapServingCellFontSizeTitle, mapServingCellFontSizeSummary, cellsFontSizeTitle, cellsFontSizeSummary,
            mapServingCellThicknessTitle, mapServingCellThicknessSummary, mapCellSizeTitle, mapCellSizeSummary,
            mapCellThicknessTitle, mapCellThicknessSummary, colors2GTitle, colors2GSummary, colors3GTitle,
            colors3GSummary, colors4GTitle, colors4GSummary, streetLevelTitle, streetLevelSummary,
            mapNeighborCellThicknessTitle, mapNeighborCellThicknessSummary, logFactorTitle, logFactorSummary,
            indoorModeTitle, indoorModeSummary, autoIndoorTitle, autoIndoorSummary, showSetPointTitle,
            showSetPointSummary, bufferSizeTitle, bufferSizeSummary, thresholdAccuracyTitle,
            thresholdAccuracySummary, thresholdTimeTitle, thresholdTimeSummary, kmlHeightModeTitle,
            kmlHeightModeSummary, kmlLevelTitle, kmlLevelSummary, kmlTechnologyTitle, kmlTechnologySummary,
            kmlSpeedTitle, kmlSpeedSummary, useHeightTitle, useHeightSummary, kmlPointSizeTitle, kmlPointSizeSummary,
            logWithoutGpsTitle, logWithoutGpsSummary, timeIntervalTitle, timeIntervalSummary, distanceIntervalTitle,
            distanceIntervalSummary, chartOnTitle, chartOnSummary, chart1OnTitle, chart1OnSummary, chart2OnTitle,
            chart2OnSummary, chart3OnTitle, chart3OnSummary, chart4OnTitle, chart4OnSummary, chart5OnTitle,
            chart5OnSummary, chart6OnTitle, chart6OnSummary, chart7OnTitle, chart7OnSummary, chartBufferTitle,
            chartBufferSummary, networkTypeNullTypeTitle, networkTypeNullTypeSummary, discardNetworkTypeNullTitle,
            discardNetworkTypeNullSummary, useApi1ServTitle, useApi1ServSummary, asuAdjAutoTitle, asuAdjAutoSummary,
            rsrpAdjAutoTitle, rsrpAdjAutoSummary, disableAutoCalibrationTitle, disableAutoCalibrationSummary,
            useApi17SnrTitle, useApi17SnrSummary, useNewFunctionsForNetworkTypeTitle,
            useNewFunctionsForNetworkTypeSummary, useMccMncForOperatorNameTitle, useMccMncForOperatorNameSummary,
            forceUpdateTitle, forceUpdateSummary, serving5GFixTitle, serving5GFixSummary, asuFactorTitle,
            asuFactorSummary, rsrpFactorTitle, rsrpFactorSummary, snrFactorTitle, snrFactorSummary,
            snrFactorOldTitle, snrFactorOldSummary, voiceSimTitle, voiceSimSummary, dataSimTitle, dataSimSummary,
            multiSimTitle, multiSimSummary, pingUrlTitle, pingUrlSummary, ulTestUrlTitle, ulTestUrlSummary,
            dlTestUrlTitle, dlTestUrlSummary, pitchTitle, pitchSummary, voiceSpeedTitle, voiceSpeedSummary,
            voiceAnnouncementsTitle, voiceAnnouncementsSummary, showIndicatorTitle, showIndicatorSummary,
            useGlobalIndicatorTitle, useGlobalIndicatorSummary, arfcnOnDriveTabTitle, arfcnOnDriveTabSummary,
            bandOnDriveTabTitle, bandOnDriveTabSummary, snrOnDriveTabTitle, snrOnDriveTabSummary, pscOnDriveTabTitle,
            pscOnDriveTabSummary, speedOnDriveTabTitle, speedOnDriveTabSummary, headingOnDriveTabTitle,
            headingOnDriveTabSummary, showDriveButtonsTitle, showDriveButtonsSummary, driveTabTextSizeTitle,
            driveTabTextSizeSummary, screenOrientationTitle, screenOrientationSummary, showEventsTitle,
            showEventsSummary, showFreqBandInNeighborsTitle, showFreqBandInNeighborsSummary, autoScreenTitle,
            autoScreenSummary, historyLogTextSizeTitle, historyLogTextSizeSummary, servingNeighborTableTextSizeTitle,
            servingNeighborTableTextSizeSummary, filterCellTitle, filterCellSummary, phrasesTitle, logStartTitle,
            logStartSummary, logPauseTitle, logPauseSummary, logResumeTitle, logResumeSummary, logEndTitle,
            logEndSummary, iratHandoverVoiceTitle, iratHandoverVoiceSummary, handoverVoiceTitle,
            handoverVoiceSummary, iratHandoverDataTitle, iratHandoverDataSummary, handoverDataTitle,
            handoverDataSummary, cellReselectionTitle, cellReselectionSummary, iratCellReselectionTitle,
            iratCellReselectionSummary, l1Title, l1Summary, l2Title, l2Summary, l3Title, l3Summary, l4Title,
            l4Summary, l5Title, l5Summary, l6Title, l6Summary, l71Title, l71Summary, l81Title, l81Summary, lt1Title,
            lt1Summary, lt2Title, lt2Summary, lt3Title, lt3Summary, lt4Title, lt4Summary, lt5Title, lt5Summary,
            lt6Title, lt6Summary, lt7Title, lt7Summary;
    /**
     * loadTexts fills these from string arrays whose resource names equal the field names. A field
     * with no matching array keeps null.
     */
    public static String[] mapTypeEntries, mapTypeEntryValues, kmlHeightModeEntries, kmlHeightModeEntryValues, networkTypeNullTypeEntries, networkTypeNullTypeEntryValues,
            simEntries, simEntryValues, pitchEntries, pitchEntryValues, screenOrientationEntries, screenOrientationEntryValues;

    // Shared objects
    public static AppSettings cellState, secondaryMonitor;
    /**
     * These are the same objects as cellState and secondaryMonitor, assigned in onCreate, so
     * whatever AppSettings.update writes is what the CellInfo2 readers see.
     */
    public static CellInfo2 sim1Cell, sim2Cell;
    public static LocationTracker locationTracker;
    /**
     * logger1 writes SIM 1's log and logger2 writes SIM 2's. logger2 is only started and stopped
     * when multiSim is on.
     */
    public static LogWriter logger1, logger2;
    public static SpeechEngine speechEngine;
    public static GoogleMap mapController;
    /**
     * Set in onCreate and cleared in onDestroy. Static map code checks it for null before touching
     * views.
     */
    static MainActivity instance;
    Resources resources;

    // App and device
    public static String appName = "GNetTrackLite";
    /**
     * The package's version name. It stays empty if the lookup in onCreate fails.
     */
    public static String appVersion = "";
    /**
     * Starts as the external storage root in onCreate, then each readSettings replaces it with the
     * rootfolder preference.
     */
    public static String storagePath = "";
    public static int sdkVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * The target SDK from the application info, 0 if the lookup fails.
     */
    public static int targetSdk = 0;
    public static boolean alternateSignature = false;
    /**
     * Read once in startMonitoring from the background-location permission at that moment.
     */
    public static boolean backgroundLocationAllowed = false;
    public static boolean colorModeChanged = false;
    /**
     * Message of the last exception caught in updatePhone, startLocationUpdates or loadFloorplans.
     * String.valueOf turns a null message into the text "null".
     */
    public static String lastErrorMessage = "";
    public static String checksumBuilder = "";

    // Dual SIM
    public static boolean multiSim = false;
    public static boolean customDualSim = false;
    /**
     * True when the second subscription could not be used but the DualSimHelper route registered a
     * listener. updatePhone then reads SIM 2 through updateDualSim(1).
     */
    public static boolean geminiDualSim = false;
    public static String foundOperatorName = "";
    /**
     * Subscription id of the second active subscription, -1 until startMonitoring finds one.
     */
    public static int secondaryID = -1;
    /**
     * Data network type codes from getDataNetworkType, written by updatePhone. networkTypeCode
     * copies SIM 1's.
     */
    public static int networkTypeSim1, networkTypeSim2, networkTypeCode;
    public static String areaCodeSim1 = "", areaCodeSim2 = "";
    public static int rxqualSim1, rxqualSim2;
    /**
     * Per-SIM snapshots after each update. SIM 2's are only written when telephony2 exists.
     */
    public static String cellIdSim1 = "", cellIdSim2 = "", lastNetworkLabel = "";

    // Location and track
    public static boolean useBarometer = false, useMetric = true, hasGpsFix = false, trackingPaused = false;
    public static boolean rotateWithBearing = false, autoCenter = true, mapVisible = true, indoorMode = false;
    public static boolean logWithoutGps = false;
    /**
     * Location request interval in seconds and minimum distance. startLocationUpdates turns the
     * seconds into milliseconds, so 1 becomes 1000 ms.
     */
    public static int timeInterval = 1, distanceInterval = 0;
    /**
     * Altitudes in whole metres. BarometerListener overwrites currentAltitude on every pressure
     * event.
     */
    public static int startAltitude, currentAltitude, baroAltitude, altitudeReference;
    public static long timeToFirstFix, lastUpdateInterval;
    /**
     * markerBase is the point-size setting and also the width given to every track RouteLine.
     */
    public static int markerBase = 10, trackPointCount, trackPointCount2;
    /**
     * Track points in arrival order. refreshMap joins each point to the previous point with the
     * same simSlot, and simSlot indexes a three-element array, so it must be 0, 1 or 2.
     */
    public static List<TrackPoint> trackPoints = new ArrayList<>();
    /**
     * Picks how markerColor colours track points: "qual", "cellid", "tech", "snr", "dlbitrate",
     * "ulbitrate" or "speed". Any other value colours by signal level.
     */
    public static String colorMode = "level";
    public static String sim1CellName = "", sim2CellName = "", sim1CellNote = "", sim2CellNote = "";
    public static int sim1CellLevel, sim2CellLevel;
    public static String sim1DistanceText = "--", sim2DistanceText = "--", sim1BearingText = "--", sim2BearingText = "--";
    public static int sim1Distance = -1, sim2Distance = -1, sim1Bearing = 1000, sim2Bearing = 1000, sim1Offset = 1000, sim2Offset = 1000;
    public static int mapServingCellThickness = 4, routeSim = 10;
    public static String colorBlack = "#000000";
    /**
     * Text and cell-drawing sizes. readSettings replaces each one when its preference holds a
     * number.
     */
    public static int mapServingCellFontSize = 14, cellsFontSize = 12, mapCellSize = 100, mapCellThickness = 2;
    public static boolean showDotsForCells = false, showNames = true;

    // Drive-test log
    public static boolean loggingEnabled = false, appActive = false, calculateAvgSpeed = false, forceSampleLogging = false;
    public static boolean useHeight = false, cellLogDisabled = false;
    public static int kmlHeightMode = 0, timingSim = 1;
    public static double avgSpeed = 0;
    public static String defaultNameSim1 = "SIM1", defaultNameSim2 = "SIM2", extraLogValue = "";
    public static String timeStampLabel = "TIMESTAMP", bearingLabel = "BEARING", altitudeLabel = "ALTITUDE", providerLabel = "PROVIDER";
    /**
     * A copy-on-write list: an iteration works on a snapshot and does not fail if the list changes
     * meanwhile.
     */
    public static List<String> entries = new CopyOnWriteArrayList<>();
    public static boolean measurementUploadRunning = false;
    public static int uploadedMeasurementCount = 0;
    public static String extraMetric = "-", auxiliaryMetric = "-";

    // Cell file and sites
    public static ArrayList<CellOverlay> cellOverlays = new ArrayList<>();
    public static HashMap<String, String> cellIndexByNode = new HashMap<>(), cellIndexByTech = new HashMap<>(), cellIndexLte = new HashMap<>();
    /**
     * Cell counts per technology, summed by addCellCount and shown as the legend text.
     */
    public static HashMap<String, Integer> cellsByTech = new HashMap<>();
    public static CellOverlay lastNewCell;
    /**
     * Column indexes into the cell file rows, -1 until set.
     */
    public static int colCell = -1, colLatitude = -1, colLongitude = -1, colLac = -1, colCellId = -1, colAzimuth = -1, colTechnology = -1,
            colNodeId = -1, colMcc = -1, colMnc = -1, colLayer = -1, colComment = -1, colCellCode = -1, colHeight = -1, colArfcn = -1;
    public static int cellCount = 0, cellFileColumnCount = 0;
    public static boolean cellFinderMode = false, useOperatorInKey = false, cellFileReady = false, recordNewCells = true;
    public static boolean isBuildingsShown = false, hasLayerColumn = false, hasArfcnColumn = false;
    public static File cellFile, filteredFile;
    public static String cellFileName = "";
    /**
     * Comma-separated six-digit hex colours per technology, read in readSettings; the 2G default
     * is "0000FF,0080FF,00FFFF,7F00FF".
     */
    public static String colors2G, colors3G, colors4G;
    public static String[] siteColors2G, siteColors3G, siteColors4G;
    public static int colorCount2G, colorCount3G, colorCount4G;
    /**
     * drawCells draws at most maxVisualizedCells sites, taken from the start of cellOverlays.
     */
    public static int maxVisualizedCells = 1000, siteRange = 10000;
    public static Boolean visualizeSites = false;
    public static ArrayList<FloorplanOverlay> floorplans = new ArrayList<>();

    // Charts and indicator
    public static List<MeasurementRecord> chartSamples = new ArrayList<>();
    /**
     * A chartBuffer of -1 makes the buffer follow the SIM 1 chart's pointCount. screenOrientation
     * goes unchanged to setRequestedOrientation.
     */
    public static int chartBuffer = 100, maxRows = 6, screenOrientation = 1;
    public static boolean customRangeEnabled = false;
    /**
     * Per-technology dBm bounds, for example 4G from -140 up to -40.
     */
    public static int max2G = -40, max3G = -40, max4G = -40, max5G = -40, min2G = -120, min3G = -120, min4G = -140, min5G = -140;
    /**
     * Eight hex colours paired with the seven thresholds below. levelColor picks the colour of the
     * first threshold a value reaches, and levelColor8 below all of them.
     */
    public static String levelColor1, levelColor2, levelColor3, levelColor4, levelColor5, levelColor6, levelColor7, levelColor8;
    public static String levelThreshold1, levelThreshold2, levelThreshold3, levelThreshold4, levelThreshold5, levelThreshold6, levelThreshold7;

    // Voice
    public static boolean voiceAnnouncements = true;
    /**
     * Voice pitch and speech rate, parsed from text preferences and handed to the speech engine in
     * onResume.
     */
    public static float pitch = 1.0f, speechRate = 1.0f;
    /**
     * Phrases spoken for each event. Each one defaults to its settings title when the preference
     * is unset.
     */
    public static String logStart, logPause, logResume, logEnd, iratHandoverVoice, handoverVoice, handoverData, iratHandoverData,
            cellReselection, iratCellReselection, highAverageSpeed = "High average speed";

    // Data test and uploads
    public static String downloadTestUrl = "", uploadTestUrl = "";
    public static String surveyServer = "https://www.netsurvey.example", resultsServer = "https://www.survey-site.example";
    public static boolean dataTestUpload = false, dataTestMultithread = false;
    public static int dataTestThreads = 1;
    /**
     * Calibration offsets read as integers. A non-numeric preference keeps the previous value.
     */
    public static int asuFactor = 0, rsrpFactor = 0;
    /**
     * Kept as text: mapType defaults to "1", and logInterval copies timeInterval.
     */
    public static String mapType = "", logInterval = "", snrFactorOld = "";

    /**
     * telephony is the manager for the default line. telephony2 is bound to the second
     * subscription and stays null when there is none or the helper route is used.
     */
    TelephonyManager telephony, telephony2;
    /**
     * PhoneListener compares itself with phoneListener2 by identity to recognise SIM 2 callbacks.
     */
    PhoneStateListener phoneListener, phoneListener2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set early so that static helpers reached during set-up can find the activity.
        instance = this;
        resources = getResources();
        // The build, the Maps key and the signature are checked before anything else runs.
        SecurityChecker securityChecker = new SecurityChecker(this);
        securityChecker.blockDebugger();
        securityChecker.verifyApiKey();
        securityChecker.verifySignature(this);
        // A failed package lookup leaves appVersion empty and targetSdk 0, and start-up continues.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            targetSdk = getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
        }
        // The texts must come first, because readSettings uses the phrase titles as defaults for
        // the voice phrases.
        loadTexts();
        storagePath = Environment.getExternalStorageDirectory().getPath();
        // The first settings read runs before the loggers exist, so the per-logger settings are
        // skipped this time.
        readSettings();
        // Two separate monitors: the first reads the default line, the second reads the other
        // subscription or the helper route.
        cellState = new AppSettings(this);
        sim1Cell = cellState;
        secondaryMonitor = new AppSettings(this);
        sim2Cell = secondaryMonitor;
        mapController = new GoogleMap();
        // The tracker sets up the barometer when it is made, and SIM 2 is set up below, so these
        // settings are read once, here: a change takes effect at the next start.
        useBarometer = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("usebarometer", false);
        multiSim = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("multisim", false);
        locationTracker = new LocationTracker(this);
        logger1 = new LogWriter(this, 1);
        logger2 = new LogWriter(this, 2);
        speechEngine = new SpeechEngine(this);
        // A second read now that logger1 and logger2 exist, so their column flags and marker size
        // get applied.
        readSettings();

        Spinner colorModes = (Spinner) findViewById(R.id.colorModeSpinner);
        colorModes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.colorModes)));
        colorModes.setOnItemSelectedListener(new SortOptionListener());
        ((Spinner) findViewById(R.id.floorplanSpinner)).setOnItemSelectedListener(new OverlayToggleListener());
        LinearLayout charts = (LinearLayout) findViewById(R.id.chartContainer);
        // Child 0 of the container is always SIM 1's SignalGraphView, the one addChartSample reads
        // when chartBuffer is -1.
        charts.addView(new SignalGraphView(this, 1), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (multiSim) charts.addView(new SignalGraphView(this, 2), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The variable is never reassigned, so the spinner listener below can capture it.
        SignalGraphView2 modeChart = new SignalGraphView2(this);
        charts.addView(modeChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Spinner graphModes = (Spinner) findViewById(R.id.graphModeSpinner);
        graphModes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.graphModes)));
        graphModes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen item's text becomes the chart's mode, and invalidate() requests a
                // redraw with it.
                modeChart.graphMode = (String) parent.getItemAtPosition(position);
                modeChart.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Each button press moves the zoom level one step. refreshMap(false) then adds any new
        // points, centres the map if autoCenter is on and refreshes the map view.
        findViewById(R.id.zoomInButton).setOnClickListener(v -> { mapController.cameraZoom++; refreshMap(false); });
        findViewById(R.id.zoomOutButton).setOnClickListener(v -> { mapController.cameraZoom--; refreshMap(false); });
        findViewById(R.id.recenterButton).setOnClickListener(v -> centerMap());

        // POST_NOTIFICATIONS is requested with the others because startMonitoring posts a
        // background notification channel.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};
        for (String permission : permissions) {
            // A single missing permission is enough to request the whole set together.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);
                // Returning here leaves startMonitoring to onRequestPermissionsResult.
                return;
            }
        }
        startMonitoring();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Monitoring starts whatever the user answered. Most calls that could fail for a refused
        // permission sit inside try blocks in startMonitoring and updatePhone.
        startMonitoring();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values changed on the settings screens take effect when the main screen is back.
        readSettings();
        setRequestedOrientation(screenOrientation);
        // Voice settings go to the engine on every resume, after readSettings has parsed them.
        speechEngine.applyVoiceSettings(pitch, speechRate);
    }

    @Override
    protected void onDestroy() {
        // Location listeners are removed first. If monitoring never started, telephony is null,
        // its listen call throws, and the catch skips the SIM 2 line.
        try {
            stopLocationUpdates();
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            if (telephony2 != null) telephony2.listen(phoneListener2, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
        stopService(new Intent(this, MyService.class));
        // Clearing the instance stops refreshMap and addCellOverlay from touching this screen's
        // views.
        instance = null;
        super.onDestroy();
    }

    /** Loads each settings title, summary and list under the field's own name. */
    void loadTexts() {
        // getFields returns public fields only. Every public String ending in Title or Summary,
        // and every public String[] whose name contains "Entr", is filled here; the null target
        // works because these fields are static.
        for (Field field : MainActivity.class.getFields()) {
            try {
                String name = field.getName();
                if (field.getType() == String.class && (name.endsWith("Title") || name.endsWith("Summary")))
                    field.set(null, resources.getString(resources.getIdentifier(name, "string", getPackageName())));
                // "Entr" matches both the ...Entries and the ...EntryValues arrays.
                if (field.getType() == String[].class && name.contains("Entr"))
                    field.set(null, resources.getStringArray(resources.getIdentifier(name, "array", getPackageName())));
            } catch (Exception e) {
            }
        }
    }

    /** A value that is not a number leaves the current one. */
    static int number(SharedPreferences prefs, String key, int current) {
        // Preferences hold numbers as text, and the current value is also the default for a
        // missing key. For example, " 15 " gives 15, while "abc" keeps the current value.
        try {
            return Integer.valueOf(prefs.getString(key, String.valueOf(current)).trim());
        } catch (Exception e) {
            return current;
        }
    }

    void readSettings() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // One try covers every setting. A throw in any step, such as a non-numeric pitch, skips
        // all the later steps, and those keep their previous values.
        try {
            screenOrientation = number(p, "screenorientation", screenOrientation);
            chartBuffer = number(p, "chartbuffer", chartBuffer);
            // Boolean settings fall back to a fixed default when unset, not to the current value
            // as number() does.
            useMetric = p.getBoolean("metricsystem", true);
            autoCenter = p.getBoolean("AutoCenter", true);
            rotateWithBearing = p.getBoolean("autorotate", false);
            indoorMode = p.getBoolean("indoormode", false);
            markerBase = number(p, "pointsize", markerBase);
            mapServingCellFontSize = number(p, "mapservingcellfontsize", mapServingCellFontSize);
            cellsFontSize = number(p, "cellsfontsize", cellsFontSize);
            mapServingCellThickness = number(p, "mapservingcellthickness", mapServingCellThickness);
            mapCellSize = number(p, "mapcellsize", mapCellSize);
            mapCellThickness = number(p, "mapcellthickness", mapCellThickness);
            maxVisualizedCells = number(p, "maxcells", maxVisualizedCells);
            // These colour lists are read before CellLoadTask.readColors runs at the end of the
            // block.
            colors2G = p.getString("2Gcolors", "0000FF,0080FF,00FFFF,7F00FF");
            colors3G = p.getString("3Gcolors", "FF0000,FF8000,FFFF00,FF007F");
            colors4G = p.getString("4Gcolors", "00FF00,009900,80FF00,B2FF66");
            kmlHeightMode = number(p, "kmlheightmode", kmlHeightMode);
            useHeight = p.getBoolean("useheight", false);
            logWithoutGps = p.getBoolean("logwithoutgps", false);
            timeInterval = number(p, "timeinterval", timeInterval);
            distanceInterval = number(p, "distanceinterval", distanceInterval);
            // logInterval holds the same seconds as text.
            logInterval = String.valueOf(timeInterval);
            mapType = p.getString("maptype", "1");
            asuFactor = number(p, "asufactor", asuFactor);
            rsrpFactor = number(p, "rsrpfactor", rsrpFactor);
            snrFactorOld = p.getString("snrfactorold", "0");
            // The global-indicator option inverted: when it is off, updatePhone uses
            // per-technology ranges through setSignalForNetwork.
            customRangeEnabled = !p.getBoolean("useglobalindicator", true);
            downloadTestUrl = p.getString("dltesturl", "https://www.netsurvey.example/download");
            uploadTestUrl = p.getString("ultesturl", "https://www.netsurvey.example/upload");
            surveyServer = p.getString("surveyserver", surveyServer);
            resultsServer = p.getString("resultsserver", resultsServer);
            dataTestUpload = p.getBoolean("datatestupload", false);
            dataTestMultithread = p.getBoolean("datatestmultithread", false);
            dataTestThreads = number(p, "datatestthreads", dataTestThreads);
            // Float.valueOf throws on text such as "fast". That ends the try here and leaves every
            // setting after it unread.
            pitch = Float.valueOf(p.getString("pitch", "1.0"));
            speechRate = Float.valueOf(p.getString("speed", "1.0"));
            voiceAnnouncements = p.getBoolean("voiceannouncements", true);
            // The rootfolder preference overrides the storage default set in onCreate.
            storagePath = p.getString("rootfolder", storagePath);
            // The keys spell the same event names that announce and servingCellChanged pass to the
            // speech engine. Each phrase falls back to the title loaded by loadTexts.
            logStart = p.getString("LOG START", logStartTitle);
            logPause = p.getString("LOG PAUSE", logPauseTitle);
            logResume = p.getString("LOG RESUME", logResumeTitle);
            logEnd = p.getString("LOG END", logEndTitle);
            iratHandoverVoice = p.getString("IRAT HANDOVER VOICE", iratHandoverVoiceTitle);
            handoverVoice = p.getString("HANDOVER VOICE", handoverVoiceTitle);
            iratHandoverData = p.getString("IRAT HANDOVER DATA", iratHandoverDataTitle);
            handoverData = p.getString("HANDOVER DATA", handoverDataTitle);
            cellReselection = p.getString("CELL RESELECTION", cellReselectionTitle);
            iratCellReselection = p.getString("IRAT CELL RESELECTION", iratCellReselectionTitle);
            // Level colours 1 to 8 and thresholds 1 to 7 are all kept as text, and levelColor
            // parses the thresholds on each use.
            levelColor1 = p.getString("L1", "00FF00");
            levelColor2 = p.getString("L2", "80FF00");
            levelColor3 = p.getString("L3", "FFFF00");
            levelColor4 = p.getString("L4", "FFC000");
            levelColor5 = p.getString("L5", "FF8000");
            levelColor6 = p.getString("L6", "FF4000");
            levelColor7 = p.getString("L71", "FF0000");
            levelColor8 = p.getString("L81", "800000");
            // Thresholds run from -60 down to -120 dBm by default. The order matters because
            // levelColor takes the first one reached.
            levelThreshold1 = p.getString("LT1", "-60");
            levelThreshold2 = p.getString("LT2", "-70");
            levelThreshold3 = p.getString("LT3", "-80");
            levelThreshold4 = p.getString("LT4", "-90");
            levelThreshold5 = p.getString("LT5", "-100");
            levelThreshold6 = p.getString("LT6", "-110");
            levelThreshold7 = p.getString("LT7", "-120");
            CellLoadTask.readColors();
        } catch (Exception e) {
        }
        // This loop sits outside the try, so the logger flags are set even when a step above
        // threw. Loggers not created yet are skipped, which happens on the first call in onCreate.
        for (LogWriter logger : new LogWriter[]{logger1, logger2}) {
            if (logger == null) continue;
            logger.logRxlev = p.getBoolean("LEVEL", true);
            logger.logTechnology = p.getBoolean("Technology", true);
            logger.logSpeed = p.getBoolean("SPEED", true);
            // Passing 3 as the current value makes 3 the result when kmlpointsize is missing or
            // not a number.
            logger.markerSize = number(p, "kmlpointsize", 3);
        }
    }

    /** Cell monitoring: SIM 1 on the default line, SIM 2 on the second subscription. */
    void startMonitoring() {
        telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A change in cell info, signal strengths or service state each lead to updatePhone
        // through PhoneListener.
        int events = PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE;
        phoneListener = new PhoneListener();
        try {
            // If listen throws, SIM 1 gets no callbacks and start-up continues.
            telephony.listen(phoneListener, events);
        } catch (Exception e) {
        }
        if (multiSim) {
            try {
                // Index 1 of the active subscriptions is taken as SIM 2. With only one
                // subscription, get(1) throws and control passes to the fallback below.
                List<SubscriptionInfo> subscriptions = ((SubscriptionManager) getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE)).getActiveSubscriptionInfoList();
                secondaryID = subscriptions.get(1).getSubscriptionId();
                // A manager bound to that subscription lets SIM 2 have its own listener and its
                // own updates.
                telephony2 = telephony.createForSubscriptionId(secondaryID);
                phoneListener2 = new PhoneListener();
                telephony2.listen(phoneListener2, events);
            } catch (Exception e) {
                // Phones without a second subscription may still have the MTK dual-SIM methods.
                try {
                    // Any throw from the helper set-up or its listen call leaves geminiDualSim
                    // false and SIM 2 without a listener.
                    new DualSimHelper(this);
                    phoneListener2 = new PhoneListener();
                    DualSimHelper.listenPhoneState(1, phoneListener2, events);
                    // Set only after listening succeeded; updatePhone uses it to read SIM 2
                    // through the helper.
                    geminiDualSim = true;
                } catch (Exception ee) {
                    geminiDualSim = false;
                }
            }
        }
        // Location updates start after the phone listeners, using the current logging and indoor
        // flags.
        startLocationUpdates();
        // The background-tracking notification goes on the channel named after the app.
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(appName, appName, NotificationManager.IMPORTANCE_LOW));
        // Read only here, so a permission granted later is not seen until the next start.
        backgroundLocationAllowed = checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        startService(new Intent(this, MyService.class));
        // One update runs now, so the screen shows the cells before the first callback arrives.
        updatePhone();
    }

    /**
     * Both SIMs share this class. Every event runs a full updatePhone, which reads both lines, so
     * an event for either SIM refreshes both.
     */
    class PhoneListener extends PhoneStateListener {
        @Override
        public void onCellInfoChanged(List<android.telephony.CellInfo> cellInfo) {
            updatePhone();
        }

        @Override
        public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength) {
            // SIM 2 of an MTK phone has no signal getter: its level comes from its own listener.
            if (this == phoneListener2) secondaryMonitor.dualSimSignal = signalStrength;
            updatePhone();
        }

        @Override
        public void onServiceStateChanged(android.telephony.ServiceState serviceState) {
            updatePhone();
        }
    }

    /** Reads both SIMs, shows them, adds a chart sample and reacts to a serving-cell change. */
    void updatePhone() {
        // Any exception cuts the update short, and lastErrorMessage is its only trace.
        try {
            // Cell id plus LAC, and the technology, are captured before the update so that
            // servingCellChanged can compare old with new. Before the first reading these are "--"
            // and "-".
            String cell1 = sim1Cell.cellId + sim1Cell.lac, tech1 = sim1Cell.technology;
            String cell2 = sim2Cell.cellId + sim2Cell.lac, tech2 = sim2Cell.technology;
            // The update fills the shared objects in place. sim1Cell and sim2Cell see the results
            // because they are the same objects.
            cellState.update(telephony);
            if (telephony2 != null) secondaryMonitor.update(telephony2);
            else if (geminiDualSim) secondaryMonitor.updateDualSim(1);
            // SIM 1 announces with slot 1 in multi-SIM mode and slot 0 otherwise. SIM 2 is only
            // checked when multiSim is on.
            boolean changed = servingCellChanged(sim1Cell, cell1, tech1, multiSim ? 1 : 0);
            if (multiSim && servingCellChanged(sim2Cell, cell2, tech2, 2)) changed = true;
            networkTypeSim1 = telephony.getDataNetworkType();
            networkTypeCode = networkTypeSim1;
            areaCodeSim1 = sim1Cell.lac;
            rxqualSim1 = sim1Cell.getSignalQuality();
            cellIdSim1 = sim1Cell.cellId;
            lastNetworkLabel = sim1Cell.networkTech;
            if (telephony2 != null) {
                networkTypeSim2 = telephony2.getDataNetworkType();
                areaCodeSim2 = sim2Cell.lac;
                rxqualSim2 = sim2Cell.getSignalQuality();
                cellIdSim2 = sim2Cell.cellId;
            }
            // Per-technology ranges when customRangeEnabled is set, otherwise one global scale;
            // updateBars then redraws.
            CustomStrengthIndicator indicator = (CustomStrengthIndicator) findViewById(R.id.signalIndicator);
            if (customRangeEnabled) indicator.setSignalForNetwork(sim1Cell.getSignalStrength(), sim1Cell.technology);
            else indicator.setSignal(sim1Cell.getSignalStrength());
            indicator.updateBars();
            // A sample is added on every telephony event, not on a timer, so the chart advances
            // with the callbacks.
            addChartSample();
            // The last location is processed again, with a second argument of true, only when
            // either SIM's serving cell changed.
            if (changed) locationTracker.processLocation(locationTracker.lastLocation, true);
            showCells();
        } catch (Exception e) {
            lastErrorMessage = String.valueOf(e.getMessage());
        }
    }

    /** Announces a new serving cell: a handover in a call or with data active, else a reselection. */
    boolean servingCellChanged(CellInfo2 cell, String before, String technologyBefore, int simSlot) {
        // Compares the concatenated cell id and LAC. The same text before and after means no
        // change and no announcement.
        if (before.equals(cell.cellId + cell.lac)) return false;
        // Nothing is spoken when the old or new cell is "--", meaning no service before or after.
        // The change is still reported as true.
        if (voiceAnnouncements && !before.startsWith("--") && !cell.cellId.equals("--")) {
            String event = "CELL RESELECTION";
            // For a SIM 2 read through the helper, telephony2 is null. The calls below then throw,
            // the catch absorbs it, and the event stays CELL RESELECTION.
            TelephonyManager phone = cell == sim1Cell ? telephony : telephony2;
            try {
                // An off-hook call takes priority over data. Data counts only when it is connected
                // and has traffic in some direction.
                if (phone.getCallStateForSubscription() == TelephonyManager.CALL_STATE_OFFHOOK) event = "HANDOVER VOICE";
                else if (phone.getDataState() == TelephonyManager.DATA_CONNECTED && phone.getDataActivity() != TelephonyManager.DATA_ACTIVITY_NONE) event = "HANDOVER DATA";
            } catch (Exception e) {
            }
            // A technology change adds the prefix "IRAT ", so a move from 3G to 4G during a call
            // gives "IRAT HANDOVER VOICE".
            speechEngine.announceEvent((technologyBefore.equals(cell.technology) ? "" : "IRAT ") + event, simSlot, cell.cellId);
        }
        // The result is true even when nothing was spoken, so updatePhone reprocesses the location
        // on every cell change.
        return true;
    }

    /** One chart sample per update, the buffer kept to the chart length (-1: as many as the SIM 1 chart shows). */
    void addChartSample() {
        CellInfo2 a = sim1Cell, b = sim2Cell;
        // The record takes SIM 1's values, the shared throughput, speed and altitude, then SIM 2's
        // values, all by position in the MeasurementRecord constructor, so the argument order must
        // match it.
        chartSamples.add(new MeasurementRecord(a.getSignalToNoise(), a.cellId, a.lac, a.nodeId, a.getSignalStrength(), String.valueOf(a.getSignalQuality()),
                a.neighbourTable, a.cellCode, a.technology, a.getSignalToNoise(), cellState.uplinkKbps, cellState.downlinkKbps, a.technology,
                locationTracker.getSpeedValue(locationTracker.lastLocation), currentAltitude, a.cellId.equals("--"), b.getSignalStrength(), String.valueOf(b.getSignalQuality()),
                b.getSignalToNoise(), b.technology, b.cellId, b.lac, b.nodeId, b.cellCode, b.technology, b.neighbourTable,
                sim1Distance, sim2Distance, sim1Bearing, sim2Bearing, String.valueOf(a.timingAdvance), String.valueOf(b.timingAdvance), sim1CellName, sim2CellName));
        LinearLayout charts = (LinearLayout) findViewById(R.id.chartContainer);
        // Math.max(length, 1) always keeps the newest sample. With chartBuffer 100 and 101 samples
        // the oldest one goes, and with 0 only the sample just added stays.
        int length = chartBuffer == -1 ? ((SignalGraphView) charts.getChildAt(0)).pointCount : chartBuffer;
        while (chartSamples.size() > Math.max(length, 1)) chartSamples.remove(0);
        // Every chart in the container is invalidated, including the SIM 2 chart and the mode
        // chart.
        for (int i = 0; i < charts.getChildCount(); i++) charts.getChildAt(i).invalidate();
    }

    /** The serving cells, their matched sites and the speed on the main screen. */
    void showCells() {
        ((TextView) findViewById(R.id.sim1Text)).setText(cellText(sim1Cell, "SIM1", sim1CellName, sim1CellNote, sim1DistanceText, sim1BearingText));
        TextView sim2 = (TextView) findViewById(R.id.sim2Text);
        // SIM 2's text is built even while hidden, and GONE also gives up its layout space.
        sim2.setVisibility(multiSim ? View.VISIBLE : View.GONE);
        sim2.setText(cellText(sim2Cell, "SIM2", sim2CellName, sim2CellNote, sim2DistanceText, sim2BearingText));
    }

    String cellText(CellInfo2 c, String sim, String site, String note, String distance, String bearing) {
        // Builds five lines: SIM and operator, cell, measurements (UNKNOWN shows as "--"), the
        // matched site with an optional note, and speed. Neighbour lines follow only when there
        // are any.
        return sim + "  " + c.getOperatorName() + "  " + formatTechnology(c.technology) + "\n"
                + "CELL " + formatCellId(c.lac, c.cellId, c.nodeId, c.cellLabel, c.cellCode) + "\n"
                + "LEVEL " + formatSignal(c.getSignalStrength(), c.technology) + "  QUAL " + formatQuality(c.getSignalQuality(), c.technology)
                + "  SNR " + formatSignalToNoise(c.getSignalToNoise()) + "\n"
                + "SITE " + site + (note.equals("") ? "" : " (" + note + ")") + "  " + distance + "  " + bearing + "\n"
                + "SPEED " + locationTracker.getSpeedText(locationTracker.lastLocation)
                + (c.neighbours.equals("") ? "" : "\n" + c.neighbours);
    }

    /** GPS (or the logging listener while a log runs), network (with the logging one for a log without GPS), the fallback filter and indoor altitude. */
    void startLocationUpdates() {
        try {
            LocationManager locations = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Every listener is removed first, so repeated calls after a mode change do not stack
            // registrations.
            stopLocationUpdates();
            // Seconds become milliseconds as a long, so a timeInterval of 5 gives 5000 ms.
            long time = timeInterval * 1000L;
            // Indoor mode gives GPS only to the altitude listener. Otherwise the logging listener
            // replaces the normal one while a log runs.
            if (indoorMode) locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, distanceInterval, locationTracker.altitudeListener);
            else locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, distanceInterval, loggingEnabled ? locationTracker.loggingGpsListener : locationTracker.gpsListener);
            // The logging network listener is added only for a log that may run without GPS fixes.
            if (loggingEnabled && logWithoutGps) locations.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, time, distanceInterval, locationTracker.loggingNetworkListener);
            // The plain network listener and the passive filter listener are registered in every
            // mode, next to whichever GPS listener was chosen.
            locations.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, time, distanceInterval, locationTracker.networkListener);
            locations.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, time, distanceInterval, locationTracker.filterListener);
        } catch (Exception e) {
            lastErrorMessage = String.valueOf(e.getMessage());
        }
    }

    void stopLocationUpdates() {
        LocationManager locations = (LocationManager) getSystemService(LOCATION_SERVICE);
        // All six listener objects are removed whichever were registered, which covers every
        // branch of startLocationUpdates.
        for (android.location.LocationListener listener : new android.location.LocationListener[]{locationTracker.gpsListener, locationTracker.loggingGpsListener,
                locationTracker.networkListener, locationTracker.loggingNetworkListener, locationTracker.filterListener, locationTracker.altitudeListener})
            locations.removeUpdates(listener);
    }

    // ---- Map

    /** Adds the track points not yet shown, each with its track line; a full refresh redraws them all. */
    public static void refreshMap(boolean full) {
        try {
            // A full refresh clears all markers and lines in updateMarkerIcons, which then calls
            // back here with false to draw them again.
            if (full) {
                updateMarkerIcons();
                return;
            }
            // The last point seen for each simSlot, indexed 0 to 2, so each SIM's track joins only
            // its own previous point.
            TrackPoint[] previous = new TrackPoint[3];
            for (TrackPoint point : trackPoints) {
                // Points that already have a marker are skipped, so repeated calls draw only new
                // ones. Skipped points still become the previous point.
                if (point.marker == null) {
                    String color = markerColor(point);
                    // The icon is a square of side 2r+2, so a circle of radius r centred at r+1
                    // fits with a one-pixel margin. For r = 5 that is a 12 by 12 icon centred at
                    // (6,6).
                    Bitmap icon = Bitmap.createBitmap(2 * point.markerRadius + 2, 2 * point.markerRadius + 2, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // markerColor returns six hex digits without "#", and parseColor needs the
                    // prefix.
                    paint.setColor(Color.parseColor("#" + color));
                    new Canvas(icon).drawCircle(point.markerRadius + 1, point.markerRadius + 1, point.markerRadius, paint);
                    // The track line joins the SIM's previous point to this one, in this point's colour.
                    TrackPoint before = previous[point.simSlot];
                    if (before != null) {
                        // The line is drawn markerBase wide. The two empty strings are passed as
                        // they are.
                        RouteLine line = new RouteLine(before.latitude, before.longitude, point.latitude, point.longitude, "", "", color, markerBase);
                        line.draw();
                        point.line = line.polyline;
                    }
                    point.marker = mapController.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(icon))
                            .position(new LatLng(point.latitude, point.longitude)).anchor(0.5f, 0.5f).draggable(false));
                }
                // Set for every point after drawing, so the next point of the same SIM connects to
                // this one.
                previous[point.simSlot] = point;
            }
            // Centring happens after all markers are placed.
            if (autoCenter) centerMap();
            // Once the activity is destroyed, instance is null and only the map object gets
            // updated.
            if (instance != null) instance.showMap();
        } catch (Exception e) {
        }
    }

    /** Recolours every track marker and line for the colour mode. */
    public static void updateMarkerIcons() {
        for (TrackPoint point : trackPoints) {
            if (point.marker != null) point.marker.remove();
            if (point.line != null) point.line.remove();
            // Nulling marker is what makes refreshMap draw the point again. point.line then gets a
            // new polyline, except for each SIM's first point.
            point.marker = null;
        }
        // Redraws with the current colorMode, so call this after the mode or the colours change.
        refreshMap(false);
    }

    static void centerMap() {
        // Does nothing until the tracker has a location.
        if (locationTracker.lastLocation != null)
            mapController.moveCamera(new CameraUpdate(null, new LatLng(locationTracker.lastLocation.getLatitude(), locationTracker.lastLocation.getLongitude()), null));
    }

    public static void rotateMap(float bearing) {
        mapController.moveCamera(new CameraUpdate(null, null, bearing));
    }

    /** The map view and its buttons, refreshed by MapRefreshTask. */
    void showMap() {
        // A new task is made on each call, and its view fields are set before execute().
        MapRefreshTask task = new MapRefreshTask(this);
        task.mapView = (ImageView) findViewById(R.id.mapView);
        task.zoomInButton = (Button) findViewById(R.id.zoomInButton);
        task.zoomOutButton = (Button) findViewById(R.id.zoomOutButton);
        task.recenterButton = (Button) findViewById(R.id.recenterButton);
        task.statusText = (TextView) findViewById(R.id.mapStatus);
        task.execute();
        showCells();
    }

    static String markerColor(TrackPoint p) {
        // Range modes go through scaleColor with the worst value first, for example "snr" spreads
        // -10 to 30 dB. "cellid" hashes the ids, and the default uses the level thresholds.
        switch (colorMode) {
            // Quality from -20 (worst) to -3 (best).
            case "qual": return scaleColor(p.quality, -20, -3);
            case "cellid": return colorFromIds(p.cellId, p.lac, p.nodeId, p.technology, "");
            case "tech": return CellOverlay.colorFor(p.technology, 1);
            case "snr": return scaleColor(p.snr, -10, 30);
            case "dlbitrate": return scaleColor(p.dlBitrate, 0, 50000);
            case "ulbitrate": return scaleColor(p.ulBitrate, 0, 20000);
            case "speed": return scaleColor(p.speed, 0, 130);
            default: return levelColor(p.signal);
        }
    }

    /** The level colour of the first threshold the value reaches. */
    static String levelColor(int value) {
        // Thresholds are checked from best to worst. With the defaults, -85 fails -60, -70 and
        // -80, then reaches -90, giving levelColor4 (FFC000).
        String[] thresholds = {levelThreshold1, levelThreshold2, levelThreshold3, levelThreshold4, levelThreshold5, levelThreshold6, levelThreshold7};
        for (int i = 0; i < thresholds.length; i++) {
            try {
                // A threshold that is not a number is skipped, and the search goes on.
                if (value >= Integer.valueOf(thresholds[i])) return levelColors()[i];
            } catch (Exception e) {
            }
        }
        // Reached when a value is below every threshold, for example -125, or when no threshold
        // parses.
        return levelColor8;
    }

    /**
     * Builds a new array on each call, in fixed order, with levelColor8 at index 7.
     */
    static String[] levelColors() {
        return new String[]{levelColor1, levelColor2, levelColor3, levelColor4, levelColor5, levelColor6, levelColor7, levelColor8};
    }

    /** The level colours spread over a range, the best value getting the first. */
    static String scaleColor(double value, double worst, double best) {
        // The worst value maps to index 7 and the best to 0. SNR 10 in the range -10 to 30 gives 7
        // - 7*20/40 = 3.5, which rounds to 4, so levelColor5.
        int step = (int) Math.round(7 - 7 * (value - worst) / (best - worst));
        // Values beyond either end are clamped to index 0 or 7.
        return levelColors()[Math.max(0, Math.min(7, step))];
    }

    /** Six hex digits that stay the same for the same cell. */
    public static String colorFromIds(String a, String b, String c, String d, String e) {
        // The five ids are joined with "|" before hashing. Masking the hash with 0xFFFFFF keeps 24
        // bits and drops the sign of a negative hash, so %06X always yields six uppercase digits.
        return String.format("%06X", (a + "|" + b + "|" + c + "|" + d + "|" + e).hashCode() & 0xFFFFFF);
    }

    // ---- Cell sites

    public static void addCellCount(String technology, int count) {
        // The first count for a technology starts from 0, so "4G" with 3 and then 2 gives 5.
        Integer before = cellsByTech.get(technology);
        cellsByTech.put(technology, (before == null ? 0 : before) + count);
    }

    /** Draws a newly recorded cell and shows the counts with it in the legend. */
    public static void addCellOverlay(CellOverlay cell) {
        cell.draw();
        // The legend shows the map's toString, such as {4G=5, 3G=2}, in no fixed order.
        if (instance != null) ((TextView) instance.findViewById(R.id.legendText)).setText(cellsByTech.toString());
    }

    /** Draws the loaded sites, each with its azimuth line, up to the visualised-cells setting. */
    void drawCells() {
        // Only the first maxVisualizedCells sites are drawn, in list order.
        for (int i = 0; i < Math.min(cellOverlays.size(), maxVisualizedCells); i++) {
            CellOverlay cell = cellOverlays.get(i);
            cell.draw();
            // Each site also gets a link line from the site position to the cell's centre point.
            cell.drawLink(cell.siteLat, cell.siteLng, cell.centerLat, cell.centerLng);
        }
        ((TextView) findViewById(R.id.legendText)).setText(cellsByTech.toString());
        showCells();
    }

    void loadCellFile() {
        // The task replaces the list; the sites drawn from the old one leave the map with the new drawing.
        final ArrayList<CellOverlay> previous = cellOverlays;
        // An anonymous subclass, so that the old drawings are removed only after the new list has
        // loaded.
        new CellLoadTask(this) {
            @Override
            protected void onPostExecute(String result) {
                // The base class's completion step runs first, then the old drawings are removed
                // and the new list is drawn.
                super.onPostExecute(result);
                for (CellOverlay cell : previous) {
                    if (cell.circle != null) cell.circle.remove();
                    if (cell.polyline != null) cell.polyline.remove();
                    if (cell.labelMarker != null) cell.labelMarker.remove();
                }
                drawCells();
            }
        }.execute();
    }

    // ---- Display texts

    public static String formatSignal(int value, String technology) {
        // The technology is not used: every signal shows in dBm, and UNKNOWN shows as "--".
        return value == CellInfo2.UNKNOWN ? "--" : value + " dBm";
    }

    public static String formatQuality(int value, String technology) {
        // 2G quality is a BER class and has no unit. Other technologies get dB.
        return value == CellInfo2.UNKNOWN ? "--" : technology.equals("2G") ? String.valueOf(value) : value + " dB";
    }

    public static String formatCellId(String lac, String cellId, String nodeId, String cellLabel, String cellCode) {
        // The node part appears only when it is known. LAC "1234", node "56789", cell "12", code
        // "301" and label "1300" give "1234-56789-12 301 1300", and without a node "1234-12 301
        // 1300".
        return lac + "-" + (nodeId.equals("") ? "" : nodeId + "-") + cellId + " " + cellCode + " " + cellLabel;
    }

    public static String formatTime(long milliseconds) {
        // Locale.US keeps a decimal point, so 1500 ms gives "1.5 s".
        return String.format(Locale.US, "%.1f s", milliseconds / 1000.0);
    }

    public static String formatSpeed(int value) {
        // Only the unit follows useMetric; the number is not converted here.
        return value + (useMetric ? " km/h" : " mph");
    }

    public static String formatTechnology(String technology) {
        switch (technology) {
            case "2G": return "2G GSM";
            case "3G": return "3G UMTS";
            case "4G": return "4G LTE";
            case "5G": return "5G NR";
            // Any other value, such as "--", is shown unchanged.
            default: return technology;
        }
    }

    public static String formatSignalToNoise(int value) {
        return value == CellInfo2.UNKNOWN ? "--" : value + " dB";
    }

    // ---- Drive-test log

    void startLogging() {
        // A second start while a log runs is ignored.
        if (loggingEnabled) return;
        logger1.startLog();
        if (multiSim) logger2.startLog();
        // Set before startLocationUpdates, which picks the logging GPS listener from this flag.
        loggingEnabled = true;
        trackingPaused = false;
        startLocationUpdates();
        announce("LOG START");
    }

    void pauseLogging(boolean pause) {
        if (!loggingEnabled) return;
        // Pausing only sets the flag and announces. Listeners and log files stay as they are.
        trackingPaused = pause;
        announce(pause ? "LOG PAUSE" : "LOG RESUME");
    }

    void stopLogging() {
        if (!loggingEnabled) return;
        // Cleared before the loggers stop and the listeners are re-registered, so the normal GPS
        // listener replaces the logging one.
        loggingEnabled = false;
        trackingPaused = false;
        logger1.stopLog();
        if (multiSim) logger2.stopLog();
        startLocationUpdates();
        announce("LOG END");
    }

    void announce(String event) {
        // Nothing is spoken while voiceAnnouncements is off. The event name is the same key the
        // phrase preferences use.
        if (voiceAnnouncements) speechEngine.announceEvent(event, 0, "");
    }

    // ---- Floorplans

    /** One floorplan a line: image;north;west;south;east;transparency;zindex, images beside the index file. */
    void loadFloorplans(String indexFile) {
        // The old overlays come off the map before the list is replaced, so reloading does not
        // double them.
        for (FloorplanOverlay floorplan : floorplans) floorplan.removeOverlay();
        floorplans = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(indexFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The line "hall.png;52.1;13.2;52.0;13.3;0.5;1" gives image hall.png, north 52.1,
                // west 13.2, south 52.0, east 13.3, transparency 0.5 and z-index 1.
                String[] v = line.split(";");
                // Lines with fewer than seven fields are skipped, and extra fields are ignored.
                if (v.length < 7) continue;
                FloorplanOverlay floorplan;
                try {
                    // floorplans.size() gives each plan the next index, counting only the lines
                    // that loaded.
                    floorplan = new FloorplanOverlay(this, v[0].trim(), floorplans.size(), Double.valueOf(v[1]), Double.valueOf(v[2]),
                            Double.valueOf(v[3]), Double.valueOf(v[4]), Float.valueOf(v[5]), Integer.valueOf(v[6].trim()), false, indexFile, null);
                } catch (Exception e) {
                    continue; // a bad number drops its line, as a short line is dropped
                }
                // Each loaded plan writes its KML before it joins the list and the spinner names.
                floorplan.writeKml();
                floorplans.add(floorplan);
                names.add(floorplan.name);
            }
        } catch (Exception e) {
            // A read failure keeps the plans loaded so far, and the spinner below still gets their
            // names.
            lastErrorMessage = String.valueOf(e.getMessage());
        }
        ((Spinner) findViewById(R.id.floorplanSpinner)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
    }

    // ---- Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids serve as both item ids and titles, so onOptionsItemSelected compares
        // against the same ids.
        int[] items = {R.string.menu_settings, R.string.menu_settings_classic, R.string.menu_item_test, R.string.menu_survey,
                R.string.menu_log_start, R.string.menu_log_pause, R.string.menu_log_resume, R.string.menu_log_stop, R.string.menu_cellfile, R.string.menu_floorplans};
        for (int item : items) menu.add(Menu.NONE, item, Menu.NONE, item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings screens are started plainly. Their changes apply through readSettings when
        // onResume runs.
        if (id == R.string.menu_settings) startActivity(new Intent(this, SettingsActivity2.class));
        else if (id == R.string.menu_settings_classic) startActivity(new Intent(this, SettingsActivity.class));
        else if (id == R.string.menu_item_test) startActivity(new Intent(this, TestDataActivity.class));
        else if (id == R.string.menu_survey) startActivity(new Intent(this, SurveyActivity.class));
        else if (id == R.string.menu_log_start) startLogging();
        else if (id == R.string.menu_log_pause) pauseLogging(true);
        else if (id == R.string.menu_log_resume) pauseLogging(false);
        else if (id == R.string.menu_log_stop) stopLogging();
        else if (id == R.string.menu_cellfile) loadCellFile();
        else if (id == R.string.menu_floorplans) startActivityForResult(new Intent(this, Browser.class).putExtra("FLOORPLAN", true), 2);
        // Every item counts as handled, even an id that matched nothing.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the floorplan browser, and the chosen index file's path comes back as
        // "selectedfile".
        if (requestCode == 2 && resultCode == RESULT_OK) loadFloorplans(data.getStringExtra("selectedfile"));
    }
}
