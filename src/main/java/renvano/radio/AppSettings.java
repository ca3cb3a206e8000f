/*
 * Stores app settings in one private SharedPreferences file named from a fixed prefix plus the
 * package name. Every public getter and setter passes a fixed key constant to one of four private
 * helpers: putString/getString for text values and putInt/getInt for integers. Text reads fall
 * back to an empty string and integer reads fall back to 99, so callers must treat those as "never
 * set". Writes use commit(), which blocks until the value is saved. writeList/readList store a
 * list as one string entry per index plus a size entry.
 */
package renvano.radio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {
	/**
	 * Appending the package name keeps each installed package in its own preferences file, e.g.
	 * "Radio20151212" followed by the package name.
	 */
	private static final String PREF_NAME = "Radio20151212";
	/**
	 * The constant names differ from the key strings they hold, e.g. UNIT_STRING stores under
	 * "MeasureUnit"; renaming a key string orphans values saved under the old one.
	 */
	private static final String UNIT_STRING = "MeasureUnit";
	private static final String Provider_Name = "Provider_Name";
	private static final String Station_Name = "Station_Name";
	private static final String Theme_Color = "Theme_Color";
	private static final String SavedVersionCode = "SavedVersionCode";
	
	/**
	 * Flags like this are kept as free-form strings; getUseWebObject returns "" until this has
	 * been called once.
	 */
	public static void setUseWebObject(Context c, String status) {
		putString(c,UseWebObject, status);
	}

	public static String getUseWebObject(Context c) {
		return getString(c, UseWebObject);
	}
	
	/**
	 * The value is stored exactly as given; no parsing or validation happens here.
	 */
	public static void setSwitchOffInterstitial(Context c, String status) {
		putString(c,SwitchOffInterstitial, status);
	}

	public static String getSwitchOffInterstitial(Context c) {
		return getString(c, SwitchOffInterstitial);
	}
	
	/**
	 * Same string-flag pattern: one key, written with commit and read back with an empty default.
	 */
	public static void setIsConfigFromAppSettings(Context c, String status) {
		putString(c,isConfigFromAppSettings, status);
	}

	public static String getIsConfigFromAppSettings(Context c) {
		return getString(c, isConfigFromAppSettings);
	}

	/**
	 * The first-group and last-group expanded flags use separate keys, so each can be saved and
	 * restored on its own.
	 */
	public static void setIsLastGroupExpanded(Context c, String status) {
		putString(c,isLastGroupExpanded, status);
	}

	public static String getIsLastGroupExpanded(Context c) {
		return getString(c, isLastGroupExpanded);
	}
	
	public static void setIsFirstGroupExpanded(Context c, String status) {
		putString(c,isFirstGroupExpanded, status);
	}

	public static String getIsFirstGroupExpanded(Context c) {
		return getString(c, isFirstGroupExpanded);
	}
	
	/**
	 * Key for the favourites string saved by setFavourite_Stations; it is stored as one string,
	 * not through writeList.
	 */
	private static final String Favourite_Stations = "Favourite_Stations";

	/**
	 * Keys for the config file's content length and timestamps; both values are stored as strings.
	 */
	private static final String Config_File_Content_Length = "Config_File_Content_Length";
	private static final String Config_File_Timestamps = "Config_File_Timestamps";
	/**
	 * Ad unit identifiers, one key per network and ad format, each read and written as a plain
	 * string.
	 */
	private static final String AdmobBanner320_50AdUnit = "AdmobBanner320_50AdUnit";
	private static final String AdmobInterstitialAdUnit = "AdmobInterstitialAdUnit";
	private static final String AdmobInterstitialExitAdUnit = "AdmobInterstitialExitAdUnit";
	private static final String AdmobBanner300_250AdUnit = "AdmobBanner300_250AdUnit";
	private static final String AdmobNativeThreeQuartersAdUnit = "AdmobNativeThreeQuartersAdUnit";
	private static final String AdmobNative250HAdUnit = "AdmobNative250HAdUnit";
	private static final String FANBanner300_250AdUnit = "FANBanner300_250AdUnit";
	private static final String FANBanner320_50AdUnit = "FANBanner320_50AdUnit";
	private static final String FANInterstitialAdUnit = "FANInterstitialAdUnit";
	private static final String MopubBanner300_250AdUnit = "MopubBanner300_250AdUnit";
	private static final String MopubBanner320_50AdUnit = "MopubBanner320_50AdUnit";
	private static final String MopubInterstitialAdUnit = "MopubInterstitialAdUnit";
	/**
	 * The interval is kept as a string; callers must parse it themselves, and the getter returns
	 * "" when it was never set.
	 */
	private static final String AppodealAppKey = "AppodealAppKey";
	private static final String AppodealInterval = "AppodealInterval";
	private static final String AppnextInterstitialAdUnit = "AppnextInterstitialAdUnit";

	/**
	 * Details of a newer version (number, name, URL), each held as a string under its own key.
	 */
	private static final String NewVersionNum = "NewVersionNum";
	private static final String NewVersionName = "NewVersionName";

	private static final String NewVersionURL = "NewVersionURL";

	/**
	 * Last-modified markers for ad data and channel data, kept separately so each can be compared
	 * on its own.
	 */
	private static final String DateModifiedAd = "DateModifiedAd";
	private static final String DateModifiedChannel = "DateModifiedChannel";
	private static final String isFirstGroupExpanded = "isFirstGroupExpanded";
	private static final String isLastGroupExpanded = "isLastGroupExpanded";
	private static final String isConfigFromAppSettings = "isConfigFromAppSettings";
	private static final String SwitchOffInterstitial = "SwitchOffInterstitial";
	private static final String UseWebObject = "UseWebObject";
	/**
	 * Declared after the accessors above; that still works because static final fields are
	 * accessible from any method in the class.
	 */
	private static final String isCheckLibSuccessful = "isCheckLibSuccessful";
	
	public static void setIsCheckLibSuccessful(Context c, String status) {
		putString(c,isCheckLibSuccessful, status);
	}

	public static String getIsCheckLibSuccessful(Context c) {
		return getString(c, isCheckLibSuccessful);
	}
	
	/**
	 * Rating flag, stored as a string like the other status keys.
	 */
	private static final String isRated = "isRated";
	
	
	public static void setIsRated(Context c, String status) {
		putString(c,isRated, status);
	}

	public static String getIsRated(Context c) {
		return getString(c, isRated);
	}
	
	/**
	 * The version code is stored as a string, so comparing it with an integer code needs a parse
	 * by the caller.
	 */
	public static void setSavedVersionCode(Context c, String versionCode) {
		putString(c,SavedVersionCode, versionCode);
	}

	public static String getSavedVersionCode(Context c) {
		return getString(c, SavedVersionCode);
	}
	
	/**
	 * The URL is saved verbatim; an empty string read back means it was never set.
	 */
	public static void setNewVersionURL(Context c, String version_url) {
		putString(c,NewVersionURL, version_url);
	}

	public static String getNewVersionURL(Context c) {
		return getString(c, NewVersionURL);
	}

	public static void setNewVersionNum(Context c, String version_num) {
		putString(c,NewVersionNum, version_num);
	}

	public static String getNewVersionNum(Context c) {
		return getString(c, NewVersionNum);
	}
	
	public static void setNewVersionName(Context c, String version_name) {
		putString(c,NewVersionName, version_name);
	}

	public static String getNewVersionName(Context c) {
		return getString(c, NewVersionName);
	}

	/**
	 * Every ad-unit setter below overwrites the previous value and commits right away.
	 */
	public static void setAppnextInterstitialAdUnit(Context c, String adunit) {
		putString(c, AppnextInterstitialAdUnit, adunit);
	}

	public static String getAppnextInterstitialAdUnit(Context c) {
		return getString(c, AppnextInterstitialAdUnit);
	}
	
	/**
	 * These setters and the getters further down pair up by key constant; a mismatched constant
	 * would read a different setting.
	 */
	public static void setMopubBanner300_250AdUnit(Context c, String adunit) {
		putString(c, MopubBanner300_250AdUnit, adunit);
	}

	public static void setMopubBanner320_50AdUnit(Context c, String adunit) {
		putString(c, MopubBanner320_50AdUnit, adunit);
	}

	public static void setMopubInterstitialAdUnit(Context c, String adunit) {
		putString(c, MopubInterstitialAdUnit, adunit);
	}
	/**
	 * The app key and the interval share no key with any ad unit, so setting one leaves the others
	 * unchanged.
	 */
	public static void setAppodealAppKey(Context c, String appKey) {
		putString(c, AppodealAppKey, appKey);
	}

	public static void setAppodealInterval(Context c, String interval) {
		putString(c, AppodealInterval, interval);
	}

	public static String getMopubBanner300_250AdUnit(Context c) {
		return getString(c, MopubBanner300_250AdUnit);
	}

	public static String getMopubBanner320_50AdUnit(Context c) {
		return getString(c, MopubBanner320_50AdUnit);
	}

	public static String getMopubInterstitialAdUnit(Context c) {
		return getString(c, MopubInterstitialAdUnit);
	}
	public static String getAppodealAppKey(Context c) {
		return getString(c, AppodealAppKey);
	}

	public static String getAppodealInterval(Context c) {
		return getString(c, AppodealInterval);
	}

	/**
	 * Setters for three ad units, each committed at once under its own key.
	 */
	public static void setFANBanner300_250AdUnit(Context c, String adunit) {
		putString(c, FANBanner300_250AdUnit, adunit);
	}

	public static void setFANBanner320_50AdUnit(Context c, String adunit) {
		putString(c, FANBanner320_50AdUnit, adunit);
	}

	public static void setFANInterstitialAdUnit(Context c, String adunit) {
		putString(c, FANInterstitialAdUnit, adunit);
	}

	public static String getFANBanner300_250AdUnit(Context c) {
		return getString(c, FANBanner300_250AdUnit);
	}

	public static String getFANBanner320_50AdUnit(Context c) {
		return getString(c, FANBanner320_50AdUnit);
	}

	public static String getFANInterstitialAdUnit(Context c) {
		return getString(c, FANInterstitialAdUnit);
	}

	/**
	 * Getter and setter for one native ad unit; the getter returns "" when no value is stored.
	 */
	public static void setAdmobNative250HAdUnit(Context c, String adunit) {
		putString(c, AdmobNative250HAdUnit, adunit);
	}

	public static String getAdmobNative250HAdUnit(Context c) {
		return getString(c, AdmobNative250HAdUnit);
	}

	public static void setAdmobBanner300_250AdUnit(Context c, String adunit) {
		putString(c, AdmobBanner300_250AdUnit, adunit);
	}

	public static String getAdmobBanner300_250AdUnit(Context c) {
		return getString(c, AdmobBanner300_250AdUnit);
	}

	/**
	 * Same pattern for another native ad unit key.
	 */
	public static void setAdmobNativeThreeQuartersAdUnit(Context c,
			String adunit) {
		putString(c, AdmobNativeThreeQuartersAdUnit, adunit);
	}

	public static String getAdmobNativeThreeQuartersAdUnit(Context c) {
		return getString(c, AdmobNativeThreeQuartersAdUnit);
	}

	public static void setAdmobBanner320_50AdUnit(Context c, String adunit) {
		putString(c, AdmobBanner320_50AdUnit, adunit);
	}

	public static void setAdmobInterstitialAdUnit(Context c, String adunit) {
		putString(c, AdmobInterstitialAdUnit, adunit);
	}

	public static void setAdmobInterstitialExitAdUnit(Context c, String adunit) {
		putString(c, AdmobInterstitialExitAdUnit, adunit);
	}

	public static String getAdmobBanner320_50AdUnit(Context c) {
		return getString(c, AdmobBanner320_50AdUnit);
	}

	public static String getAdmobInterstitialAdUnit(Context c) {
		return getString(c, AdmobInterstitialAdUnit);
	}

	public static String getAdmobInterstitialExitAdUnit(Context c) {
		return getString(c, AdmobInterstitialExitAdUnit);
	}

	/**
	 * Content length is stored as text, e.g. "2048", not as an int.
	 */
	public static void setConfig_File_Content_Length(Context c,
			String contentLength) {
		putString(c, Config_File_Content_Length, contentLength);
	}

	public static String getConfig_File_Content_Length(Context c) {
		return getString(c, Config_File_Content_Length);
	}

	public static void setConfig_File_Timestamps(Context c, String timestamps) {
		putString(c, Config_File_Timestamps, timestamps);
	}

	public static String getConfig_File_Timestamps(Context c) {
		return getString(c, Config_File_Timestamps);
	}

	/**
	 * The modified date is saved as given, with no date parsing.
	 */
	public static void setDateModifiedAd(Context c,
			String dateModified) {
		putString(c,DateModifiedAd,dateModified);
	}

	public static String getDateModifiedAd(Context c) {
		return getString(c, DateModifiedAd);
	}

	public static void setDateModifiedChannel(
			Context c, String dateModified) {
		putString(c, DateModifiedChannel, dateModified);
	}

	public static String getDateModifiedChannel(
			Context c) {
		return getString(c, DateModifiedChannel);
	}
	
	/**
	 * Integer settings go through getInt, so an unset measure unit, provider, station or theme
	 * color reads as 99, not 0.
	 */
	public static int getMeasureUnit(Context c) {
		return getInt(c, UNIT_STRING);
	}
	
	/**
	 * Stored as an int index; returns 99 when no provider has been saved yet.
	 */
	public static int getCurrentProvider(Context c) {
		return getInt(c, Provider_Name);
	}
	
	/**
	 * Overwrites the saved provider and commits synchronously.
	 */
	public static void setCurrentProvider(Context c, int provider) {
		putInt(c,Provider_Name, provider);
	}
	
	/**
	 * Returns 99 until setCurrentStation has stored a value.
	 */
	public static int getCurrentStation(Context c) {
		return getInt(c, Station_Name);
	}
	
	public static void setCurrentStation(Context c, int station) {
		putInt(c,Station_Name, station);
	}
	
	/**
	 * Returns 99 until setThemeColor has stored a value.
	 */
	public static int getThemeColor(Context c) {
		return getInt(c, Theme_Color);
	}
	
	public static void setThemeColor(Context c, int color) {
		putInt(c,Theme_Color, color);
	}

	public static void setMeasureUnit(Context c, int unit) {
		putInt(c,UNIT_STRING, unit);
	}
	


	/**
	 * Private helper behind every integer getter; it opens the same per-package preferences file
	 * as the other helpers.
	 */
	private static int getInt(Context c, String key) {
		SharedPreferences prefs = c.getSharedPreferences(PREF_NAME + c.getPackageName(), Context.MODE_PRIVATE);
		// 99 is the fallback for a missing key, e.g. reading Station_Name on a fresh install gives
		// 99.
		return prefs.getInt(key, 99);
	}

	/**
	 * Public, so callers can also write integers under keys other than the constants here, in the
	 * same file.
	 */
	public static void putInt(Context c, String key, int value) {
		SharedPreferences prefs = c.getSharedPreferences(PREF_NAME + c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit() writes synchronously, so a following read in the same process sees the new
		// value.
		editor.commit();
	}
	
	/**
	 * Favourites are kept as one string; any list format inside it is up to the caller.
	 */
	public static void setFavourite_Stations(Context c, String favourites) {
		putString(c,Favourite_Stations, favourites);
	}

	public static String getFavourite_Stations(Context c) {
		return getString(c, Favourite_Stations);
	}

	/**
	 * Private helper behind every string getter.
	 */
	private static String getString(Context c, String key) {
		SharedPreferences prefs = c.getSharedPreferences(PREF_NAME + c.getPackageName(), Context.MODE_PRIVATE);
		// A missing key yields "", never null, so callers can call string methods on the result
		// without a null check.
		return prefs.getString(key, "");
	}
	
	/**
	 * Public helper for string writes under any key in the same preferences file.
	 */
	public static void putString(Context c, String key, String value) {
		SharedPreferences prefs = c.getSharedPreferences(PREF_NAME + c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Stores a list as entries named key_0, key_1, ... plus key_size; all changes go into one
	 * editor and one commit.
	 */
	public static void writeList(Context c, List<String> list, String key) {
		SharedPreferences prefs = c.getSharedPreferences(PREF_NAME + c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Reads the previous length so earlier index entries can be removed; 0 when the list was
		// never written.
		int size = prefs.getInt(key + "_size", 0);
		// Removes old entries first, so shrinking works: a 3-item list then a 1-item list leaves
		// only key_0 and key_size = 1, with no key_1 or key_2 left behind.
		for (int i = 0; i < size; i++)
			editor.remove(key + "_" + i);

		// A later put on a key removed above replaces that removal within the same editor, so the
		// new value of key_0 survives.
		for (int i = 0; i < list.size(); i++) {
			editor.putString(key + "_" + i, list.get(i));
		}
		// The size is written last; readList depends on it to know how many indexed entries to
		// read.
		editor.putInt(key + "_size", list.size());
		editor.commit();
	}

	/**
	 * Rebuilds the list written by writeList, in index order.
	 */
	public static List<String> readList(Context c, String key) {
		SharedPreferences prefs = c.getSharedPreferences(PREF_NAME + c.getPackageName(), Context.MODE_PRIVATE);
		// A key never written gives size 0, so the result is an empty list, not null.
		int size = prefs.getInt(key + "_size", 0);
		List<String> list = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			// An index entry that is missing while the size counts it comes back as a null
			// element.
			list.add(prefs.getString(key + "_" + i, null));
		}
		return list;
	}
}
