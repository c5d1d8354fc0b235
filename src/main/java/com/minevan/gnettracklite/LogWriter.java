/*
 * Records a logging session for one SIM slot into its own directory: a tab-separated text log, a
 * data file, and several KML documents of placemarks. The constructor picks the phone state and
 * KmlBuilder for the slot. startLog names the session from the operator name and time, then opens
 * the writers. logSample and logCellFind append lines and placemarks, and stopLog ends the KML
 * documents, closes the writers and asks the media scanner to index the files. startLog, stopLog
 * and logSample each do their work on a new thread, while logCellFind runs on the caller's thread.
 * The flags logRxlev, logTechnology, logSpeed, MainActivity.calculateAvgSpeed and
 * MainActivity.cellFileReady decide which files startLog opens, and stopLog rereads the same flags
 * to decide which files to close.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogWriter {

    /**
     * Used for media scanning and for toasts, which the background threads post through its main
     * looper.
     */
    Context context;
    boolean ready = false;
    boolean running = false;
    /**
     * Session directory, storagePath/appName_Logs/logBaseName. startLog sets it, and stopLog lists
     * it to scan every file it holds.
     */
    File logDir;
    /**
     * Main text log. Its header is written once per open, with the columns in the same order as
     * the lines logSample writes.
     */
    public FileWriter logWriter;
    /**
     * Each KML writer holds one document that is started with kml.openKml() in startLog and ended
     * with kml.closeKml() in stopLog.
     */
    public FileWriter rxlevWriter;
    public FileWriter technologyWriter;
    public FileWriter speedWriter;
    public FileWriter avgSpeedWriter;
    public FileWriter cellFindWriter;
    /**
     * Data file with no header. Each row comes from logCellFind.
     */
    public FileWriter dataWriter;
    /**
     * Opened only when MainActivity.cellFileReady is set at start.
     */
    public FileWriter cellInfoWriter;
    /**
     * Created fresh at each start when cellFileReady is set, and cleared at stop under the same
     * flag.
     */
    public Map cellMap;
    /**
     * Together with logTechnology and logSpeed, decides which KML files exist and which placemarks
     * logSample adds.
     */
    boolean logRxlev;
    boolean rxlevEnabled = true;
    boolean logTechnology;
    boolean techEnabled = true;
    boolean logSpeed;
    boolean speedEnabled = true;
    boolean disabledOption = false;
    boolean inactiveOption = false;
    boolean idleOption = false;
    boolean spareFlag;
    boolean reservedFlag;
    boolean sampleLinesEnabled;
    int markerSize;
    /**
     * Built for this slot's phone state. It carries the current sample's fields and also serves as
     * the lock that keeps samples from overlapping.
     */
    public KmlBuilder kml;
    int precision = 3;
    /**
     * Written as the Filemark column of the next text line. logSample then resets it to an empty
     * string.
     */
    String fileMark = "";
    /**
     * Operator-based name plus a timestamp with one-second resolution. Two starts in the same
     * second share a directory, and because every file is opened in append mode, the second run
     * appends to the first one's files.
     */
    String logBaseName="";
    /**
     * While true, every placemarked sample sets kml latitude and longitude text to "-1" and copies
     * earfcn.
     */
    boolean firstSample = true;
    boolean autoMark = true;
    boolean logging;
    /**
     * Works with filemarkAbsent to filter which samples logSample writes, judged by whether
     * MainActivity.cellIdSim1 is empty.
     */
    boolean filemarkRequired;
    boolean filemarkAbsent;
    String fileName = "";
    /**
     * 1 selects MainActivity.cellState and the SIM1 fields. Any other value uses secondaryMonitor
     * and adds the _SIM2 suffix.
     */
    int simSlot;
    AppSettings phoneState;

    /**
     * Hands the path to Android's media scanner so the file is indexed in the media store. Any
     * exception is ignored.
     */
    public void scanFile(File currentFile){
        try {
            MediaScannerConnection.scanFile(this.context, new String[]{currentFile.toString()}, null, null);
        } catch (Exception mediaErr) {
        }
    }

    /**
     * Returns at once, so the files are not yet open when the caller continues. logging becomes
     * true only after every writer has opened. If an IOException happens partway, writers opened
     * before it stay open and logging stays false.
     */
    public void startLog() {
        Thread startLogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivity.appActive = true;
                    fileName = "";
                    try{
                        // Replaces spaces with underscores and removes characters that file
                        // systems commonly reject. For example, "My Op: 4G" becomes "My_Op:_4G"
                        // and then "My_Op_4G".
                        fileName = phoneState.getOperatorName().replace(" ", "_").replace(":", "").replace(")", "").replace("/", "").replace("\\", "").replace("*", "").replace("|", "").replace("\"", "").replace(">", "").replace("<", "").replace("?", "").replace("!", "");
                        try {
                            fileName = fileName.replace("\021", "_").replace("\t", "_");
                        } catch (Exception e) {
                        }
                        try {
                            // An empty operator name falls back to the slot's default name, and an
                            // empty default falls back to "Log".
                            if (fileName.equals("")) {
                                if (simSlot == 1) {
                                    fileName = MainActivity.defaultNameSim1;
                                } else if (simSlot == 2) {
                                    fileName = MainActivity.defaultNameSim2;
                                }
                            }
                            if (fileName.equals("")) {
                                fileName = "Log";
                            }
                        } catch (Exception e) {
                        }
                        // Any slot other than 1 is tagged. For example, slot 2 with no operator
                        // name and no default becomes "Log_SIM2".
                        if (simSlot != 1) {
                            fileName = (fileName + "_SIM2");
                        }
                        logBaseName = (fileName + "_" + DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date()));
                    }catch (Exception e){
                        // If naming fails, the base name is whatever fileName holds so far, with
                        // no timestamp. The toast is posted to the main looper because this runs
                        // on a worker thread.
                        logBaseName = fileName;
                         new Handler(context.getMainLooper()).post(() -> Toast.makeText(context, "LogWriter.StartLog:FileName" + e.getMessage(), Toast.LENGTH_LONG).show());
                    }
                    try {
                        // Each session gets its own subdirectory under storagePath/appName_Logs.
                        // All files open in append mode, so restarting with the same base name
                        // adds to the existing files.
                        logDir = new File(MainActivity.storagePath + "/" + MainActivity.appName + "_Logs", logBaseName);
                        if (!logDir.exists()) {
                            logDir.mkdirs();
                        }
                        String logFileName = logBaseName + ".txt";
                        // Each KML header is flushed at once, so the file is a valid start of a
                        // document even if nothing more is written.
                        if (logRxlev) {
                            File rxlevFile = new File(logDir, logBaseName + "_rxlev" + ".kml");
                            rxlevWriter = new FileWriter(rxlevFile, true);
                            rxlevWriter.write(kml.openKml());
                            rxlevWriter.flush();
                        }
                        if (logTechnology) {
                            File technologyFile = new File(logDir, logBaseName + "_technology" + ".kml");
                            technologyWriter = new FileWriter(technologyFile, true);
                            technologyWriter.write(kml.openKml());
                            technologyWriter.flush();
                        }
                        if (logSpeed) {
                            File speedFile = new File(logDir, logBaseName + "_speed" + ".kml");
                            speedWriter = new FileWriter(speedFile, true);
                            speedWriter.write(kml.openKml());
                            speedWriter.flush();
                        }
                        // Controlled by the global MainActivity flag rather than a field. stopLog
                        // checks the same flag.
                        if (MainActivity.calculateAvgSpeed) {
                            File speedFile = new File(logDir, logBaseName + "_avgspeed" + ".kml");
                            avgSpeedWriter = new FileWriter(speedFile, true);
                            avgSpeedWriter.write(kml.openKml());
                            avgSpeedWriter.flush();
                        }
                        File logFile = new File(logDir, logFileName);
                        logWriter = new FileWriter(logFile, true);
                        String logHeader = "Timestamp\tLongitude\tLatitude\tOperatorname\tNetworkTech\tLevel\tSpeed\tAltitude\tFilemark";
                        // The AvgSpeed column appears under the same flag that makes logSample add
                        // the value to each line.
                        logHeader = logHeader + (MainActivity.calculateAvgSpeed ? "\tAvgSpeed" : "");
                        // Lines end in CRLF, and every sample line written later does the same.
                        logWriter.write(logHeader + "\r\n");
                        logWriter.flush();
                        // The cell info file and cellMap exist only when cellFileReady is set, and
                        // stopLog closes and clears them under the same flag.
                        if (MainActivity.cellFileReady) {
                            cellMap = new HashMap();
                            File cellFile = new File(logDir, (logBaseName) + "_cellinfo" + ".txt");
                            cellInfoWriter = new FileWriter(cellFile, true);
                            cellInfoWriter.write("Lat\tLon\tNode\tCell\tTechnology\tLAC\tState\r\n");
                            cellInfoWriter.flush();
                        }
                        // The cellfind KML and the data file are opened whatever the flags are set
                        // to, and stopLog always closes both.
                        cellFindWriter = new FileWriter(new File(logDir, logBaseName + "_cellfind" + ".kml"), true);
                        cellFindWriter.write(kml.openKml());
                        cellFindWriter.flush();
                        dataWriter = new FileWriter(new File(logDir, logBaseName + "_data" + ".txt"), true);
                        // Set last, so logCellFind writes only once every writer exists.
                        logging = true;
                    } catch (IOException logFileException) {
                        new Handler(context.getMainLooper()).post(() -> Toast.makeText(context, "LogWriter.StartLog:IOException:" + logFileException.getMessage(), Toast.LENGTH_LONG).show());
                    }
                } catch (Exception exc) {
                    new Handler(context.getMainLooper()).post(() -> Toast.makeText(context, "LogWriter.StartLog:" + exc.getMessage(), Toast.LENGTH_LONG).show());
                }
            }
        });
        // Raising the thread priority is best effort, and a refusal is ignored.
        try {
            startLogThread.setPriority(Thread.MAX_PRIORITY);
        } catch (Exception e) {
        }
        startLogThread.start();
    }

    /**
     * Clears logging first so logCellFind stops writing before the writers close. Each KML
     * document gets its closing text before its writer closes. Any exception abandons the
     * remaining closes and the scan without reporting anything.
     */
    public void stopLog() {
        Thread stopLogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivity.appActive = true;
                    logging = false;
                    if (logRxlev) {
                        rxlevWriter.write(kml.closeKml());
                        rxlevWriter.close();
                    }
                    if (logTechnology) {
                        technologyWriter.write(kml.closeKml());
                        technologyWriter.close();
                    }
                    if (logSpeed) {
                        speedWriter.write(kml.closeKml());
                        speedWriter.close();
                    }
                    if (MainActivity.calculateAvgSpeed) {
                        avgSpeedWriter.write(kml.closeKml());
                        avgSpeedWriter.close();
                    }
                    logWriter.close();
                    cellFindWriter.write(kml.closeKml());
                    cellFindWriter.close();
                    dataWriter.close();
                    if (MainActivity.cellFileReady) {
                        cellInfoWriter.close();
                        cellMap.clear();
                    }
                    // Scans only after every writer is closed, so the indexed files hold their
                    // final contents.
                    File[] files = logDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        scanFile(files[i]);
                    }
                } catch (Exception exc) {
                }
            }
        });
        try {
            stopLogThread.setPriority(Thread.MAX_PRIORITY);
        } catch (Exception e) {
        }
        stopLogThread.start();
    }

    /**
     * Each call starts its own thread. The lock on kml stops samples from interleaving, but the
     * order in which waiting threads get the lock is not guaranteed, so lines may not appear in
     * call order.
     */
    public void logSample(final String cellID, final String neighbors){
        Thread logSampleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Location location;
                String timestamp = "";
                try {
                    // One sample at a time: each fills the shared kml fields before it writes.
                    if (MainActivity.appActive) synchronized (kml) {
                        if (MainActivity.loggingEnabled && (!MainActivity.trackingPaused)) {
                            // A sample is written when neither filemarkRequired nor filemarkAbsent
                            // is set. It is also written when filemarkRequired is set and
                            // cellIdSim1 is empty, or when filemarkAbsent is set and cellIdSim1
                            // is non-empty.
                            if ((!filemarkRequired && (!filemarkAbsent)) || (filemarkRequired && (MainActivity.cellIdSim1.equals(""))) || (filemarkAbsent && (!MainActivity.cellIdSim1.equals("")))){
                                // Reads the tracker's last location for this sample. The placemark
                                // checks below read lastLocation again.
                                location = MainActivity.locationTracker.lastLocation;
                                timestamp = String.valueOf(DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date()));
                                // padding is computed but not written anywhere
                                try {
                                    String padding = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
                                    if (phoneState.cellDetails.split("\t").length  != 1) { padding = padding.substring(0,30 - phoneState.cellDetails.split("\t").length); } else { padding = padding.substring(0,30); }
                                } catch (Exception er) {}
                                // The timestamp is set here for the text line and set again below
                                // before placemarks are built.
                                kml.timeStamp = timestamp;
                                // provider check result is not used
                                try {
                                    location.getProvider().toLowerCase().equals("gps");
                                } catch (Exception er) {}
                                // Columns follow the header order. An empty fileMark leaves the
                                // Filemark column empty, and the AvgSpeed column is added only
                                // under calculateAvgSpeed.
                                String logLine =  timestamp + "\t" + MainActivity.locationTracker.getLongitudeText(location) + "\t" + MainActivity.locationTracker.getLatitudeText(location) + "\t" + phoneState.getOperatorName().replace(" ", "_") + "\t" + String.valueOf(phoneState.networkTech) + "\t" + String.valueOf(phoneState.getLevel()) + "\t" + String.valueOf(MainActivity.locationTracker.getSpeedValue(location))  + "\t" + MainActivity.locationTracker.getAltitude(location)  + "\t" + fileMark + (MainActivity.calculateAvgSpeed ? "\t" + String.valueOf(MainActivity.avgSpeed) : "") + "\r\n";
                                logWriter.write(logLine);
                                logWriter.flush();
                                // The text line above is always written. Placemarks are added only
                                // when longitude isn't -99.0, neither coordinate text is "--", and
                                // hasFix is set.
                                if ((!(MainActivity.locationTracker.getLongitude(location) == -99.0)) && (!(MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation).equals("--")) && !(MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation).equals("--"))) && (MainActivity.locationTracker.hasFix)) {
                                    // Copies the phone and tracker state into kml before any
                                    // placemark is built. The values stay in kml until the next
                                    // sample overwrites them.
                                    kml.cellIdText = phoneState.getCellId();
                                    kml.cellCode = phoneState.cellCode;
                                    kml.lacText = phoneState.getLac();
                                    kml.levelText = String.valueOf(phoneState.getLevel());
                                    kml.areaCode = String.valueOf(phoneState.getAreaCode());
                                    kml.technology = phoneState.getTechnology();
                                    kml.carrierName = phoneState.getCarrierName();
                                    kml.timeStamp = timestamp;
                                    if (firstSample) {
                                        kml.latitudeText = "-1";
                                        kml.longitudeText = "-1";
                                        kml.earfcnText = String.valueOf(phoneState.earfcn);
                                    }
                                    kml.bearingText = MainActivity.locationTracker.getBearingText(location);
                                    kml.providerText = MainActivity.locationTracker.getProviderName(location);
                                    // The avgspeed placemark below uses kml.avgSpeedText as its
                                    // label.
                                    kml.avgSpeedText = String.valueOf(MainActivity.avgSpeed);
                                    kml.description = phoneState.getDescription();
                                    kml.speedText = phoneState.getSpeed();
                                    kml.speedStyle = phoneState.getSpeedStyle();
                                    kml.mcc = phoneState.getMcc();
                                    kml.mnc = phoneState.getMnc();
                                    kml.state = phoneState.getState();
                                    kml.relativeAltitudeText = String.valueOf(MainActivity.locationTracker.getAltitudeOffset(location));
                                    kml.satelliteCount = MainActivity.locationTracker.getSatCount(location);
                                    kml.extraInfo = phoneState.getExtraInfo();
                                    kml.subId = String.valueOf(MainActivity.secondaryID);
                                    kml.signalQuality = String.valueOf(phoneState.signalQuality);
                                    kml.secondaryLevel = String.valueOf(phoneState.getSecondaryLevel());
                                    kml.throughputText = phoneState.throughput;
                                    // Only slots 1 and 2 set these fields. Any other slot leaves
                                    // the values from the previous sample in place.
                                    try {
                                        if (simSlot == 1) {
                                            kml.cellId = MainActivity.cellIdSim1;
                                            kml.networkType = String.valueOf(MainActivity.networkTypeSim1);
                                            kml.simAreaCode = String.valueOf(MainActivity.areaCodeSim1);
                                            kml.rxqual = String.valueOf(MainActivity.rxqualSim1);
                                        } else if (simSlot == 2) {
                                            kml.cellId = MainActivity.cellIdSim2;
                                            kml.networkType = String.valueOf(MainActivity.networkTypeSim2);
                                            kml.simAreaCode = String.valueOf(MainActivity.areaCodeSim2);
                                            kml.rxqual = String.valueOf(MainActivity.rxqualSim2);
                                        }
                                    } catch (Exception er) {}
                                    // The label is the level followed by the technology. Colour
                                    // comes from the level and scale from the technology.
                                    if (logRxlev) {
                                        rxlevWriter.write(kml.pointPlacemark("level", MainActivity.locationTracker.getLongitude(location), MainActivity.locationTracker.getLatitude(location), kml.levelText + " " + kml.technology, kml.iconUrl(kml.technology), kml.signalColor(phoneState.getLevel()),  kml.scaleForNetwork(kml.technology), MainActivity.useHeight, MainActivity.kmlHeightMode, MainActivity.locationTracker.getAltitudeOffset(location), MainActivity.locationTracker.getAltitude(location)));
                                        rxlevWriter.flush();
                                    }
                                    if (logTechnology) {
                                        // Technology points use a fixed scale of 0.5 and a colour
                                        // chosen by network technology.
                                        technologyWriter.write(kml.pointPlacemark("tech", MainActivity.locationTracker.getLongitude(location), MainActivity.locationTracker.getLatitude(location), kml.technology, kml.iconUrl(kml.technology), kml.networkColor(kml.technology), 0.5d, MainActivity.useHeight, MainActivity.kmlHeightMode, MainActivity.locationTracker.getAltitudeOffset(location), MainActivity.locationTracker.getAltitude(location)));
                                        technologyWriter.flush();
                                    }
                                    if (logSpeed) {
                                        // The label is the bearing text, and the colour comes from
                                        // the current speed value.
                                        speedWriter.write(kml.pointPlacemark("speed", MainActivity.locationTracker.getLongitude(location), MainActivity.locationTracker.getLatitude(location), kml.bearingText, kml.iconUrl(kml.technology), kml.speedColor(MainActivity.locationTracker.getSpeedValue(location)), 0.5d, MainActivity.useHeight, MainActivity.kmlHeightMode, MainActivity.locationTracker.getAltitudeOffset(location), MainActivity.locationTracker.getAltitude(location)));
                                        speedWriter.flush();
                                    }
                                    if (MainActivity.calculateAvgSpeed) {
                                        // The label and colour both come from
                                        // MainActivity.avgSpeed rather than the current speed.
                                        avgSpeedWriter.write(kml.pointPlacemark("speed", MainActivity.locationTracker.getLongitude(location), MainActivity.locationTracker.getLatitude(location), kml.avgSpeedText, kml.iconUrl(kml.technology), kml.speedColor(MainActivity.avgSpeed), 0.5d, MainActivity.useHeight, MainActivity.kmlHeightMode, MainActivity.locationTracker.getAltitudeOffset(location), MainActivity.locationTracker.getAltitude(location)));
                                        avgSpeedWriter.flush();
                                    }
                                }
                            }
                            // Cleared after every sample that passes the enabled and paused
                            // checks, even when the filemark filter skipped writing, so each mark
                            // is used at most once.
                            fileMark = "";
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        try {
            logSampleThread.setPriority(Thread.MAX_PRIORITY);
        } catch (Exception e) {
        }
        logSampleThread.start();
    }

    /**
     * Writes to dataWriter and cellFindWriter, which startLog opens before it sets logging.
     */
    public void logCellFind(){
        // Runs on the caller's thread and does not take the kml lock. Unlike logSample, it applies
        // only filemarkRequired, not filemarkAbsent.
        try {
            if ((MainActivity.appActive) && (MainActivity.loggingEnabled) && (!MainActivity.trackingPaused)){
                if ((!filemarkRequired) || (filemarkRequired && (MainActivity.cellIdSim1.equals("")))) {
                    Location location = MainActivity.locationTracker.lastLocation;
                    // The key column is MCC and MNC followed by the LAC and cell ID, each cut to
                    // its last five characters after zero-padding. For example, LAC "123" becomes
                    // "000000123" and then "00123", while cell ID "4567891" becomes "67891".
                    String dataString = DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date()) + "\t" +
                            MainActivity.locationTracker.getLongitudeText(location) + "\t" +
                            MainActivity.locationTracker.getLatitudeText(location) + "\t" +
                            String.valueOf(MainActivity.locationTracker.networkLocation.getLongitude()) + "\t" +
                            String.valueOf(MainActivity.locationTracker.networkLocation.getLatitude()) + "\t" +
                            String.valueOf(MainActivity.locationTracker.networkLocation.getAccuracy()) + "\t" +
                            String.valueOf(MainActivity.locationTracker.getSpeedValue(location)) + "\t" +
                            phoneState.getOperatorName().replace(" ", "_") + "\t" +
                            phoneState.getMcc() + phoneState.getMnc() + "\t" +
                            phoneState.getMcc() + phoneState.getMnc() + ("000000" + phoneState.getLac()).substring(("000000" + phoneState.getLac()).length() -5) + ("000000" + phoneState.getCellId()).substring(("000000" + phoneState.getCellId()).length() -5) + "\t" +
                            MainActivity.cellIdSim1 + "\t" +
                            phoneState.cellCode + "\t" +
                            phoneState.getCellId() + "\t" +
                            phoneState.getLac() + "\t" +
                            String.valueOf(phoneState.getTechnology() + "\t" + String.valueOf(phoneState.getLevel()))  + "\t" +
                            phoneState.getAreaCode() + "\t" +
                            phoneState.getDescription() + "\t" +
                            phoneState.getSpeed() + "\t" +
                            phoneState.getSpeedStyle() + "\t" +
                            MainActivity.timeToFirstFix + "\t" +
                            MainActivity.lastUpdateInterval + "\t" +
                            phoneState.getState() + "\t" +
                            phoneState.cellDetails + "\r\n";
                    //GoogleEarth
                    String posKML = kml.pointPlacemark("cellfind", MainActivity.locationTracker.networkLocation.getLongitude(), MainActivity.locationTracker.networkLocation.getLatitude(), MainActivity.locationTracker.lastCellId + " " + MainActivity.locationTracker.lastTech  + " " + MainActivity.locationTracker.lastCellId, "http://maps.google.com/mapfiles/kml/shapes/triangle.png", kml.hashColor(MainActivity.locationTracker.lastNetwork,MainActivity.locationTracker.lastCellId,MainActivity.locationTracker.lastNodeId), 1.0d, MainActivity.useHeight, MainActivity.kmlHeightMode, MainActivity.locationTracker.getAltitudeOffset(location), MainActivity.locationTracker.getAltitude(location));
                    // The circle is centred on the network location. Its size is the location
                    // accuracy, which the Location API gives in metres, divided by 1000, so an
                    // accuracy of 850 passes 0.85.
                    String polyKML = kml.circlePlacemark(MainActivity.locationTracker.lastTech + " " + MainActivity.locationTracker.lastNetwork + "-" + MainActivity.locationTracker.lastNodeId + "-" + MainActivity.locationTracker.lastCellId, kml.hashColor(MainActivity.locationTracker.lastNetwork,MainActivity.locationTracker.lastCellId,MainActivity.locationTracker.lastNodeId), MainActivity.locationTracker.networkLocation.getLongitude(), MainActivity.locationTracker.networkLocation.getLatitude(), MainActivity.locationTracker.networkLocation.getAccuracy() / 1000);
                    // Both strings are built before this check, but they are written only while a
                    // session is open.
                    if (logging) {
                        dataWriter.write(dataString);
                        dataWriter.flush();
                        // The data row is always written, but the cellfind placemarks are skipped
                        // while either coordinate text of the last location is "--".
                        if (!(MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation).equals("--")) && !(MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation).equals("--"))) {
                            cellFindWriter.write(posKML);
                            cellFindWriter.write(polyKML);
                            cellFindWriter.flush();
                        }
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Slot 1 uses MainActivity.cellState, and every other slot uses secondaryMonitor. Either way,
     * kml is built over the chosen state.
     */
    public LogWriter(Context context, int simSlot){
        this.context = context;
        this.simSlot = simSlot;
        try {
            if (simSlot == 1) {
                phoneState = MainActivity.cellState;
                kml = new KmlBuilder(phoneState);
            } else {
                phoneState = MainActivity.secondaryMonitor;
                kml = new KmlBuilder(phoneState);
            }
            MainActivity.appActive = true;
            // Only the shared parent directory is created here. The logDir field stays null until
            // startLog sets the session directory.
            File logsDir = new File(MainActivity.storagePath, MainActivity.appName + "_Logs");
            if (!logsDir.exists()) {
                logsDir.mkdirs();
            }
        }catch (Exception e){
            // This runs on the caller's thread, so the toast is shown directly instead of being
            // posted to the main looper.
            Toast.makeText(context,"LogWriter.LogWriter:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
