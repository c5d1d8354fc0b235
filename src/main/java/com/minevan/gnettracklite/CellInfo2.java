/*
 * Holds one SIM's serving-cell identity, measurements, neighbours and network and SIM state as
 * plain fields that an updater overwrites, and turns them into display and log texts. Most getters
 * return a field unchanged. getNetworkDetails, getServingInfo, getNeighbourSummary and
 * getOwnerInfo build their text on each call. value() maps the UNKNOWN sentinel to "-". Readers
 * see whatever the last update wrote, since nothing here copies or locks the fields.
 */
package com.minevan.gnettracklite;

/**
 * Serving and neighbour cell state of one SIM, as last read from the phone by
 * {@link AppSettings#update(android.telephony.TelephonyManager)}.
 *
 * Conventions:
 * - Every String member is non-null.
 * - {@link #cellId} is "--" when there is no serving cell (or its cell id is unknown).
 * - {@link #technology} is "2G", "3G", "4G", "5G" or "--".
 * - Unknown text values are "-"; unknown measurements (dBm, quality, SNR) are {@link #UNKNOWN}.
 * - Texts that go into tab-separated log rows contain no tab and no line break.
 */
public class CellInfo2 {

    /** Value of a measurement (dBm, quality, SNR, secondary level) that the phone did not give. */
    public static final int UNKNOWN = -999;

    // ---- Serving cell identity ----

    /** Cell id within its node: LTE ci&0xFF, WCDMA cid&0xFFFF, NR nci&0xFFF, GSM cid, CDMA base station id; "--" = no serving cell. */
    public String cellId = "--";
    /** LAC (2G/3G), TAC (4G/5G), network id (CDMA); "-" unknown. */
    public String lac = "-";
    /** Node: LTE eNB (ci>>8), WCDMA RNC (cid>>16), NR gNB (nci>>12); "" for 2G or unknown. */
    public String nodeId = "";
    /** MCC of the serving cell (or of the registered network); "" unknown. */
    public String mcc = "";
    /** MNC of the serving cell (or of the registered network); "" unknown. */
    public String mnc = "";
    /** "2G".."5G" from the serving cell's type, else from the network type; "--" unknown. */
    public String technology = "--";
    /** PCI (4G/5G), PSC (3G), BSIC (2G); "-" unknown. The cell file's PSC/PCI column. */
    public String cellCode = "-";
    /** ARFCN / UARFCN / EARFCN / NR-ARFCN as text; "-" unknown. The cell file's ARFCN column. */
    public String cellLabel = "-";
    /** The same channel number as an int; -1 unknown. */
    public int earfcn = -1;
    /** Band, e.g. "B3" (LTE) or "n78" (NR); "-" unknown. */
    public String bandInfo = "-";
    /** Channel bandwidth in kHz (LTE); "-" unknown. */
    public String bandwidth = "-";
    /** Cell global id "MCC-MNC-LAC-fullCellIdentity" (e.g. LTE ECI); "-" = no serving cell. */
    public String cellKey = "-";

    // ---- Serving cell measurements ----

    /** Serving signal in calibrated dBm (RSRP, SS-RSRP, RSCP, RSSI); UNKNOWN if none. */
    protected int signalDbm = UNKNOWN;
    /** Quality: RSRQ (4G), SS-RSRQ (5G), Ec/No (3G), BER 0-7 (2G), Ec/Io (CDMA); UNKNOWN if none. */
    public int signalQuality = UNKNOWN;
    /** SNR in dB: RSSNR (4G), SS-SINR (5G), EV-DO SNR; UNKNOWN if none. */
    protected int snr = UNKNOWN;
    /** Secondary level in dBm: RSSI (4G, 2G), CSI-RSRP (5G); UNKNOWN if none. */
    protected int secondaryLevel = UNKNOWN;
    /** Android signal bars 0..4 (CellSignalStrength.getLevel()). */
    public int signalLevel = 0;
    /** Name of the signal measure: "RSRP", "SS-RSRP", "RSCP", "RXLEV", "RSSI"; "LEVEL" unknown. */
    public String signalLabel = "LEVEL";
    /** Name of the quality measure: "RSRQ", "SS-RSRQ", "ECNO", "BER", "ECIO"; "Q" unknown. */
    protected String qualityLabel = "Q";
    /** e.g. "RSRP -95 dBm"; "-" if no signal. */
    public String signalText = "-";
    /** GSM bit error rate 0..7; "-" otherwise. */
    protected String errorRate = "-";
    /** Timing advance (2G, 4G); "-" unknown. */
    protected String timingAdvance = "-";
    /** One line "PCI:123 EARFCN:1300 BAND:B3 BW:20000 TA:3"; "-" if no serving cell. */
    public String cellDetails = "-";

    // ---- Neighbours (every cell of getAllCellInfo() except the serving one, strongest first) ----

    /** One neighbour per line, e.g. "4G PCI:321 EARFCN:1300 -101dBm"; "" if none. */
    public String neighbours = "";
    /** Number of neighbour cells. */
    public int neighbourCount = 0;
    /**
     * Up to 6 neighbours as rows of 12 columns (the chart's table): 0 technology, 1 LAC/TAC,
     * 2 cell id ("" unknown), 3 dBm ("" unknown), 4 quality, 5 PCI/PSC/BSIC ("" unknown),
     * 6 ARFCN, 7 node, 8 MCC, 9 MNC, 10 MCC+MNC, 11 SNR. Unused rows are null. A new array on each update.
     */
    public String[][] neighbourTable = new String[6][12];

    // ---- Network and SIM ----

    /** Registered network's name (getNetworkOperatorName, else the cell's operator name); "" unknown. */
    public String networkName = "";
    /** Network type name, e.g. "LTE", "NR", "HSPA+", "EDGE"; "-" unknown. */
    public String networkTech = "-";
    /** Class of the network type: "2G".."5G"; "--" unknown (5G for NR even when the cell is LTE). */
    protected String networkClass = "--";
    /** Roaming on the registered network. */
    public boolean roaming = false;
    /** SIM operator code MCC+MNC (getSimOperator); "" unknown. */
    public String simOperator = "";
    /** SIM country ISO (getSimCountryIso); "" unknown. */
    public String simCountry = "";
    /** SIM operator name (getSimOperatorName); "" unknown. */
    protected String simOperatorName = "";
    /** Active data connection: "M" mobile, "WIFI", "-" none. */
    public String connectionType = "-";
    /** Type of that connection: the mobile network type name (e.g. "LTE"), "WIFI", or "-". */
    public String connectionSubtype = "-";
    /** Service state: "IN_SERVICE", "OUT_OF_SERVICE", "EMERGENCY_ONLY", "POWER_OFF"; "-" unknown. */
    public String stateInfo = "-";
    /** Data state name (CONNECTED, DISCONNECTED, ...); "-" unknown. */
    protected String dataStateName = "-";
    /** Call state name (IDLE, RINGING, OFFHOOK); "-" unknown. */
    protected String callStateName = "-";
    /** "DATA:CONNECTED CALL:IDLE". */
    public String additionalInfo = "-";
    /** Mobile download throughput since the previous update in kbit/s (TrafficStats); "-" unknown. */
    public String throughput = "-";

    /**
     * These identity getters return the current field as is, so callers must recognise "--" and
     * "-" themselves as the unknown values.
     */
    public String getTechnology() { return technology; }
    public String getMcc() { return mcc; }
    public String getMnc() { return mnc; }
    public String getCellId() { return cellId; }
    public String getLac() { return lac; }

    /** Serving signal, calibrated dBm; UNKNOWN if none. */
    public int getSignalStrength() { return signalDbm; }
    /**
     * Returns the raw integer, so callers get UNKNOWN (-999) rather than "-" and must format it
     * themselves.
     */
    public int getSignalQuality() { return signalQuality; }
    /**
     * Also raw: an unknown SNR arrives as -999.
     */
    public int getSignalToNoise() { return snr; }

    /** Operator name shown and logged; "" unknown. */
    public String getOperatorName() { return networkName; }
    /**
     * Reads the same field as getOperatorName, so the two always return the same text.
     */
    public String getNetworkName() { return networkName; }

    /** The cell column of the sample line: the serving cell id. */
    public String getErrorRate() { return errorRate; }
    /**
     * Returns the one-line PCI/EARFCN/BAND/BW/TA text exactly as the updater stored it.
     */
    public String getCellDetails() { return cellDetails; }

    /** e.g. "LTE HOME" or "HSPA ROAMING". */
    public String getNetworkDetails() { return networkTech + " " + (roaming ? "ROAMING" : "HOME"); }

    /** Serving measurements on one line, e.g. "RSRP:-95 RSRQ:-10 SNR:12 TA:3"; "-" if no signal. */
    public String getServingInfo() {
        // The whole line depends on signalDbm alone: with no serving signal it is "-", even when
        // quality or SNR are set.
        if (signalDbm == UNKNOWN) return "-";
        // Quality and SNR go through value(), so an unknown one prints "-" rather than -999. For
        // example, RSRP -95 with RSRQ unknown, SNR 12 and TA "3" gives "RSRP:-95 RSRQ:- SNR:12
        // TA:3". The timing advance is already text and is printed as it is.
        return signalLabel + ":" + signalDbm + " " + qualityLabel + ":" + value(signalQuality) + " SNR:" + value(snr) + " TA:" + timingAdvance;
    }

    /** Neighbours on one line, separated by "; "; "-" if none. */
    public String getNeighbourSummary() {
        // neighbourCount, not the text, decides the empty case. Otherwise each line break becomes
        // "; ", so "4G PCI:321 -101dBm\n3G PSC:7 -95dBm" turns into "4G PCI:321 -101dBm; 3G PSC:7
        // -95dBm".
        return neighbourCount == 0 ? "-" : neighbours.replace("\n", "; ");
    }

    /**
     * Band text unformatted, the same value the chart and log receive.
     */
    public String getBandText() { return bandInfo; }

    /** The SIM's home operator: "name MCCMNC country"; "-" unknown. */
    public String getOwnerInfo() {
        // The parts are joined with single spaces and only the ends are trimmed. An empty name and
        // country with operator "26201" give "26201". An empty middle part leaves a double space,
        // as in "Name  de".
        String s = (simOperatorName + " " + simOperator + " " + simCountry).trim();
        // All three parts empty leave an empty string after trimming, which is reported as "-".
        return s.isEmpty() ? "-" : s;
    }

    /**
     * Returns additionalInfo unchanged, the combined data-state and call-state line.
     */
    public String getExtraInfo() { return additionalInfo; }

    /** Text of a measurement: the number, or "-" when UNKNOWN. */
    static String value(int v) { return v == UNKNOWN ? "-" : String.valueOf(v); }
}
