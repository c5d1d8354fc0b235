package com.minevan.gnettracklite;

/**
 * Plain holder for one measurement. Fields the constructor does not take (brand, appVersion,
 * technology, simSlot and the like) keep the defaults declared here.
 */
public class MeasurementRecord {

    int signalLevel=-30;
    int level=0;
    String qual="";
    String neighbors="";
    int snr=-1;
    String cqi="";
    String lterssi="";
    String psc="";
    String neiqual="";
    String arfcn="";
    String bandwidth="";
    String cellId="";
    String dualSim="";
    double latitude=0;
    double longitude=-9999;
    String manufacturer="";
    String androidSdk="";
    String carrierName;
    String deviceId;
    long timestamp;
    long duration;
    int sampleCount=0;
    int sequence=0;
    boolean valid=false;

    int nrPhysicalId;
    int nrBand;
    int rsrp;
    int rsrq;
    String cellName;
    String towerName;
    String sectorName;
    String siteName;

    /**
     * Each record owns its own 6 x 12 arrays. The constructor copies elements into them, so later
     * changes to the caller's arrays do not reach this record.
     */
    String[][] cellTable = new String[6][12];
    String[][] neighborTable = new String[6][12];

    int cellCount;
    int dualSimCount;
    int rowCount;
    int columnCount;

    String brand = "";
    int appVersionCode = 0;

    String appVersion="";
    String androidVersion="";
    String technology="";
    String signalString="";
    String buildNumber="";
    String operatorName="";
    String networkName="";
    String subscriber="";
    String country="";
    String dualSimString="";

    int simSlot=0;


    public MeasurementRecord
            (int snr, String lterssi, String cqi, String psc, int signalLevel, String qual,
             String[][] cellTable, String neiqual, String carrierName,
             double latitude, long timestamp, long duration, String manufacturer,
             int sampleCount, int sequence, boolean valid, int level, String neighbors,
             double longitude, String androidSdk, String bandwidth, String arfcn,
             String cellId, String dualSim, String deviceId, String[][] neighborTable,
             int nrPhysicalId, int nrBand, int rsrp, int rsrq, String cellName, String towerName,
             String sectorName, String siteName){

        // Every failure is swallowed, so the constructor never throws. Fields not reached keep
        // their defaults.
        try {

            this.cqi = cqi;
            this.lterssi = lterssi;
            this.psc = psc;
            this.arfcn = arfcn;
            this.bandwidth = bandwidth;
            this.cellId = cellId;
            this.snr = snr;

            this.signalLevel =  signalLevel;

            this.level = level;

            this.qual = qual;
            this.neighbors = neighbors;
            this.neiqual = neiqual;
            this.dualSim = dualSim;
            this.latitude = latitude;
            this.longitude = longitude;
            this.manufacturer = manufacturer;

            this.timestamp = timestamp;
            this.duration = duration;
        this.androidSdk = androidSdk;
            this.sampleCount = sampleCount;
            this.sequence = sequence;
            this.valid = valid;

            this.carrierName = carrierName;
            this.deviceId = deviceId;
            this.nrPhysicalId = nrPhysicalId;
            this.nrBand = nrBand;
            this.rsrp = rsrp;
            this.rsrq = rsrq;
            this.cellName = cellName;
            this.towerName = towerName;
            this.sectorName = sectorName;
            this.siteName = siteName;

            // a row that fails to copy is skipped, the remaining rows are still copied
            for (int i = 0; i < 6; i++){

                try {

                    // Kept separate so that a bad cellTable row (a null table, a null row or a
                    // short row) still lets the neighborTable row below be copied.
                    try {

                        // A short row fails part way. With 8 columns, columns 0-7 are copied and
                        // columns 8-11 stay null.
                        this.cellTable[i][0] = cellTable[i][0];
                        this.cellTable[i][1] = cellTable[i][1];
                        this.cellTable[i][2] = cellTable[i][2];
                        this.cellTable[i][3] = cellTable[i][3];
                        this.cellTable[i][4] = cellTable[i][4];
                        this.cellTable[i][5] = cellTable[i][5];
                        this.cellTable[i][6] = cellTable[i][6];
                        this.cellTable[i][7] = cellTable[i][7];
                        this.cellTable[i][8] = cellTable[i][8];
                        this.cellTable[i][9] = cellTable[i][9];
                        this.cellTable[i][10] = cellTable[i][10];
                        this.cellTable[i][11] = cellTable[i][11];

                    }catch (Exception e){
                    }

                    // A failure here skips to the next row. The cellTable row for this index is
                    // already copied and stays.
                    this.neighborTable[i][0] = neighborTable[i][0];
                    this.neighborTable[i][1] = neighborTable[i][1];
                    this.neighborTable[i][2] = neighborTable[i][2];
                    this.neighborTable[i][3] = neighborTable[i][3];
                    this.neighborTable[i][4] = neighborTable[i][4];
                    this.neighborTable[i][5] = neighborTable[i][5];
                    this.neighborTable[i][6] = neighborTable[i][6];
                    this.neighborTable[i][7] = neighborTable[i][7];
                    this.neighborTable[i][8] = neighborTable[i][8];
                    this.neighborTable[i][9] = neighborTable[i][9];
                    this.neighborTable[i][10] = neighborTable[i][10];
                    this.neighborTable[i][11] = neighborTable[i][11];
                }catch (Exception e){
                }
            }

        } catch (Exception e){
        }

    }





}
