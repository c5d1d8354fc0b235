/*
 * Turns positions from the platform's location providers into the app's tracking state. Each
 * listener stores its newest position in lastLocation or a side field, updates fix timing in
 * MainActivity and, unless tracking is paused, hands the position to processLocation.
 * processLocation can re-resolve each SIM's serving cell through updateCell, which looks the cell
 * up in MainActivity's three index maps and, while logging, records unknown cells to text files
 * and as new map overlays. It then adds one TrackPoint per SIM, redraws the route to the serving
 * site and publishes distance and bearing texts. The remaining helpers format coordinates, speed,
 * altitude, bearing and distance, with fixed fallback strings or sentinel numbers when data is
 * missing.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationTracker {

    /**
     * Static, so it is shared by every instance. processLocation counts location events here and
     * uses the count to pace map refreshes, resetting it to 4 after each periodic refresh.
     */
    public static int updateCount=0;
    /**
     * SIM 1's serving cell as an index into MainActivity.cellOverlays, resolved by updateCell. Any
     * negative value, -9 by default, means no known cell, and processLocation then shows no-data
     * texts and draws no route.
     */
    public static int cellIndexSim1 = -9;
    /**
     * SIM 2 counterpart of cellIndexSim1, with the same -9 no-cell value.
     */
    public static int cellIndexSim2 = -9;    

    // flag for GPS status
    public boolean gpsEnabled = false;

    public String status = "";

    /**
     * Each SIM has one route line and marker on the map. processLocation removes the old one
     * before drawing a new one. The field is null until the first draw, and the exception the
     * removal then throws is caught.
     */
    RouteLabel sim1RouteLabel;
    RouteLabel sim2RouteLabel;

    /**
     * Set in the constructor. If that first step throws, the constructor returns at once and the
     * Location fields below stay null.
     */
    public LocationManager locationManager;

    int index = 0;

    // location
    public Location lastLocation;
    /**
     * Holds the latest networkListener position and starts as an empty placeholder Location.
     */
    public Location networkLocation;
    public Location indoorLocation;
    /**
     * Holds the latest altitudeListener position and starts as an empty placeholder.
     */
    public Location altitudeLocation;
    /**
     * Registered in the constructor only when MainActivity.useBarometer is still true after the
     * sensor feature check.
     */
    public BarometerListener barometerListener;
    String label = "";

    public String levelLabel = "level";

    /**
     * Stays false until the first position reaches gpsListener or loggingGpsListener. While it is
     * false, the next position records MainActivity.timeToFirstFix.
     */
    public Boolean hasFix = false;
    /**
     * Holds the construction time until the first position arrives, so the first timeToFirstFix
     * counts from tracker creation. Afterwards it holds the time of the latest non-null position
     * from either GPS listener, the logging network listener or the altitude listener.
     * getSecondsSinceFix and the speed methods measure age from this value, not from the
     * Location's own time.
     */
    public long lastFixTime = System.currentTimeMillis();

    // Serving cell data captured on network location updates
    String lastCellId = "";
    String lastNodeId = "";
    String lastNetwork = "";
    String lastSignal = "";
    String lastQuality = "";
    String lastTech = "";

    /**
     * Used for the Geocoder in getAddress and for the location service lookup in
     * getLastGpsLocation.
     */
    Context context;

    /**
     * Sets up provider state, the best starting position, the barometer and the placeholder
     * Locations. Each step has its own try, so a failure such as a missing permission or sensor
     * leaves the later steps to run. The exception is the first block: if it fails, construction
     * ends with most fields null.
     */
    public LocationTracker(Context c)
    {
        try {
            context = c;
            index = 0;
  
            locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
    
            // gpsEnabled reflects the provider setting at construction. The listeners' enable and
            // disable callbacks and getLastGpsLocation change it later.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                this.gpsEnabled = false;
            }
            else
            {
                this.gpsEnabled = true;
            }
        }
        catch (Exception e)
        {
            return;
        }

        Location lastLocationNetwork = null, lastLocationGps = null;

        // Either lookup may throw, for example without location permission, or may return null.
        // Both cases leave the variable null.
        try { lastLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); } catch (Exception e) {}
        try { lastLocationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); } catch (Exception ex) {}

        // Use the most recent of the last known network and GPS locations
        try {
            if(lastLocationNetwork != null && lastLocationGps != null){
                // The network position wins only when it is strictly newer, so equal times pick
                // GPS. Example: network time 1000 ms and GPS time 900 ms picks network, which is
                // relabelled lnw.
                if(lastLocationNetwork.getTime() - lastLocationGps.getTime() > 0){
                    lastLocation = lastLocationNetwork;
                    // setProvider changes the stored object itself. filterListener therefore sees
                    // lnw or lgps, neither of which equals gps, and getProviderName shows LNW or
                    // LGPS.
                    lastLocation.setProvider("lnw");
                }
                else{
                    lastLocation=lastLocationGps;
                    lastLocation.setProvider("lgps");
                }
            }
            else{
                // If both lookups are null, lastLocation stays null and the altitude step below
                // throws and is skipped.
                if(lastLocationNetwork != null && lastLocationGps == null)
                {
                    lastLocation=lastLocationNetwork;
                    lastLocation.setProvider("lnw");
                }
                else{
                    if(lastLocationNetwork == null && lastLocationGps != null)
                    {
                        lastLocation=lastLocationGps;
                        lastLocation.setProvider("lgps");
                    }
                }
            }
        }catch (Exception e){}

        try {
            // When the device lacks the sensor, the barometer setting is switched off for the
            // session. The altitude code here and in the GPS listeners then uses GPS altitude
            // instead.
            if (MainActivity.useBarometer) {
                if (!c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) {
                    MainActivity.useBarometer = false;
                    Toast.makeText(c, "Barometer sensor is not available on the phone. Disable it in Settings - Other.", Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            // If the feature check itself throws, the barometer is disabled as well.
            try { MainActivity.useBarometer = false; } catch (Exception ex) { return; }
        }

        try {
            try
            {
                // Without a barometer, start and current altitude come from the last known
                // position, truncated to whole meters. A null lastLocation throws here and leaves
                // both values unchanged.
                if(!MainActivity.useBarometer)
                {
                    MainActivity.startAltitude = MainActivity.currentAltitude = (int)lastLocation.getAltitude();
                }
            } catch (Exception e) { }

            try {
                 if (MainActivity.useBarometer) {
                     SensorManager sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);

                     Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

                     sensorManager.registerListener(this.barometerListener = new BarometerListener(), sensor, SensorManager.SENSOR_DELAY_NORMAL);
                 }
            } catch (Exception e) {}
    
            // processLocation reuses scratchLocation to hold a serving site's coordinates for
            // distance and bearing. The provider string is only a label.
            this.scratchLocation = new Location("nullprovider");

            try{ this.networkLocation = new Location("nullprovider"); }catch (Exception e){}

            try{ this.indoorLocation = new Location("indoor"); }catch (Exception e){}

            this.altitudeLocation = new Location("indoor");
        } 
        catch (Exception e) 
        { 
        } 
    } // end constructor

    // Listener for GPS
    public final LocationListener gpsListener = new LocationListener()
    {

        // Stores the GPS position, updates first-fix and interval timing, passes the position to
        // processLocation without cell re-resolution, and takes GPS altitude when the position is
        // accurate enough. lastUpdateInterval must be computed from the previous lastFixTime
        // before that field is overwritten. Example: a first position 8000 ms after construction
        // sets both timeToFirstFix and lastUpdateInterval to 8000.
        public void onLocationChanged(Location location)
        {
            try
            {
                // A null location is stored too. hasFix still becomes true, processLocation takes
                // its null branch, and the accuracy read at the end throws and is ignored.
                lastLocation = location;
                // The first fix is timed from the start, each later one from the fix before.
                if (!hasFix) MainActivity.timeToFirstFix = System.currentTimeMillis() - lastFixTime;
                hasFix = true;

                if (location != null)
                {
                    // update gps fix time
                    MainActivity.lastUpdateInterval = System.currentTimeMillis() - lastFixTime;
                    lastFixTime = System.currentTimeMillis();
                }
                
                // With updatedCellData false, the serving cells are not looked up again. Only the
                // track, route and distances are updated.
                if(MainActivity.trackingPaused == false) processLocation(lastLocation, false);
                
                MainActivity.hasGpsFix = hasFix;
                
                // currentAltitude changes only for positions with reported accuracy under 20 m and
                // only while the barometer is off. The value is truncated to whole meters.
                if(lastLocation.getAccuracy() < 20 && !MainActivity.useBarometer) MainActivity.currentAltitude = (int)lastLocation.getAltitude(); // Use GPS altitude only if barometer is not used
            } 
            catch (Exception e) { } 
        }

        public void onProviderDisabled(String provider)
        {
        	// Every listener in this class writes this same gpsEnabled flag, whatever provider it
        	// is registered for.
        	gpsEnabled = false;
        }

        public void onProviderEnabled(String provider)
        {
        	gpsEnabled = true;
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };


    // Listener for GPS logging
    public final LocationListener loggingGpsListener = new LocationListener()
    {

        // Same handling as gpsListener, plus one tab-separated sample line per SIM added to
        // entries.
        public void onLocationChanged(Location location)
        {
            try
            {
                lastLocation = location;
                // The first fix is timed from the start, each later one from the fix before.
                if (!hasFix) MainActivity.timeToFirstFix = System.currentTimeMillis() - lastFixTime;
                hasFix = true;

                if (location != null)
                {
                    // update gps fix time
                    MainActivity.lastUpdateInterval = System.currentTimeMillis() - lastFixTime;
                    lastFixTime = System.currentTimeMillis();
                }
                
                // Unlike gpsListener, this listener publishes hasGpsFix before processLocation
                // runs.
                MainActivity.hasGpsFix = hasFix;
                
                if(MainActivity.trackingPaused == false) processLocation(lastLocation, false);
                
                if(lastLocation.getAccuracy() < 20 && !MainActivity.useBarometer) MainActivity.currentAltitude = (int)lastLocation.getAltitude(); // Use GPS altitude only if barometer is not used
 
                if(MainActivity.loggingEnabled)
                {
                    if(MainActivity.trackingPaused == false)
                    {
                        // Each logger takes a sample on every unpaused position, even when the
                        // sample lines below are off. logger2 samples only with multiSim.
                        MainActivity.logger1.logSample("", "");
                        if(MainActivity.multiSim) MainActivity.logger2.logSample("", "");
                    }
                    
                    // Sample lines are written only when logger1.sampleLinesEnabled or
                    // forceSampleLogging is set.
                    if(MainActivity.logger1.sampleLinesEnabled || MainActivity.forceSampleLogging)
                    {
                        // do not log samples without a known position
                        if(MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation).equals("--") || MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation).equals("--")) return;
    
                        if(MainActivity.trackingPaused == false)
                        {

                            String s;
    
                            // One timestamp is shared by the SIM 1 and SIM 2 lines, so both rows
                            // for a position carry the same time.
                            String timestamp = String.valueOf(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                            s = timestamp;

                            // Longitude comes before latitude, each as the nine-character text
                            // from getLongitudeText and getLatitudeText. Spaces in the operator
                            // name become underscores in the next columns.
                            s = s + "\t" + MainActivity.locationTracker.getLongitudeText(location) + "\t" + MainActivity.locationTracker.getLatitudeText(location);

                            // The SIM 1 serving cell columns appear in this fixed order: signal,
                            // operator, MCC, MNC, node, cell, network, technology, quality, error
                            // rate, cell details, network details, the shared extraLogValue and
                            // serving info.
                            s = s + "\t" + MainActivity.sim1Cell.getSignalStrength() + "\t" + MainActivity.sim1Cell.getOperatorName().replace(" ", "_") + "\t" + MainActivity.sim1Cell.getMcc() + "\t" + MainActivity.sim1Cell.getMnc() + "\t" + MainActivity.sim1Cell.nodeId + "\t" + MainActivity.sim1Cell.getCellId() + "\t" + MainActivity.sim1Cell.getNetworkName() + "\t" + MainActivity.sim1Cell.getTechnology() + "\t" + MainActivity.sim1Cell.getSignalQuality() + "\t" + MainActivity.sim1Cell.getErrorRate() + "\t" + MainActivity.sim1Cell.getCellDetails() + "\t" + MainActivity.sim1Cell.getNetworkDetails() + "\t" + MainActivity.extraLogValue + "\t" + MainActivity.sim1Cell.getServingInfo();
                            
                            // Empty neighbour cell columns
                            s = s + "\t-1\t-1\t\t-1\t";
                            // The neighbour summary is followed by '-' placeholder columns, so
                            // every line has the same number of columns whatever cell data exists.
                            s = s + "\t" + MainActivity.sim1Cell.getNeighbourSummary() + "\t-" + "\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-";
                            
                            // The timing values go only on the line of the SIM chosen by
                            // timingSim. The other SIM's line leaves both timing columns empty.
                            s = s + "\t" + (MainActivity.timingSim == 1 ? MainActivity.timeToFirstFix : "");
                            s = s + "\t" + (MainActivity.timingSim == 1 ? MainActivity.lastUpdateInterval : "");
                            // Speed comes from getSpeedValue, in km/h or mph, and is 0 when
                            // lastFixTime is 10 s or more old. Next come an empty column and the
                            // accuracy in whole meters.
                            s = s + "\t" + MainActivity.locationTracker.getSpeedValue(location) + "\t\t" + MainActivity.locationTracker.getAccuracyText(location);
                            // The provider letter is G only when this position's provider is
                            // exactly gps, ignoring case, and N otherwise. The altitude column
                            // shows currentAltitude, not this position's own altitude.
                            s = s + "\t" + (location.getProvider().toLowerCase().equals("gps") ? "G" : "N") + "\t" + MainActivity.locationTracker.getCurrentAltitudeText(location);
                            s = s + "\t" + (MainActivity.sim1Cell.connectionType) + "\t" + (MainActivity.sim1Cell.connectionSubtype);
                            s = s + "\t" + "-1\t-1\t-1\t-1\t-1\t-1\t-1";
                             
                            s = s + "\t" + MainActivity.sim1Cell.getBandText();
                            s = s + "\t-\t-\t-\t" + MainActivity.sim1Cell.cellLabel + "\t" + MainActivity.sim1Cell.stateInfo;

                            // Empty neighbour cell technology columns
                            s = s + "\t-\t-\t-\t-\t-\t-\t-\t-\t-";

                            s = s + "\t" + MainActivity.sim1Cell.additionalInfo;
                            
                            // Rows are appended in order, with SIM 1 before SIM 2 for the same
                            // position.
                            MainActivity.entries.add(s);
                            
                            if(MainActivity.multiSim == true)
                            {
                                // Create dual log string
                                
                                s = timestamp;
        
                                // The SIM 2 line repeats the SIM 1 layout column for column, using
                                // sim2Cell, so both rows for a position line up.
                                s = s + "\t" + MainActivity.locationTracker.getLongitudeText(location) + "\t" + MainActivity.locationTracker.getLatitudeText(location);
    
                                s = s + "\t" + MainActivity.sim2Cell.getSignalStrength() + "\t" + MainActivity.sim2Cell.getOperatorName().replace(" ", "_") + "\t" + MainActivity.sim2Cell.getMcc() + "\t" + MainActivity.sim2Cell.getMnc() + "\t" + MainActivity.sim2Cell.nodeId + "\t" + MainActivity.sim2Cell.getCellId() + "\t" + MainActivity.sim2Cell.getNetworkName() + "\t" + MainActivity.sim2Cell.getTechnology() + "\t" + MainActivity.sim2Cell.getSignalQuality() + "\t" + MainActivity.sim2Cell.getErrorRate() + "\t" + MainActivity.sim2Cell.getCellDetails() + "\t" + MainActivity.sim2Cell.getNetworkDetails() + "\t" + MainActivity.extraLogValue + "\t" + MainActivity.sim2Cell.getServingInfo();
                                
                                // Empty neighbour cell columns
                                s = s + "\t-1\t-1\t\t-1\t";
                                s = s + "\t" + MainActivity.sim2Cell.getNeighbourSummary() + "\t-" + "\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-";
                                s = s + "\t" + (MainActivity.timingSim == 2 ? MainActivity.timeToFirstFix : "");
                                s = s + "\t" + (MainActivity.timingSim == 2 ? MainActivity.lastUpdateInterval : "");
                                s = s + "\t" + MainActivity.locationTracker.getSpeedValue(location) + "\t\t" + MainActivity.locationTracker.getAccuracyText(location);
                                s = s + "\t" + (location.getProvider().toLowerCase().equals("gps") ? "G" : "N") + "\t" + MainActivity.locationTracker.getCurrentAltitudeText(location);
                                s = s + "\t" + (MainActivity.sim2Cell.connectionType) + "\t" + (MainActivity.sim2Cell.connectionSubtype);
                                s = s + "\t" + "-1\t-1\t-1\t-1\t-1\t-1\t-1";
                                 
                                s = s + "\t" + MainActivity.sim2Cell.getBandText();
                                s = s + "\t-\t-\t-\t" + MainActivity.sim2Cell.cellLabel + "\t" + MainActivity.sim2Cell.stateInfo;
                                
                                // Empty neighbour cell technology columns
                                s = s + "\t-\t-\t-\t-\t-\t-\t-\t-\t-";

                                s = s + "\t" + MainActivity.sim2Cell.additionalInfo;
                                
                                MainActivity.entries.add(s);
                            }
                        }    
                    } 
                }
            } catch (Exception e) { } 
        }

        public void onProviderDisabled(String provider)
        {
            gpsEnabled = false;
        }

        public void onProviderEnabled(String provider)
        {
            gpsEnabled = true;
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            return;
        }
    };


    // Listener for Network Position
    public final LocationListener networkListener = new LocationListener()
    {

        // Network positions do not replace lastLocation. They go to networkLocation, and SIM 1's
        // serving cell values are copied as strings, so the last* fields describe the cell seen at
        // the latest network position.
        public void onLocationChanged(Location location)
        {
            try
            {
                networkLocation = location;

                lastCellId = MainActivity.sim1Cell.getCellId();
                lastNodeId = MainActivity.sim1Cell.nodeId;
                lastNetwork = MainActivity.sim1Cell.getNetworkName();
                lastSignal = String.valueOf(MainActivity.sim1Cell.getSignalStrength());
                lastQuality = String.valueOf(MainActivity.sim1Cell.getSignalQuality());
                lastTech = MainActivity.sim1Cell.getTechnology();

                // A cell-find record is written only when logging is enabled and logger1 also
                // reports that it is logging.
                if(MainActivity.loggingEnabled) if(MainActivity.logger1.logging == true) { MainActivity.logger1.logCellFind(); }
            }catch (Exception e){ } // end catch 
        }

        public void onProviderDisabled(String provider)
        {
            gpsEnabled = false;
        }

        public void onProviderEnabled(String provider)
        {
            gpsEnabled = true;
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            return;
        }
    };

    // Listener for location filtering
    public final LocationListener filterListener = new LocationListener()
    {

        // Decides which position becomes lastLocation. A stored GPS position with accuracy under
        // 150 m is kept, and anything else is replaced. Example: a stored GPS position at 40 m
        // accuracy stays even though this one is newer, while one at 200 m is replaced. A position
        // relabelled lgps or lnw by the constructor never matches gps, so it is replaced. If
        // lastLocation is null, the provider read throws and nothing is stored.
        public void onLocationChanged(Location location)
        {
            try
            {
                if(lastLocation.getProvider().toLowerCase().equals("gps"))
                {
                    if(lastLocation.getAccuracy() < 150)
                    {
                        return;
                    }
                    else
                    {
                        lastLocation = location;
                    }
                }
                else
                {
                    lastLocation = location;
                }
            }catch (Exception e){}
        }

        public void onProviderDisabled(String provider)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };


    // Listener used for altitude calculation
    public final LocationListener altitudeListener = new LocationListener()
    {

        // Keeps its position separate from lastLocation but still refreshes lastFixTime. That
        // resets the age seen by getSecondsSinceFix and the speed methods. It does not change
        // lastUpdateInterval or timeToFirstFix.
        public void onLocationChanged(Location location)
        {
            try
            {
                altitudeLocation = location;

                if (location != null)
                {
                    // update gps fix time
                    lastFixTime = System.currentTimeMillis();
                }
            } 
            catch (Exception e) {}
        }

        public void onProviderDisabled(String provider)
        {
            gpsEnabled = false;
        }

        public void onProviderEnabled(String provider)
        {
            gpsEnabled = true;
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };


    /**
     * Network counterpart of loggingGpsListener. The position becomes lastLocation and drives
     * processLocation and the logger samples. It leaves hasFix, first-fix and interval timing and
     * altitude unchanged, and it builds no sample lines.
     */
    public final LocationListener loggingNetworkListener = new LocationListener()
    {

        public void onLocationChanged(Location location)
        {
            try
            {
                lastLocation = location;
                
                if (location != null)
                {
                    // update fix time
                    lastFixTime = System.currentTimeMillis();
                }
                
                if(MainActivity.trackingPaused == false) processLocation(lastLocation, false);
                
                if(MainActivity.loggingEnabled)
                {
                    if(MainActivity.trackingPaused == false)
                    {
                        MainActivity.logger1.logSample("", "");
                        if(MainActivity.multiSim) MainActivity.logger2.logSample("", "");
                    }
                }
            } 
            catch (Exception e){} 
        }

        public void onProviderDisabled(String provider)
        {
            gpsEnabled = false;
        }

        public void onProviderEnabled(String provider)
        {
            gpsEnabled = true;
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };

    /**
     * Resolves a SIM's serving cell to an index in MainActivity.cellOverlays and stores it in
     * cellIndexSim1 or cellIndexSim2. Lookups go from most to least specific key: LAC+node+cell,
     * then LAC+cell (not for 4G), then cell+technology (not for 4G), then node+cell+technology in
     * the LTE map. When logging is on, a cell found under no key is written as unknown and may be
     * recorded as a new overlay whose index is added to the maps. The body is a single try, so a
     * failure before any index is assigned leaves -9.
     */
    public void updateCell(int simNum, CellInfo2 c)
    {
        try
        {
            String keyPrefix="";
    
            // Clearing first means a cell that no branch resolves ends with index -9 and an empty
            // name and note. processLocation restores the name and note from the overlay once an
            // index is set.
            if (simNum == 1) 
            {
                cellIndexSim1 = -9; 
                MainActivity.sim1CellName = "";
                MainActivity.sim1CellNote = "";
            }
            else 
            {
                cellIndexSim2 = -9;
                MainActivity.sim2CellName = "";
                MainActivity.sim2CellNote = "";
            }
    
            // keyPrefix stays empty unless the operator is part of the key. Key parts are joined
            // with no separator, e.g. keyPrefix "00101", lac "100", nodeId "5", cellId "21" gives
            // "00101100521".
            if(MainActivity.useOperatorInKey == true) keyPrefix=c.mcc.concat(c.mnc);
    
            int cellIndex;

            // Search for index by MCC-MNC + LAC + NODE + CELL and if nothing found, search by MCC-MNC + LAC + CELL
            String indexText = MainActivity.cellIndexByNode.get(keyPrefix.concat(c.lac).concat(c.nodeId).concat(c.cellId));
            
            if (indexText != null)
            {
                // Map values are overlay indexes stored as decimal strings, so they are parsed
                // back here. A non-numeric value throws and leaves the index at -9.
                cellIndex = Integer.parseInt(indexText);
            }
            else
            {   
                indexText = MainActivity.cellIndexByNode.get(keyPrefix.concat(c.lac).concat(c.cellId));
                // 4G cells skip the LAC+cell match. An LTE cell is accepted only on the
                // LAC+node+cell key or on the LTE key further down.
                if (indexText != null && !c.technology.equals("4G"))
                {
                    cellIndex = Integer.parseInt(indexText);
                }
                else
                {
                    // search by MCC-MNC + CID + TECHNOLOGY
                    indexText = MainActivity.cellIndexByTech.get(keyPrefix.concat(c.cellId).concat(c.technology));
                    // A technology match sets the index directly and returns, so the assignment at
                    // the end of the method is skipped.
                    if (indexText != null && !c.technology.equals("4G"))
                    {
                        int techIndex = Integer.parseInt(indexText);
                        if (simNum == 1) 
                        {
                            cellIndexSim1 = techIndex;
                        }
                        else
                        {
                            cellIndexSim2 = techIndex;
                        }
    
                        // Writes a 'changed' line once per node-cell-technology key. cellMap
                        // remembers keys already written, and cell IDs containing '-' are never
                        // logged. Example: node 1234, cell 5 and technology 3G give the key
                        // 1234-5-3G. The line holds latitude, longitude, node, cell, technology
                        // and LAC, separated by tabs.
                        if (MainActivity.loggingEnabled && !MainActivity.cellLogDisabled && !MainActivity.logger1.cellMap.containsKey(c.nodeId.concat("-").concat(c.cellId).concat("-").concat(c.getTechnology())) && !c.cellId.contains("-"))
                        {
                            MainActivity.logger1.cellMap.put(c.nodeId.concat("-").concat(c.cellId).concat("-").concat(c.getTechnology()), c.lac);

                            // CELL PROPERTIES - changed
                            MainActivity.logger1.cellInfoWriter.write(MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation) + "\t" + MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation) + "\t" + c.nodeId + "\t" + c.cellId + "\t" + c.getTechnology() + "\t" + c.lac + "\tchanged\n");
                            // Each line is flushed at once, so it reaches the file without waiting
                            // for the writer to be closed.
                            MainActivity.logger1.cellInfoWriter.flush();
                        }
                        return;
                    }

                    // search LTE cells by MCC-MNC + NODE + CID + TECHNOLOGY
                    indexText = MainActivity.cellIndexLte.get(keyPrefix.concat(c.nodeId).concat(c.cellId).concat(c.technology));
                    // A non-4G cell that matched no key always enters here, and so does a 4G cell
                    // missing from the LTE map. Only a 4G cell present in the LTE map falls
                    // through to the index parse below. Every case inside this block returns
                    // without a directly assigned index.
                    if (indexText == null || !c.technology.equals("4G"))
                    {
                        // Unknown cells are recorded only while logging is on and cell logging is
                        // not disabled. Otherwise the method returns with index -9.
                        if (MainActivity.loggingEnabled && !MainActivity.cellLogDisabled)
                        {
                            // Add cell to TXT
                            if (!MainActivity.logger1.cellMap.containsKey(c.nodeId.concat("-").concat(c.cellId).concat("-").concat(c.getTechnology())) && !c.cellId.contains("-"))
                            {
                                MainActivity.logger1.cellMap.put(c.nodeId.concat("-").concat(c.cellId).concat("-").concat(c.getTechnology()), c.lac);
    
                                // CELL PROPERTIES - unknown
                                MainActivity.logger1.cellInfoWriter.write(MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation) + "\t" + MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation) + "\t" + c.nodeId + "\t" + c.cellId + "\t" + c.getTechnology() + "\t" + c.lac + "\tunknown\n");
                                MainActivity.logger1.cellInfoWriter.flush();
                            }

                            // Record the new cell in the cell file, only if CellFinder is off
                            try 
                            {
                                // A row is added to cellfile.txt only outside CellFinder mode,
                                // with recordNewCells on and cellFileReady set. The CellFinder
                                // branch below covers the other mode.
                                if (MainActivity.cellFinderMode == false && MainActivity.recordNewCells && MainActivity.cellFileReady)
                                {
                                    File cellFileDir = new File(MainActivity.storagePath + "/" + MainActivity.appName + "_Logs", "cellfile");


                                    File cellDescFile = new File(cellFileDir, "cellfile.txt");

                                    // The file is opened in append mode, so each new cell adds one
                                    // line to it.
                                    Writer out = new FileWriter(cellDescFile, true);

                                    // Each row has cellFileColumnCount columns, and every column
                                    // starts as an empty string. The col* indexes from
                                    // MainActivity choose which columns are filled.
                                    int columnCount = MainActivity.cellFileColumnCount;

                                    // Initialize array
                                    String[] fields = new String[columnCount];
                                    for(int i = 0; i < columnCount; i++) fields[i] = "";

                                    // The cell column depends on the technology. Example: node
                                    // 1234 and cell 5 give 5 for 2G, 1234-5 for 3G, 12345 for 4G
                                    // and 5 for anything else.
                                    if (c.technology.equals("2G")) fields[MainActivity.colCell] = c.cellId;
                                    else
                                    {
                                        if (c.technology.equals("3G")) fields[MainActivity.colCell] = c.nodeId + "-" + c.cellId;
                                        else
                                        {
                                            if (c.technology.equals("4G")) fields[MainActivity.colCell] = c.nodeId + c.cellId;
                                            else fields[MainActivity.colCell] = c.cellId;
                                        }
                                    }

                                    // The coordinates are the current lastLocation as fixed-width
                                    // text, so the new cell is placed where the device was when
                                    // the cell was first seen.
                                    fields[MainActivity.colLatitude] = MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation);

                                    fields[MainActivity.colLongitude] = MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation);

                                    fields[MainActivity.colCellId] = c.cellId;

                                    fields[MainActivity.colTechnology] = c.technology;
                                    
                                    // Each indexed write has its own try. A col* index outside the
                                    // array skips only that column instead of losing the whole
                                    // row.
                                    try { fields[MainActivity.colArfcn] = c.cellLabel;  } catch(Exception e) {}
                                    
                                    try { fields[MainActivity.colLac] = c.lac; } catch(Exception e) { }

                                    // New cells get azimuth 360, layer 1 and height 30.
                                    // processLocation treats azimuth 360 as a site without
                                    // direction and routes to the site point itself.
                                    try { fields[MainActivity.colAzimuth] = "360"; } catch(Exception e) { }                                   

                                    try { fields[MainActivity.colNodeId] = c.nodeId; } catch(Exception e) { }                                        
                                    
                                    try { fields[MainActivity.colCellCode] = c.cellCode; } catch(Exception e) { }
                                    
                                    try { fields[MainActivity.colMcc] = c.mcc; 
                                          fields[MainActivity.colMnc] = c.mnc; 
                                        } catch(Exception e) { }

                                    try { fields[MainActivity.colLayer] = "1"; } catch(Exception e) { }

                                    try { fields[MainActivity.colArfcn] = c.cellLabel; } catch(Exception e) { }
                                    
                                    try { fields[MainActivity.colHeight] = "30"; } catch(Exception e) { }

                                    String newCellText;
                                    try
                                    {
                                        // Builds a comment such as NEW
                                        // CELL,TECH:3G,OPERATOR:00101,LAC:100,CELL:1234-5. The
                                        // node prefix is left out when nodeId is empty, and the
                                        // same text becomes the overlay's info below.
                                        newCellText = "NEW CELL,TECH:" + c.technology + ",OPERATOR:" + c.mcc + c.mnc + ",LAC:" + c.lac + ",CELL:" + ((!c.nodeId.equals("")) ? ( c.nodeId + "-" + c.cellId ) : c.cellId );
                                        try { fields[MainActivity.colComment] = newCellText; } catch(Exception e) { }
                                    }
                                    catch(Exception e) { newCellText = ""; }

                                    // Write all the fields for every cell
                                    String row = "";

                                    // Columns are joined with tabs, with no tab after the last
                                    // one, and the row ends with CR LF. Example: three columns a,
                                    // b and c give a, tab, b, tab, c, then CR LF.
                                    try { for(int i = 0; i < columnCount; i++) row = row + fields[i] + (i == (columnCount - 1) ? "" : "\t"); 
                                          out.write(row + "\r\n"); out.flush(); 
                                        } catch(Exception e) {}
                                    out.close();

                                    // Count of all cells recorded to a file
                                    MainActivity.cellCount++;

                                    // Results of these calculations are not used
                                    try
                                    {
                                        if(!c.getTechnology().equals("2G") && !c.getTechnology().equals("3G")) c.getTechnology().equals("4G");
                                    }
                                    catch (Exception ex) { }
                                    MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation);
                                    double azimuthRadians = 360 * 3.1415 / 180.0;
                                    Math.sin(azimuthRadians);
                                    MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation);
                                    Math.cos(MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation) * 3.1415 / 180.0);
                                    Math.cos(azimuthRadians);
                                    MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation);
                                    MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation);

                                    // Raises MainActivity's count for this cell's technology by
                                    // one.
                                    MainActivity.addCellCount(c.getTechnology(), 1);

                                    // The overlay mirrors the written row. It uses the current
                                    // position as the site, the label node-cell when a node is
                                    // known, azimuth 360, the NEW CELL comment and height 30.
                                    MainActivity.lastNewCell = new CellOverlay(MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation), MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation),
                                            !c.nodeId.equals("") ? c.nodeId + "-" + c.cellId : c.cellId, c.cellId, c.lac, c.getTechnology(), 1,
                                            c.nodeId, 360, newCellText, 30, c.cellCode, c.mcc, c.mnc, c.cellLabel);
                                    // The overlay is appended right after cellCount was raised.
                                    // The index stored below, cellCount - 1, is its list position
                                    // only while cellCount and the size of cellOverlays stay in
                                    // step.
                                    MainActivity.cellOverlays.add(MainActivity.lastNewCell);
                                    MainActivity.addCellOverlay(MainActivity.lastNewCell);

                                    // The new cell is registered under every key that applies, so
                                    // the next lookup succeeds on the first key. Example:
                                    // cellCount 42 after the increment stores index 41.
                                    MainActivity.cellIndexByNode.put(keyPrefix.concat(c.lac).concat(c.nodeId).concat(c.cellId), String.valueOf(MainActivity.cellCount - 1));

                                    try { MainActivity.cellIndexByTech.put(keyPrefix.concat(c.cellId).concat(c.getTechnology()), String.valueOf(MainActivity.cellCount - 1)); } catch (Exception ex) { }

                                    try { if (c.technology.equals("4G")) MainActivity.cellIndexLte.put(keyPrefix.concat(c.nodeId).concat(c.cellId).concat(c.technology), String.valueOf(MainActivity.cellCount - 1)); } catch (Exception ex) { }

                                    // Runs processLocation again with updated cell data. It calls
                                    // updateCell for each SIM, which now finds the new cell under
                                    // the LAC+node+cell key and sets the index, then redraws track
                                    // and route. When tracking is paused this call is skipped, and
                                    // the index stays -9 until the next lookup.
                                    if(MainActivity.trackingPaused == false) processLocation(lastLocation, true);
                                }
                            }catch (Exception e){}

                            // Adding new cell to a CellFinder file
                            if (MainActivity.cellFinderMode)
                            {
                                // CellFinder mode appends to a per-operator file named from MCC
                                // and MNC, for example 00101.clf, in the same cellfile folder.
                                File dir = new File(MainActivity.storagePath + "/" + MainActivity.appName + "_Logs", "cellfile");

                                String mccMnc=c.getMcc() + c.getMnc();

                                File clfFile = new File(dir, mccMnc + ".clf");

                                Writer out = new FileWriter(clfFile, true);

                                // techInfo becomes a suffix such as ' (3G)' for 2G, 3G or 4G. Any
                                // other technology gets no suffix.
                                String techInfo = "";

                                // Technology detection 
                                if (c.getTechnology().equals("2G")) techInfo = " (2G)";
                                else
                                {
                                    if (c.getTechnology().equals("3G")) techInfo = " (3G)";
                                    else
                                    {
                                        if (c.getTechnology().equals("4G")) techInfo = " (4G)";
                                    }
                                }

                                String address = "Unknown";

                                try
                                {
                                    // The address is looked up through the Geocoder only when the
                                    // connection type is M or WIFI. Otherwise the line says
                                    // Unknown.
                                    if (c.connectionType.equals("M") || c.connectionType.equals("WIFI")) address = MainActivity.locationTracker.getAddress(MainActivity.locationTracker.lastLocation);
                                } 
                                catch (Exception e) {}

                                // The line is separated by semicolons: MCC+MNC, cell, LAC, node,
                                // latitude, longitude, accuracy, then '(NEW) ' with the address
                                // and technology suffix, and a closing 0.
                                out.write(mccMnc + ";" + c.cellId + ";" + c.lac + ";" + c.nodeId + ";" + MainActivity.locationTracker.getLatitudeText(MainActivity.locationTracker.lastLocation) + ";" + MainActivity.locationTracker.getLongitudeText(MainActivity.locationTracker.lastLocation) + ";" + MainActivity.locationTracker.getAccuracyText(MainActivity.locationTracker.lastLocation) + ";" + "(NEW) " + address + techInfo + ";0\r\n");
                                out.close();

                                try
                                {
                                    // The bookkeeping matches the cellfile.txt branch, except that
                                    // the overlay label is the plain cell ID and the info is the
                                    // (NEW) address text.
                                    MainActivity.cellCount++;

                                    // Results of these calculations are not used
                                    try
                                    {
                                        if(!c.getTechnology().equals("2G") && !c.getTechnology().equals("3G")) c.getTechnology().equals("4G");
                                    }
                                    catch (Exception ex) { }
                                    MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation);
                                    double azimuthRadians = 360 * 3.1415 / 180.0;
                                    Math.sin(azimuthRadians);
                                    MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation);
                                    Math.cos(MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation) * 3.1415 / 180.0);
                                    Math.cos(azimuthRadians);
                                    MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation);
                                    MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation);

                                    MainActivity.addCellCount(c.getTechnology(), 1);

                                    MainActivity.lastNewCell = new CellOverlay(MainActivity.locationTracker.getLatitude(MainActivity.locationTracker.lastLocation), MainActivity.locationTracker.getLongitude(MainActivity.locationTracker.lastLocation), c.cellId, c.cellId, c.lac,
                                            c.getTechnology(), 1,
                                            c.nodeId, 360,    
                                            "(NEW) " + address + techInfo,
                                            30, c.cellCode, c.mcc, c.mnc, c.cellLabel);

                                    MainActivity.cellOverlays.add(MainActivity.lastNewCell);

                                    MainActivity.addCellOverlay(MainActivity.lastNewCell);

                                    MainActivity.cellIndexByNode.put(keyPrefix.concat(c.lac).concat(c.nodeId).concat(c.cellId), String.valueOf(MainActivity.cellCount - 1));

                                    MainActivity.cellIndexByTech.put(keyPrefix.concat(c.cellId).concat(c.getTechnology()), String.valueOf(MainActivity.cellCount - 1));
                                } catch(Exception e) { }

                                try { if (c.technology.equals("4G")) MainActivity.cellIndexLte.put(keyPrefix.concat(c.nodeId).concat(c.cellId).concat(c.technology), String.valueOf(MainActivity.cellCount - 1)); } catch (Exception e) { }

                                if(MainActivity.trackingPaused == false) processLocation(lastLocation, true);

                                // This return keeps CellFinder handling away from the index
                                // assignment at the end. The index was already set by the nested
                                // updateCell call inside processLocation just above.
                                return;
                            } // end if adding new cell to a CellFinder file
                        }// end if (MainActivity.loggingEnabled)
                        return;
                    }

                    // Only a 4G cell found in the LTE map reaches this parse.
                    cellIndex = Integer.parseInt(indexText);
                }
            }

            // The final assignment covers the key-matched paths. Paths that returned earlier have
            // either set the index themselves or left it at -9.
            if (simNum == 1) cellIndexSim1 = cellIndex;
            else cellIndexSim2 = cellIndex;
        } 
        catch (Exception e) { }
    }

    /**
     * Applies a position to the app. It can re-resolve the serving cells, counts the update for
     * map refreshes, adds a TrackPoint per SIM, and updates each SIM's route label and distance
     * and bearing texts. With a null location only the SIMs' names, levels and notes are refreshed
     * from their overlays. updateCell calls back into this method with updatedCellData true after
     * adding a new cell.
     */
    public void processLocation(Location location, boolean updatedCellData)
    {
        try
        {
            // A cellId of '--' means there is no serving cell data, so that SIM is not looked up.
            if(!MainActivity.sim1Cell.cellId.equals("--") && updatedCellData) updateCell(1, MainActivity.sim1Cell);
        }
        catch(Exception ex) { }

        try
        {
            if(MainActivity.multiSim && !MainActivity.sim2Cell.cellId.equals("--") && updatedCellData) updateCell(2, MainActivity.sim2Cell);
        }
        catch(Exception ex) { }

        if(location != null)
        {
            try
            {
                // Reading the coordinates first means any exception ends processing before
                // counters or lists change.
                location.getLatitude();
                location.getLongitude();
            }
            catch (Exception e) { return; }

            try
            {
                // Location event counter
                updateCount++;

                if(MainActivity.mapVisible)
                {
                    // The first update ever refreshes with true, then every fourth one refreshes
                    // with false. Example: counts 1 (refresh true), 2, 3, 4 (refresh, stays 4),
                    // then 5, 6, 7, 8 (refresh, reset to 4). The count also rises while the map is
                    // hidden or tracking is paused.
                    if(updateCount % 4 == 0 && !MainActivity.trackingPaused) { MainActivity.refreshMap(false); updateCount = 4;}
                    if(updateCount == 1 && !MainActivity.trackingPaused) MainActivity.refreshMap(true);
                }

                // getSpeed is in meters per second, so the map rotates to the bearing only above 1
                // m/s, which is 3.6 km/h.
                if(!MainActivity.trackingPaused && MainActivity.rotateWithBearing && (location.getSpeed() > 1) ) MainActivity.rotateMap(location.getBearing());
            }
            catch (Exception e) { }

            // Track point of SIM 1
            try
            {
                // The marker radius grows with technology: markerBase plus 5, 10, 15 or 18 for 2G,
                // 3G, 4G or 5G, and plus nothing otherwise. Example: markerBase 10 and 4G give 25.
                int markerRadius = MainActivity.markerBase;
                if (MainActivity.sim1Cell.technology.equals("2G")) markerRadius += 5;
                else if (MainActivity.sim1Cell.technology.equals("3G")) markerRadius += 10;
                else if (MainActivity.sim1Cell.technology.equals("4G")) markerRadius += 15;
                else if (MainActivity.sim1Cell.technology.equals("5G")) markerRadius += 18;

                long firstFix = MainActivity.timeToFirstFix;
                long updateInterval = MainActivity.lastUpdateInterval;
                double speed = MainActivity.locationTracker.getSpeedValue(location);

                // Each point gets the next SIM 1 sequence number, this position's coordinates, raw
                // and formatted values from sim1Cell, and a timestamp. The last argument marks it
                // as SIM 1.
                TrackPoint point = new TrackPoint(MainActivity.trackPointCount, location.getLatitude(), location.getLongitude(), markerRadius,
                        MainActivity.sim1Cell.getSignalStrength(), MainActivity.sim1Cell.getSignalQuality(),
                        MainActivity.sim1Cell.cellId, MainActivity.sim1Cell.lac, MainActivity.sim1Cell.nodeId, MainActivity.sim1Cell.getTechnology(),
                        firstFix, updateInterval, speed,
                        MainActivity.formatSignal(MainActivity.sim1Cell.getSignalStrength(), MainActivity.sim1Cell.getTechnology()),
                        MainActivity.formatQuality(MainActivity.sim1Cell.getSignalQuality(), MainActivity.sim1Cell.getTechnology()),
                        MainActivity.formatCellId(MainActivity.sim1Cell.lac, MainActivity.sim1Cell.cellId, MainActivity.sim1Cell.nodeId, MainActivity.sim1Cell.cellLabel, MainActivity.sim1Cell.cellCode),
                        MainActivity.formatTime(MainActivity.timeToFirstFix),
                        MainActivity.formatTime(MainActivity.lastUpdateInterval),
                        MainActivity.formatSpeed(MainActivity.locationTracker.getSpeedValue(location)),
                        MainActivity.formatTechnology(MainActivity.sim1Cell.getTechnology()),
                        MainActivity.sim1Cell.getSignalToNoise(),
                        MainActivity.formatSignalToNoise(MainActivity.sim1Cell.getSignalToNoise()),
                        MainActivity.sim1Cell.signalText,
                        MainActivity.sim1CellName,
                        String.valueOf(MainActivity.sim1Cell.signalLevel),
                        MainActivity.sim1Cell.getCellDetails(),
                        MainActivity.sim1Cell.getNetworkDetails(),
                        MainActivity.sim1Cell.getMcc(),
                        MainActivity.sim1Cell.getMnc(),
                        MainActivity.sim1Cell.getServingInfo(),
                        MainActivity.sim1Cell.getOwnerInfo(),
                        String.valueOf(MainActivity.sim1CellLevel),
                        MainActivity.sim1Cell.neighbours,
                        String.valueOf(DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date())),
                        null, "",
                        MainActivity.sim1Cell.getOperatorName(),
                        MainActivity.sim1Cell.connectionType,
                        MainActivity.sim1Cell.connectionSubtype,
                        MainActivity.sim1Cell.cellLabel,
                        MainActivity.sim1Cell.bandInfo,
                        MainActivity.sim1Cell.stateInfo,
                        MainActivity.sim1Cell.getExtraInfo(),
                        getAltitudeOffset(location), getAltitude(location), 1);
                // The counter rises only after the point was built, so a failed construction
                // leaves no gap in the numbering.
                MainActivity.trackPointCount++;
                MainActivity.trackPoints.add(point);
            }
            catch (Exception e) { }

            // Track point of SIM 2
            if(MainActivity.multiSim)
            {
                try
                {
                    int markerRadius = MainActivity.markerBase;
                    if (MainActivity.sim2Cell.technology.equals("2G")) markerRadius += 5;
                    else if (MainActivity.sim2Cell.technology.equals("3G")) markerRadius += 10;
                    else if (MainActivity.sim2Cell.technology.equals("4G")) markerRadius += 15;
                    else if (MainActivity.sim2Cell.technology.equals("5G")) markerRadius += 18;

                    long firstFix = MainActivity.timeToFirstFix;
                    long updateInterval = MainActivity.lastUpdateInterval;
                    double speed = MainActivity.locationTracker.getSpeedValue(location);

                    // SIM 2 points use their own counter, trackPointCount2, but go into the same
                    // trackPoints list, marked by the last argument 2.
                    TrackPoint point = new TrackPoint(MainActivity.trackPointCount2, location.getLatitude(), location.getLongitude(), markerRadius,
                            MainActivity.sim2Cell.getSignalStrength(), MainActivity.sim2Cell.getSignalQuality(),
                            MainActivity.sim2Cell.cellId, MainActivity.sim2Cell.lac, MainActivity.sim2Cell.nodeId, MainActivity.sim2Cell.getTechnology(),
                            firstFix, updateInterval, speed,
                            MainActivity.formatSignal(MainActivity.sim2Cell.getSignalStrength(), MainActivity.sim2Cell.getTechnology()),
                            MainActivity.formatQuality(MainActivity.sim2Cell.getSignalQuality(), MainActivity.sim2Cell.getTechnology()),
                            MainActivity.formatCellId(MainActivity.sim2Cell.lac, MainActivity.sim2Cell.cellId, MainActivity.sim2Cell.nodeId, MainActivity.sim2Cell.cellLabel, MainActivity.sim2Cell.cellCode),
                            MainActivity.formatTime(MainActivity.timeToFirstFix),
                            MainActivity.formatTime(MainActivity.lastUpdateInterval),
                            MainActivity.formatSpeed(MainActivity.locationTracker.getSpeedValue(location)),
                            MainActivity.formatTechnology(MainActivity.sim2Cell.getTechnology()),
                            MainActivity.sim2Cell.getSignalToNoise(),
                            MainActivity.formatSignalToNoise(MainActivity.sim2Cell.getSignalToNoise()),
                            MainActivity.sim2Cell.signalText,
                            MainActivity.sim2CellName,
                            String.valueOf(MainActivity.sim2Cell.signalLevel),
                            MainActivity.sim2Cell.getCellDetails(),
                            MainActivity.sim2Cell.getNetworkDetails(),
                            MainActivity.sim2Cell.getMcc(),
                            MainActivity.sim2Cell.getMnc(),
                            MainActivity.sim2Cell.getServingInfo(),
                            MainActivity.sim2Cell.getOwnerInfo(),
                            String.valueOf(MainActivity.sim2CellLevel),
                            MainActivity.sim2Cell.neighbours,
                            String.valueOf(DateFormat.format("yyyy.MM.dd_kk.mm.ss", new Date())),
                            null, "",
                            MainActivity.sim2Cell.getOperatorName(),
                            MainActivity.sim2Cell.connectionType,
                            MainActivity.sim2Cell.connectionSubtype,
                            MainActivity.sim2Cell.cellLabel,
                            MainActivity.sim2Cell.bandInfo,
                            MainActivity.sim2Cell.stateInfo,
                            MainActivity.sim2Cell.getExtraInfo(),
                            getAltitudeOffset(location), getAltitude(location), 2);
                    MainActivity.trackPointCount2++;
                    MainActivity.trackPoints.add(point);
                }
                catch (Exception e) { }
            }

            // SIM 1
            if (cellIndexSim1 < 0)
            {
                try
                {
                    // With no resolved cell, the texts become '--', the distance -1, and the
                    // bearing and offset 1000 as no-data values. Removing an old label throws when
                    // none exists, and that is ignored.
                    MainActivity.sim1DistanceText = "--";
                    MainActivity.sim1BearingText = "--";
                    MainActivity.sim1Distance = -1;
                    MainActivity.sim1Bearing = 1000;
                    MainActivity.sim1Offset = 1000;

                    sim1RouteLabel.polyline.remove();
                    sim1RouteLabel.marker.remove();
                }
                catch (Exception ee) { }
            }
            else
            {
                CellOverlay cell = null;
                String cellName = null;
                String cellTech = null;
                String colorHex = null;
                int lineWidth = 0;

                try
                {
                    // An index beyond the list throws here and leaves cell null, so the route and
                    // distances are left as they were.
                    cell = MainActivity.cellOverlays.get(cellIndexSim1);
                    cellName = MainActivity.sim1CellName = cell.label;
                    MainActivity.sim1CellLevel = cell.rank;
                    MainActivity.sim1CellNote = cell.info;
                    cellTech = cell.technology;
                    colorHex = cell.colorHex;
                    lineWidth = MainActivity.mapServingCellThickness;
                }
                catch (Exception e) { cell = null; }

                if (cell != null)
                {
                    try
                    {
                        sim1RouteLabel.polyline.remove();
                        sim1RouteLabel.marker.remove();
                    } 
                    catch (Exception e) { }

                    // Route label is shown for SIM 1 unless dual SIM display is set to SIM 2 only
                    if (!MainActivity.multiSim || MainActivity.routeSim == 1 || MainActivity.routeSim == 10)
                    {
                        try
                        {
                            // The route runs from the tracker's lastLocation, which may differ
                            // from the location argument. It ends at the site point when azimuth
                            // is 360 and at the cell's end point otherwise.
                            sim1RouteLabel = new RouteLabel(getLatitude(MainActivity.locationTracker.lastLocation), getLongitude(MainActivity.locationTracker.lastLocation), (cell.azimuth == 360 ? cell.siteLat : cell.endLat), (cell.azimuth == 360 ? cell.siteLng : cell.endLng), cellName, cellTech, colorHex, lineWidth, 1);
                        }
                        catch (Exception e) { }

                        try
                        {
                            sim1RouteLabel.draw();
                        }
                        catch (Exception e) { }
                    }

                    // Calculate distance to the site
                    try
                    {
                        // Distance and bearing are measured from lastLocation to the site itself,
                        // even for directional cells. Example: a site 1500.4 m due west gives 1500
                        // m and 270 degrees.
                        scratchLocation.setLatitude(cell.siteLat);
                        scratchLocation.setLongitude(cell.siteLng);

                        MainActivity.sim1DistanceText = getDistanceText(scratchLocation);
                        MainActivity.sim1BearingText = getBearingToText(scratchLocation);
                        MainActivity.sim1Distance = getDistance(scratchLocation);
                        MainActivity.sim1Bearing = getBearingDegrees(scratchLocation);

                        try
                        {
                            // The angle offset is computed against the location argument, not
                            // lastLocation.
                            MainActivity.sim1Offset = cell.getAngleOffset(location);
                        }
                        catch (Exception e) { }
                    } 
                    catch (Exception ee) { }
                }
            }

            // Once SIM 2 is done (or returns), the new points and both SIMs' site texts go on the map
            // and the main screen at once.
            try {
            // SIM 2
            CellOverlay cell2;
            String cellName2;
            String cellTech2;
            String colorHex2;
            int lineWidth2;

            try
            {
                if (!MainActivity.multiSim) return;

                // Uses the same no-data values as SIM 1. If there is no old label, the removal
                // throws, the catch below returns, and the texts set here remain.
                if (cellIndexSim2 < 0)
                {
                    MainActivity.sim2DistanceText = "--";
                    MainActivity.sim2BearingText = "--";
                    MainActivity.sim2Distance = -1;
                    MainActivity.sim2Bearing = 1000;
                    MainActivity.sim2Offset = 1000;

                    sim2RouteLabel.polyline.remove();
                    sim2RouteLabel.marker.remove();
                    return;
                }

                cell2 = MainActivity.cellOverlays.get(cellIndexSim2);
                cellName2 = MainActivity.sim2CellName = cell2.label;
                MainActivity.sim2CellLevel = cell2.rank;
                MainActivity.sim2CellNote = cell2.info;
                cellTech2 = cell2.technology;
                colorHex2 = cell2.colorHex;
                lineWidth2 = MainActivity.mapServingCellThickness;
            }
            catch (Exception e) { return; }

            try
            {
                sim2RouteLabel.polyline.remove();
                sim2RouteLabel.marker.remove();
            } 
            catch (Exception e) { }

            // Unlike SIM 1, the SIM 2 route is drawn only when routeSim is 2 or 10.
            if (MainActivity.routeSim == 2 || MainActivity.routeSim == 10)
            {
                try
                {
                    sim2RouteLabel = new RouteLabel(getLatitude(MainActivity.locationTracker.lastLocation), getLongitude(MainActivity.locationTracker.lastLocation), (cell2.azimuth == 360 ? cell2.siteLat : cell2.endLat), (cell2.azimuth == 360 ? cell2.siteLng : cell2.endLng), cellName2, cellTech2, colorHex2, lineWidth2, 2);
                }
                catch (Exception e) { }

                try
                {
                    sim2RouteLabel.draw();
                } 
                catch (Exception e) {}
            }

            try 
            { 
                scratchLocation.setLatitude(cell2.siteLat);
                scratchLocation.setLongitude(cell2.siteLng);

                MainActivity.sim2DistanceText = getDistanceText(scratchLocation);
                MainActivity.sim2BearingText = getBearingToText(scratchLocation);
                MainActivity.sim2Distance = getDistance(scratchLocation);
                MainActivity.sim2Bearing = getBearingDegrees(scratchLocation);
                MainActivity.sim2Offset = cell2.getAngleOffset(location);
            } 
            catch (Exception ee) { }
            } finally {
                if (MainActivity.mapVisible && !MainActivity.trackingPaused) MainActivity.refreshMap(false);
            }
        }
        else
        {
            try
            {
                // With a null location only the overlay-based names, levels and notes are
                // refreshed. Track, route and distances stay as they were.
                if (cellIndexSim1 >= 0)
                {
                    CellOverlay cell = MainActivity.cellOverlays.get(cellIndexSim1);
                    MainActivity.sim1CellName = cell.label;
                    MainActivity.sim1CellLevel = cell.rank;
                    MainActivity.sim1CellNote = cell.info;
                }
            }
            catch (Exception e) { }

            try
            {
                if (MainActivity.multiSim && cellIndexSim2 >= 0)
                {
                    CellOverlay cell = MainActivity.cellOverlays.get(cellIndexSim2);
                    MainActivity.sim2CellName = cell.label;
                    MainActivity.sim2CellLevel = cell.rank;
                    MainActivity.sim2CellNote = cell.info;
                }
            }
            catch (Exception e) { }
        }
    }

    
    /**
     * Function to get altitude
     */
    public int getAltitude(Location location) 
    {
        // Returns barometer altitude when enabled, otherwise this position's altitude truncated to
        // meters. -99 marks a null position and -10000 an exception.
        int alt = -10000;

        try 
        {
            if (MainActivity.useBarometer){ alt = MainActivity.baroAltitude; }
            else 
            {
                if (location != null) { alt = (int)location.getAltitude(); }
                else alt = -99;
            }
        } 
        catch (Exception e) { }
        return alt;
    }

    /**
     * Function to get altitude offset
     */
    public int getAltitudeOffset(Location location) 
    {
        // Both branches read currentAltitude through getCurrentAltitude. A null location returns
        // -10000 only when no barometer is used. Example: currentAltitude 250 and
        // altitudeReference 200 give 50.
        int altitudeOffset = -10000;
        
        try 
        {
            double altitude;
            if (!MainActivity.useBarometer)
            {
                if (location == null) return altitudeOffset;
                altitude = getCurrentAltitude(location);
            }
            else altitude = getCurrentAltitude(location);

            altitudeOffset = (int)(altitude - MainActivity.altitudeReference);
        } 
        catch (Exception e) { }
        return altitudeOffset;
    }
    
    /**
     * Function to get altitude offset text
     */
    public String getAltitudeOffsetText(Location location) 
    {
        // Returns '--' for a null position, otherwise getAltitudeOffset's number as text,
        // including its -10000 sentinel.
        String altitudeOffset = "--";
        if (location != null) 
        { 
            try { altitudeOffset = String.valueOf(getAltitudeOffset(location)); }catch (Exception e) { }
        }
        return altitudeOffset;
    }

    /**********************************
     * Accuracy functions
     *********************************/
    public String getAccuracyText(Location location)
    {
        // Returns the accuracy in meters, truncated, so 12.8 gives 12. A null position gives '--'
        // and an exception gives an empty string.
        try 
        {
            if (location != null)
            {
                return "" + (int)location.getAccuracy();
            } 
            else return "--";
        } 
        catch (Exception e){ }
        return "";
    }

    /**
     * Function to get the address of a location
     */
    public String getAddress(Location location)
    {
        String address = "Unknown address";
        if (location != null)
        {
            try
            {
                // Asks the Geocoder with the US locale for at most one result, synchronously on
                // the calling thread. The text joins the first address line, the locality and the
                // country with ', ', and a missing part appears as null. No result or an error
                // keeps 'Unknown address'.
                List<Address> addresses = new Geocoder(context, Locale.US).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (!addresses.isEmpty())
                {
                    Address firstAddress = addresses.get(0);
                    address = firstAddress.getAddressLine(0) + ", " + firstAddress.getLocality() + ", " + firstAddress.getCountryName();
                }
            }
            catch (Exception e) { }
        }
        return address;
    }

    /***********************************
     * Distance and bearing functions
     ***********************************/

    //Returns the bearing of a location in text format
    public String getBearingText(Location location) 
    {
        String direction = "-";

        if (location != null) 
        {
            try 
            {
                // Gives whole degrees, a degree sign, a space and the compass point. Example:
                // bearing 95.7 gives 95° E.
                direction = String.valueOf((int)location.getBearing())
                + String.valueOf((char)0x00B0) + " "
                + getCompassPoint(location.getBearing());
            }
            catch (Exception e) { }
        }
        return direction;
    }

    //Returns the compass point from a bearing
    String getCompassPoint(float bearing)
    {
        // Maps a bearing in degrees to one of eight 45-degree sectors centred on the compass
        // points. 22.5 already counts as NE, and 337.5 up to 360 returns to N. Values below 0 or
        // above 360 match no range and give an empty string.
        String direction = "";
        if (bearing >= 0 && bearing < 22.5)
        {
            direction = "N";
        } 
        else
        {
            if (bearing >= 22.5 && bearing < 67.5)
            {
                direction = "NE";
            } 
            else
            {
                if (bearing >= 67.5 && bearing < 112.5)
                {
                    direction = "E";
                } 
                else
                {
                    if (bearing >= 112.5 && bearing < 157.5)
                    {
                        direction = "SE";
                    } 
                    else
                    {
                        if (bearing >= 157.5 && bearing < 202.5)
                        {
                            direction = "S";
                        } 
                        else
                        {
                            if (bearing >= 202.5 && bearing < 247.5)
                            {
                                direction = "SW";
                            } 
                            else 
                            {
                                if (bearing >= 247.5 && bearing < 292.5)
                                {
                                    direction = "W";
                                } 
                                else
                                {
                                    if (bearing >= 292.5 && bearing < 337.5)
                                    {
                                        direction = "NW";
                                    } 
                                    else if (bearing >= 337.5 && bearing <= 360) 
                                    {
                                        direction = "N";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return direction;
    }

    //Returns the bearing from the last location to a location in text format
    public String getBearingToText(Location location) 
    {
        String bearing = "";

        try
        {
            if (lastLocation != null && location != null) 
            {
                // bearingTo returns -180 to 180 degrees, and negative values are shifted into 0 to
                // 359. Example: -90.4 truncates to -90 and becomes 270.
                int bearingPoint = (int)(lastLocation.bearingTo(location));
                if (bearingPoint < 0) { bearingPoint = bearingPoint + 360; }
                try
                {
                    bearing = bearingPoint + String.valueOf((char)0x00B0);
                } 
                catch (Exception e) { }
            }
        } 
        catch (Exception e) { }
        return bearing;
    }

    public int getBearingDegrees(Location location) 
    {
        // -9999 means that either position is missing.
        int bearingPoint = -9999;

        try
        {
            if (lastLocation != null && location != null) 
            {
                bearingPoint = (int)(lastLocation.bearingTo(location));
                if (bearingPoint < 0) { bearingPoint = bearingPoint + 360; }
            }
        } 
        catch (Exception e) { }
        return bearingPoint;
    }

    /**
     * Created in the constructor and overwritten by processLocation with each serving site's
     * coordinates. It stays null if construction ended early, and the distance step then fails
     * silently.
     */
    Location scratchLocation;

    //Returns the distance in meters of a location to the last
    public int getDistanceMeters(Location location)
    {
        // The three distance helpers all use distanceTo from lastLocation but differ in their
        // no-data value: -1 here, an empty string in getDistanceText and -9999 in getDistance.
        int distance = -1; 
        try 
        {
            if (lastLocation != null && location != null)
            {
                distance = (int)lastLocation.distanceTo(location);
            }
        } 
        catch (Exception e) { }
        return distance;
    }

    //Returns the distance in meters of a location
    public String getDistanceText(Location location) 
    {
        String distance = ""; 

        try 
        {
            if (lastLocation != null && location != null) 
            {
                // Gives whole meters with an ' m' suffix, so 1234.9 gives 1234 m.
                distance = (int)(lastLocation.distanceTo(location)) + " m";
            }
        } 
        catch (Exception e) { }
        return distance;
    }

    //Returns the distance between two locations in meters
    public int getDistance(Location location) 
    {
        int distance = -9999;
        Location locationa = lastLocation;

        try 
        {
            if (locationa != null && location != null) 
            {
                distance = (int)locationa.distanceTo(location);
            }
        }
        catch (Exception e) { }
        return distance;
    }

    public double getLatitude(Location location) 
    {
        // -99 means no position and lies outside the valid latitude range of -90 to 90.
        double latitude = -99;
        if (location != null) 
        { 
            try
            {
                latitude = location.getLatitude();

            }catch(Exception e) { }
        }
        return latitude;
    }

    public String getLatitudeText(Location location) 
    {
        try 
        {
            // Padding with zeros and cutting to nine characters gives a fixed width. Example: 48.1
            // gives 48.100000 and -122.4 gives -122.4000, so the number of decimals depends on the
            // sign and integer digits.
            if (location != null) return (String.valueOf(location.getLatitude()) + "000000000").substring(0,9);
            return "--";
        } 
        catch (Exception e) { }
        return "";
    }


    //Returns the seconds since the last location was received
    public int getSecondsSinceFix(Location location) 
    {
        // Age is measured from lastFixTime, not from the Location's own time, in whole seconds
        // (milliseconds divided by 1000, rounded down). A null position returns 20000, and the
        // initial 1000 remains only after an exception.
        int seconds = 1000;

        try 
        {
            if (location != null)
            {
                seconds = (int)(System.currentTimeMillis() - lastFixTime) / 1000;
            } 
            else
            {
                seconds = 20000; // return a very high value without location
            } // end if(location != null)
        } 
        catch (Exception e) { }
        return seconds;
    }

    /**
     * Function to get last known GPS location
     */
    public Location getLastGpsLocation()
    {
        Location myLocation = null;
        try
        {
            // Also refreshes gpsEnabled from the current provider setting. The returned position
            // may be null, and it is null after any exception.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                this.gpsEnabled = false;
            }
            else this.gpsEnabled = true;
            myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } 
        catch (Exception e) { }

        return myLocation;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude(Location location)
    {
        double longitude=-99;
        if (location != null) 
        { 
            try
            {
                longitude = location.getLongitude();
            }catch(Exception e) { }
        }
        return longitude;
    }

    /**
     * Function to get longitude text
     */
    public String getLongitudeText(Location location) 
    {
        try 
        {
            // Uses the same nine-character fixed width as getLatitudeText.
            if (location != null) return (String.valueOf(location.getLongitude()) + "000000000").substring(0,9);
            return "--";
        } 
        catch (Exception e) { }
        return "";
    }


    /**
     * Function get GPS/Network Positioning Provider Name
     */
    public String getProviderName(Location location)
    {
        String providerText = "--";
        if (location != null)
        {
            try 
            {
                // Upper-cases the provider and shortens NETWORK to NW, so gps gives GPS and
                // network gives NW. Positions relabelled by the constructor show as LNW or LGPS.
                providerText = (location.getProvider()).toUpperCase().replace("NETWORK", "NW");
            } 
            catch (Exception e) { }
        }
        return providerText;
    }

    /********************************
     * Altitude functions
     ********************************/

    public double getCurrentAltitude(Location location) 
    {
        // Ignores its argument and returns MainActivity.currentAltitude. This class sets that
        // value from GPS positions under 20 m accuracy when no barometer is used.
        double altitude = -10000;
        try 
        {
            altitude = MainActivity.currentAltitude;
        } 
        catch (Exception e) { }
        return altitude;
    }

    public String getCurrentAltitudeText(Location location) 
    {
        // Returns '--' for a null position, otherwise currentAltitude as text, whatever the
        // position's own altitude is.
        String altitudeText = "--";
        if (location != null) 
        { 
            try 
            {
                altitudeText = String.valueOf(MainActivity.currentAltitude);
            } 
            catch (Exception e) { }
        }
        return altitudeText;
    }


    /*****************************
     * Speedometer functions
     ****************************/
    // Satellites used in the fix, as the provider reports them in its extras; "--" when unknown
    public String getSatCount(Location location)
    {
        // Bundle.getInt returns 0 when the key is absent, so '--' appears only for a null location
        // or null extras.
        try { return String.valueOf(location.getExtras().getInt("satellites")); } catch (Exception e) { return "--"; }
    }

    public int getSpeedValue(Location location) 
    {
        // -99 is returned for a null position.
        int speed = -99;

        if (location != null) 
        {
            try 
            {
                // Positions 10 s or more old, measured by lastFixTime, count as standing still.
                // Meters per second times 3.6 gives km/h, and a further factor of 0.621371192
                // gives mph, both truncated. Example: 10 m/s gives 36 km/h or 22 mph.
                if (getSecondsSinceFix(location) < 10)
                {
                    if (MainActivity.useMetric) speed = (int)(location.getSpeed() * 3600 / 1000);    
                    else speed = (int)(location.getSpeed() * 0.621371192 * 3600 / 1000);
                } 
                else speed = 0;
            } 
            catch (Exception e) { }
        }

        return speed;
    }


    public String getSpeedText(Location location)
    {
        // Text version of getSpeedValue with a km/h or mph suffix. It returns '--' for a null
        // position, '0 km/h' or '0 mph' when the position is stale, and an empty string on an
        // exception.
        String speed = "--";

        try 
        {
            if (location != null) 
            {
                if (getSecondsSinceFix(location) < 10) 
                {
                    if (MainActivity.useMetric)
                    {
                        speed = String.valueOf(((int)(location.getSpeed() * 3600 / 1000))) + " km/h";
                    } 
                    else 
                    {
                        speed = String.valueOf(((int)(location.getSpeed() * 0.621371192 * 3600 / 1000))) + " mph";
                    }
                } 
                else 
                {
                    speed = (MainActivity.useMetric) ? ("0" + " km/h") : ("0" + " mph");
                }
            } 
            else 
            { 
                speed = "--";
            }
        } 
        catch (Exception e) { return ""; }

        return speed;
    }

}
