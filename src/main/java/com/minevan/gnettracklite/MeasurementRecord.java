/*
 * Holds one measurement snapshot for up to two SIM slots: serving-cell identity, signal and
 * quality values, link speeds, position data and two neighbor tables. The single constructor fills
 * the record once. Every constructor argument is copied into the field of the same name. The
 * neighbor tables are copied cell by cell into arrays the record allocates itself, so later
 * changes to the caller's outer or row arrays do not reach the record. Fields the constructor does
 * not take keep their initial values until other code assigns them directly on the instance.
 */
package com.minevan.gnettracklite;

public class MeasurementRecord {

    /**
     * The constructor always overwrites this initial value, as it does for every field it takes as
     * an argument, so -30 is never seen on a constructed record.
     */
    int signalLevel=-30;
    int sim2SignalLevel=0;
    String qual="";
    String sim2Qual="";
    int snr=-1;
    String sim1Lac="";
    String sim1CellId="";
    String sim1NodeId="";
    String sim1CellCode="";
    String sim2Lac="";
    String sim2CellId="";
    String sim2NodeId="";
    String sim2CellCode="";
    double sim1Snr=0;
    double sim2Snr=-9999;
    String sim1Generation="";
    String sim2Generation="";
    String sim1Technology;
    String sim2Technology;
    long uplinkKbps;
    long downlinkKbps;
    int speed=0;
    int altitude=0;
    boolean sim1NoCell=false;

    int sim1Distance;
    int sim2Distance;
    int sim1Bearing;
    int sim2Bearing;
    String sim1TimingAdvance;
    String sim2TimingAdvance;
    String sim1CellName;
    String sim2CellName;

    /**
     * Fixed at 6 rows of 12 columns. The constructor copies only this range, so extra rows or
     * columns in the argument are dropped and cells it does not fill stay null.
     */
    String[][] sim1NeighborTable = new String[6][12];
    String[][] sim2NeighborTable = new String[6][12];

    /**
     * These four counts and the fields from brand down to simSlot are not set by the constructor.
     * They stay 0 or the empty string until assigned on the instance.
     */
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


    /**
     * Arguments come in an order that differs from the field declarations, with SIM 1 and SIM 2
     * values interleaved, so callers must match them by position against this list. Swapping
     * same-typed neighbours such as sim1Distance and sim2Distance, or any of the String
     * identifiers, is not caught by the compiler.
     */
    public MeasurementRecord
            (int snr, String sim1CellId, String sim1Lac, String sim1NodeId, int signalLevel, String qual,
             String[][] sim1NeighborTable, String sim1CellCode, String sim1Technology,
             double sim1Snr, long uplinkKbps, long downlinkKbps, String sim1Generation,
             int speed, int altitude, boolean sim1NoCell, int sim2SignalLevel, String sim2Qual,
             double sim2Snr, String sim2Generation, String sim2CellId, String sim2Lac,
             String sim2NodeId, String sim2CellCode, String sim2Technology, String[][] sim2NeighborTable,
             int sim1Distance, int sim2Distance, int sim1Bearing, int sim2Bearing, String sim1TimingAdvance, String sim2TimingAdvance,
             String sim1CellName, String sim2CellName){

        // The plain field assignments inside cannot throw, and failures in the table copy are
        // caught inside the loop before they reach this catch.
        try {

            this.sim1Lac = sim1Lac;
            this.sim1CellId = sim1CellId;
            this.sim1NodeId = sim1NodeId;
            this.sim2Lac = sim2Lac;
            this.sim2CellId = sim2CellId;
            this.sim2NodeId = sim2NodeId;
            this.snr = snr;

            this.signalLevel =  signalLevel;

            this.sim2SignalLevel = sim2SignalLevel;

            this.qual = qual;
            this.sim2Qual = sim2Qual;
            this.sim1CellCode = sim1CellCode;
            this.sim2CellCode = sim2CellCode;
            this.sim1Snr = sim1Snr;
            this.sim2Snr = sim2Snr;
            this.sim1Generation = sim1Generation;

            this.uplinkKbps = uplinkKbps;
            this.downlinkKbps = downlinkKbps;
        this.sim2Generation = sim2Generation;
            this.speed = speed;
            this.altitude = altitude;
            this.sim1NoCell = sim1NoCell;

            this.sim1Technology = sim1Technology;
            this.sim2Technology = sim2Technology;
            this.sim1Distance = sim1Distance;
            this.sim2Distance = sim2Distance;
            this.sim1Bearing = sim1Bearing;
            this.sim2Bearing = sim2Bearing;
            this.sim1TimingAdvance = sim1TimingAdvance;
            this.sim2TimingAdvance = sim2TimingAdvance;
            this.sim1CellName = sim1CellName;
            this.sim2CellName = sim2CellName;

            // a row that fails to copy is skipped, the remaining rows are still copied
            for (int i = 0; i < 6; i++){

                try {

                    // Kept separate so that a bad sim1NeighborTable row (a null table, a null row
                    // or a short row) still lets the sim2NeighborTable row below be copied.
                    try {

                        // A row shorter than 12 throws at its first missing column, so the earlier
                        // columns stay copied and the rest stay null. For example, a 5-element row
                        // fills columns 0 to 4 only. A short sim2NeighborTable row below is copied
                        // partly in the same way.
                        this.sim1NeighborTable[i][0] = sim1NeighborTable[i][0];
                        this.sim1NeighborTable[i][1] = sim1NeighborTable[i][1];
                        this.sim1NeighborTable[i][2] = sim1NeighborTable[i][2];
                        this.sim1NeighborTable[i][3] = sim1NeighborTable[i][3];
                        this.sim1NeighborTable[i][4] = sim1NeighborTable[i][4];
                        this.sim1NeighborTable[i][5] = sim1NeighborTable[i][5];
                        this.sim1NeighborTable[i][6] = sim1NeighborTable[i][6];
                        this.sim1NeighborTable[i][7] = sim1NeighborTable[i][7];
                        this.sim1NeighborTable[i][8] = sim1NeighborTable[i][8];
                        this.sim1NeighborTable[i][9] = sim1NeighborTable[i][9];
                        this.sim1NeighborTable[i][10] = sim1NeighborTable[i][10];
                        this.sim1NeighborTable[i][11] = sim1NeighborTable[i][11];

                    }catch (Exception e){
                    }

                    // A failure here skips to the next row. The sim1NeighborTable row for this
                    // index is already copied and stays.
                    this.sim2NeighborTable[i][0] = sim2NeighborTable[i][0];
                    this.sim2NeighborTable[i][1] = sim2NeighborTable[i][1];
                    this.sim2NeighborTable[i][2] = sim2NeighborTable[i][2];
                    this.sim2NeighborTable[i][3] = sim2NeighborTable[i][3];
                    this.sim2NeighborTable[i][4] = sim2NeighborTable[i][4];
                    this.sim2NeighborTable[i][5] = sim2NeighborTable[i][5];
                    this.sim2NeighborTable[i][6] = sim2NeighborTable[i][6];
                    this.sim2NeighborTable[i][7] = sim2NeighborTable[i][7];
                    this.sim2NeighborTable[i][8] = sim2NeighborTable[i][8];
                    this.sim2NeighborTable[i][9] = sim2NeighborTable[i][9];
                    this.sim2NeighborTable[i][10] = sim2NeighborTable[i][10];
                    this.sim2NeighborTable[i][11] = sim2NeighborTable[i][11];
                }catch (Exception e){
                }
            }

        } catch (Exception e){
        }

    }





}
