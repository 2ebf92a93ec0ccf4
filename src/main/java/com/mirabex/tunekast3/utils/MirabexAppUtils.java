package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers used across the app.
 */
public class MirabexAppUtils {

	private static final String SHARED_SHOWING_AD = "SHARED_SHOWING_AD";

	/**
	 * Parses ad parameters written as "key=value" pairs joined by "&", e.g. "section=menu&age=30".
	 * A pair without "=" gets an empty value; null or empty text gives an empty map.
	 */
	public static Map<String, Object> createMapFromAdParameters(String parameters) {
		Map<String, Object> result = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(parameters)) {
			for (String pair : parameters.split("&")) {
				if (pair.length() > 0) {
					int separator = pair.indexOf('=');
					if (separator < 0) {
						result.put(pair, "");
					} else {
						result.put(pair.substring(0, separator), pair.substring(separator + 1));
					}
				}
			}
		}
		return result;
	}

	/**
	 * "Version " and the versionName of the manifest.
	 */
	public static String getVersionForSplash(Context context) {
		try {
			return "Version " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	public static Bitmap loadNonPurgeableBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Starts the given activity class with the extras of the given intent.
	 */
	public static void openActivity(Activity activity, Class<?> activityClass, Intent intent) {
		Intent start = new Intent(activity, activityClass);
		if (intent.getExtras() != null) {
			start.putExtras(intent.getExtras());
		}
		activity.startActivity(start);
	}

	public static void openBrowser(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Remembers in the default preferences whether the user opened an ad.
	 */
	public static void setShowingAd(boolean showingAd, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHARED_SHOWING_AD, showingAd).commit();
	}
}
