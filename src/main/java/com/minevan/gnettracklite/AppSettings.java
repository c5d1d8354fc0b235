/*
 * Turns the Android telephony and connectivity APIs into the text and number fields of CellInfo2
 * for one SIM. update, or updateDualSim on MTK phones without a second subscription, reads the
 * operator, network type, states, legacy cell location, identifiers and every CellInfo. It sorts
 * the cells with sortCells, gives the parsed serving cell to applyServing and the rest to
 * setNeighbours. parse and readSignal turn each CellInfo into a Cell of display strings and
 * calibrated readings, while read and text turn any failing or refused call into a default.
 * readThroughput keeps byte counters between calls, so rates appear only from the second update
 * on.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads one SIM's cell state from the phone ({@link #update(TelephonyManager)}) and keeps it,
 * with the phone and SIM values the survey, the data test and the log need.
 * MainActivity.cellState == sim1Cell and secondaryMonitor == sim2Cell are objects of this class.
 *
 * Calibration: signalScore/legacySignalScore add MainActivity.rsrpFactor (4G/5G) and
 * MainActivity.asuFactor (2G/3G), both int dB, to a reading. Every dBm this class stores
 * (serving and neighbours) is so calibrated, and SignalComparator orders cells by it.
 */
public class AppSettings extends CellInfo2 {

    /** Optional: with a context, a Wi-Fi data connection is seen (connectionType "WIFI"). */
    public Context context;

    // ---- Survey report (raw telephony texts) and availability values ----

    /** SignalStrength.toString(); "-" unknown. */
    public String signalStrengthText = "-";
    /** Type of the legacy CellLocation: "GSM", "CDMA" or "-". */
    public String cellLocationDetail = "-";
    /** ServiceState.toString(); "-" unknown. */
    public String stateReport = "-";
    /** toString() of each neighbour CellInfo, one per line; "" if none. */
    public String neighboringCellText = "";
    /** getAllCellInfo().toString(); "-" if the list could not be read. */
    public String cellInfoText = "-";
    /** toString() of each registered CellInfo, one per line (each holds "mRegistered=YES"). */
    public String registeredCellsText = "";
    /** ServiceState.getState(): 0 in service, 1 out of service, 2 emergency only, 3 power off; -1 unknown. */
    public int registrationState = -1;
    /** Number of cells in getAllCellInfo(). */
    public int cellInfoCount = 0;
    /** The last SignalStrength handed to this SIM's listener; updateDualSim reads the serving level from it. */
    public SignalStrength dualSimSignal;

    // ---- Values of the data-test row ----

    /** MNC of the SIM's home operator (from getSimOperator); "-" unknown. */
    public String secondaryMnc = "-";
    /** Band of the serving cell, as bandInfo. */
    public String bandName = "-";
    /** Technology class of the serving cell itself ("2G".."5G", "--" none). */
    public String networkClassFromCgi = "--";
    /** Timing advance of the serving cell (2G, 4G); "-" unknown. */
    public String taStep2G = "-";
    /** Technology class of the network type, as getNetworkClass(). */
    public String uploadNetworkClass = "--";

    /**
     * Filled by update and updateDualSim; each starts as a placeholder, so the getters never
     * return null before the first update.
     */
    protected String operatorCode = "";
    protected String carrierName = "";
    protected String dataActivityName = "-";
    protected String deviceId = "-";
    protected String simSerial = "-";
    protected String subscriberId = "-";
    protected String cellLocationText = "-";
    protected int cellLocationCode = -1;

    /** Mobile data rates in kbit/s since the last update; -1 unknown. */
    public int downlinkKbps = -1, uplinkKbps = -1;
    /**
     * Counters and time of the previous readThroughput call; -1 means there is no earlier sample,
     * so the first update yields no rate.
     */
    private long lastRxBytes = -1, lastTxBytes = -1;
    private long lastRxTime = 0;

    public AppSettings() {
    }

    public AppSettings(Context context) {
        this.context = context;
    }

    // ---- Scores used by SignalComparator (bigger is better) ----

    /** Calibrated dBm of an LTE/NR reading; UNKNOWN for an unavailable reading. */
    public int signalScore(int dBm) {
        // validDbm rejects 0, positive values and CellInfo.UNAVAILABLE, which is positive, so a
        // missing reading stays UNKNOWN instead of being shifted by the factor. Example: RSRP -100
        // with rsrpFactor 3 gives -97.
        if (!validDbm(dBm)) return UNKNOWN;
        return dBm + MainActivity.rsrpFactor;
    }

    /** Calibrated dBm of a GSM/WCDMA reading; UNKNOWN for an unavailable reading. */
    public int legacySignalScore(int dBm) {
        if (!validDbm(dBm)) return UNKNOWN;
        return dBm + MainActivity.asuFactor;
    }

    /**
     * Open range: only -199 to -1 pass, which keeps zero and the positive unavailable sentinel
     * out.
     */
    static boolean validDbm(int dBm) {
        return dBm < 0 && dBm > -200;
    }

    // ---- Getters under the names the callers use ----

    /** Serving signal, calibrated dBm (same as getSignalStrength()). */
    public int getLevel() { return signalDbm; }
    public int getSignalDbm() { return signalDbm; }
    public int getRxLevel() { return signalDbm; }
    public int getSecondaryLevel() { return secondaryLevel; }

    public String getAreaCode() { return lac; }
    public String getTac() { return lac; }
    public String getCid() { return cellId; }
    public String getNetworkGeneration() { return technology; }
    public String getNetworkTypeName() { return networkTech; }
    public String getNetworkClass() { return networkClass; }

    /** ARFCN of the serving cell (any technology). */
    public String getArfcn() { return cellLabel; }
    /** BCCH ARFCN of a 2G serving cell; "-" otherwise. */
    public String getBcch() { return technology.equals("2G") ? cellLabel : "-"; }
    /** PCI (4G/5G), PSC (3G), BSIC (2G). */
    public String getPci() { return cellCode; }
    /** RSRP / SS-RSRP of a 4G/5G serving cell; "-" otherwise. */
    public String getRsrp() { return isLteOrNr() ? value(signalDbm) : "-"; }
    /** RSRQ / SS-RSRQ of a 4G/5G serving cell; "-" otherwise. */
    public String getRsrq() { return isLteOrNr() ? value(signalQuality) : "-"; }

    /**
     * Used by getRsrp and getRsrq, so a 2G or 3G reading is never shown under an LTE or NR name.
     */
    private boolean isLteOrNr() { return technology.equals("4G") || technology.equals("5G"); }

    /** SIM operator name. */
    public String getProvider() { return simOperatorName; }
    /** SIM carrier name (getSimCarrierIdName, else the SIM operator name). */
    public String getCarrierName() { return carrierName; }
    /** Network operator code MCC+MNC (getNetworkOperator); "" unknown. */
    public String getOperatorCode() { return operatorCode; }

    /** "4G 001-01 LAC:100 NODE:5 CELL:21"; "-" if no serving cell. */
    public String getCellSummary() {
        // applyServing sets cellId to "--" when it found no known serving cell.
        if (cellId.equals("--")) return "-";
        return technology + " " + mcc + "-" + mnc + " LAC:" + lac + (nodeId.isEmpty() ? "" : " NODE:" + nodeId) + " CELL:" + cellId;
    }
    public String getDescription() { return getCellSummary(); }

    /** Mobile download throughput in kbit/s (same as throughput). */
    public String getSpeed() { return throughput; }
    /** Data activity: "NONE", "IN", "OUT", "INOUT", "DORMANT"; "-" unknown. */
    public String getSpeedStyle() { return dataActivityName; }
    /** Call state: "IDLE", "RINGING", "OFFHOOK"; "-" unknown. */
    public String getState() { return callStateName; }

    /** IMEI (else MEID, else device id); "-" when not allowed or unknown. */
    public String getDeviceId() { return deviceId; }
    /** SIM serial number; "-" when not allowed or unknown. */
    public String getSimSerial() { return simSerial; }
    /** IMSI; "-" when not allowed or unknown. */
    public String getSubscriberId() { return subscriberId; }

    /** Legacy CellLocation.toString(); "-" unknown. */
    public String getCellLocationText() { return cellLocationText; }
    /** LAC of the legacy GsmCellLocation (network id for CDMA); -1 unknown. */
    public int getCellLocationCode() { return cellLocationCode; }

    // ---- Reading the phone ----

    private interface Read<T> { T get() throws Exception; }

    /**
     * Catches Throwable, not only Exception, so both a refused permission and an Error such as
     * NoSuchMethodError from a getter the platform lacks end in the default; a null result also
     * becomes the default.
     */
    private static <T> T read(Read<T> r, T def) {
        try {
            T v = r.get();
            return v == null ? def : v;
        } catch (Throwable e) {
            return def;
        }
    }

    /**
     * Empty text counts as unknown too: a getter that returns "" yields def.
     */
    private static String text(Read<? extends CharSequence> r, String def) {
        CharSequence v = read(r, null);
        return v == null || v.length() == 0 ? def : v.toString();
    }

    /**
     * Fills every member from this SIM's TelephonyManager (the default one for SIM 1,
     * tm.createForSubscriptionId(subId) for SIM 2). The registered cell of getAllCellInfo(),
     * after sorting with SignalComparator, is the serving cell; the other cells are the
     * neighbours, strongest first. Calls the phone may refuse (SecurityException) leave their
     * unknown values. Never throws.
     */
    public void update(TelephonyManager tm) {
        // With a null manager, every field keeps its earlier value.
        if (tm == null) return;

        // Operator, SIM, network type, states.
        networkName = text(tm::getNetworkOperatorName, "");
        operatorCode = text(tm::getNetworkOperator, "");
        roaming = read(tm::isNetworkRoaming, false);
        simOperator = text(tm::getSimOperator, "");
        simCountry = text(tm::getSimCountryIso, "");
        simOperatorName = text(tm::getSimOperatorName, "");
        // The MNC is whatever follows the three-digit MCC: "00101" gives "01", while three
        // characters or fewer give "-".
        secondaryMnc = simOperator.length() > 3 ? simOperator.substring(3) : "-";
        // getSimCarrierIdName exists from API 28; before that, or when it returns nothing, the SIM
        // operator name is used.
        carrierName = Build.VERSION.SDK_INT >= 28 ? text(tm::getSimCarrierIdName, simOperatorName) : simOperatorName;

        // Falls back from the data network type to the voice type and then to the generic type, so
        // a phone with no data bearer still gets a name and class.
        int type = read(tm::getDataNetworkType, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) type = read(tm::getVoiceNetworkType, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) type = read(tm::getNetworkType, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        networkTech = networkTypeName(type);
        networkClass = networkTypeClass(type);

        int dataState = read(tm::getDataState, -1);
        dataStateName = dataStateName(dataState);
        callStateName = callStateName(read(tm::getCallState, -1));
        dataActivityName = dataActivityName(read(tm::getDataActivity, -1));
        additionalInfo = "DATA:" + dataStateName + " CALL:" + callStateName;
        // readConnection uses networkTech as the mobile subtype, so it must run after networkTech
        // is set above.
        readConnection(dataState == TelephonyManager.DATA_CONNECTED);
        // Must run exactly once per update, because each call uses up the previous byte counters.
        readThroughput();

        ServiceState ss = read(tm::getServiceState, null);
        stateReport = ss == null ? "-" : ss.toString();
        registrationState = ss == null ? -1 : ss.getState();
        stateInfo = serviceStateName(registrationState);

        SignalStrength sig = read(tm::getSignalStrength, null);
        signalStrengthText = sig == null ? "-" : sig.toString();

        // The legacy single-cell location feeds only the report fields set by readCellLocation;
        // updateDualSim uses it for the serving cell as well.
        readCellLocation(read(tm::getCellLocation, null));

        // Identifier fallback runs IMEI, then MEID, then the older device id; a refused or empty
        // result gives "-" and moves to the next one.
        deviceId = text(tm::getImei, "-");
        if (deviceId.equals("-")) deviceId = text(tm::getMeid, "-");
        if (deviceId.equals("-")) deviceId = text(tm::getDeviceId, "-");
        simSerial = text(tm::getSimSerialNumber, "-");
        subscriberId = text(tm::getSubscriberId, "-");

        // Cells.
        List<CellInfo> all = read(tm::getAllCellInfo, null);
        // The raw text keeps "-" for an unreadable list, while the empty list below lets the rest
        // of the update run with no cells.
        cellInfoText = all == null ? "-" : all.toString();
        if (all == null) all = new ArrayList<>();
        // Counted before sorting, so null entries are included.
        cellInfoCount = all.size();
        List<CellInfo> sorted = sortCells(all);

        CellInfo serving = null;
        StringBuilder registered = new StringBuilder();
        // sortCells puts registered cells first, so the first registered cell met is the strongest
        // cell of the highest technology rank. If the sort fell back, it is the first registered
        // cell in platform order instead. Later registered cells only go into registeredCellsText
        // and still become neighbours.
        for (CellInfo c : sorted) {
            if (c == null || !c.isRegistered()) continue;
            if (serving == null) serving = c;
            registered.append(registered.length() > 0 ? "\n" : "").append(c);
        }
        registeredCellsText = registered.toString();

        // parse never returns null, so s is null only when no registered cell exists.
        Cell s = serving != null ? parse(serving) : null;
        if (s == null && sig != null) {
            // No serving cell in the list: take the signal alone from SignalStrength.
            Cell alone = new Cell();
            // readSignal returns false before API 29 or for an empty list, which leaves s null so
            // applyServing works from an empty Cell.
            if (readSignal(alone, sig)) s = alone;
        }
        // When isCell is false, cellId stays "--" and technology comes from networkClass, even if
        // a signal was found.
        applyServing(s, serving != null);

        // Neighbours: every other cell, in the sorted order.
        List<CellInfo> others = new ArrayList<>();
        List<Cell> parsed = new ArrayList<>();
        for (CellInfo c : sorted) {
            // Skipped by identity, so every other non-null cell becomes a neighbour, registered
            // ones included.
            if (c == null || c == serving) continue;
            others.add(c);
            parsed.add(parse(c));
        }
        // others and parsed are filled in the same loop, so index i of each refers to the same
        // cell, as setNeighbours needs.
        setNeighbours(others, parsed);
    }

    /**
     * SIM simId of a phone with the MTK dual-SIM methods and no second subscription: operator,
     * network type, roaming, the serving cell of the legacy cell location and the neighbours,
     * read through DualSimHelper, and the serving level and quality from dualSimSignal. A method the phone lacks leaves the values from there on.
     */
    public void updateDualSim(int simId) {
        try {
            networkName = DualSimHelper.getNetworkOperatorName(simId);
            operatorCode = DualSimHelper.getNetworkOperator(simId);
            roaming = DualSimHelper.isNetworkRoaming(simId);
            int type = DualSimHelper.getNetworkType(simId);
            networkTech = networkTypeName(type);
            networkClass = networkTypeClass(type);
            CellLocation loc = DualSimHelper.getCellLocation(simId);
            readCellLocation(loc);
            Cell s = new Cell();
            // Here the serving technology can only come from the network type; a CDMA location
            // leaves lac, cell and code as "-".
            s.tech = networkClass;
            if (loc instanceof GsmCellLocation) {
                s.lac = id(((GsmCellLocation) loc).getLac());
                s.cell = id(((GsmCellLocation) loc).getCid());
                s.code = id(((GsmCellLocation) loc).getPsc());
            }
            // dualSimSignal is set by this SIM's listener; until its first callback, the serving
            // readings stay UNKNOWN.
            if (dualSimSignal != null) readSignal(s, dualSimSignal);
            // The serving cell counts as known only when the legacy location gave a valid cell id.
            applyServing(s, !s.cell.equals("-"));
            List<NeighboringCellInfo> others = DualSimHelper.getNeighboringCellInfo(simId);
            if (others == null) others = new ArrayList<>();
            List<Cell> parsed = new ArrayList<>();
            for (NeighboringCellInfo n : others) {
                Cell c = new Cell();
                // The class chosen here picks the RSSI formula below. Example: GSM ASU 10 gives
                // -113 + 20 = -93 dBm, and a "3G" index 20 gives -116 + 20 = -96 dBm; each is then
                // shifted by asuFactor.
                c.tech = networkTypeClass(n.getNetworkType());
                c.lac = id(n.getLac());
                c.cell = id(n.getCid());
                c.code = id(n.getPsc());
                // GSM: ASU, -113 dBm and 2 dB an ASU; UMTS: the RSCP level index of TS 25.125, -116 dBm and 1 dB a step.
                if (n.getRssi() != NeighboringCellInfo.UNKNOWN_RSSI) c.dbm = legacySignalScore(c.tech.equals("3G") ? -116 + n.getRssi() : -113 + 2 * n.getRssi());
                parsed.add(c);
            }
            // A null neighbour list counts as empty, which clears the previous neighbours.
            setNeighbours(others, parsed);
        } catch (DualSimHelper.DualSimException e) {
        }
    }

    /** The neighbour members from the other cells (raw) and their readings, in that order. */
    private void setNeighbours(List<?> raw, List<Cell> cells) {
        StringBuilder text = new StringBuilder();
        StringBuilder rawText = new StringBuilder();
        // Room for six rows of twelve columns. Neighbours past the sixth appear in the text fields
        // and in neighbourCount but not in the table, and unused rows stay arrays of nulls.
        String[][] table = new String[6][12];
        for (int count = 0; count < cells.size(); count++) {
            text.append(count > 0 ? "\n" : "").append(cells.get(count).describe());
            // raw must be at least as long as cells and in the same order, or the raw line will
            // not match its reading.
            rawText.append(count > 0 ? "\n" : "").append(raw.get(count));
            if (count < table.length) table[count] = cells.get(count).row();
        }
        neighbours = text.toString();
        neighboringCellText = rawText.toString();
        neighbourTable = table;
        neighbourCount = cells.size();
    }

    /**
     * Sorted copy: registered cells first, then by technology (5G, 4G, 3G, 2G, other), and cells
     * of one type by SignalComparator (strongest first). SignalComparator alone throws on two
     * different cell types, so it only compares cells of the same class.
     */
    List<CellInfo> sortCells(List<CellInfo> cells) {
        List<CellInfo> sorted = new ArrayList<>(cells);
        final SignalComparator comparator = new SignalComparator(this);
        try {
            // Putting b first in Boolean.compare sorts registered cells first, and typeRank(b) -
            // typeRank(a) sorts higher ranks first. CellInfoWcdma and CellInfoTdscdma share rank 3
            // but are different classes, so they compare as equal and keep their list order, since
            // Collections.sort is stable.
            Collections.sort(sorted, (a, b) -> {
                int r = Boolean.compare(b.isRegistered(), a.isRegistered());
                if (r != 0) return r;
                if (a.getClass() != b.getClass()) return typeRank(b) - typeRank(a);
                return comparator.compare(a, b);
            });
        } catch (RuntimeException e) {
            return new ArrayList<>(cells);
        }
        return sorted;
    }

    private static int typeRank(CellInfo c) {
        if (c instanceof CellInfoNr) return 5;
        if (c instanceof CellInfoLte) return 4;
        if (c instanceof CellInfoWcdma) return 3;
        // The SDK check comes first, so CellInfoTdscdma, which exists from API 29, is never
        // touched on older releases.
        if (Build.VERSION.SDK_INT >= 29 && c instanceof CellInfoTdscdma) return 3;
        if (c instanceof CellInfoGsm) return 2;
        if (c instanceof CellInfoCdma) return 1;
        return 0;
    }

    private void applyServing(Cell s, boolean isCell) {
        // A null cell is replaced by an all-unknown Cell, so every field below gets a defined
        // placeholder.
        if (s == null) s = new Cell();
        boolean known = isCell && !s.cell.equals("-");
        cellId = known ? s.cell : "--";
        lac = s.lac;
        nodeId = s.node;
        // MCC and MNC fall back to the network operator code when the cell carries none, as a CDMA
        // cell never does: "00101" gives MCC "001" and MNC "01"; a code shorter than five
        // characters gives "".
        String opMcc = operatorCode.length() >= 5 ? operatorCode.substring(0, 3) : "";
        String opMnc = operatorCode.length() >= 5 ? operatorCode.substring(3) : "";
        mcc = s.mcc.isEmpty() ? opMcc : s.mcc;
        mnc = s.mnc.isEmpty() ? opMnc : s.mnc;
        // The name is filled in only when the operator call gave nothing.
        if (networkName.isEmpty()) networkName = s.operatorName;
        technology = isCell ? s.tech : networkClass;
        cellCode = s.code;
        cellLabel = s.arfcn;
        earfcn = s.arfcnInt;
        bandInfo = s.band;
        bandwidth = s.bandwidth;
        // Uses fullId rather than the split node and cell. Example: MCC 001, MNC 01, TAC 100 and
        // LTE CI 1301 give "001-01-100-1301".
        cellKey = known ? mcc + "-" + mnc + "-" + lac + "-" + s.fullId : "-";

        signalDbm = s.dbm;
        signalQuality = s.quality;
        snr = s.snr;
        secondaryLevel = s.secondary;
        signalLevel = s.level;
        signalLabel = s.label;
        qualityLabel = s.qualityLabel;
        // Example: label RSRP and -95 give "RSRP -95 dBm".
        signalText = signalDbm == UNKNOWN ? "-" : signalLabel + " " + signalDbm + " dBm";
        errorRate = s.errorRate;
        timingAdvance = s.ta;
        cellDetails = isCell ? s.codeName + ":" + s.code + " " + s.arfcnName + ":" + s.arfcn + " BAND:" + s.band
                + " BW:" + s.bandwidth + " TA:" + s.ta : "-";

        // The data-test fields copy the values above and are set again on every call, so an
        // earlier cell's band or TA never remains.
        bandName = bandInfo;
        networkClassFromCgi = isCell ? s.tech : "--";
        taStep2G = timingAdvance;
        uploadNetworkClass = networkClass;
    }

    /** One cell of getAllCellInfo(), in text. */
    private static final class Cell {
        String tech = "--", mcc = "", mnc = "", operatorName = "";
        String lac = "-", node = "", cell = "-", code = "-", arfcn = "-", band = "-", bandwidth = "-", ta = "-";
        String errorRate = "-", label = "LEVEL", qualityLabel = "Q", codeName = "CODE", arfcnName = "ARFCN";
        /**
         * fullId keeps the whole cell identity from before it is split into node and cell, and is
         * -1 when unavailable.
         */
        long fullId = -1;
        /**
         * UNKNOWN marks a missing reading; level 0 matches CellSignalStrength's none-or-unknown
         * level.
         */
        int arfcnInt = -1, dbm = UNKNOWN, quality = UNKNOWN, snr = UNKNOWN, secondary = UNKNOWN, level = 0;

        /** e.g. "4G CELL:5-21 PCI:123 EARFCN:1300 -95dBm". */
        String describe() {
            return tech + (cell.equals("-") ? "" : " CELL:" + (node.isEmpty() ? "" : node + "-") + cell)
                    + " " + codeName + ":" + code + " " + arfcnName + ":" + arfcn + " " + (dbm == UNKNOWN ? "-" : dbm + "dBm");
        }

        /** A row of CellInfo2.neighbourTable. */
        String[] row() {
            // Column order is tech, lac, cell, dBm, quality, code, ARFCN, node, MCC, MNC, MCC+MNC,
            // SNR; an unknown cell, dBm or code becomes an empty string.
            return new String[] {tech, lac, cell.equals("-") ? "" : cell, dbm == UNKNOWN ? "" : String.valueOf(dbm),
                    value(quality), code.equals("-") ? "" : code, arfcn, node, mcc, mnc, mcc + mnc, value(snr)};
        }
    }

    /**
     * ok accepts non-negative values other than UNAVAILABLE; id turns such a value into text and
     * anything else into "-"; meas only maps UNAVAILABLE to UNKNOWN, keeping negative readings
     * such as RSRQ.
     */
    private static boolean ok(int v) { return v != CellInfo.UNAVAILABLE && v >= 0; }
    private static String id(int v) { return ok(v) ? String.valueOf(v) : "-"; }
    private static int meas(int v) { return v == CellInfo.UNAVAILABLE ? UNKNOWN : v; }

    private Cell parse(CellInfo info) {
        Cell c = new Cell();
        // Identity and signal are read in separate try blocks, so a failure in one, such as a
        // getter missing on an older release, still leaves the other's values.
        try {
            if (info instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                c.tech = "4G"; c.codeName = "PCI"; c.arfcnName = "EARFCN";
                int ci = id.getCi();
                // The LTE cell identity splits into node (all but the low 8 bits) and cell (low 8
                // bits): CI 1301 gives node 5 and cell 21.
                if (ok(ci)) { c.node = String.valueOf(ci >> 8); c.cell = String.valueOf(ci & 0xFF); c.fullId = ci; }
                c.lac = id(id.getTac());
                c.code = id(id.getPci());
                c.arfcnInt = ok(id.getEarfcn()) ? id.getEarfcn() : -1;
                if (Build.VERSION.SDK_INT >= 30) {
                    int[] bands = id.getBands();
                    if (bands != null && bands.length > 0) c.band = "B" + bands[0];
                }
                if (Build.VERSION.SDK_INT >= 28) c.bandwidth = id(id.getBandwidth());
                plmn(c, id.getMccString(), id.getMncString(), id);
            } else if (info instanceof CellInfoNr) {
                CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
                c.tech = "5G"; c.codeName = "PCI"; c.arfcnName = "NRARFCN";
                long nci = id.getNci();
                // The NCI splits at 12 bits: 20501 gives node 5 and cell 21; UNAVAILABLE_LONG and
                // negative values are rejected first.
                if (nci != CellInfo.UNAVAILABLE_LONG && nci >= 0) { c.node = String.valueOf(nci >> 12); c.cell = String.valueOf(nci & 0xFFF); c.fullId = nci; }
                c.lac = id(id.getTac());
                c.code = id(id.getPci());
                c.arfcnInt = ok(id.getNrarfcn()) ? id.getNrarfcn() : -1;
                if (Build.VERSION.SDK_INT >= 30) {
                    int[] bands = id.getBands();
                    if (bands != null && bands.length > 0) c.band = "n" + bands[0];
                }
                plmn(c, id.getMccString(), id.getMncString(), id);
            } else if (info instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
                c.tech = "3G"; c.codeName = "PSC"; c.arfcnName = "UARFCN";
                int cid = id.getCid();
                // The cell id splits at 16 bits: 327701 gives node 5 and cell 21.
                if (ok(cid)) { c.node = String.valueOf(cid >> 16); c.cell = String.valueOf(cid & 0xFFFF); c.fullId = cid; }
                c.lac = id(id.getLac());
                c.code = id(id.getPsc());
                c.arfcnInt = ok(id.getUarfcn()) ? id.getUarfcn() : -1;
                plmn(c, id.getMccString(), id.getMncString(), id);
            } else if (Build.VERSION.SDK_INT >= 29 && info instanceof CellInfoTdscdma) {
                CellIdentityTdscdma id = ((CellInfoTdscdma) info).getCellIdentity();
                c.tech = "3G"; c.codeName = "CPID"; c.arfcnName = "UARFCN";
                int cid = id.getCid();
                if (ok(cid)) { c.node = String.valueOf(cid >> 16); c.cell = String.valueOf(cid & 0xFFFF); c.fullId = cid; }
                c.lac = id(id.getLac());
                c.code = id(id.getCpid());
                c.arfcnInt = ok(id.getUarfcn()) ? id.getUarfcn() : -1;
                plmn(c, id.getMccString(), id.getMncString(), id);
            } else if (info instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                c.tech = "2G"; c.codeName = "BSIC"; c.arfcnName = "ARFCN";
                int cid = id.getCid();
                // GSM cell ids are not split, so node stays empty and the summary shows no NODE
                // part.
                if (ok(cid)) { c.cell = String.valueOf(cid); c.fullId = cid; }
                c.lac = id(id.getLac());
                c.code = id(id.getBsic());
                c.arfcnInt = ok(id.getArfcn()) ? id.getArfcn() : -1;
                plmn(c, id.getMccString(), id.getMncString(), id);
            } else if (info instanceof CellInfoCdma) {
                CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
                c.tech = "2G"; c.codeName = "SID"; c.arfcnName = "ARFCN";
                int bsid = id.getBasestationId();
                if (ok(bsid)) { c.cell = String.valueOf(bsid); c.fullId = bsid; }
                c.lac = id(id.getNetworkId());
                c.code = id(id.getSystemId());
                // The CDMA identity has no MCC or MNC, so applyServing takes them from the
                // operator code.
                plmn(c, null, null, id);
            }
            // The ARFCN text is set only for a valid number, so CDMA and unavailable channels keep
            // "-".
            if (c.arfcnInt >= 0) c.arfcn = String.valueOf(c.arfcnInt);
        } catch (Throwable e) {
        }
        try {
            readSignal(c, signalOf(info));
        } catch (Throwable e) {
        }
        return c;
    }

    private static void plmn(Cell c, String mcc, String mnc, CellIdentity id) {
        c.mcc = mcc == null ? "" : mcc;
        c.mnc = mnc == null ? "" : mnc;
        // getOperatorAlphaLong exists from API 28; before that, operatorName stays empty and
        // applyServing cannot use it.
        if (Build.VERSION.SDK_INT >= 28) {
            CharSequence name = id.getOperatorAlphaLong();
            c.operatorName = name == null ? "" : name.toString();
        }
    }

    private static CellSignalStrength signalOf(CellInfo info) {
        if (info instanceof CellInfoLte) return ((CellInfoLte) info).getCellSignalStrength();
        if (info instanceof CellInfoNr) return ((CellInfoNr) info).getCellSignalStrength();
        if (info instanceof CellInfoWcdma) return ((CellInfoWcdma) info).getCellSignalStrength();
        if (Build.VERSION.SDK_INT >= 29 && info instanceof CellInfoTdscdma) return ((CellInfoTdscdma) info).getCellSignalStrength();
        if (info instanceof CellInfoGsm) return ((CellInfoGsm) info).getCellSignalStrength();
        if (info instanceof CellInfoCdma) return ((CellInfoCdma) info).getCellSignalStrength();
        // Any other CellInfo type gives null, and readSignal then leaves the cell's readings
        // unknown.
        return null;
    }

    /** Measurements of one cell; dBm calibrated with signalScore (4G/5G) or legacySignalScore. */
    private void readSignal(Cell c, CellSignalStrength s) {
        if (s == null) return;
        // The level is read before the type dispatch, so even an unhandled type gets its bar
        // level.
        c.level = s.getLevel();
        if (s instanceof CellSignalStrengthLte) {
            CellSignalStrengthLte l = (CellSignalStrengthLte) s;
            c.label = "RSRP"; c.qualityLabel = "RSRQ";
            c.dbm = signalScore(l.getRsrp());
            c.quality = meas(l.getRsrq());
            c.snr = meas(l.getRssnr());
            if (Build.VERSION.SDK_INT >= 29) c.secondary = validDbm(l.getRssi()) ? l.getRssi() : UNKNOWN;
            c.ta = id(l.getTimingAdvance());
        } else if (s instanceof CellSignalStrengthNr) {
            CellSignalStrengthNr n = (CellSignalStrengthNr) s;
            c.label = "SS-RSRP"; c.qualityLabel = "SS-RSRQ";
            c.dbm = signalScore(n.getSsRsrp());
            c.quality = meas(n.getSsRsrq());
            c.snr = meas(n.getSsSinr());
            c.secondary = signalScore(n.getCsiRsrp());
        } else if (s instanceof CellSignalStrengthWcdma) {
            CellSignalStrengthWcdma w = (CellSignalStrengthWcdma) s;
            c.label = "RSCP"; c.qualityLabel = "ECNO";
            c.dbm = legacySignalScore(w.getDbm());
            // getEcNo exists from API 30; on earlier releases, quality stays UNKNOWN.
            if (Build.VERSION.SDK_INT >= 30) c.quality = meas(w.getEcNo());
        } else if (Build.VERSION.SDK_INT >= 29 && s instanceof CellSignalStrengthTdscdma) {
            c.label = "RSCP"; c.qualityLabel = "Q";
            c.dbm = legacySignalScore(((CellSignalStrengthTdscdma) s).getRscp());
        } else if (s instanceof CellSignalStrengthGsm) {
            CellSignalStrengthGsm g = (CellSignalStrengthGsm) s;
            c.label = "RXLEV"; c.qualityLabel = "BER";
            c.dbm = legacySignalScore(g.getDbm());
            int ber = g.getBitErrorRate();
            // Only 0 to 7 counts as a bit error rate; any other value leaves quality unknown and
            // errorRate "-".
            if (ber >= 0 && ber <= 7) { c.quality = ber; c.errorRate = String.valueOf(ber); }
            c.ta = id(g.getTimingAdvance());
        } else if (s instanceof CellSignalStrengthCdma) {
            CellSignalStrengthCdma d = (CellSignalStrengthCdma) s;
            c.label = "RSSI"; c.qualityLabel = "ECIO";
            c.dbm = legacySignalScore(d.getDbm());
            c.quality = meas(d.getCdmaEcio());
            c.snr = meas(d.getEvdoSnr());
        } else {
            // Any other subclass still gets its generic dBm, calibrated like 2G and 3G.
            c.dbm = legacySignalScore(s.getDbm());
        }
    }

    /** The first measurement of a SignalStrength, as readSignal; false when it holds none. */
    private boolean readSignal(Cell c, SignalStrength sig) {
        // getCellSignalStrengths exists from API 29, so older releases always return false; only
        // the first entry of the list is used.
        List<CellSignalStrength> list = Build.VERSION.SDK_INT >= 29 ? read(sig::getCellSignalStrengths, null) : null;
        if (list == null || list.isEmpty()) return false;
        readSignal(c, list.get(0));
        return true;
    }

    private void readCellLocation(CellLocation loc) {
        cellLocationText = loc == null ? "-" : loc.toString();
        // All three fields are reset first, so a null or unrecognised location never leaves values
        // from an earlier call.
        cellLocationCode = -1;
        cellLocationDetail = "-";
        if (loc instanceof GsmCellLocation) {
            cellLocationDetail = "GSM";
            cellLocationCode = ((GsmCellLocation) loc).getLac();
        } else if (loc instanceof CdmaCellLocation) {
            cellLocationDetail = "CDMA";
            cellLocationCode = ((CdmaCellLocation) loc).getNetworkId();
        }
    }

    private void readConnection(boolean mobileDataConnected) {
        boolean wifi = false;
        // Wi-Fi is detected only with a context, and any failure counts as not Wi-Fi.
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network net = cm.getActiveNetwork();
                NetworkCapabilities caps = net == null ? null : cm.getNetworkCapabilities(net);
                wifi = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        } catch (Throwable e) {
        }
        // Wi-Fi wins: when Wi-Fi is active and mobile data is connected, the type is "WIFI".
        if (wifi) {
            connectionType = "WIFI";
            connectionSubtype = "WIFI";
        } else if (mobileDataConnected) {
            connectionType = "M";
            connectionSubtype = networkTech;
        } else {
            connectionType = "-";
            connectionSubtype = "-";
        }
    }

    private void readThroughput() {
        // TrafficStats.UNSUPPORTED is negative, so a device without mobile counters never produces
        // a rate.
        long rx = read(TrafficStats::getMobileRxBytes, (long) TrafficStats.UNSUPPORTED);
        long tx = read(TrafficStats::getMobileTxBytes, (long) TrafficStats.UNSUPPORTED);
        long now = SystemClock.elapsedRealtime();
        downlinkKbps = uplinkKbps = -1;
        // A rate needs a previous sample, time that moved forward and counters that did not go
        // down, so a counter reset skips one sample. Bytes × 8 / ms equals kbit/s: 250000 bytes in
        // 2000 ms give 1000 kbit/s.
        if (rx >= 0 && lastRxBytes >= 0 && now > lastRxTime && rx >= lastRxBytes && tx >= lastTxBytes) {
            downlinkKbps = (int) ((rx - lastRxBytes) * 8 / (now - lastRxTime));
            uplinkKbps = (int) ((tx - lastTxBytes) * 8 / (now - lastRxTime));
        }
        throughput = downlinkKbps < 0 ? "-" : String.valueOf(downlinkKbps);
        // The current sample is kept even when no rate was produced, so the next call measures
        // from here.
        lastRxBytes = rx;
        lastTxBytes = tx;
        lastRxTime = now;
    }

    // ---- Names of telephony constants ----

    static String networkTypeName(int type) {
        // Name of a TelephonyManager network type; an unlisted value, including the -1 or unknown
        // type from a failed read, gives "-".
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            case 19: return "LTE_CA";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            default: return "-";
        }
    }

    /**
     * Technology class used for networkClass and for neighbour tech; IWLAN counts as 4G, and
     * unlisted types give "--".
     */
    static String networkTypeClass(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "--";
        }
    }

    /**
     * This and the name helpers below return "-" for the -1 that update passes when a read fails.
     */
    static String dataStateName(int state) {
        switch (state) {
            case TelephonyManager.DATA_DISCONNECTED: return "DISCONNECTED";
            case TelephonyManager.DATA_CONNECTING: return "CONNECTING";
            case TelephonyManager.DATA_CONNECTED: return "CONNECTED";
            case TelephonyManager.DATA_SUSPENDED: return "SUSPENDED";
            case TelephonyManager.DATA_DISCONNECTING: return "DISCONNECTING";
            default: return "-";
        }
    }

    static String callStateName(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: return "IDLE";
            case TelephonyManager.CALL_STATE_RINGING: return "RINGING";
            case TelephonyManager.CALL_STATE_OFFHOOK: return "OFFHOOK";
            default: return "-";
        }
    }

    static String dataActivityName(int activity) {
        switch (activity) {
            case TelephonyManager.DATA_ACTIVITY_NONE: return "NONE";
            case TelephonyManager.DATA_ACTIVITY_IN: return "IN";
            case TelephonyManager.DATA_ACTIVITY_OUT: return "OUT";
            case TelephonyManager.DATA_ACTIVITY_INOUT: return "INOUT";
            case TelephonyManager.DATA_ACTIVITY_DORMANT: return "DORMANT";
            default: return "-";
        }
    }

    static String serviceStateName(int state) {
        switch (state) {
            case ServiceState.STATE_IN_SERVICE: return "IN_SERVICE";
            case ServiceState.STATE_OUT_OF_SERVICE: return "OUT_OF_SERVICE";
            case ServiceState.STATE_EMERGENCY_ONLY: return "EMERGENCY_ONLY";
            case ServiceState.STATE_POWER_OFF: return "POWER_OFF";
            default: return "-";
        }
    }
}
