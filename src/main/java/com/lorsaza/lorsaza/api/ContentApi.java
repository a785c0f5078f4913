/*
 * Talks to the content server for background requests. handleIntent dispatches on the intent
 * action either to loadView, which fetches a page of vacancies, stores them through VacatureSync
 * and broadcasts the outcome, or to syncConfig, which stores the new-vacancy count and match
 * criteria and broadcasts the raw response. Every request, including the two public posting
 * methods, first passes through getSignedParameters, which adds device details, an API key, a Unix
 * timestamp and a SHA-256 hash over the endpoint path, the secret and all parameters in key order.
 * The posting methods report through a boolean instead of a broadcast.
 */
package com.lorsaza.lorsaza.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lorsaza.lorsaza.PrefsUtil;
import com.lorsaza.lorsaza.R;
import com.lorsaza.lorsaza.VacatureDatabase;
import com.lorsaza.lorsaza.activity.LorsazaActivity;
import com.lorsaza.lorsaza.data.MatchCriteria;
import com.lorsaza.lorsaza.data.MatchCriteriaDao;
import com.lorsaza.lorsaza.data.Vacature;
import com.lorsaza.lorsaza.dto.ConfigDTO;
import com.lorsaza.lorsaza.dto.MatchCriteriaDTO;
import com.evlalin.utility.DeviceUtil;
import com.evlalin.utility.HttpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentApi {
	/**
	 * Decodes the Base64 constant, reads the bytes as UTF-16 and removes a fixed substring to get
	 * the key. Any failure is printed and yields an empty string, so signing still goes ahead with
	 * an empty key.
	 */
	private static String getApiKey()
	{
		try {
			String key2 = "//5GAFMAbwA3AEwAZABJAHcARABQAFQAQgBRADQAWABpAHIARQB3ADkAaABTAC8ANgAyAD8AdAA4AHoAYwA5ACMAKwBkADYAbwAmADcAawBpACUAZQA=";
			byte[] byteArrayKey1 = Base64.decode(key2, Base64.DEFAULT);
			String key1= new String(byteArrayKey1, "UTF-16");
			// strip the filler appended to the encoded key
			String key0= key1.replace("/62?t8zc9#+d6o&7ki%e","");	
			
			return key0;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return "";
	}
	/**
	 * Same steps as getApiKey. The secret is never sent as a parameter; it is only mixed into the
	 * hash base in getSignedParameters.
	 */
	private static String getApiSecret() {
		try {
			String secret2 = "//43AFMAXFCZDBQOoqTANBOGqgGtMMLAPpGvNEJACoLPHLzIIUW0IAmBTcJ7PGhUYWRBII6GVmCiCKGHySCtOUnSnUV1KTEGIxLxSTeIkRS7TUFRxDH0JC5GrtT4XGDJBjD3JJkIWiI5NFJZWaNSASnHJAFHMR4NQkUYRBsQ";
			byte[] byteArraySecret1 = Base64.decode(secret2, Base64.DEFAULT);
			String secret1 = new String(byteArraySecret1, "UTF-16");
			// strip the filler appended to the encoded secret
			String secret0 = secret1.replace("tNv6D38;68$7Bw,A/^N+", "");
			
			return secret0;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Signs against the config path, fetches the config and stores it when Gson can parse it. It
	 * returns the raw response text in every case, so the broadcast carries whatever the server
	 * sent, even unparseable text.
	 */
	private static String syncConfig(Context context) {
		Map<String, String> params = getSignedParameters(new HashMap<String, String>(), "/api/app/lorsaza/",context);
		Long lastFetch = LorsazaActivity.getLastFetchDate().getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		// The date and time take 19 characters, so a five-character offset such as +0100 gives 24,
		// the only length that gets rewritten; an offset already written as +01:00 (25 characters)
		// passes unchanged.
		String lastUpdate = format.format(lastFetch);
		// insert a colon into the zone offset (+0100 -> +01:00)
		if(lastUpdate.length() == 24)
			lastUpdate = lastUpdate.substring(0, lastUpdate.length()-2) + ":" + lastUpdate.substring(lastUpdate.length()-2);
		// Added after the hash was computed, so last_update is not part of the signed base.
		params.put("last_update", lastUpdate);
				
		String response = HttpHelper.fetchText("http://content.cms-host.example/api/app/lorsaza/", params, false, false, false);
		try {
			Gson gson = new GsonBuilder().create();
			ConfigDTO config = gson.fromJson(response, ConfigDTO.class);
			// Gson returns null for an empty response, which skips all database work; malformed
			// JSON throws JsonSyntaxException and is caught below.
			if(config != null && config.app != null) {
				PrefsUtil.saveNewVacancyCount(context, config.app.totalNew);
				MatchCriteriaDao dao = VacatureDatabase.getDaoSession(context).getMatchCriteriaDao();
				List<MatchCriteria> list = dao.loadAll();
				// we set appfilter to false for everything that was here, and set to true when it comes back
				for(MatchCriteria mc : list) {
					mc.setAppFilter(false);
					dao.update(mc);
				}
				
				for(MatchCriteriaDTO criteriaDTO : config.app.matchCriteria) {
					// Each criterion from the server is written with appFilter true and replaces
					// any row with the same id. A criterion missing from the response keeps the
					// false set in the loop above.
					MatchCriteria mc = new MatchCriteria(criteriaDTO.getId(), criteriaDTO.getIdentifier(), criteriaDTO.getName(), criteriaDTO.getValue(), criteriaDTO.getType(), true);
					if(dao.load(criteriaDTO.getId()) == null)
						dao.insert(mc);
					else
						dao.update(mc);
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return response;
		
	}
	/**
	 * Hashes the UTF-8 bytes of base and returns lowercase hex. Checked exceptions are rethrown
	 * unchecked, so callers see a RuntimeException rather than a fallback value.
	 */
	public static String sha256(String base) {
	    try{
	        MessageDigest digest = MessageDigest.getInstance("SHA-256");
	        byte[] hash = digest.digest(base.getBytes("UTF-8"));
	        StringBuffer hexString = new StringBuffer();

	        for (int i = 0; i < hash.length; i++) {
	            String hex = Integer.toHexString(0xff & hash[i]);
	            // Pads single-digit bytes so each byte takes two characters: 0x0a gives "a",
	            // written as "0a". This keeps the result at 64 characters.
	            if(hex.length() == 1) hexString.append('0');
	            hexString.append(hex);
	        }

	        return hexString.toString();
	    } catch(Exception ex){
	       throw new RuntimeException(ex);
	    }
	}
	/**
	 * Only view and the device fields are signed, against /api/get/lorsaza/<action>/. The request
	 * goes to urlString, which the caller fixes to the vacatures endpoint. The page and the three
	 * filters are added after signing, and null filters are left out.
	 */
	private static String getJson(String urlString, String action, Context context, int page, String location, String sector, String search) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("view", action);
		Map<String, String> paramsMap = getSignedParameters(params, "/api/get/lorsaza/" + action + "/", context);
		paramsMap.put("page", String.valueOf(page));
		
		if(location != null) paramsMap.put("location", location);
		if(sector != null) paramsMap.put("sector", sector);
		if(search != null) paramsMap.put("search", search);

		
		return HttpHelper.fetchText(urlString, paramsMap, false, false, false);
	}
	/**
	 * Adds device fields to the caller's map, which changes that map. It then builds a new map
	 * with api_key, timestamp and those fields, and appends a hash of them. Example base for
	 * config: host +
	 * "/api/app/lorsaza/_api_secret:S_api_key:K_device:phone_dpi:mdpi_os:android_os_version:…",
	 * with the remaining keys following in sorted order.
	 */
	private static Map<String, String> getSignedParameters(Map<String, String> params, String path, Context context) {
		Map<String,String> signedParams = new HashMap<String,String>();
		// Any density other than the four listed in the switch, such as 480, falls back to mdpi.
		String dpi = "mdpi";
		
		switch(context.getResources().getDisplayMetrics().densityDpi)
		{
		    case(DisplayMetrics.DENSITY_LOW):
		        dpi = "ldpi";
		        break;
		    case(DisplayMetrics.DENSITY_MEDIUM):
		        dpi = "mdpi";
		        break;
		    case(DisplayMetrics.DENSITY_HIGH):
		        dpi = "hdpi";
		        break;
		    case(DisplayMetrics.DENSITY_XHIGH):
		        dpi = "xhdpi";
		        break;
		}
		
		params.put("dpi", dpi);
		params.put("os", "android");
		params.put("device", (DeviceUtil.isTablet(context) ? "tablet" : "phone"));
		params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		params.put("screen_width", String.valueOf(PrefsUtil.getDisplayWidth(context)));
		params.put("screen_height", String.valueOf(PrefsUtil.getDisplayHeight(context)));
		@SuppressWarnings("deprecation")
		final String UID = Settings.Secure.getString ( context.getContentResolver(), Settings.Secure.ANDROID_ID);
		params.put("uid", UID);	
		
		
		//api key
		signedParams.put("api_key", getApiKey()); 
		
		// timestamp
		Long timestamp = System.currentTimeMillis() / 1000L;
		signedParams.put("timestamp", timestamp.toString());
		// params are copied in after api_key and timestamp, so a caller key with either name would
		// replace them.
		signedParams.putAll(params);
		
		// hash		
		String base = "http://content.cms-host.example"+ path + "_api_secret:" + getApiSecret();
		// TreeSet iterates keys in natural String order, which makes the base independent of
		// HashMap ordering. For example, "os" comes before "os_version" and "screen_height" before
		// "screen_width".
		Set<String> orderedKeys = new TreeSet<String>(signedParams.keySet());
		for (String k : orderedKeys) {
			base += "_" + k + ":" + signedParams.get(k);			
		}				
		
		String hashedBase = sha256(base);
		// hash is added after hashing, so it is not part of its own base.
		signedParams.put("hash", hashedBase);
		return signedParams;
	}
	/**
	 * Intents with any other action are ignored. Both branches run synchronously and broadcast
	 * when done.
	 */
	public static void handleIntent(Intent intent, Context context) {
		
		if(intent.getAction().equals("com.lorsaza.lorsaza.service.ActionGetView")) {
			String action = intent.getExtras().getString("com.lorsaza.lorsaza.service.ExtraViewName");
			// getInt returns 0 when the page extra is absent.
			int page = intent.getExtras().getInt("com.lorsaza.lorsaza.service.ExtraPage");
			String location = intent.getExtras().getString("com.lorsaza.lorsaza.service.ExtraLocation");
			String sector = intent.getExtras().getString("com.lorsaza.lorsaza.service.ExtraSector");
			String search = intent.getExtras().getString("com.lorsaza.lorsaza.service.ExtraSearch");
			// The first region entry and the sector prompt are placeholders for "no filter".
			// Mapping them to null leaves those parameters out of the request.
			if(location != null && location.equalsIgnoreCase(context.getResources().getStringArray(R.array.region_array)[0])) location = null;
			if(sector != null && sector.equalsIgnoreCase(context.getResources().getString(R.string.spinner_sector_prompt))) sector = null;
			loadView(action, context, page, location, sector, search);
			
			// Saved after the fetch and after normalisation, so a placeholder choice is stored as
			// null.
			PrefsUtil.saveString("lorsaza.lastLocation", location, context);
			PrefsUtil.saveString("lorsaza.lastSector", sector, context);
			PrefsUtil.saveString("lorsaza.lastSearch", search, context);
			
			
		} else if(intent.getAction().equals("com.lorsaza.lorsaza.service.ActionGetConfig")) {
			String configResult = syncConfig(context);
			
			Bundle extras = new Bundle();
			extras.putString("com.lorsaza.lorsaza.service.ExtraAction", "com.lorsaza.lorsaza.service.ActionGetConfig");
			extras.putString("com.lorsaza.lorsaza.service.ExtraData", configResult);
			
			sendBroadcastResult(extras, context);
		}
	}
	
	
	
	/**
	 * LocalBroadcastManager delivers only to receivers registered in this app process.
	 */
	private static void sendBroadcastResult(Bundle extras, Context context) {
		Intent broadcastIntent = new Intent("com.lorsaza.lorsaza.intent.ServiceFinished");
		broadcastIntent.putExtras(extras);
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}

	/**
	 * Outcomes: a "status" key gives result 400 with the info message; an empty "items" marks the
	 * last page with no result code; non-empty items give 200, are synced and mark not-last-page;
	 * any other object marks the last page; a JSON error gives 400.
	 */
	private static void loadView(String action, Context context, int page, String location, String sector, String search) {
		
		Bundle extras = new Bundle();
		extras.putString("com.lorsaza.lorsaza.service.ExtraAction", "com.lorsaza.lorsaza.service.ActionGetView");
		extras.putString("com.lorsaza.lorsaza.service.ExtraViewName", action);
		extras.putInt("com.lorsaza.lorsaza.service.ExtraPage", page);
		extras.putString("com.lorsaza.lorsaza.service.ExtraLocation", location);
		extras.putString("com.lorsaza.lorsaza.service.ExtraSector", sector);
		extras.putString("com.lorsaza.lorsaza.service.ExtraSearch", search);
		
		String message;
		String json = getJson("http://content.cms-host.example/api/get/lorsaza/vacatures/", action, context, page, location, sector, search);
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject.has("status")) {
				// If "info" is missing, getString throws JSONException. The catch then sets 400,
				// but no message is added.
				message = jsonObject.getString("info");
				extras.putInt("com.lorsaza.lorsaza.service.ExtraResult", 400);
				extras.putString("com.lorsaza.lorsaza.service.ExtraResultMessage", message);
				Log.i("Error", message);
			} else if(jsonObject.has("items")) {
				JSONArray dataArray = jsonObject.getJSONArray("items");
				if(dataArray.length() == 0) {
					extras.putBoolean("com.lorsaza.lorsaza.intent.extraLastPage", true);
				} else {
					extras.putInt("com.lorsaza.lorsaza.service.ExtraResult", 200);
					VacatureSync.syncVacatures(dataArray, action, context);
					extras.putBoolean("com.lorsaza.lorsaza.intent.extraLastPage", false);
				}
			} else {
				extras.putBoolean("com.lorsaza.lorsaza.intent.extraLastPage", true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			extras.putInt("com.lorsaza.lorsaza.service.ExtraResult", 400);
		}

		sendBroadcastResult(extras, context);
		
	}
	/**
	 * Writes json to a temp file in the cache dir and uploads it as the multipart part "data",
	 * then returns the server's "success" flag. The signed path is urlString with the host
	 * removed, so a URL on another host is signed with its full text as the path.
	 */
	public static boolean postJsonFile(String action, Long vacancyId, String urlString, String json, Context context) {		
		Map<String,String> params = new HashMap<String,String>();
		params.put("view", action);
		params.put("item", String.valueOf(vacancyId));
		
		Map<String, String> signedParams = getSignedParameters(params, urlString.replace("http://content.cms-host.example", ""), context);
	
		try {
			File temp = File.createTempFile("person", ".json",context.getCacheDir());
			// Uses the platform default charset, which is UTF-8 on Android.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(temp));
			outputStreamWriter.write(json);
			outputStreamWriter.close();

			FileInputStream tempInput = new FileInputStream(temp);
			InputStream input = HttpHelper.postMultipart(urlString, signedParams, tempInput, "data", ".json", context);
			tempInput.close();
			temp.delete();
			
			InputStreamReader is = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(is);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
	    
			String responseText = sb.toString();
			JSONObject jsonObject = new JSONObject(responseText);
			// A missing or non-boolean "success" throws, and the catch returns false.
			boolean success = jsonObject.getBoolean("success");
			return success;
			
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns false without contacting the server when the vacancy is not stored locally. On
	 * success it marks the vacancy applied and deletes the cached CV.
	 */
	public static boolean applyForJob(String action, Long vacancyId, String urlString, String firstName, String lastName, String phone, String email, String comment, Context context) {
		
		Vacature vacancy = VacatureDatabase.getDaoSession(context).getVacatureDao().load(vacancyId);
		
		if(vacancy == null)
			return false;
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("view", action);
		
		params.put("item", String.valueOf(vacancyId));
		params.put("first_name", firstName);
		params.put("last_name", lastName);
		params.put("email", email);
		params.put("phone", phone);
		params.put("comment", comment);
		
		Map<String, String> signedParams = getSignedParameters(params, urlString.replace("http://content.cms-host.example", ""), context);

		try {
			File f = PrefsUtil.getCacheFile(context);
    		InputStream inputStream = null;
    		String extension = null;
    		
			// If no CV file exists, the stream and extension stay null and are passed that way to
			// postMultipart.
			if(f.exists()) {
				inputStream = new FileInputStream(f);
				extension = PrefsUtil.getCvExtension(context);
				Log.i("PS_EXTENSION", String.valueOf(extension));
				// Normalises the extension: null becomes ".bin", and "pdf" becomes ".pdf".
				if(extension == null) extension = ".bin";
				if(!extension.startsWith(".")) extension = "." + extension;
			}
			
			InputStream input = HttpHelper.postMultipart(urlString, signedParams, inputStream, "cv", extension, context);
			
			InputStreamReader is = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(is);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			if(inputStream != null) inputStream.close();
	    
			String responseText = sb.toString();
			JSONObject jsonObject = new JSONObject(responseText);
			boolean success = jsonObject.getBoolean("success");
			if(success) {
				vacancy.setAppliedForJob(true);
				VacatureDatabase.getDaoSession(context).getVacatureDao().update(vacancy);
				// The CV is kept after a failure, for the retry.
				f.delete();
			}
			return success;
			
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;

	}
}
