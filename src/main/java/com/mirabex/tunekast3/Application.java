package com.mirabex.tunekast3;

import com.mirabex.tunekast3.models.StationSettings;
import com.mirabex.tunekast3.utils.GoogleAnalytics;

/**
 * Starts analytics with the tracking ids of the station settings.
 */
public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// GoogleAnalytics creates trackers only for the ids present when initialize runs.
		GoogleAnalytics.GA_TRACKING_IDS = StationSettings.load(this).getTrackingIds();
		GoogleAnalytics.initialize(this);
	}
}
