/*
 * Keeps small app state (display size, a new-vacancy count, the last fetch time and a CV
 * extension) in one preferences store, and builds the path of a cache file in internal storage.
 * Each save opens an editor and commits synchronously, so the value is on disk before the method
 * returns.
 */
package com.lorsaza.lorsaza;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers over one private preferences file, named from the app-name string resource plus
 * "lorsazaPrefs", so every caller reads and writes the same store.
 */
public class PrefsUtil {  

	public static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences(context.getResources().getString(R.string.lorsaza_app_name) + "lorsazaPrefs", 
				Context.MODE_PRIVATE);
		
	}

	/**
	 * LorsazaActivity calls this only while no size is stored, so after the first call
	 * hasDisplaySize returns true.
	 */
	public static void saveDisplaySize(int width, int height, Context context){
		final SharedPreferences prefs = getPrefs(context);
		final SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt("lorsaza.displayHeight", height);
		prefsEditor.putInt("lorsaza.displayWidth", width);
		prefsEditor.commit();
	}
	
	public static void saveNewVacancyCount(Context context, Long count){
		final SharedPreferences prefs = getPrefs(context);
		final SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putLong("lorsaza.newVacanyCount", count);
		prefsEditor.commit();
	}
	
	public static void saveLastTodayFetch(Context context, Date lastFetch){
		// The pattern ends in a space, so the stored text does too; DateFormat.parse(String) in
		// getLastTodayFetch stops at the end of its pattern and ignores that trailing character.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ ");
		String dateString = format.format(lastFetch);
		PrefsUtil.saveString("lorsaza.lastTodayFetch", dateString, context);
	}
	
	public static void saveCvExtension(String extension, Context context){
		final SharedPreferences prefs = getPrefs(context);
		final SharedPreferences.Editor prefsEditor = prefs.edit();
		// The CV's extension is kept under the empty-string key; getCvExtension must read the same key.
		prefsEditor.putString("", extension);
		prefsEditor.commit();
	}
	
	public static void saveString(String key, String string, Context context){
		final SharedPreferences prefs = getPrefs(context);
		final SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(key, string);
		prefsEditor.commit();
	}
	
	public static String loadString(String key, String defaultString, Context context){
		final SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, defaultString);
	}
	
	public static boolean hasDisplaySize(Context context){
		SharedPreferences prefs = getPrefs(context);
		int displayWidth = prefs.getInt("lorsaza.displayWidth",  -100);
		int displayHeight = prefs.getInt("lorsaza.displayHeight",  -100);
		// -100 marks a missing value, and both dimensions must be stored for true, so a
		// half-written pair counts as absent.
		return !(displayWidth == -100) && !(displayHeight == -100);
	}
	
	/**
	 * Returns -100 when no width is stored; check hasDisplaySize first.
	 */
	public static int getDisplayWidth(Context context){
		SharedPreferences prefs = getPrefs(context);
		return prefs.getInt("lorsaza.displayWidth",  -100);
	}

	public static int getDisplayHeight(Context context){
		SharedPreferences prefs = getPrefs(context);
		return prefs.getInt("lorsaza.displayHeight",  -100);
	}
	
	/**
	 * Returns the previously stored fetch time and replaces it with now, so each call moves the
	 * mark: a first call stores and returns now, and a later call returns the time of the call
	 * before it. A ParseException is thrown before the stored value is replaced.
	 */
	public static Date getLastTodayFetch(Context context) throws ParseException{
		SharedPreferences prefs = getPrefs(context);
		String date = prefs.getString("lorsaza.lastTodayFetch", null);
		Date dateToReturn;
		if(date == null){
			saveLastTodayFetch(context, new Date());
			dateToReturn = new Date();
		}else{
			dateToReturn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").parse(date);
			saveLastTodayFetch(context, new Date());
			dateToReturn = (dateToReturn == null ? new Date() : dateToReturn);
			
		}
		return dateToReturn;
	}
	
	public static Long getNewVacancyCount(Context context){
		SharedPreferences prefs = getPrefs(context);
		// Reads the same key spelling that saveNewVacancyCount writes; returns 0 when nothing was
		// saved.
		return prefs.getLong("lorsaza.newVacanyCount", 0);
	}
	
	/**
	 * Only builds the path under getFilesDir; the file is neither created nor checked here.
	 */
	public static File getCacheFile(Context context){
		File basePath = context.getFilesDir();
		return new File(basePath, "cv-lorsaza-cache.bin");
	}
	
	public static String getCvExtension(Context context){
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString("", null);	
	}
}
