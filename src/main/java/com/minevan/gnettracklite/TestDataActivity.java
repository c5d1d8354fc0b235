/*
 * Runs a staged network test and reports it as a tab-separated row. StartDataTest reads
 * preferences into the static settings, sizes the task arrays and starts a PingTask. pingFinished
 * then starts the download stage, onSpeedTestFinished starts the upload stage, and uploadFinished
 * builds the row from MainActivity state plus the static result fields, queues it and re-enables
 * Start. The stopped flag is checked only before the download and upload stages. applyLanguage
 * builds localized Resources that refreshLabels then uses.
 */
package com.minevan.gnettracklite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class TestDataActivity extends Activity {
    /**
     * Settings and results are static so that code outside this instance can read and write them.
     * recordAndUpload reads the result fields straight from here.
     */
    public static String pingHost = "";
    public static String networkLabel = "";
    public static String downloadUrl = "";
    public static int pingCount = 10;
    public static int pingDeadline = 10;
    public static int pingPacketSize = 56;
    public static int pingTimeout = 1;
    /**
     * Holds a whole number of milliseconds read from the integer preference, raised to at least
     * 200 by StartDataTest.
     */
    public static double pingInterval = 1000;
    /**
     * Each result starts at -9 and StartDataTest never resets it. A stage that does not write its
     * field leaves -9, or the value from an earlier run, in the row.
     */
    public static int pingMax = -9;
    public static int pingAvg = -9;
    public static int pingMin = -9;
    public static int pingDeviation = -9;
    public static int pingLoss = -9;
    public static int pingJitter = -9;
    public static int downloadSpeed = -9;
    public static int pingErrors = -9;
    public static int uploadSpeed = -9;
    public static int downloadMaxKbps = -9;
    public static int uploadMaxKbps = -9;
    public static String uploadUrl = "";
    public int downloadSeconds;
    public int uploadSeconds;
    int cpuCount;
    /**
     * Cleared when a run starts and set by onBackPressed. It only keeps the download and upload
     * stages from starting; the ping stage and tasks already running ignore it.
     */
    public boolean stopped;
    /**
     * 1024 * 1024 = 1048576 bytes, the size of the upload payload built in startThroughputTests.
     */
    int chunkSize;
    String language;
    AdController adController;
    Context activity;
    /**
     * Both task arrays get length taskCount in StartDataTest, so the stage methods need
     * StartDataTest to have run first.
     */
    UploadTask[] uploadTasks;
    SpeedTestTask speedTestTask;
    SpeedTestTask2 throughputTask;
    PingTask pingTask;
    DownloadTask[] downloadTasks;
    byte[] payload;
    int taskCount;
    Resources resources;
    private Locale locale;

    public TestDataActivity() {
        this.downloadSeconds = 10;
        this.uploadSeconds = 10;
        this.cpuCount = Runtime.getRuntime().availableProcessors();
        this.stopped = false;
        this.chunkSize = 1024 * 1024;
        this.language = "";
        this.adController = null;
    }

    /**
     * Pads the view by the system bar insets and returns CONSUMED, so the insets are not passed on
     * to child views. It still returns CONSUMED if reading the insets throws.
     */
    private static WindowInsetsCompat applyInsets(final View v, final WindowInsetsCompat insets) {
        try {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        } catch (Exception ignored) {
        }
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * An empty code leaves the default locale and the resources field unchanged, and refreshLabels
     * is not called. Otherwise the locale becomes the JVM default and a configuration context
     * supplies the Resources that refreshLabels reads.
     */
    void applyLanguage(final String language) {
        try {
            if (!language.equals("")) {
                locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = getResources().getConfiguration();
                config.setLocale(locale);
                Context context = getBaseContext().createConfigurationContext(config);
                resources = context.getResources();
                refreshLabels();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds one tab-separated row in a fixed column order, using "-" placeholders to fill unused
     * columns. A null lastLocation throws by getProvider at the latest, and the catch swallows it,
     * so no row is added and no upload starts.
     */
    public void recordAndUpload() {
        try {
            // A row is built only while MainActivity.dataTestUpload is set. Otherwise the
            // method adds nothing and starts no upload.
            if (!MainActivity.dataTestUpload) return;
            Location location = MainActivity.locationTracker.lastLocation;
            String networkType = MainActivity.cellState.getNetworkTypeName();
            // For example, "LTE CA" becomes "LTE_CA", so the name holds no spaces.
            networkType = networkType.replace(" ", "_");
            String measurementRow = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()) + "\t"
                    + MainActivity.locationTracker.getLongitudeText(location) + "\t"
                    + MainActivity.locationTracker.getLatitudeText(location) + "\t"
                    + MainActivity.cellState.getRxLevel() + "\t"
                    + networkType + "\t"
                    + MainActivity.cellState.getMcc() + "\t"
                    + MainActivity.cellState.getMnc() + "\t"
                    + MainActivity.cellState.secondaryMnc + "\t"
                    + MainActivity.cellState.getCid() + "\t"
                    + MainActivity.cellState.getTac() + "\t"
                    + MainActivity.cellState.getArfcn() + "\t"
                    + MainActivity.cellState.getBcch() + "\t"
                    + MainActivity.cellState.getPci() + "\t"
                    + MainActivity.cellState.getRsrp() + "\t"
                    + MainActivity.cellState.getRsrq() + "\t"
                    + MainActivity.networkTypeCode + "\t"
                    + MainActivity.cellState.getProvider();
            // After the download and upload speeds come an empty column, a literal -1, another
            // empty column, and then the network class.
            measurementRow += "\t" + downloadSpeed + "\t" + uploadSpeed + "\t\t-1\t\t"
                    + MainActivity.cellState.getNetworkClass() + "\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-";
            measurementRow += "\t" + MainActivity.extraMetric + "\t" + MainActivity.auxiliaryMetric
                    + "\t" + MainActivity.locationTracker.getSpeedValue(location)
                    + "\t\t" + MainActivity.locationTracker.getAccuracyText(location)
                    + "\t" + (location.getProvider().toLowerCase().equals("gps") ? "G" : "N")
                    + "\t" + MainActivity.locationTracker.getCurrentAltitudeText(location)
                    + "\t" + MainActivity.cellState.bandName + "\t" + MainActivity.cellState.bandwidth
                    + "\t" + pingMax + "\t" + pingMin + "\t" + pingAvg + "\t" + pingDeviation
                    + "\t" + pingLoss + "\t" + pingJitter + "\t" + pingErrors
                    + "\t" + MainActivity.cellState.getCellSummary() + "\t-\t-\t-\t"
                    + MainActivity.cellState.networkClassFromCgi + "\t"
                    + MainActivity.cellState.taStep2G + "\t-\t-\t-\t-\t-\t-\t-\t-\t-";
            measurementRow += "\t" + MainActivity.cellState.uploadNetworkClass;
            // The row is added to the shared list before the upload task is started.
            MainActivity.entries.add(measurementRow);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            new MeasurementUploadTask(MainActivity.instance).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception exAfterDataTest) {
        }
    }

    /**
     * These three callbacks chain the stages: ping, then download, then upload, then record.
     */
    public void pingFinished() {
        startDownloadTests();
    }

    public void onSpeedTestFinished() {
        startThroughputTests();
    }

    public void uploadFinished() {
        recordAndUpload();
        // Start is enabled again here, on a StartDataTest error, or on back.
        findViewById(R.id.startTestButton).setEnabled(true);
    }

    /**
     * Starts one SpeedTestTask plus taskCount DownloadTasks, each given its index. For example,
     * taskCount 4 runs five tasks.
     */
    public void startDownloadTests() {
        try {
            if (stopped) return;
            speedTestTask = new SpeedTestTask(this);
            speedTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // If taskCount is 0 the loop does nothing and only speedTestTask runs.
            for (int count = 0; count < taskCount; count++) {
                downloadTasks[count] = new DownloadTask(this, count);
                downloadTasks[count].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
        }
    }

    public void startPingTest() {
        try {
            pingTask = new PingTask(this);
            pingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
        }

    }

    public void startThroughputTests() {
        try {
            if (stopped) return;
            throughputTask = new SpeedTestTask2(this);
            // A new payload is allocated and filled with byte 1 on each upload stage, before any
            // upload task starts.
            payload = new byte[chunkSize];
            Arrays.fill(payload, 0, chunkSize, (byte) 1);

            throughputTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            for (int count = 0; count < taskCount; count++) {
                uploadTasks[count] = new UploadTask(this, count);
                uploadTasks[count].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Posts to the UI thread, so background tasks can call it. The text is appended to what the
     * view already shows.
     */
    public void appendOutput(final String text) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView output = findViewById(R.id.dataTestOutput);
                    output.setText(output.getText() + text);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Needs resources from applyLanguage. If it is null, the first line throws, the catch ends the
     * method, and every label keeps its layout text.
     */
    void refreshLabels() {
        try {
            ((TextView) findViewById(R.id.label_ping_min)).setText(resources.getString(R.string.label_ping_min));
            ((TextView) findViewById(R.id.label_ping_max)).setText(resources.getString(R.string.label_ping_max));
            ((TextView) findViewById(R.id.label_download_peak)).setText(resources.getString(R.string.label_download_peak));
            ((TextView) findViewById(R.id.label_ping_loss)).setText(resources.getString(R.string.label_ping_loss));
            ((TextView) findViewById(R.id.label_upload_peak)).setText(resources.getString(R.string.label_upload_peak));
            ((TextView) findViewById(R.id.label_upload_avg)).setText(resources.getString(R.string.label_upload_avg));
            ((TextView) findViewById(R.id.label_status)).setText(resources.getString(R.string.label_status));
            ((TextView) findViewById(R.id.label_ping_avg)).setText(resources.getString(R.string.label_ping_avg));
            ((TextView) findViewById(R.id.label_download_avg)).setText(resources.getString(R.string.label_download_avg));
            ((TextView) findViewById(R.id.label_ping_mdev)).setText(resources.getString(R.string.label_ping_mdev));
            ((TextView) findViewById(R.id.label_tasks_total)).setText(resources.getString(R.string.label_tasks_total));
            ((TextView) findViewById(R.id.label_output)).setText(resources.getString(R.string.label_output));
            ((Button) findViewById(R.id.startTestButton)).setText(resources.getString(R.string.menu_item_test));
        } catch (Exception xp) {
        }
    }

    public void StartDataTest(View view) {
        try {
            findViewById(R.id.startTestButton).setEnabled(false);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            stopped = false;
            // Every ping setting falls back to the shown default when the preference is missing.
            pingHost = prefs.getString("pingurl", "www.pinghost.example");
            // A non-numeric preference makes Integer.valueOf throw. The catch then skips the
            // remaining setup, including startPingTest, shows the error and enables Start again.
            pingCount = Integer.valueOf(prefs.getString("pingtimes", "10"));
            pingPacketSize = Integer.valueOf(prefs.getString("pingpacket", "56"));
            pingInterval = Integer.valueOf(prefs.getString("pinginterval", "1000"));
            // Raises short intervals to the floor: 50 becomes 200, while 1000 stays 1000.
            if (pingInterval < 200) {
                pingInterval = 200;
            }
            pingTimeout = Integer.valueOf(prefs.getString("pingtimeout", "1"));
            pingDeadline = Integer.valueOf(prefs.getString("pingseconds", "10"));
            networkLabel = MainActivity.lastNetworkLabel;
            downloadUrl = MainActivity.downloadTestUrl;
            uploadUrl = MainActivity.uploadTestUrl;
            downloadSeconds = Integer.valueOf(prefs.getString("datatestdltime", "10"));
            uploadSeconds = Integer.valueOf(prefs.getString("datatestultime", "10"));
            // With multithreading off, exactly one download task and one upload task run. A thread
            // count of 0 gives empty arrays.
            if (MainActivity.dataTestMultithread) {
                taskCount = MainActivity.dataTestThreads;
            } else {
                taskCount = 1;
            }
            downloadTasks = new DownloadTask[taskCount];
            uploadTasks = new UploadTask[taskCount];
            ((TextView) findViewById(R.id.textViewDataTasksTotal)).setText(String.valueOf(taskCount));
            ((TextView) findViewById(R.id.dataTestOutput)).setText("");
            // Called last, after the arrays are sized and the output view is cleared, because
            // later stages rely on both.
            startPingTest();
        } catch (Exception ex) {
            // Goes through appendOutput, so the exception text is added on the UI thread.
            appendOutput("\n" + ex);
            findViewById(R.id.startTestButton).setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Only stops the download and upload stages from starting. Tasks already started are
            // not cancelled here.
            stopped = true;
            findViewById(R.id.startTestButton).setEnabled(true);
        } catch (Exception ex) {
        }
        try {
            // adController is null if its construction failed, and the catch absorbs the result.
            // onDestroy calls destroy again afterwards.
            adController.destroy();
        } catch (Exception e) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_test);
        try {
            // Only on API level 35 and above, the content view is padded by the system bars, and
            // bar icons are set to light (passing false) for a dark background.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyInsets(v, insets));
                WindowInsetsControllerCompat wic = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
                wic.setAppearanceLightStatusBars(false);
                wic.setAppearanceLightNavigationBars(false);
            }
        } catch (Exception xx) {
        }
        stopped = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to the device language, so applyLanguage normally gets a non-empty code.
            language = prefs.getString("language", Locale.getDefault().getLanguage());
            applyLanguage(language);
        } catch (Exception exLanguageLoad) {
        }
        try {
            // If construction throws, adController stays null, and the pause, resume and destroy
            // calls then throw and are swallowed.
            adController = new AdController(this, false, "");
        } catch (Exception exAd) {
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while the activity is still intact.
        try {
            adController.destroy();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();   // Always call the superclass method first
        try {
            adController.pause();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            adController.resume();
        } catch (Exception ex) {
        }
    }
}
