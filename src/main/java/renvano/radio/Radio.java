/*
 * Holds the app's configuration and current selection as one Serializable object: identifiers, a
 * country code, a build string, int-valued appearance settings, the current provider and station
 * indices, and whole-table String and Boolean arrays set and read as units. Each setter stores the
 * reference it is given and each getter returns the stored reference, so arrays are shared rather
 * than copied. Changing an element through one holder is therefore visible to every other holder
 * of the same array. Nothing here checks that the tables agree in shape or that the current
 * indices fall inside them. Any field not yet set reads as 0 or null.
 */
package renvano.radio;

import android.content.Context;

import java.io.Serializable;

public class Radio implements Serializable {

    private int appName = 0;
    private String publisherID = null, publisherIDLaunch = null, publisherIDResume = null , publisherIDFinish = null;
    private String countryCode = null;
    private String build = null;
    private int appIcon = 0;
    /**
     * These two selection indices are plain ints with no bounds check. A caller that uses them to
     * index the tables must keep them within the sizes it set.
     */
    private int currentProvider = 0;
    private int currentStation = 0;
    private int themeColor = 0;
    private int wheelBackground = 0;
    private int[] imgStations = null;
    /**
     * Left at its default of null until setHasAlgorithm is called, like the other array fields.
     */
    private Boolean[][] hasAlgorithm;
    private String[] providers = null;
    private String[][] stations = null;
    private String[][] MediaURL = null;
    private String[][] MediaURL_2 = null;
    private String[][] EPGURL = null;
    private String[][] VideoURL = null;
    private String[][] WebVideoURL = null;
    private String[][] StationComment = null;

    /**
     * Kept only so it can be handed back through getCallingContext.
     */
    private Context callingContext =null;

    private String[][] MediaURLAlgorithm = null;
    /**
     * Public, so callers can replace or read it directly as well as through its setter and getter.
     * bFavourite is reachable only as a field, since no accessor is shown.
     */
    public Boolean[][] boolFavourite;
    public Boolean bFavourite;

    public void setHasAlgorithm(Boolean[][] strings) {
        hasAlgorithm = strings;
    }
    public  Boolean[][] getHasAlgorithm() {
        return hasAlgorithm;
    }
    public void setMediaURLAlgorithm(String[][] strings) {
        MediaURLAlgorithm = strings;
    }
    public String[][] getMediaURLAlgorithm() {
        return MediaURLAlgorithm;
    }

    public void setAppName(int name) { appName = name;}
    public void setPublisherID(String ID) { publisherID = ID;}
    public void setPublisherIDLaunch(String ID) { publisherIDLaunch = ID;}
    public void setPublisherIDResume(String ID) { publisherIDResume = ID;}
    public void setPublisherIDFinish(String ID) { publisherIDFinish = ID;}
    public void setCountryCode(String code) { countryCode = code;}
    public void setBuild(String code) {build = code;}
    public void setCallingContext(Context context) {callingContext = context;}
    public void setCurrentProvider(int index) { currentProvider = index; }
    public void setAppIcon(int icon) { appIcon = icon; }
    public void setWheelBackground(int background) { wheelBackground = background; }
    public void setThemeColor(int color) { themeColor = color; }
    public void setCurrentStation(int index) { currentStation = index; }
    public void setImagesStations(int[] images) { imgStations = images; }
    public void setProviders(String[] names) { providers = names; }
    /**
     * Fills the stations table; it is spelled this way, so callers must use this name.
     */
    public void setSations(String[][] names) { stations = names; }
    public void setMediaURL(String[][] urls) { MediaURL = urls; }
    public void setMediaURL_2(String[][] urls) { MediaURL_2 = urls; }
    public void setEPGURL(String[][] urls) { EPGURL = urls; }
    public void setVideoURL(String[][] urls) { VideoURL = urls; }
    public void setWebVideoURL(String[][] urls) { WebVideoURL = urls; }
    public void setStationComment(String[][] comments) { StationComment = comments; }
    public void setBoolFavourite(Boolean[][] flags) { boolFavourite = flags; }

    public int getAppName() { return appName; }
    public String getPublisherID() { return publisherID; }
    public String getPublisherIDLaunch() { return publisherIDLaunch; }
    public String getPublisherIDResume() { return publisherIDResume; }
    public String getPublisherIDFinish() { return publisherIDFinish; }
    public String getCountryCode() { return countryCode; }
    public String getBuild() { return build; }
    public Context getCallingContext() { return callingContext; }
    public int getCurrentProvider() { return currentProvider; }
    public int getAppIcon() { return appIcon; }
    public int getWheelBackground() { return wheelBackground; }
    public int getThemeColor() { return themeColor; }
    public int getCurrentStation() { return currentStation; }
    /**
     * Returns the held array itself, so writes into it change this object's state.
     */
    public int[] getImagesStations() { return imgStations; }
    public String[] getProviders() { return providers; }
    public String[][] getStations() { return stations; }
    public String[][] getMediaURL() { return MediaURL; }
    public String[][] getMediaURL_2() { return MediaURL_2; }
    public String[][] getEPGURL() { return EPGURL; }
    public String[][] getVideoURL() { return VideoURL; }
    public String[][] getWebVideoURL() { return WebVideoURL; }
    public String[][] getStationComment() { return StationComment; }
    public Boolean[][] getBoolFavourite() { return boolFavourite; } }
