/*
 * Holds one track sample as package-visible mutable fields that other code in the package reads
 * and updates directly. The constructor copies the position, signal and cell values it is given.
 * It takes both bitrates from the static MainActivity.cellState instead of from arguments, so that
 * shared state must already describe the current connection when a point is built.
 */
package com.minevan.gnettracklite;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * One position of the track for one SIM, with the serving cell at that moment. The map shows it
 * as a marker coloured by MainActivity.colorMode; marker is null until it is drawn.
 */
public class TrackPoint {

    /**
     * dlBitrate and ulBitrate hold the kbps figures read from cellState when the point was
     * constructed; they are not updated when cellState changes afterwards.
     */
    int id, markerRadius, signal, quality, snr, simSlot, dlBitrate, ulBitrate;
    double latitude, longitude, speed;
    String cellId, lac, nodeId, technology;
    Marker marker;
    Polyline line; // the track line from the previous point of the same SIM

    /**
     * The marker argument is stored as given, so passing null yields a point that is not yet
     * drawn.
     */
    public TrackPoint(int id, double latitude, double longitude, int markerRadius, int signal, int quality,
                      String cellId, String lac, String nodeId, String technology, long timeToFirstFix, long updateInterval,
                      double speed, String signalText, String qualityText, String cellIdText, String firstFixText,
                      String intervalText, String speedText, String technologyText, int snr, String snrText,
                      String cellSignalText, String siteName, String signalLevel, String cellDetails,
                      String networkDetails, String mcc, String mnc, String servingInfo, String ownerInfo,
                      String siteLevel, String neighbours, String timestamp, Marker marker, String note,
                      String operatorName, String connectionType, String connectionSubtype, String cellLabel,
                      String bandInfo, String stateInfo, String extraInfo, int altitudeOffset, int altitude, int simSlot) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.markerRadius = markerRadius;
        this.signal = signal;
        this.quality = quality;
        this.cellId = cellId;
        this.lac = lac;
        this.nodeId = nodeId;
        this.technology = technology;
        this.speed = speed;
        this.snr = snr;
        this.marker = marker;
        // simSlot records which SIM's track this point belongs to.
        this.simSlot = simSlot;
        // The data rates of the moment, for the bitrate colour modes
        this.dlBitrate = MainActivity.cellState.downlinkKbps;
        this.ulBitrate = MainActivity.cellState.uplinkKbps;
    }
}
