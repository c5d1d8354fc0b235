/*
 * Loads a table of cell sites from a file in the app's logs folder into MainActivity's shared
 * state on a background thread, with a progress dialog on screen. onPreExecute builds the dialog,
 * whose Close button sets the cancelled flag. doInBackground picks the file, reads its header or
 * applies fixed columns, and parses rows as tab-separated .txt or semicolon-separated .clf. With a
 * GPS fix it keeps only nearby rows. It fills the overlay list, the counts and the three index
 * maps. onProgressUpdate updates the dialog text, and onPostExecute shows a summary, then after a
 * second dismisses the dialog, reveals legend views and hands the last location back to the
 * tracker.
 */
package com.minevan.gnettracklite;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Background loader for the cell file. It picks one file from the "cellfile" folder, parses each
 * row into a CellOverlay added to MainActivity.cellOverlays, and fills three lookup maps. It can
 * also write a "_filtered" copy holding only the rows near the current position. All results go
 * into MainActivity statics, so a second run replaces what the first one built.
 */
class CellLoadTask extends AsyncTask<Void, Integer, String> {
    /**
     * Created in onPreExecute and used by onProgressUpdate and onPostExecute; each of those calls
     * sits inside a try block, so a missing dialog only stops that step.
     */
    ProgressDialog progressDialog;
    /**
     * Supplies the dialog's context, the Close label resource and the views that onPostExecute
     * reveals.
     */
    private MainActivity activity;
    public CellLoadTask(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    /**
     * Set on the UI thread by the dialog's Close button and read by the background loop. It is
     * checked once per line, so cancelling takes effect at the next line read. Volatile, so the
     * worker sees the click.
     */
    volatile boolean cancelled=false;

    /** The 2G, 3G and 4G site colour tables from their settings; also read with the settings. */
    static void readColors() {
            // Each block splits a comma list such as "A,B,C" into a three-entry table and stores
            // that length as the count. If the setting string is null, split throws, the fixed
            // four-entry table is used instead, and the count keeps its earlier value.
            try
            {
            MainActivity.siteColors2G = MainActivity.colors2G.split(",");
            MainActivity.colorCount2G = MainActivity.siteColors2G.length;
            } catch (Exception ee) {
                MainActivity.siteColors2G = "0000FF,0080FF,00FFFF,7F00FF".split(",");
            }

            try {
                MainActivity.siteColors3G = MainActivity.colors3G.split(",");
                MainActivity.colorCount3G = MainActivity.siteColors3G.length;
            }
            catch (Exception qee)
            {
                MainActivity.siteColors3G = "FF0000,FF8000,FFFF00,FF007F".split(",");
            }
            try {
                MainActivity.siteColors4G = MainActivity.colors4G.split(",");
                MainActivity.colorCount4G = MainActivity.siteColors4G.length;
            }
            catch (Exception qee)
            {
                MainActivity.siteColors4G = "00FF00,009900,80FF00,B2FF66".split(",");
            }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Both streams are declared outside the try so finally can close them; null means the
        // stream was never opened.
        FileWriter filteredWriter=null;
        BufferedReader reader=null;
        // Becomes true only after every line has been read, and finally uses it to decide whether
        // a half-written filtered copy is deleted.
        boolean complete=false;
        try {

            // The overlay list is replaced before any file is touched, so a run that fails to open
            // a file ends with an empty list.
            MainActivity.cellOverlays = new ArrayList<>();
            readColors();
                // .txt mode is the default, and it is the mode left in place when no cell file
                // exists.
                MainActivity.cellFinderMode=false;

            // The folder is storagePath/appName_Logs/cellfile; a failed mkdirs is ignored, in
            // which case none of the files below exists.
            File cellDir = new File(MainActivity.storagePath + "/"+MainActivity.appName+"_Logs", "cellfile");
            if (!cellDir.exists()) {
                try {
                    cellDir.mkdirs();
                } catch (Exception ee) { }
            }
            // The two operator-specific names are built from the MCC and MNC; if this throws,
            // control jumps to the outer catch and nothing is loaded.
            String operatorCode = MainActivity.cellState.getMcc()+MainActivity.cellState.getMnc();
            File txtFile = new File(cellDir, "cellfile.txt");
            File operatorTxtFile = new File(cellDir, operatorCode+".txt");
            File clfFile = new File(cellDir, operatorCode+".clf");
            File defaultClfFile = new File(cellDir, "cellfile.clf");

            // Lookup order is cellfile.txt, <MCC><MNC>.txt, <MCC><MNC>.clf, then cellfile.clf, and
            // the first one that exists wins. The .txt files are tab-separated and located by
            // their header names. The .clf files are semicolon-separated with fixed column
            // positions. cellFinderMode marks the .clf format for the rest of the method.
            if (txtFile.exists()) {
                MainActivity.cellFinderMode=false;
                MainActivity.cellFile = txtFile;
            } else if (operatorTxtFile.exists()) {
                MainActivity.cellFinderMode=false;
                MainActivity.cellFile = operatorTxtFile;
                // The reader always opens txtFile in .txt mode, so it is pointed at the
                // operator file.
                txtFile = operatorTxtFile;
            } else if (clfFile.exists()) {
                MainActivity.cellFinderMode=true;
                MainActivity.cellFile = clfFile;
            } else if (defaultClfFile.exists()) {
                MainActivity.cellFinderMode=true;
                MainActivity.cellFile = defaultClfFile;
                // Likewise, the reader opens clfFile in .clf mode.
                clfFile = defaultClfFile;
            }
            else {
                // When no file exists, an empty cellfile.txt holding only the header is created,
                // and only if recordNewCells. cellFile is not assigned on this path.
                try {
                    // The header uses the same names the header parser looks for, so the new file
                    // later parses with its main columns found.
                    if(MainActivity.recordNewCells) {
                        MainActivity.cellFinderMode = false;
                        FileWriter headerWriter = new FileWriter(txtFile, true);
                        headerWriter.write("CELLNAME" + "\t" + "LAT" + "\t" + "LONG" + "\t" + "MCC" + "\t" + "MNC" + "\t" + "LAC" + "\t" + "NODE" + "\t" + "CELLID" + "\t" + "AZIMUTH" + "\t" + "TECH" + "\t" + "HEIGHT" + "\t" + "PSC" + "\t" + "LAYER" + "\t" + "INFO" + "\r\n");
                        headerWriter.close();
                    }
                } catch (Exception eeee) {
                }
            }


            // Position of the next overlay in cellOverlays, stored as a decimal string in the
            // three index maps.
            int cells=0;
            // True only when a full file is read with a GPS fix and no filtered copy exists yet.
            Boolean writeFiltered = false;
            // Without a GPS fix no filtered file is read or written and every row is loaded. The
            // filtered path is the cell file path with its four-character extension cut off, so
            // ".../26201.txt" becomes ".../26201_filtered.txt" and ".../cellfile.clf" becomes
            // ".../cellfile_filtered.clf".
            if (MainActivity.cellFile != null && MainActivity.hasGpsFix)
               {
                if(!MainActivity.cellFinderMode)
                {
                      MainActivity.filteredFile = new File(MainActivity.cellFile.getPath().substring(0, MainActivity.cellFile.getPath().length()-4)+"_filtered.txt");
                }
                else
                   {
                       MainActivity.filteredFile = new File(MainActivity.cellFile.getPath().substring(0, MainActivity.cellFile.getPath().length()-4)+"_filtered.clf");
                   }

                // If a filtered file already exists, it is parsed instead of the full file and
                // nothing is written. Otherwise writeFiltered allows a new filtered file to be
                // written during this pass.
                if(MainActivity.filteredFile.exists())
                {
                    if(MainActivity.hasGpsFix)
                    {
                        if(!MainActivity.cellFinderMode) {
                            // cellFile keeps pointing at the full file; only the file actually
                            // read changes, and cellFileName below reports the filtered name.
                            txtFile = MainActivity.filteredFile;
                        }
                        else
                        {
                            clfFile = MainActivity.filteredFile;
                        }

                    }
                }
                else
                {
                    writeFiltered = true;
                }

            }

            // Append is false, so the file is created empty; this path is reached only when no
            // filtered file exists.
            if (MainActivity.cellFile != null && MainActivity.hasGpsFix && writeFiltered) {
                if (!MainActivity.cellFinderMode) {
                    filteredWriter = new FileWriter(MainActivity.cellFile.getPath().substring(0, MainActivity.cellFile.getPath().length() - 4) + "_filtered.txt", false);

                } else {
                    filteredWriter = new FileWriter(MainActivity.cellFile.getPath().substring(0, MainActivity.cellFile.getPath().length() - 4) + "_filtered.clf", false);
                }
            }

            // txtFile or clfFile now points at the selected or filtered file. If nothing was found
            // and nothing created, FileReader throws and the outer catch ends the run with nothing
            // loaded.
            if(!MainActivity.cellFinderMode) {
                reader = new BufferedReader(new FileReader(txtFile));
                MainActivity.cellFileName = txtFile.getName();
            }
            else{
                reader = new BufferedReader(new FileReader(clfFile));
                MainActivity.cellFileName=clfFile.getName();
            }



            String line;

            // The counters and maps are reset only here, just before rows are read, and
            // cellFileReady is set true before any row is parsed.
            MainActivity.cellCount = 0;
            MainActivity.cellsByTech = new HashMap<>();
            MainActivity.cellIndexByNode =new HashMap<>();
            MainActivity.cellIndexByTech=new HashMap<>();
            MainActivity.cellIndexLte = new HashMap<>();
            MainActivity.cellFileReady = true;
            int lines=0;
            // Starts at 30; the .txt branch resets it for each row, while the .clf branch never
            // changes it.
            int height=30;
            String pscInfo="";


            // The first line read is the header; every later line is a data row.
            while ((line = reader.readLine()) != null) {
                // the original line with its line break is what goes into the filtered file
                String lineWithBreak = line + ("\r\n");

                // The flag belongs to this class and AsyncTask's own cancel is not called, so
                // after this return the task still finishes normally and onPostExecute runs.
                if (cancelled) {
                    reader.close();
                    publishProgress(1000000);
                    return null;
                }

                lines++;

                // The header decides column positions for .txt files; in .clf mode its text is
                // ignored.
                if (lines == 1) {
                    try {
                        if (!MainActivity.cellFinderMode) {
                            // Header cells are compared uppercased, so "lat" matches LAT. CELLNAME
                            // and ARFCN need only appear inside the name, so "NRARFCN" fills
                            // colArfcn; the others must match exactly. When two names map to one
                            // index, such as LAC and TAC, the column farther right wins because
                            // the loop runs left to right. Names absent from the header leave
                            // their index at whatever MainActivity held.
                            for (int i = 0; i < line.split("\t").length; i++) {
                                if (line.split("\t")[i].toUpperCase().contains("CELLNAME")) {
                                    MainActivity.colCell = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("LONG")) {
                                    MainActivity.colLongitude = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("LON")) {
                                    MainActivity.colLongitude = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("LAT")) {
                                    MainActivity.colLatitude = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("LAC")) {
                                    MainActivity.colLac = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("TAC")) {
                                    MainActivity.colLac = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("CELLID")) {
                                    MainActivity.colCellId = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("AZIMUTH")) {
                                    MainActivity.colAzimuth = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("TECH")) {
                                    MainActivity.colTechnology = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("NODE")) {
                                    MainActivity.colNodeId = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("MCC")) {
                                    MainActivity.colMcc = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("MNC")) {
                                    MainActivity.colMnc = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("LAYER")) {
                                    MainActivity.colLayer = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("INFO")) {
                                    MainActivity.colComment = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("PSC")) {
                                    MainActivity.colCellCode = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("PCI")) {
                                    MainActivity.colCellCode = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("PC")) {
                                    MainActivity.colCellCode = i;
                                }
                                if (line.split("\t")[i].toUpperCase().equals("HEIGHT")) {
                                    MainActivity.colHeight = i;
                                }
                                if (line.split("\t")[i].toUpperCase().contains("ARFCN")) {
                                    MainActivity.colArfcn = i;
                                }
                            }

                            // The load stops only when cell name, longitude and latitude are all
                            // missing. The -1 triggers the toast in onProgressUpdate, and finally
                            // removes any filtered file just opened, since no header was written
                            // to it yet. A header missing only one of them passes, and its rows
                            // then fail one by one.
                            if((MainActivity.colCell==-1)&&(MainActivity.colLongitude==-1)&&(MainActivity.colLatitude==-1))
                            {
                                publishProgress(-1);

                                return null;
                            }
                            // These flags are derived from the header; for example,
                            // useOperatorInKey is true exactly when an MNC column exists.
                            MainActivity.cellFileColumnCount = line.split("\t").length;
                            MainActivity.useOperatorInKey  = (MainActivity.colMnc !=-1);
                            MainActivity.hasLayerColumn = (MainActivity.colLayer !=-1);
                            MainActivity.isBuildingsShown = (MainActivity.colComment !=-1);
                            MainActivity.hasArfcnColumn = (MainActivity.colArfcn !=-1);
                        }
                        else
                        {
                            // Fixed positions for .clf rows, with column 0 holding the combined
                            // operator code read in the row branch; colMcc, colMnc, colLayer,
                            // colCellCode and colArfcn are not set here.
                            MainActivity.colCell = 9;
                            MainActivity.colLongitude = 5;
                            MainActivity.colLatitude = 4;
                            MainActivity.colLac = 2;
                            MainActivity.colCellId = 1;
                            MainActivity.colComment=7;
                            MainActivity.colNodeId = 3;
                            MainActivity.colAzimuth = 10;
                            MainActivity.colTechnology = 8;
                            MainActivity.colHeight = 11;
                        }

                        // The header is copied first so a filtered .txt file parses with the same
                        // columns on the next run.
                        if (MainActivity.hasGpsFix) {
                            if (filteredWriter != null) {
                                if(writeFiltered) {
                                    filteredWriter.write(lineWithBreak);
                                    filteredWriter.flush();

                                }
                            }
                        }
                    } catch (Exception ee) {

                    }
                } else if (lines > 1) {
                    // Progress counts lines read, including the header and rows later skipped, so
                    // the message shows "Loading cell: 400" after 400 lines whatever number was
                    // kept.
                    if(lines%200==0) {
                        publishProgress(lines);
                    }
                    if(!MainActivity.cellFinderMode)
                    {
                        try {
                            // String.split drops trailing empty strings, so a row such as
                            // "A\t1\t2\t\t" would yield fewer entries than the header. With " \t"
                            // appended it splits into "A", "1", "2", "" and " ", keeping the last
                            // real column addressable, and trim turns " " into "".
                            line = line.replace("\n", "")+" \t";
                            // Name, latitude, longitude, LAC, cell ID, azimuth and technology are
                            // required. A missing column or a non-numeric coordinate or azimuth
                            // throws to the catch at the end of the row, which drops the row
                            // before it is counted or written to the filtered file. Azimuth must
                            // be an integer, so "120.5" drops the row.
                            String cellName = line.split("\t")[MainActivity.colCell].trim();
                            double cellLatitude = Double.parseDouble(line.split("\t")[MainActivity.colLatitude].trim());
                            double cellLongitude = Double.parseDouble(line.split("\t")[MainActivity.colLongitude].trim());
                            String lac = line.split("\t")[MainActivity.colLac].trim();
                            String cellId= line.split("\t")[MainActivity.colCellId].trim();
                            int azimuth = Integer.parseInt(line.split("\t")[MainActivity.colAzimuth].trim());
                            String technology =  line.split("\t")[MainActivity.colTechnology].trim();
                            // Each optional field has its own try; a missing column or an index of
                            // -1 leaves the default, giving an empty node, MCC, MNC, PSC and
                            // ARFCN, layer 1 and height 30.
                            String nodeInfo = "";
                            try
                            {
                                nodeInfo = line.split("\t")[MainActivity.colNodeId].trim();
                            }
                            catch (Exception eee)
                            {

                            }
                            String mccInfo = "";
                            try
                            {
                                mccInfo = line.split("\t")[MainActivity.colMcc].trim();
                            }
                            catch (Exception eee)
                            {

                            }
                            String mncInfo ="";
                            try
                            {
                                mncInfo = line.split("\t")[MainActivity.colMnc].trim();
                            }
                            catch (Exception eee)
                            {

                            }
                            int layerInfo=1;
                            try
                            {
                                layerInfo = Integer.parseInt(line.split("\t")[MainActivity.colLayer].trim());
                            }
                            catch (Exception ee){

                            }

                            String cellInfo="";
                            try
                            {
                                // Semicolons inside INFO become line breaks, so "Roof;Sector A" is
                                // stored as two lines.
                                cellInfo = line.split("\t")[MainActivity.colComment].trim().replace(";","\n");
                            }
                            catch (Exception ee)
                            {
                                cellInfo="";
                            }

                            height=30;
                            try
                            {
                                height = Integer.parseInt(line.split("\t")[MainActivity.colHeight].trim());
                            }
                            catch (Exception ee)
                            {

                            }

                            pscInfo="";


                            try
                            {
                                pscInfo = line.split("\t")[MainActivity.colCellCode].trim();
                            }
                            catch (Exception ee)
                            {

                            }

                            String nrarfcn = "";

                            try
                            {
                                nrarfcn=line.split("\t")[MainActivity.colArfcn].trim();
                            }
                            catch (Exception ee)
                            {

                            }

                            if( MainActivity.hasGpsFix) {

                                // The provider string only labels the Location; only its
                                // coordinates are used for the distance.
                                Location location = new Location("nullprovider");
                                location.setLatitude(cellLatitude);
                                location.setLongitude(cellLongitude);

                                // When GPS is fixed, rows farther than siteRange metres from
                                // the current location are dropped. They are neither counted nor
                                // written to the filtered file. A later run that reads that
                                // filtered file therefore only sees the rows kept here.
                                if (MainActivity.locationTracker.getDistanceMeters(location) >  MainActivity.siteRange)
                                {
                                    continue;
                                }
                                else
                                {
                                    if (filteredWriter != null && writeFiltered) {
                                        filteredWriter.write(lineWithBreak);
                                        filteredWriter.flush();
                                    }
                                }
                            }

                            // Counted before the overlay is built, so cellCount and the
                            // per-technology count include a row whose CellOverlay constructor
                            // throws.
                            MainActivity.cellCount++;
                            MainActivity.addCellCount(technology, 1);

                            try {
                                MainActivity.lastNewCell = new CellOverlay(cellLatitude, cellLongitude, cellName, cellId, lac, technology, layerInfo, nodeInfo, azimuth, cellInfo, height, pscInfo, mccInfo,mncInfo,nrarfcn);

                                MainActivity.cellOverlays.add(MainActivity.lastNewCell);
                            } catch (Exception ee) {
                                cells++;
                                continue;
                            }

                            try {
                                // Keys are plain concatenations without separators: MCC "262", MNC
                                // "01", LAC "1234", node "56" and cell "7" give "262011234567" in
                                // cellIndexByNode, with value "0" for the first kept row. A
                                // repeated key is overwritten, so the later row wins. The tech map
                                // leaves out LAC and node and adds technology; the LTE map keeps
                                // node and adds technology.
                                MainActivity.cellIndexByNode.put(mccInfo.concat(mncInfo).concat(lac).concat(nodeInfo).concat(cellId), String.valueOf(cells));
                                MainActivity.cellIndexByTech.put(mccInfo.concat(mncInfo).concat(cellId).concat(technology), String.valueOf(cells));
                                MainActivity.cellIndexLte.put(mccInfo.concat(mncInfo).concat(nodeInfo).concat(cellId).concat(technology), String.valueOf(cells));

                            } catch (Exception manyee) {

                            }

                            cells++;

                        } catch (Exception ee) {

                        }


                    }
                    else{
                        try {
                            // .clf rows are semicolon-separated and use the fixed positions set
                            // from the header line.
                            line = line.replace("\n", "");
                            // The regex strips leading zeros but keeps a lone zero, so "00123"
                            // becomes "123" and "000" stays "0". LAC, cell ID, node and azimuth
                            // get the same treatment, so zero-padded files produce the same keys
                            // as unpadded ones.
                            String cellName = line.split(";")[MainActivity.colCell].trim().replaceFirst( "^0+(?!$)", "");
                            // A leading plus sign is removed before parsing, so "+48.137" reads as
                            // 48.137. Name, coordinates, LAC and cell ID are required here; a
                            // failure drops the row through the outer catch.
                            double cellLatitude = Double.parseDouble(line.split(";")[MainActivity.colLatitude].trim().replace("+",""));
                            double cellLongitude = Double.parseDouble(line.split(";")[MainActivity.colLongitude].trim().replace("+",""));

                            String lac = line.split(";")[MainActivity.colLac].trim().replaceFirst( "^0+(?!$)", "");
                            String cellId = line.split(";")[MainActivity.colCellId].trim().replaceFirst( "^0+(?!$)", "");

                            String nodeInfo = "";
                            try
                            {
                                nodeInfo = line.split(";")[MainActivity.colNodeId].trim().replaceFirst( "^0+(?!$)", "");
                                // A node of 0 or -1 is stored as empty, which leaves the node out
                                // of the index keys.
                                if((nodeInfo.equals("0")|(nodeInfo.equals("-1")))) nodeInfo="";
                            }
                            catch (Exception eee)
                            {

                            }
                            String mccInfo = "";
                            String mncInfo ="";
                            try {
                                // The last two characters of column 0 are the MNC and the rest the
                                // MCC, so "26201" gives MCC "262" and MNC "01". A field shorter
                                // than two characters makes substring throw and leaves the value
                                // empty. useOperatorInKey is set only once an MCC is read.
                                mccInfo = line.split(";")[0].trim().substring(0, line.split(";")[0].trim().length() - 2);
                                MainActivity.useOperatorInKey = true;
                            }
                            catch (Exception ee)
                            {
                            }
                            try
                            {
                                mncInfo = line.split(";")[0].trim().substring(line.split(";")[0].trim().length() - 2);
                            }
                            catch (Exception ee){

                            }

                            // Defaults to 360; a value of -1 or one that does not parse also ends
                            // as 360.
                            int azimuth = 360;
                            try
                            {
                                azimuth = Integer.parseInt(line.split(";")[MainActivity.colAzimuth].trim().replaceFirst( "^0+(?!$)", ""));
                                if(azimuth==-1) azimuth=360;
                            }
                            catch (Exception ee)
                            {

                            }

                            // Technology is resolved in two steps: tags in the comment text first,
                            // then the numeric code column, which overrides them.
                            String technology = "2G";
                            String cellInfo = "";

                            try
                            {
                                // Set as soon as any row has a comment column, which makes
                                // onPostExecute show the buildings legend.
                                cellInfo = line.split(";")[MainActivity.colComment].trim();
                                MainActivity.isBuildingsShown = true;

                                if ((cellInfo.contains("(LTE)")) || (cellInfo.contains("(4G)"))) {
                                    technology = "4G";
                                } else if ((cellInfo.contains("(WCDMA)")) || (cellInfo.contains("(3G)"))) {
                                    technology = "3G";
                                } else {
                                    technology = "2G";
                                }
                            }
                            catch (Exception ee)
                            {

                            }

                            try
                            {
                                // Codes 0, 1 and 2 give 2G, 3 gives 3G and 4 gives 4G; any other
                                // value or a missing column keeps the comment-based result, so
                                // comment "Site (LTE)" with code "3" ends as 3G.
                                String techCode = line.split(";")[MainActivity.colTechnology].trim();
                                if ((techCode.equals("0")) || (techCode.equals("1")) || (techCode.equals("2"))) {
                                    technology = "2G";
                                } else if (techCode.equals("3")) {
                                    technology = "3G";
                                } else if (techCode.equals("4")) {
                                    technology = "4G";
                                }
                            }
                            catch (Exception ee)
                            {

                            }

                            String nrarfcn = "";

                            // The same range filter as the .txt branch: distant rows are skipped
                            // before counting, and kept rows are copied to the filtered file.
                            if( MainActivity.hasGpsFix) {

                                Location location = new Location("nullprovider");
                                location.setLatitude(cellLatitude);
                                location.setLongitude(cellLongitude);

                                if (MainActivity.locationTracker.getDistanceMeters(location) >  MainActivity.siteRange)
                                {
                                    continue;
                                }
                                else
                                {
                                    if (filteredWriter != null && writeFiltered) {
                                        filteredWriter.write(lineWithBreak);
                                        filteredWriter.flush();
                                    }
                                }
                            }

                            MainActivity.cellCount++;

                            double iRadiansAngle = (3.1415 * azimuth) / 180;

                            try {
                                double x1a = cellLatitude + (160 * Math.sin(iRadiansAngle))*0.00001*1.1132*0.1;
                                double x2a = cellLongitude + (160 * Math.cos((cellLatitude * 3.1415) / 180) * Math.cos(iRadiansAngle))*0.00001 * 1.1132 * 0.1;

                                MainActivity.addCellCount(technology, 1);

                                // In this branch, layer is always 1, and height and pscInfo keep
                                // their starting values of 30 and empty.
                                MainActivity.lastNewCell = new CellOverlay(cellLatitude, cellLongitude, cellName, cellId, lac, technology, 1, nodeInfo, azimuth, cellInfo, height, pscInfo, mccInfo, mncInfo, nrarfcn);

                                MainActivity.cellOverlays.add(MainActivity.lastNewCell);
                                // Each of the first two inserts has its own try. The LTE insert
                                // relies on the surrounding catch, and in this branch cells
                                // advances after that block whether or not it threw.
                                try {
                                    MainActivity.cellIndexByNode.put(mccInfo.concat(mncInfo).concat(lac).concat(nodeInfo).concat(cellId), String.valueOf(cells));
                                } catch (Exception manyee) { }

                                try {
                                    MainActivity.cellIndexByTech.put(mccInfo.concat(mncInfo).concat(cellId).concat(technology), String.valueOf(cells));
                                } catch (Exception manyee) { }

                                MainActivity.cellIndexLte.put(mccInfo.concat(mncInfo).concat(nodeInfo).concat(cellId).concat(technology), String.valueOf(cells));
                            } catch (Exception manyee) {
                            }

                            cells++;
                        } catch (Exception ee) { }
                    }
                }
            }

            // Reaching this point means every line was read; complete lets finally keep the
            // filtered copy. The value 1000000 falls inside the range onProgressUpdate displays,
            // so the last message reads "Loading cell: 1000000".
            reader.close();
            complete=true;
            publishProgress(1000000);

        } catch (Exception e) {


        } finally {
            // Every way out, including a bad header or an error, closes the file and the filtered copy.
            try { reader.close(); } catch (Exception e) { }
            // When no filtered file was opened, the writer is null and the close throws, which is
            // swallowed here.
            try { filteredWriter.close(); } catch (Exception e) { }
            // A filtered copy cut short by Close, a bad header or an error would be read instead of
            // the full file next time.
            if (filteredWriter != null && !complete) MainActivity.filteredFile.delete();
        }
        // The result is always null; onPostExecute does not read it.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        try {
            // Runs on the UI thread. Values from 1 to 1000000 are shown as a count, -1 signals the
            // header error, and any other value is ignored.
            if((progress[0]>0)&&(progress[0]<=1000000)) {
                progressDialog.setMessage("Loading cell: " + progress[0]);
            }
            else if(progress[0]==-1) {
                Toast.makeText(activity, "Make sure your cellfile has correct headings and file is in ASCII compatible encoding", Toast.LENGTH_LONG).show();
            }

        } catch (Exception ee) {

        }
    }

    @Override
    protected void onPreExecute() {
        try {
            // Built on the UI thread before doInBackground starts, so the worker thread only
            // reaches the dialog through publishProgress.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading cells... Please wait.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("G-NetTrack Lite");
            // Not cancelable, so the back key and outside touches do nothing; Close is the only
            // way to stop. Pressing it both sets the flag and closes the dialog.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.resources.getString(R.string.Close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    cancelled=true;
                }
            });
            progressDialog.show();

        } catch (Exception ee) {

        }
    }

    @Override
    protected void onPostExecute(final String result) {
        try {
            // Close will have dismissed the dialog, so it is shown again here to carry the
            // visualizing message.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            // The range line appears only when visualizeSites is true.
            progressDialog.setMessage("Visualizing " + String.valueOf(MainActivity.cellCount)
                    + " cells... Please wait!\nCurrent settings:\n[Max visualized cells]:"
                    + String.valueOf(MainActivity.maxVisualizedCells) + "\n[Visualize only surrounding sites]:"
                    + String.valueOf(MainActivity.visualizeSites)
                    + (MainActivity.visualizeSites.booleanValue()
                    ? "\n[Range of visualized sites]:" + String.valueOf(MainActivity.siteRange) + " m" : "")
                    + "\n\nIf visualizing takes too long use the options to reduce the number of visualized sites and improve map performance in [SETTINGS][SITES]");
            // The Handler is created on the UI thread, so the Runnable runs there 1000 ms later
            // and the summary stays on screen for that second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(MainActivity.visualizeSites==true)
                    {
                    }

                    // The dialog is dismissed before any view changes, so a failure below cannot
                    // leave it on screen.
                    progressDialog.dismiss();
                    // Each findViewById result is used directly; if a view is missing, the throw
                    // skips the rest of this block, while the location step below still runs in
                    // its own try.
                    try {
                        if (MainActivity.isBuildingsShown) {
                            TextView buildingsLegend = activity.findViewById(R.id.buildingsLegend);
                            buildingsLegend.setVisibility(View.VISIBLE);
                        }

                        if (MainActivity.multiSim) {
                            TextView siteLegend = activity.findViewById(R.id.siteLegend);
                            siteLegend.setVisibility(View.VISIBLE);

                            if (MainActivity.isBuildingsShown) {

                            }
                        }

                        LinearLayout zoomButtons = activity.findViewById(R.id.zoomButtons);
                        zoomButtons.setVisibility(View.VISIBLE);

                        LinearLayout legendObjects = activity.findViewById(R.id.legendObjects);
                        legendObjects.setVisibility(View.VISIBLE);
                    }
                    catch (Exception ee)
                    {

                    }

                    try {
                        // Unless tracking is paused, the tracker's last location is passed back to
                        // processLocation with true, now that the cell tables are filled.
                        if (!MainActivity.trackingPaused) {
                            MainActivity.locationTracker.processLocation(MainActivity.locationTracker.lastLocation, true);
                        }
                    } catch (Exception ee) {

                    }
                }
            }, 1000L);
        } catch (Exception e) {

        }
    }

}
