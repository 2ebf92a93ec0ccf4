/*
 * Reads the bundled JSON into one object holding the profile, menu, tracking ids and page ad; each
 * load call parses the resource afresh.
 */
package com.mirabex.tunekast3.models;

import android.content.Context;

import com.google.gson.Gson;
import com.mirabex.tunekast3.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The station settings shipped with the app in res/raw/station_settings.json.
 */
public class StationSettings {

	private StationProfile stationProfile;
	private NavigationControl navigationControl;
	private ArrayList<String> trackingIds;
	/** Absent when the station has no default page ad. */
	private AdRequestProperties pageAdProperties;

	/**
	 * Decodes the resource as UTF-8 and closes it on every path through try-with-resources.
	 */
	public static StationSettings load(Context context) {
		try (Reader reader = new InputStreamReader(
				context.getResources().openRawResource(R.raw.station_settings), StandardCharsets.UTF_8)) {
			// Malformed JSON throws Gson's unchecked JsonSyntaxException past this block; a key
			// absent from the file leaves its field null.
			return new Gson().fromJson(reader, StationSettings.class);
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked exception so load declares no throws
			// clause.
			throw new IllegalStateException("station settings unreadable", e);
		}
	}

	public StationProfile getStationProfile() {
		return stationProfile;
	}

	public NavigationControl getNavigationControl() {
		return navigationControl;
	}

	public ArrayList<String> getTrackingIds() {
		return trackingIds;
	}

	public AdRequestProperties getPageAdProperties() {
		return pageAdProperties;
	}
}
