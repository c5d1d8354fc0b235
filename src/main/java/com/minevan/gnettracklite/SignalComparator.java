/*
 * Orders CellInfo objects so the strongest cell comes first, using the dBm-to-score mappings of
 * AppSettings. LTE and NR use signalScore; GSM and WCDMA use legacySignalScore.
 */
package com.minevan.gnettracklite;

import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;

import java.util.Comparator;

class SignalComparator implements Comparator {
    final AppSettings settings;

    /**
     * The branch is chosen by the type of a alone, and b is cast to that same type. Both must
     * therefore be the same subclass, or the cast throws. Other types compare as 0. Returning b's
     * score minus a's gives descending order.
     */
    public int compareSignal(CellInfo a, CellInfo b) {
        int ar = 0;
        int br = 0;

        if (a instanceof CellInfoLte) {
            CellInfoLte cellA = (CellInfoLte) a;
            CellInfoLte cellB = (CellInfoLte) b;
            // A registered LTE cell gets 10000 added to its score, which moves it ahead of
            // unregistered cells. For example, if a is registered and both scores are equal, the
            // result is -10000, so a sorts first.
            try{if(cellA.isRegistered()){ar+=10000;} if(cellB.isRegistered()){br+=10000;} }catch(Exception e){}
            return (br+settings.signalScore(cellB.getCellSignalStrength().getDbm()))-
                    (ar+settings.signalScore(cellA.getCellSignalStrength().getDbm()));
        } else if (a instanceof CellInfoGsm) {
            CellInfoGsm cellA = (CellInfoGsm) a;
            CellInfoGsm cellB = (CellInfoGsm) b;
            return (settings.legacySignalScore(cellB.getCellSignalStrength().getDbm()))-
                    (settings.legacySignalScore(cellA.getCellSignalStrength().getDbm()));
        } else if (a instanceof CellInfoWcdma) {
            CellInfoWcdma cellA = (CellInfoWcdma) a;
            CellInfoWcdma cellB = (CellInfoWcdma) b;
            return (settings.legacySignalScore(cellB.getCellSignalStrength().getDbm()))-
                    (settings.legacySignalScore(cellA.getCellSignalStrength().getDbm()));
        } else if(a instanceof CellInfoNr){
            CellInfoNr cellA = (CellInfoNr) a;
            CellInfoNr cellB = (CellInfoNr) b;
            return (settings.signalScore(cellB.getCellSignalStrength().getDbm()))-
                    (settings.signalScore(cellA.getCellSignalStrength().getDbm()));
        } else {
            return 0;
        }
    }

    SignalComparator(final AppSettings settings){
        this.settings = settings;
    }


    @Override
    public int compare(Object a,Object b) {
        CellInfo cellA = (CellInfo) a;
        CellInfo cellB = (CellInfo) b;
        return compareSignal(cellA, cellB);
    }
}
