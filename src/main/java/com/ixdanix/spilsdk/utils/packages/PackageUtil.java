/*
 * Stores the server's package data as JSON text under "GamePackages" in the package-named
 * SharedPreferences and answers lookups by parsing it again each time. The stored object must hold
 * a "packages" array and, for promotions, a "promotions" array, with entries that carry a
 * "packageId". requestPackages sends a "requestPackages" event whose listener does nothing. Within
 * this class, the stored data changes only through processPackageJSON. Every getter returns null
 * if nothing is stored, if a key is missing or if the JSON is malformed.
 */
package com.ixdanix.spilsdk.utils.packages;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageUtil {


	/**
	 * A null response keeps the previously stored package data.
	 */
	public static void processPackageJSON(String responseBody, Context context) {
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		if (responseBody != null) {
			settings.edit().putString("GamePackages", responseBody).apply();
		}
	}


	/**
	 * Linear search that returns the first entry whose "packageId" equals the argument, e.g.
	 * stored {"packages":[{"packageId":"p1"}]} with "p1" returns {"packageId":"p1"} as text; no
	 * match returns null.
	 */
	public static String getPackage(Context context, String packageID) {

		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String gameJSONString = settings.getString("GamePackages", null);
		String value = null;

		if (gameJSONString != null) {
			try {
				JSONObject gameJSON = new JSONObject(gameJSONString);
				// The array is fetched as a string and parsed again, so a "packages" value that is
				// not a JSON array throws and is caught as a null result.
				JSONArray packages = new JSONArray(gameJSON.getString("packages"));
				for (int i = 0; i < packages.length(); i++) {
					if (packages.getJSONObject(i).getString("packageId").equals(packageID)) {
						value = packages.getJSONObject(i).toString();
						break;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return value;
	}
	public static String getAllPackages(Context context) {

		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String gameJSONString = settings.getString("GamePackages", null);
		String value = null;

		if (gameJSONString != null) {
			try {
				JSONObject gameJSON = new JSONObject(gameJSONString);
				JSONArray packages = new JSONArray(gameJSON.getString("packages"));
				value = packages.toString();



			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return value;
	}


	/**
	 * Promotions are matched on their "packageId" field as well, so promotionID is compared with
	 * that field, and the first match wins.
	 */
	public static String getPromotion(Context context, String promotionID) {


		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
		String gameJSONString = settings.getString("GamePackages", null);
		String value = null;

		if (gameJSONString != null) {
			try {
				JSONObject gameJSON = new JSONObject(gameJSONString);
				JSONArray promotions = new JSONArray(gameJSON.getString("promotions"));
				for (int i = 0; i < promotions.length(); i++) {
					if (promotions.getJSONObject(i).getString("packageId").equals(promotionID)) {
						value = promotions.getJSONObject(i).toString();
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return value;

	}


	public static void requestPackages(Context context) {

		Event event = new Event();
		event.setName("requestPackages");
		// The response is not used here; the package data is only stored when processPackageJSON
		// is called with a response body.
		SpilSdk.getInstance(context).trackEvent(event, new EventActionListener() {
			@Override
			public void onResponse(ResponseEvent responseEvent) {

			}
		});

	}

}
