/*
 * Holds eighteen independent on/off flags, one per kind of zone, each with a plain getter and
 * setter and no logic between them. Turning one flag off never changes another. The object keeps
 * no link to storage: a change made through a setter lives only in this instance until the whole
 * object is written out again.
 */
package com.sj.baselibrary.model;

/**
 * Which kinds of no-fly zone the map shows, saved as JSON by SettingSPUtils. A new setting shows
 * every kind.
 */
public class ZoneSetting {
    /**
     * The true initializers run in the implicit no-argument constructor. So any creation that goes
     * through it, whether new or a JSON reader such as Gson, starts with every flag on. A reader
     * then overwrites only the flags whose keys it finds, and a flag missing from older saved JSON
     * stays true. A reader that maps keys to field names, as Gson does, would drop a renamed
     * field's saved value back to true.
     */
    private boolean showMilitary = true;
    private boolean showPowerPlant = true;
    private boolean showGenerator = true;
    private boolean showPowerLine = true;
    private boolean showHospital = true;
    private boolean showPrison = true;
    private boolean showAerodrome = true;
    private boolean showGliderport = true;
    private boolean showHeliport = true;
    private boolean showSeaplane = true;
    private boolean showAirportTrafficZone = true;
    private boolean showControlArea = true;
    private boolean showControlZone = true;
    private boolean showDangerous = true;
    private boolean showNavigationWarning = true;
    private boolean showNoDroneAllowed = true;
    private boolean showProhibitedArea = true;
    private boolean showRestrictedArea = true;

    /**
     * The getters return the stored flag unchanged. Deciding which zones a flag hides is left to
     * the code that reads them.
     */
    public boolean isShowMilitary() {
        return showMilitary;
    }

    /**
     * Setters only assign the field: they do not save, notify or redraw. Anything that must react
     * to a change has to be triggered by the caller.
     */
    public void setShowMilitary(boolean showMilitary) {
        this.showMilitary = showMilitary;
    }

    public boolean isShowPowerPlant() {
        return showPowerPlant;
    }

    public void setShowPowerPlant(boolean showPowerPlant) {
        this.showPowerPlant = showPowerPlant;
    }

    public boolean isShowGenerator() {
        return showGenerator;
    }

    public void setShowGenerator(boolean showGenerator) {
        this.showGenerator = showGenerator;
    }

    public boolean isShowPowerLine() {
        return showPowerLine;
    }

    public void setShowPowerLine(boolean showPowerLine) {
        this.showPowerLine = showPowerLine;
    }

    public boolean isShowHospital() {
        return showHospital;
    }

    public void setShowHospital(boolean showHospital) {
        this.showHospital = showHospital;
    }

    public boolean isShowPrison() {
        return showPrison;
    }

    public void setShowPrison(boolean showPrison) {
        this.showPrison = showPrison;
    }

    public boolean isShowAerodrome() {
        return showAerodrome;
    }

    public void setShowAerodrome(boolean showAerodrome) {
        this.showAerodrome = showAerodrome;
    }

    public boolean isShowGliderport() {
        return showGliderport;
    }

    public void setShowGliderport(boolean showGliderport) {
        this.showGliderport = showGliderport;
    }

    public boolean isShowHeliport() {
        return showHeliport;
    }

    public void setShowHeliport(boolean showHeliport) {
        this.showHeliport = showHeliport;
    }

    public boolean isShowSeaplane() {
        return showSeaplane;
    }

    public void setShowSeaplane(boolean showSeaplane) {
        this.showSeaplane = showSeaplane;
    }

    public boolean isShowAirportTrafficZone() {
        return showAirportTrafficZone;
    }

    public void setShowAirportTrafficZone(boolean showAirportTrafficZone) {
        this.showAirportTrafficZone = showAirportTrafficZone;
    }

    public boolean isShowControlArea() {
        return showControlArea;
    }

    public void setShowControlArea(boolean showControlArea) {
        this.showControlArea = showControlArea;
    }

    public boolean isShowControlZone() {
        return showControlZone;
    }

    public void setShowControlZone(boolean showControlZone) {
        this.showControlZone = showControlZone;
    }

    public boolean isShowDangerous() {
        return showDangerous;
    }

    public void setShowDangerous(boolean showDangerous) {
        this.showDangerous = showDangerous;
    }

    public boolean isShowNavigationWarning() {
        return showNavigationWarning;
    }

    public void setShowNavigationWarning(boolean showNavigationWarning) {
        this.showNavigationWarning = showNavigationWarning;
    }

    public boolean isShowNoDroneAllowed() {
        return showNoDroneAllowed;
    }

    public void setShowNoDroneAllowed(boolean showNoDroneAllowed) {
        this.showNoDroneAllowed = showNoDroneAllowed;
    }

    public boolean isShowProhibitedArea() {
        return showProhibitedArea;
    }

    public void setShowProhibitedArea(boolean showProhibitedArea) {
        this.showProhibitedArea = showProhibitedArea;
    }

    public boolean isShowRestrictedArea() {
        return showRestrictedArea;
    }

    /**
     * A new kind of zone needs its own field with a true initializer and a getter and setter in
     * the same form as these.
     */
    public void setShowRestrictedArea(boolean showRestrictedArea) {
        this.showRestrictedArea = showRestrictedArea;
    }
}
