/*
 * Builds the settings screen from the preferences XML resource, then rewrites titles, summaries,
 * dialog titles, list choices and some default values from static members of MainActivity, looking
 * each preference up by its key string. onCreate runs three independent try blocks in order: the
 * relabelling, the notification-permission setup, and, below Android 15, a recursive pass through
 * removeEmptyPreferences that drops each non-screen preference whose title is null or blank after
 * relabelling. The root-folder button opens a system directory picker, and onActivityResult turns
 * a tree picked on primary storage into a path stored in the rootfolder text preference. A failure
 * inside one block stops the rest of that block but not the later blocks.
 */
package com.minevan.gnettracklite;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;
import android.widget.Toast;

/**
 * Uses the framework PreferenceFragment, so values edited here are saved by the preference classes
 * themselves under their keys, and this class only adjusts labels, choices and visibility.
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * Walks one screen and every nested PreferenceScreen below it, removing items whose title is
     * null or only whitespace. Nested screens are recursed into but never removed themselves, even
     * when every child under them is gone.
     */
    void removeEmptyPreferences(PreferenceScreen screen) {

        // The index of the last child. For a screen with 3 children this is 2, and for an empty
        // screen it is -1, so the loop body never runs.
        int lastIndex=0;
        try {
            lastIndex=screen.getPreferenceCount()-1;
        }
        catch (Exception ex) {
            // Any failure while reading the count, such as a null screen, ends the pass for this
            // screen without touching it.
            return;
        }
        //for all preferences of the screen, from the last one down, descending into nested screens
        for (int i=lastIndex;i>=0;i--) {

            // Each item has its own try, so one item that throws is skipped and the loop still
            // moves on to the lower indexes.
            try {

                Preference preference=screen.getPreference(i); //get the preference at this index
                // A nested screen is handled by recursion before the loop moves on, so its own
                // children are cleaned even though the screen itself stays.
                if (preference instanceof PreferenceScreen) {
                    removeEmptyPreferences((PreferenceScreen) preference);
                }
                else {
                    // A title made only of spaces counts as empty because of the trim on the next
                    // line, for example "  " becomes "".
                    if (preference.getTitle()!=null) {
                        if (preference.getTitle().toString().trim().isEmpty()) { //if the title is blank
                            // Removing index i shifts only the items after it one place left.
                            // Those items were already visited, because the loop counts down. For
                            // example, with items 0..2, removing item 1 moves item 2 to index 1,
                            // which has already been handled, and items 0 and below keep their
                            // places.
                            screen.removePreference(preference);
                        }
                    }
                    else {
                        // An item with no title at all is removed the same way as one with a blank
                        // title.
                        screen.removePreference(preference);
                    }
                }
            }
            catch (Exception ex) {

            }
        }

    }



    /**
     * Everything is set up once, when the fragment is created. The relabelling runs before the
     * empty-title pass at the end, so the titles that pass tests are the ones assigned here and
     * not the ones in the XML.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework setup must run before any preference resource can be inflated into this
        // fragment.
        super.onCreate(savedInstanceState);

        // This one try covers all relabelling. Only the root-folder lookup is null-checked, so a
        // key missing from the XML, or a key of another type than the cast expects, throws and
        // skips every line after it up to the catch.
        try {
            PreferenceScreen preferenceScreen;

            // Inflates R.xml.preferences into the root screen. findPreference finds nothing before
            // this call, so it has to come first.
            addPreferencesFromResource(R.xml.preferences);

            // If this key is absent, only the click handler is skipped and the relabelling goes
            // on.
            Preference rootFolderButton=findPreference("rootfolderbutton");
            if (rootFolderButton!=null) {
                rootFolderButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    // Returning true tells the framework the click was handled, so it does no
                    // default action for this item.
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory. The chosen
                        // tree comes back to onActivityResult below with request code 42.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult, which checks for this same request code 42.
                        startActivityForResult(intent, 42);

                        return true;
                    }
                });
            }

            // Each of these keys must be a PreferenceScreen in the XML or the cast throws. The
            // title set here is the text of the entry that opens the sub-screen.
            preferenceScreen=(PreferenceScreen)findPreference("map"); preferenceScreen.setTitle(MainActivity.mapTitle);
            preferenceScreen=(PreferenceScreen)findPreference("indoor"); preferenceScreen.setTitle(MainActivity.indoorTitle);
            preferenceScreen=(PreferenceScreen)findPreference("kmlexport"); preferenceScreen.setTitle(MainActivity.kmlExportTitle);
            preferenceScreen=(PreferenceScreen)findPreference("levellegend"); preferenceScreen.setTitle(MainActivity.levelLegendTitle);
            preferenceScreen=(PreferenceScreen)findPreference("logparameters"); preferenceScreen.setTitle(MainActivity.logParametersTitle);
            preferenceScreen=(PreferenceScreen)findPreference("charts"); preferenceScreen.setTitle(MainActivity.chartsTitle);
            preferenceScreen=(PreferenceScreen)findPreference("calibration"); preferenceScreen.setTitle(MainActivity.calibrationTitle);
            preferenceScreen=(PreferenceScreen)findPreference("dualsim"); preferenceScreen.setTitle(MainActivity.dualSimTitle);
            preferenceScreen=(PreferenceScreen)findPreference("datasequence"); preferenceScreen.setTitle(MainActivity.dataSequenceTitle);
            preferenceScreen=(PreferenceScreen)findPreference("voiceannouncementsheader"); preferenceScreen.setTitle(MainActivity.voiceAnnouncementsHeaderTitle);
            preferenceScreen=(PreferenceScreen)findPreference("drivetab"); preferenceScreen.setTitle(MainActivity.driveTabTitle);
            preferenceScreen=(PreferenceScreen)findPreference("other"); preferenceScreen.setTitle(MainActivity.otherTitle);

            // One variable is reused for every plain preference below. Each line finds, retitles
            // and summarises a single key before moving on.
            Preference preference;

            // These plain items change only their label and summary, and the stored value stays
            // under the same key.
            preference=findPreference("showtraffic"); preference.setTitle(MainActivity.showTrafficTitle); preference.setSummary(MainActivity.showTrafficSummary);
            preference=findPreference("showbuildings"); preference.setTitle(MainActivity.showBuildingsTitle); preference.setSummary(MainActivity.showBuildingsSummary);
            preference=findPreference("showindoor"); preference.setTitle(MainActivity.showIndoorTitle); preference.setSummary(MainActivity.showIndoorSummary);
            preference=findPreference("showzoom"); preference.setTitle(MainActivity.showZoomTitle); preference.setSummary(MainActivity.showZoomSummary);
            preference=findPreference("MapOnInBackgground"); preference.setTitle(MainActivity.mapOnInBackgroundTitle); preference.setSummary(MainActivity.mapOnInBackgroundSummary);
            preference=findPreference("AutoCenter"); preference.setTitle(MainActivity.autoCenterTitle); preference.setSummary(MainActivity.autoCenterSummary);
            preference=findPreference("autorotate"); preference.setTitle(MainActivity.autoRotateTitle); preference.setSummary(MainActivity.autoRotateSummary);

            // The key string is the persisted name, so renaming a key here without renaming it in
            // the XML makes the lookup return null and ends this block.
            preference=findPreference("metricsystem"); preference.setTitle(MainActivity.metricSystemTitle); preference.setSummary(MainActivity.metricSystemSummary);

            // Reused for every list preference. Each one gets its labels and stored values as two
            // arrays that are matched by index.
            ListPreference listPreference=null;

            listPreference=(ListPreference)findPreference("maptype"); listPreference.setTitle(MainActivity.mapTypeTitle);
            listPreference.setSummary(MainActivity.mapTypeSummary);
            // setEntries gives the labels shown in the dialog and setEntryValues the strings that
            // are saved. For example, picking the label at index 1 saves the value at index 1 of
            // the second array, so both arrays need the same order and length.
            listPreference.setEntries(MainActivity.mapTypeEntries);
            listPreference.setEntryValues(MainActivity.mapTypeEntryValues);

            // Reused for every text-entry preference. Most of them also get a dialog title copied
            // from the new title.
            EditTextPreference editTextPreference=null;

            editTextPreference=(EditTextPreference)findPreference("pointsize"); editTextPreference.setTitle(MainActivity.pointSizeTitle);
            editTextPreference.setSummary(MainActivity.pointSizeSummary);
            // Reads the title back right after it was set, so the edit dialog's heading matches
            // the label the user tapped.
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("mapservingcellfontsize"); editTextPreference.setTitle(MainActivity.mapServingCellFontSizeTitle);
            editTextPreference.setSummary(MainActivity.mapServingCellFontSizeSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("cellsfontsize"); editTextPreference.setTitle(MainActivity.cellsFontSizeTitle);
            editTextPreference.setSummary(MainActivity.cellsFontSizeSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("mapservingcellthickness"); editTextPreference.setTitle(MainActivity.mapServingCellThicknessTitle);
            editTextPreference.setSummary(MainActivity.mapServingCellThicknessSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("mapcellsize"); editTextPreference.setTitle(MainActivity.mapCellSizeTitle);
            editTextPreference.setSummary(MainActivity.mapCellSizeSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("mapcellthickness"); editTextPreference.setTitle(MainActivity.mapCellThicknessTitle);
            editTextPreference.setSummary(MainActivity.mapCellThicknessSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            // The same pattern repeats for each text-entry preference: look up by key, set the
            // title and summary, then copy the title into the dialog heading.
            editTextPreference=(EditTextPreference)findPreference("2Gcolors"); editTextPreference.setTitle(MainActivity.colors2GTitle);
            editTextPreference.setSummary(MainActivity.colors2GSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("3Gcolors"); editTextPreference.setTitle(MainActivity.colors3GTitle);
            editTextPreference.setSummary(MainActivity.colors3GSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("4Gcolors"); editTextPreference.setTitle(MainActivity.colors4GTitle);
            editTextPreference.setSummary(MainActivity.colors4GSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("streetlevel"); editTextPreference.setTitle(MainActivity.streetLevelTitle);
            editTextPreference.setSummary(MainActivity.streetLevelSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("mapneicellthickness"); editTextPreference.setTitle(MainActivity.mapNeighborCellThicknessTitle);
            editTextPreference.setSummary(MainActivity.mapNeighborCellThicknessSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("logfactor"); editTextPreference.setTitle(MainActivity.logFactorTitle);
            editTextPreference.setSummary(MainActivity.logFactorSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            // These keys sit on a different sub-screen in the XML, but findPreference searches the
            // whole tree from the root, so the nesting does not matter here.
            preference=findPreference("indoormode"); preference.setTitle(MainActivity.indoorModeTitle); preference.setSummary(MainActivity.indoorModeSummary);
            preference=findPreference("autoindoor"); preference.setTitle(MainActivity.autoIndoorTitle); preference.setSummary(MainActivity.autoIndoorSummary);
            preference=findPreference("showsetpoint"); preference.setTitle(MainActivity.showSetPointTitle); preference.setSummary(MainActivity.showSetPointSummary);

            // Same title, summary and dialog-title pattern as the map text entries above.
            editTextPreference=(EditTextPreference)findPreference("buffersize"); editTextPreference.setTitle(MainActivity.bufferSizeTitle);
            editTextPreference.setSummary(MainActivity.bufferSizeSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("thresholdaccuracy"); editTextPreference.setTitle(MainActivity.thresholdAccuracyTitle);
            editTextPreference.setSummary(MainActivity.thresholdAccuracySummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("thresholdtime"); editTextPreference.setTitle(MainActivity.thresholdTimeTitle);
            editTextPreference.setSummary(MainActivity.thresholdTimeSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            // The height-mode list gets its labels and stored values from two matching arrays, as
            // with maptype.
            listPreference=(ListPreference)findPreference("kmlheightmode"); listPreference.setTitle(MainActivity.kmlHeightModeTitle); listPreference.setSummary(MainActivity.kmlHeightModeSummary);
            listPreference.setEntries(MainActivity.kmlHeightModeEntries);
            listPreference.setEntryValues(MainActivity.kmlHeightModeEntryValues);

            // Keys are matched exactly, case included, so "LEVEL" and "SPEED" must be written in
            // the same case as in the XML.
            preference=findPreference("LEVEL"); preference.setTitle(MainActivity.kmlLevelTitle); preference.setSummary(MainActivity.kmlLevelSummary);
            preference=findPreference("Technology"); preference.setTitle(MainActivity.kmlTechnologyTitle); preference.setSummary(MainActivity.kmlTechnologySummary);
            preference=findPreference("SPEED"); preference.setTitle(MainActivity.kmlSpeedTitle); preference.setSummary(MainActivity.kmlSpeedSummary);
            preference=findPreference("useheight"); preference.setTitle(MainActivity.useHeightTitle); preference.setSummary(MainActivity.useHeightSummary);

            // Unlike most text entries, no dialog title is set here, so the edit dialog keeps the
            // heading it was given before this block.
            editTextPreference=(EditTextPreference)findPreference("kmlpointsize"); editTextPreference.setTitle(MainActivity.kmlPointSizeTitle);
            editTextPreference.setSummary(MainActivity.kmlPointSizeSummary);

            preference=findPreference("logwithoutgps"); preference.setTitle(MainActivity.logWithoutGpsTitle); preference.setSummary(MainActivity.logWithoutGpsSummary);

            // The time and distance interval entries also get no dialog title in this block.
            editTextPreference=(EditTextPreference)findPreference("timeinterval"); editTextPreference.setTitle(MainActivity.timeIntervalTitle);
            editTextPreference.setSummary(MainActivity.timeIntervalSummary);
            editTextPreference=(EditTextPreference)findPreference("distanceinterval"); editTextPreference.setTitle(MainActivity.distanceIntervalTitle);
            editTextPreference.setSummary(MainActivity.distanceIntervalSummary);

            // One switch per chart, each looked up by its own numbered key from "charton" to
            // "chart7on".
            preference=findPreference("charton"); preference.setTitle(MainActivity.chartOnTitle); preference.setSummary(MainActivity.chartOnSummary);
            preference=findPreference("chart1on"); preference.setTitle(MainActivity.chart1OnTitle); preference.setSummary(MainActivity.chart1OnSummary);
            preference=findPreference("chart2on"); preference.setTitle(MainActivity.chart2OnTitle); preference.setSummary(MainActivity.chart2OnSummary);
            preference=findPreference("chart3on"); preference.setTitle(MainActivity.chart3OnTitle); preference.setSummary(MainActivity.chart3OnSummary);
            preference=findPreference("chart4on"); preference.setTitle(MainActivity.chart4OnTitle); preference.setSummary(MainActivity.chart4OnSummary);
            preference=findPreference("chart5on"); preference.setTitle(MainActivity.chart5OnTitle); preference.setSummary(MainActivity.chart5OnSummary);
            preference=findPreference("chart6on"); preference.setTitle(MainActivity.chart6OnTitle); preference.setSummary(MainActivity.chart6OnSummary);
            preference=findPreference("chart7on"); preference.setTitle(MainActivity.chart7OnTitle); preference.setSummary(MainActivity.chart7OnSummary);

            // The chart buffer entry follows the usual text-entry pattern with a dialog title.
            editTextPreference=(EditTextPreference)findPreference("chartbuffer"); editTextPreference.setTitle(MainActivity.chartBufferTitle);
            editTextPreference.setSummary(MainActivity.chartBufferSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            // The label and value arrays for this list come from MainActivity the same way as the
            // other lists.
            listPreference=(ListPreference)findPreference("networktypenulltype"); listPreference.setTitle(MainActivity.networkTypeNullTypeTitle); listPreference.setSummary(MainActivity.networkTypeNullTypeSummary);
            listPreference.setEntries(MainActivity.networkTypeNullTypeEntries);
            listPreference.setEntryValues(MainActivity.networkTypeNullTypeEntryValues);

            preference=findPreference("discardnetworktypenull"); preference.setTitle(MainActivity.discardNetworkTypeNullTitle); preference.setSummary(MainActivity.discardNetworkTypeNullSummary);

            // The calibration switches change only their labels here. What each one does when
            // toggled is not handled in this class.
            preference=findPreference("useAPI1serv"); preference.setTitle(MainActivity.useApi1ServTitle); preference.setSummary(MainActivity.useApi1ServSummary);
            preference=findPreference("asuadjauto"); preference.setTitle(MainActivity.asuAdjAutoTitle); preference.setSummary(MainActivity.asuAdjAutoSummary);
            preference=findPreference("rsrpadjauto"); preference.setTitle(MainActivity.rsrpAdjAutoTitle); preference.setSummary(MainActivity.rsrpAdjAutoSummary);
            preference=findPreference("disableautocalibration"); preference.setTitle(MainActivity.disableAutoCalibrationTitle); preference.setSummary(MainActivity.disableAutoCalibrationSummary);

            preference=findPreference("useAPI17snr"); preference.setTitle(MainActivity.useApi17SnrTitle); preference.setSummary(MainActivity.useApi17SnrSummary);
            preference=findPreference("usenewfunctionsfornetworktype"); preference.setTitle(MainActivity.useNewFunctionsForNetworkTypeTitle); preference.setSummary(MainActivity.useNewFunctionsForNetworkTypeSummary);
            preference=findPreference("usemccmncforoperatorname"); preference.setTitle(MainActivity.useMccMncForOperatorNameTitle); preference.setSummary(MainActivity.useMccMncForOperatorNameSummary);

            preference=findPreference("forceupdate"); preference.setTitle(MainActivity.forceUpdateTitle); preference.setSummary(MainActivity.forceUpdateSummary);
            preference=findPreference("serving5Gfix"); preference.setTitle(MainActivity.serving5GFixTitle); preference.setSummary(MainActivity.serving5GFixSummary);

            // Each of the four factor entries gets a title, a summary and a matching dialog
            // heading.
            editTextPreference=(EditTextPreference)findPreference("asufactor"); editTextPreference.setTitle(MainActivity.asuFactorTitle);
            editTextPreference.setSummary(MainActivity.asuFactorSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("rsrpfactor"); editTextPreference.setTitle(MainActivity.rsrpFactorTitle);
            editTextPreference.setSummary(MainActivity.rsrpFactorSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("snrfactor"); editTextPreference.setTitle(MainActivity.snrFactorTitle);
            editTextPreference.setSummary(MainActivity.snrFactorSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("snrfactorold"); editTextPreference.setTitle(MainActivity.snrFactorOldTitle);
            editTextPreference.setSummary(MainActivity.snrFactorOldSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            // The voice and data SIM lists share the same two arrays, so both offer identical
            // choices and save identical values.
            listPreference=(ListPreference)findPreference("voicesim"); listPreference.setTitle(MainActivity.voiceSimTitle); listPreference.setSummary(MainActivity.voiceSimSummary);
            listPreference.setEntries(MainActivity.simEntries);
            listPreference.setEntryValues(MainActivity.simEntryValues);

            listPreference=(ListPreference)findPreference("datasim"); listPreference.setTitle(MainActivity.dataSimTitle); listPreference.setSummary(MainActivity.dataSimSummary);
            listPreference.setEntries(MainActivity.simEntries);
            listPreference.setEntryValues(MainActivity.simEntryValues);

            preference=findPreference("multisim"); preference.setTitle(MainActivity.multiSimTitle); preference.setSummary(MainActivity.multiSimSummary);

            // The URL entries store whatever text the user types. This class sets only their
            // labels.
            editTextPreference=(EditTextPreference)findPreference("pingurl"); editTextPreference.setTitle(MainActivity.pingUrlTitle);
            editTextPreference.setSummary(MainActivity.pingUrlSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("ultesturl"); editTextPreference.setTitle(MainActivity.ulTestUrlTitle);
            editTextPreference.setSummary(MainActivity.ulTestUrlSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("dltesturl"); editTextPreference.setTitle(MainActivity.dlTestUrlTitle);
            editTextPreference.setSummary(MainActivity.dlTestUrlSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            // The pitch list is filled from its own pair of label and value arrays.
            listPreference=(ListPreference)findPreference("pitch"); listPreference.setTitle(MainActivity.pitchTitle); listPreference.setSummary(MainActivity.pitchSummary);
            listPreference.setEntries(MainActivity.pitchEntries);
            listPreference.setEntryValues(MainActivity.pitchEntryValues);

            // The speed and announcement switches here carry the voice-related labels.
            preference=findPreference("speed"); preference.setTitle(MainActivity.voiceSpeedTitle); preference.setSummary(MainActivity.voiceSpeedSummary);
            preference=findPreference("voiceannouncements"); preference.setTitle(MainActivity.voiceAnnouncementsTitle); preference.setSummary(MainActivity.voiceAnnouncementsSummary);

            // The indicator switches change only their title and summary.
            preference=findPreference("showindicator"); preference.setTitle(MainActivity.showIndicatorTitle); preference.setSummary(MainActivity.showIndicatorSummary);
            preference=findPreference("useglobalindicator"); preference.setTitle(MainActivity.useGlobalIndicatorTitle); preference.setSummary(MainActivity.useGlobalIndicatorSummary);

            // One switch per field on the drive tab, each with its own key and its own pair of
            // label members.
            preference=findPreference("arfcnondrivetab"); preference.setTitle(MainActivity.arfcnOnDriveTabTitle); preference.setSummary(MainActivity.arfcnOnDriveTabSummary);
            preference=findPreference("bandondrivetab"); preference.setTitle(MainActivity.bandOnDriveTabTitle); preference.setSummary(MainActivity.bandOnDriveTabSummary);
            preference=findPreference("snrondrivetab"); preference.setTitle(MainActivity.snrOnDriveTabTitle); preference.setSummary(MainActivity.snrOnDriveTabSummary);
            preference=findPreference("pscondrivetab"); preference.setTitle(MainActivity.pscOnDriveTabTitle); preference.setSummary(MainActivity.pscOnDriveTabSummary);
            preference=findPreference("speedondrivetab"); preference.setTitle(MainActivity.speedOnDriveTabTitle); preference.setSummary(MainActivity.speedOnDriveTabSummary);
            preference=findPreference("headingondrivetab"); preference.setTitle(MainActivity.headingOnDriveTabTitle); preference.setSummary(MainActivity.headingOnDriveTabSummary);
            preference=findPreference("showdrivebuttons"); preference.setTitle(MainActivity.showDriveButtonsTitle); preference.setSummary(MainActivity.showDriveButtonsSummary);

            // The text-size entries from here to filtercell all get dialog titles.
            editTextPreference=(EditTextPreference)findPreference("drivetabtextsize"); editTextPreference.setTitle(MainActivity.driveTabTextSizeTitle);
            editTextPreference.setSummary(MainActivity.driveTabTextSizeSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            // The orientation list is filled from its own pair of label and value arrays.
            listPreference=(ListPreference)findPreference("screenorientation"); listPreference.setTitle(MainActivity.screenOrientationTitle); listPreference.setSummary(MainActivity.screenOrientationSummary);
            listPreference.setEntries(MainActivity.screenOrientationEntries);
            listPreference.setEntryValues(MainActivity.screenOrientationEntryValues);

            // More display switches, labelled the same way.
            preference=findPreference("showevents"); preference.setTitle(MainActivity.showEventsTitle); preference.setSummary(MainActivity.showEventsSummary);
            preference=findPreference("showfreqbandinnei"); preference.setTitle(MainActivity.showFreqBandInNeighborsTitle); preference.setSummary(MainActivity.showFreqBandInNeighborsSummary);
            preference=findPreference("autoscreen"); preference.setTitle(MainActivity.autoScreenTitle); preference.setSummary(MainActivity.autoScreenSummary);

            editTextPreference=(EditTextPreference)findPreference("historylogtextsize"); editTextPreference.setTitle(MainActivity.historyLogTextSizeTitle);
            editTextPreference.setSummary(MainActivity.historyLogTextSizeSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            editTextPreference=(EditTextPreference)findPreference("servingneighbortabletextsize"); editTextPreference.setTitle(MainActivity.servingNeighborTableTextSizeTitle);
            editTextPreference.setSummary(MainActivity.servingNeighborTableTextSizeSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            // The filtercell entry gets a title, a summary and a dialog heading like the other
            // text entries.
            editTextPreference=(EditTextPreference)findPreference("filtercell"); editTextPreference.setTitle(MainActivity.filterCellTitle);
            editTextPreference.setSummary(MainActivity.filterCellSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());

            //voice announcement phrases
            preference=findPreference("phrases"); preference.setTitle(MainActivity.phrasesTitle);

            // Besides the labels, the default value is set to the title text. A phrase with
            // nothing saved under this key would then start from its own label.
            editTextPreference=(EditTextPreference)findPreference("LOG START"); editTextPreference.setTitle(MainActivity.logStartTitle);
            editTextPreference.setSummary(MainActivity.logStartSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("LOG PAUSE"); editTextPreference.setTitle(MainActivity.logPauseTitle);
            editTextPreference.setSummary(MainActivity.logPauseSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("LOG RESUME"); editTextPreference.setTitle(MainActivity.logResumeTitle);
            editTextPreference.setSummary(MainActivity.logResumeSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("LOG END"); editTextPreference.setTitle(MainActivity.logEndTitle);
            editTextPreference.setSummary(MainActivity.logEndSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());

            // The handover and reselection phrases follow the same pattern: title, summary, dialog
            // heading and a default equal to the title.
            editTextPreference=(EditTextPreference)findPreference("IRAT HANDOVER VOICE"); editTextPreference.setTitle(MainActivity.iratHandoverVoiceTitle);
            editTextPreference.setSummary(MainActivity.iratHandoverVoiceSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("HANDOVER VOICE"); editTextPreference.setTitle(MainActivity.handoverVoiceTitle);
            editTextPreference.setSummary(MainActivity.handoverVoiceSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("IRAT HANDOVER DATA"); editTextPreference.setTitle(MainActivity.iratHandoverDataTitle);
            editTextPreference.setSummary(MainActivity.iratHandoverDataSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("HANDOVER DATA"); editTextPreference.setTitle(MainActivity.handoverDataTitle);
            editTextPreference.setSummary(MainActivity.handoverDataSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("CELL RESELECTION"); editTextPreference.setTitle(MainActivity.cellReselectionTitle);
            editTextPreference.setSummary(MainActivity.cellReselectionSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("IRAT CELL RESELECTION"); editTextPreference.setTitle(MainActivity.iratCellReselectionTitle);
            editTextPreference.setSummary(MainActivity.iratCellReselectionSummary);
            editTextPreference.setDialogTitle(editTextPreference.getTitle());
            editTextPreference.setDefaultValue(editTextPreference.getTitle());

            // These single-letter keyed entries get a title, a summary and a default equal to the
            // title, but no dialog title, one per key.
            editTextPreference=(EditTextPreference)findPreference("L1");
            editTextPreference.setTitle(MainActivity.l1Title);
            editTextPreference.setSummary(MainActivity.l1Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("L2");
            editTextPreference.setTitle(MainActivity.l2Title);
            editTextPreference.setSummary(MainActivity.l2Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("L3");
            editTextPreference.setTitle(MainActivity.l3Title);
            editTextPreference.setSummary(MainActivity.l3Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("L4");
            editTextPreference.setTitle(MainActivity.l4Title);
            editTextPreference.setSummary(MainActivity.l4Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("L5");
            editTextPreference.setTitle(MainActivity.l5Title);
            editTextPreference.setSummary(MainActivity.l5Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("L6");
            editTextPreference.setTitle(MainActivity.l6Title);
            editTextPreference.setSummary(MainActivity.l6Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            // The keys jump from "L6" to "L71" and "L81", and each is used exactly as written.
            editTextPreference=(EditTextPreference)findPreference("L71");
            editTextPreference.setTitle(MainActivity.l71Title);
            editTextPreference.setSummary(MainActivity.l71Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("L81");
            editTextPreference.setTitle(MainActivity.l81Title);
            editTextPreference.setSummary(MainActivity.l81Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            // The "LT" series repeats the same steps for seven more keys.
            editTextPreference=(EditTextPreference)findPreference("LT1");
            editTextPreference.setTitle(MainActivity.lt1Title);
            editTextPreference.setSummary(MainActivity.lt1Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("LT2");
            editTextPreference.setTitle(MainActivity.lt2Title);
            editTextPreference.setSummary(MainActivity.lt2Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("LT3");
            editTextPreference.setTitle(MainActivity.lt3Title);
            editTextPreference.setSummary(MainActivity.lt3Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("LT4");
            editTextPreference.setTitle(MainActivity.lt4Title);
            editTextPreference.setSummary(MainActivity.lt4Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("LT5");
            editTextPreference.setTitle(MainActivity.lt5Title);
            editTextPreference.setSummary(MainActivity.lt5Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            editTextPreference=(EditTextPreference)findPreference("LT6");
            editTextPreference.setTitle(MainActivity.lt6Title);
            editTextPreference.setSummary(MainActivity.lt6Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
            // This is the last relabelling step. Any exception above lands in the catch just after
            // it and is ignored, and the notification block still runs.
            editTextPreference=(EditTextPreference)findPreference("LT7");
            editTextPreference.setTitle(MainActivity.lt7Title);
            editTextPreference.setSummary(MainActivity.lt7Summary);
            editTextPreference.setDefaultValue(editTextPreference.getTitle());
        }
        catch (Exception ignored) {

        }

        //notification button
        try {
            // TIRAMISU is API 33, the first level where posting notifications needs the runtime
            // permission POST_NOTIFICATIONS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Declared final so the anonymous click listener below can capture it.
                final NotificationManager notificationManager=(NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
                // Not null-checked. If the key is missing, setting the listener throws and the
                // outer catch ignores it.
                Preference notificationButton=findPreference("allownotifications");
                notificationButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The check runs on each click, not once, so it reflects the current state
                        // after the user changes it in system settings.
                        if (!notificationManager.areNotificationsEnabled()) { //if not allowed
                            // Asks through the fragment with request code 10011. When the system
                            // may no longer show the dialog, this request can end without any
                            // visible prompt.
                            SettingsFragment.this.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},10011); //show the permission request dialog
                        }
                        else { //already allowed
                            // Only a message is shown when notifications are already on, and the
                            // permission is not requested again.
                            Toast.makeText(getActivity(),"Notifications are already allowed",Toast.LENGTH_SHORT).show();
                        }
                        // The click counts as handled in both branches.
                        return true;
                    }
                });
            }
            else {
                // Below API 33 there is no runtime permission to ask for, so the whole
                // notifications screen is taken out of the tree.
                PreferenceScreen rootPreference=(PreferenceScreen) findPreference("rootpreference");
                PreferenceScreen notificationsScreen=(PreferenceScreen) findPreference("notifications");
                // removePreference removes only a direct child, so this works only while
                // "notifications" sits directly under "rootpreference" in the XML.
                rootPreference.removePreference(notificationsScreen);
            }
        }
        catch (Exception ignored) {

        }

        //below Android 15, hide preferences that have no title
        try {
            // From Android 15 on, untitled items stay in the tree.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Starts at the root screen inflated in onCreate, after all the titles have been
                // replaced, so any title that was set to a blank or null value hides that item on
                // these versions.
                removeEmptyPreferences(getPreferenceScreen());
            }
        }
        catch (Exception ignored) {

        }

    }

    /**
     * Handles the result of the directory picker started by the root-folder button. Other request
     * codes and cancelled picks leave the stored folder unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A tree on the primary external storage has the document id "primary:<dir>", which is
        // the folder <dir> of the external storage; it becomes the root folder of the app.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            // The tree document id names the picked directory inside its storage volume, for
            // example "primary:Tracks".
            String treeId = DocumentsContract.getTreeDocumentId(data.getData());
            // Only trees on the primary volume are accepted, and picks on other volumes are
            // ignored. The substring starts at index 8, which is the length of "primary:", so
            // "primary:Tracks" gives "Tracks". The stored text becomes the external storage path
            // plus "/Tracks", and "primary:" alone gives that path with a trailing slash.
            if (treeId.startsWith("primary:")) {
                ((EditTextPreference) findPreference("rootfolder")).setText(Environment.getExternalStorageDirectory().getPath() + "/" + treeId.substring(8));
            }
        }
    }

}
