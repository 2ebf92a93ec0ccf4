/*
 * Static wrapper over the Google Analytics SDK that keeps one Tracker per id in GA_TRACKING_IDS.
 * initialize must run after the ids are filled in: it creates a tracker for each id and stores it
 * keyed by that id. Duplicate ids therefore collapse to one tracker, and ids added later are
 * ignored until initialize runs again. start and stop send session start and end events, and
 * sendEvent sends a plain event, to every stored tracker. Before initialize the map is empty and
 * nothing is sent.
 */
package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Context;

import com.mirabex.tunekast3.Application;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleAnalytics {

	public static final String TEXT_STATION = "textStation_android";
	public static final String SMS_STATION = "smsStation_android";
	public static final String SCHEDULE_STATION = "scheduleStation_android";
	public static final String PLAYLIST_RECENTLY_PLAYED = "playlistRecentlyPlayed_android";
	public static final String PLAYLIST_MOST_POPULAR = "playlistMostPopular_android";
	public static final String SCHEDULE_LOCAL = "scheduleLocal_android";
	public static final String FACEBOOK = "facebook_android";
	public static final String TWITTER = "twitter_android";
	public static final String RADIO_ON = "radioOn_android";
	public static final String RADIO_OFF = "radioOff_android";
	public static final String ALARM_ACTIVATED = "alarmActivated_android";
	public static final String VIDEOS = "videos_android";
	public static final String PODCASTS = "podcasts_android";
	public static final String HELP = "help_android";
	public static final String LOCAL = "local_android";
	public static final String APP_START = "appStart_android";
	public static final String APP_START_FG_2 = "appStartFg2";
	public static final String APP_IN_FOREGROUND = "appInForeground_android";
	public static final String APP_IN_BACKGROUND = "appInBackground_android";
	public static final String APP_SESSION_START = "session start";
	public static final String APP_SESSION_END = "session end";

	/**
	 * Category shared by every event sent from this class; callers supply only the action.
	 */
	private static final String CATEGORY = "TuneKast3.0_android";

	public static ArrayList<String> GA_TRACKING_IDS = new ArrayList<String>();
	/**
	 * Keyed by tracking id; calling initialize again replaces the tracker stored for each id.
	 */
	private static HashMap<String, Tracker> trackers = new HashMap<String, Tracker>(); 

	public static void initialize(Application app) {
		com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(app.getApplicationContext());
		analytics.getLogger().setLogLevel(0);
		for (int i = 0; i < GA_TRACKING_IDS.size(); i++) {
			Tracker tracker = analytics.newTracker(GA_TRACKING_IDS.get(i));
			if (tracker != null) {
				trackers.put(GA_TRACKING_IDS.get(i), tracker);
			}
		}
	}

	public static void start(Activity activity) {		
		for (Tracker tracker: trackers.values()) {
			// The screen name is the activity's canonical class name, which is null for anonymous
			// or local classes.
			tracker.setScreenName(activity.getClass().getCanonicalName());
			// "sc" is the Measurement Protocol session-control parameter: "start" forces a new
			// session with this hit, and stop sends "end" to close it.
			tracker.send(new HitBuilders.EventBuilder(CATEGORY, APP_SESSION_START).set("sc", "start").build());
		}
	}

	public static void stop(Activity activity) {
		for (Tracker tracker: trackers.values()) {
			tracker.setScreenName(activity.getClass().getCanonicalName());
			tracker.send(new HitBuilders.EventBuilder(CATEGORY, APP_SESSION_END).set("sc", "end").build());
		}
	}

	public static void sendEvent(Context context, String action) {
		for (Tracker tracker: trackers.values()) {
			// Sends to every tracker without changing the screen name, so the hit carries whatever
			// screen name the last start or stop set.
			tracker.send(new HitBuilders.EventBuilder(CATEGORY, action).build());
		}
	}

}
