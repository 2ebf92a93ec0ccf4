/*
 * Robolectric tests of car mode, the CarActivity screen that MainActivity opens from its menu.
 * Before each test, the news, ad, stream and los_angeles weather URLs are registered as media, the
 * launcher is built and car mode is opened with a menu-click broadcast. The tests drive car mode
 * through touches on its background, UI broadcasts, location settings and direct calls on
 * AudioServiceController. They check the status label, the volume, alert dialog texts, the
 * service's current URL and the flags of WeatherAudio read by reflection. The choreographer stays
 * paused, so time moves only through advance's 10 ms steps and settle's real waits.
 */
package com.mirabex.tunekast3;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirabex.tunekast3.activities.CarActivity;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceWeatherAudioFilter;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.controllers.AudioUiController;
import com.mirabex.tunekast3.controllers.MenuController;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.utils.weather.WeatherAudio;
import com.mirabex.tunekast3.utils.weather.WeatherAudioListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import roboguice.RoboGuice;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

public class CarModeTest extends AppTestBase {

	/**
	 * UI is the prefix of the audio UI actions broadcast below; W is the shared start of every
	 * weather audio URL on the local server.
	 */
	private static final String UI = "com.mirabex.WMMJFMAudioUiController.", W = "http://127.0.0.1:8765/audio/weather_";
	private MainActivity main;
	private CarActivity car;
	private AudioServiceController c;
	private SharedPreferences prefs;
	private ShadowLocationManager lm;

	@Before
	public void openCarMode() {
		for (String s : new String[] { "news", "ad", "stream" }) {
			// The stream gets 9999999 ms so it never ends during a test; every other file lasts
			// 1000 ms, short enough to finish inside the waits below.
			media("http://127.0.0.1:8765/audio/" + s + ".mp3", s.equals("stream") ? 9999999 : 1000);
		}
		for (String s : new String[] { "lead_los_angeles", "forecast_los_angeles", "preroll_los_angeles" }) {
			media(W + s + ".mp3", 1000);
		}
		main = launch();
		ShadowChoreographer.setPaused(true); // the radio's endless spinner; frames then need advance()'s small steps
		// These are the launcher injector's instances; prefs is where the gps_enabled choice is
		// stored, which the dialog test reads back.
		c = RoboGuice.getInjector(main).getInstance(AudioServiceController.class);
		prefs = RoboGuice.getInjector(main).getInstance(SharedPreferences.class);
		// Through this shadow, tests switch location providers on or off and set the last known
		// fix.
		lm = shadowOf((LocationManager) main.getSystemService(LocationManager.class));
		car = open();
	}

	/**
	 * Opens car mode the way a menu click does, then sets its parent to main, the same step
	 * AppTestBase.push applies to child screens.
	 */
	private CarActivity open() {
		main.sendBroadcast(new Intent(MenuController.ACTION_MENU_ITEM_CLICKED).putExtra(MenuController.EXTRAS_MENU_ITEM,
				MenuController.CAR_MODE));
		advance(100);
		CarActivity a = (CarActivity) main.getLocalActivityManager().getCurrentActivity();
		shadowOf(a).setParent(main);
		return a;
	}


	private char status(CarActivity a) {
		// Only the label's first character is compared, e.g. 'P', 'S' or 'C'.
		return ((TextView) a.findViewById(R.id.car_mode_status_label)).getText().charAt(0);
	}

	private void touch(int action, float x) {
		long t = SystemClock.uptimeMillis();
		// Sends one touch at (x, 10) straight to the background, using the current uptime as both
		// down time and event time; only x varies between calls.
		car.findViewById(R.id.car_mode_background).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
	}

	/**
	 * Each tap is a down and an up, with 50 ms before the next tap. The closing 400 ms lets the
	 * last tap be handled before the caller checks anything.
	 */
	private void taps(int n) {
		for (int i = 0; i < n; i++) {
			touch(MotionEvent.ACTION_DOWN, 10);
			touch(MotionEvent.ACTION_UP, 10);
			advance(50);
		}
		advance(400);
	}

	/** A double tap; waits for the weather service's answer: a message or what plays. */
	private void weather() {
		// Remembers the latest dialog and the current URL, so the loop below stops as soon as
		// either one changes.
		Object d = ShadowAlertDialog.getLatestAlertDialog(), u = c.getCurrentServiceUrl();
		taps(2);
		// Waits at most 100 rounds of at least 50 ms each, about 5 s, for a new dialog or a
		// different URL.
		for (int i = 0; i < 100 && d == ShadowAlertDialog.getLatestAlertDialog() && Objects.equals(u, c.getCurrentServiceUrl()); i++) {
			settle(50);
		}
	}

	private void at(boolean gps, double lat, double lon) {
		prefs.edit().putBoolean("gps_enabled", gps).commit();
		Location l = new Location(GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// A latitude of 0 leaves no last known fix at all, which the location failure test relies
		// on.
		lm.setLastKnownLocation(GPS_PROVIDER, lat == 0 ? null : l);
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void opensWithSlideAndShowsStatus() {
		// Opening starts a slide: the first animation recorded on the root is a
		// TranslateAnimation.
		assertTrue(shadowOf((View) car.findViewById(R.id.car_mode_root)).getAnimations().get(0) instanceof TranslateAnimation);
		String seen = "" + status(car);
		// Starting from C, the play, pause, buffering and reconnect broadcasts give P, S, C and C;
		// the reconnect also shows a toast.
		for (String s : "PlayRadio PauseRadio BufferingRadio ReconnectedStream".split(" ")) {
			main.sendBroadcast(new Intent(UI + s));
			advance(100);
			seen += status(car);
		}
		assertEquals("CPSCC", seen);
		assertEquals(car.getString(R.string.stream_reconnected), ShadowToast.getTextOfLatestToast());
		// A car mode opened after a direct updateUi shows that state, and disposing
		// AudioUiController does not reset the state.
		c.updateUi(UI + "PlayRadio", null);
		assertEquals('P', status(open()));
		c.updateUi(UI + "ResumeEpisode", null);
		assertEquals('S', status(open()));
		RoboGuice.getInjector(main).getInstance(AudioUiController.class).dispose();
		assertEquals('S', status(open()));
	}

	@Test
	public void tapTogglesRadioAndDragSetsVolume() {
		// A single tap toggles the radio on, and the next single tap toggles it off.
		taps(1);
		assertTrue(c.isRadioPlaying());
		taps(1);
		assertFalse(c.isRadioPlaying());
		// Dragging across half the root's width adds half of getMaxVolume. With a maximum of 15,
		// for example, the volume goes from 5 to 5 + 15/2 = 12.
		c.setVolume(5);
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + car.findViewById(R.id.car_mode_root).getWidth() / 2);
		touch(MotionEvent.ACTION_UP, 10);
		assertEquals(5 + c.getMaxVolume() / 2, c.getVolume());
		c.setVolume(5);
		touch(MotionEvent.ACTION_DOWN, 10);
		// The same half-width drag, split into 20 moves of a fortieth each, must give the same
		// volume, so only the total distance counts.
		for (int i = 1; i <= 20; i++) {
			touch(MotionEvent.ACTION_MOVE, 10 + i * car.findViewById(R.id.car_mode_root).getWidth() / 40);
		}
		touch(MotionEvent.ACTION_UP, 10);
		assertEquals(5 + c.getMaxVolume() / 2, c.getVolume());
	}

	@Test
	public void doubleTapWithoutLocationTellsWhy() {
		// With both providers off, the message depends on the stored choice: gps_enabled false
		// gives gps_disallowed, and true gives gps_disabled_all_providers.
		lm.setProviderEnabled(GPS_PROVIDER, false);
		lm.setProviderEnabled("network", false);
		at(false, 34.05, -118.24);
		weather();
		assertEquals(car.getString(R.string.gps_disallowed), message());
		at(true, 34.05, -118.24);
		weather();
		assertEquals(car.getString(R.string.gps_disabled_all_providers), message());
		lm.setProviderEnabled(GPS_PROVIDER, true);
		// With GPS on but no last known fix, the message is gps_get_location_problems and no URL
		// is playing.
		at(true, 0, 0);
		weather();
		assertEquals(car.getString(R.string.gps_get_location_problems), message());
		assertNull(c.getCurrentServiceUrl());
	}

	@Test
	public void doubleTapPlaysWeatherThenRestoresRadio() {
		taps(1);
		// Starts the radio and waits until it has passed the two 1000 ms items and reached
		// stream.mp3.
		advance(3000);
		assertTrue(c.getCurrentServiceUrl().endsWith("stream.mp3"));
		at(true, 34.05, -118.24);
		weather();
		List<String> played = new ArrayList<String>();
		// Samples the URL every 10 ms for 600 steps (6 s) and keeps each new name in the order it
		// was first seen.
		for (int i = 0; i < 600; i++) {
			String u = c.getCurrentServiceUrl().substring(28);
			if (!played.contains(u)) {
				played.add(u);
			}
			advance(10);
		}
		// The weather parts play in startNextAudio's order, lead, forecast, then pre-roll, and
		// afterwards the radio is playing again.
		assertEquals("[weather_lead_los_angeles.mp3, weather_forecast_los_angeles.mp3, weather_preroll_los_angeles.mp3]",
				played.subList(0, 3).toString());
		assertTrue(c.isRadioPlaying());
	}

	@Test
	public void weatherFailuresAreShown() {
		at(true, 40.71, -74.0);
		weather();
		// For this location, the service's answer is shown as weather_incorrect_location.
		assertEquals(car.getString(R.string.weather_incorrect_location), message());
		// Only the forecast file is registered for the second location. The lead therefore fails
		// to play, leadAudioPlayError is set, and playback moves on to the forecast.
		media(W + "forecast_san_diego.mp3", 1000);
		at(true, 32.7, -117.1);
		weather();
		assertEquals(W + "forecast_san_diego.mp3", c.getCurrentServiceUrl());
		assertEquals(true, getField(c.getWeatherAudio(), "leadAudioPlayError"));
		advance(2000);
		// Points the weather service at port 1 on this machine, where the request gets no answer;
		// the result is weather_service_unavalable.
		c.configure(main, new Gson().fromJson("{weatherServiceUrl:'http://127.0.0.1:1/weather'}", StationProfile.class));
		weather();
		assertEquals(car.getString(R.string.weather_service_unavalable), message());
	}

	@Test
	public void weatherFilterBranches() {
		MediaServiceWeatherAudioFilter f = new MediaServiceWeatherAudioFilter(c);
		// With no weather audio set, onStopNative returns true for 0 and false for 1.
		assertTrue(f.onStopNative(0, 0));
		assertFalse(f.onStopNative(1, 0));
		// The WeatherAudio has only a pre-roll URL, and the listener is a proxy that records the
		// name of every method called on it.
		WeatherAudio w = new Gson().fromJson("{preRollAudioUrl:'" + W + "preroll_los_angeles.mp3'}", WeatherAudio.class);
		final List<String> calls = new ArrayList<String>();
		setField(c, "weatherAudio", w);
		setField(c, "weatherAudioListener", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WeatherAudioListener.class }, (p, m, a) -> calls.add(m.getName()) ? null : null));
		// Before any part has started, 1 still returns false. After two startNextAudio calls the
		// next part is the pre-roll, which the filter starts without calling the listener.
		assertFalse(f.onStopNative(1, 0));
		w.startNextAudio();
		w.startNextAudio();
		assertTrue(f.onStopNative(1, 0));
		assertEquals(W + "preroll_los_angeles.mp3", c.getCurrentServiceUrl());
		assertTrue(calls.isEmpty());
		// Together, these three calls produce three onAudioStopped calls, and only the call with 3
		// sets forecastAudioPlayError.
		assertTrue(f.onStopNative(1, 0));
		assertTrue(f.onStopNative(2, 0));
		assertEquals(false, getField(w, "forecastAudioPlayError"));
		assertTrue(f.onStopNative(3, 0));
		assertEquals(true, getField(w, "forecastAudioPlayError"));
		assertEquals(3, Collections.frequency(calls, "onAudioStopped"));
	}

	@Test
	public void exitClosesOnceAndTellsTheLauncher() {
		// Two clicks must close car mode once. The root records just one animation after the
		// opening slide, the screen is destroyed, the content frame is emptied and the closed
		// broadcast is sent.
		View exit = car.findViewById(R.id.car_mode_exit);
		exit.performClick();
		exit.performClick();
		advance(1000);
		assertEquals(2, shadowOf((View) car.findViewById(R.id.car_mode_root)).getAnimations().size());
		assertTrue(car.isDestroyed());
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.content_frame)).getChildCount());
		assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.mirabex.WMMJFM.actionCarModeClosed".equals(i.getAction())));
	}

	@Test
	public void gpsDialogsStoreTheChoiceOrOpenSettings() {
		final StringBuilder ran = new StringBuilder();
		// Each round appends y or n for the callback that ran, then T or F for the stored
		// gps_enabled. The negative button runs the first callback and stores true; the positive
		// button and cancel run the second callback and store false.
		int[] buttons = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0 };
		for (int b : buttons) {
			car.showEnableGPSDialog(() -> ran.append('y'), () -> ran.append('n'));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (b == 0) {
				d.cancel();
			} else {
				d.getButton(b).performClick();
			}
			advance(100);
			ran.append(prefs.getBoolean("gps_enabled", false) ? 'T' : 'F');
		}
		assertEquals("yTnFyTnF", ran.toString());
		// The positive button first starts ACTION_LOCATION_SOURCE_SETTINGS. After
		// checkActivities(true) makes starts with no matching activity fail, the same click shows
		// gps_fail_to_open_settings.
		car.showGPSSettingsDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		advance(100);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main.getApplication()).getNextStartedActivity().getAction());
		shadowOf(main.getApplication()).checkActivities(true);
		car.showGPSSettingsDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		advance(100);
		assertEquals(car.getString(R.string.gps_fail_to_open_settings), message());
	}
}
