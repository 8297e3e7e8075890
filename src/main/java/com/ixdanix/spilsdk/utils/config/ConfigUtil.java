/*
 * Keeps the game configuration as JSON text under "GameConfig" in the package-named
 * SharedPreferences. processConfigJSON stores a server response, and requestConfig only sends a
 * "requestConfig" event without handling any reply. Both getters read the stored text. When
 * nothing is stored yet, they load the bundled asset defaultGameConfig.json, save it under the
 * same key and read from it. Parse errors and missing keys are printed and give a null result.
 */
package com.ixdanix.spilsdk.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtil {

	public static void processConfigJSON(String responseBody, Context context) {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// A null response leaves any previously stored config unchanged.
		if (responseBody != null) {
			settings.edit().putString("GameConfig", responseBody).apply();
		}
	}


	public static void requestConfig(Context context) {
		Event event = new Event();
		event.setName("requestConfig");
		SpilSdk.getInstance(context).trackEvent(event, null);

	}


	public static String getConfigValue(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String gameJSONString = settings.getString("GameConfig", null);
		String value = null;
		if (gameJSONString != null) {
			try {
				JSONObject gameJSON = new JSONObject(gameJSONString);
				// getString throws for a missing key, which is caught so the result stays null;
				// Android's getString also turns non-string values into text, e.g. 5 becomes "5".
				value = gameJSON.getString(key);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			// The first read seeds the preferences from the asset, so later reads use the stored
			// copy; if the asset cannot be read, nothing is stored and null is returned.
			String jsonString = loadConfigFromAssets(context);
			if (jsonString != null) {
				SharedPreferences.Editor preferencesEditor = settings.edit();
				preferencesEditor.putString("GameConfig", jsonString).apply();
				try {
					JSONObject configJSON = new JSONObject(jsonString);
					value = configJSON.getString(key);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	public static String getConfigAll(Context context) {

		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String gameJSONString = settings.getString("GameConfig", null);
		String value = null;

		if (gameJSONString != null) {
			try {
				JSONObject gameJSON = new JSONObject(gameJSONString);
				// Parsing and serializing again means stored text that is not valid JSON yields
				// null, and the output can differ from the stored text in spacing or key order.
				value = gameJSON.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {

			String jsonString = loadConfigFromAssets(context);
			if (jsonString != null) {
				SharedPreferences.Editor preferencesEditor = settings.edit();
				preferencesEditor.putString("GameConfig", jsonString).apply();
				try {
					JSONObject configJSON = new JSONObject(jsonString);
					value = configJSON.toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		return value;
	}


	private static String loadConfigFromAssets(Context context) {

		String json = null;
		try {
			InputStream is = context.getAssets().open("defaultGameConfig.json");

			// The buffer is sized from available() and filled with one read, then decoded as
			// UTF-8; any IOException results in null.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();


			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();

		}

		return json;

	}

}
