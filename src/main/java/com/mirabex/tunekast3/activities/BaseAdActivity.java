/*
 * Gives ad-bearing screens a banner whose requests follow the screen's lifecycle. onCreate builds
 * an AdScreen, initializeAdBanner hands it the ad view, the container and the stored properties,
 * onResume starts requests and onPause cancels them. AdScreen posts itself on a main-looper
 * handler, and each run requests one ad and then posts itself again after the poll time, so a
 * single pending callback drives the polling. Its listener callbacks show the container when an ad
 * arrives and hide it when a request fails. BaseAdActivityGroup reuses the same AdScreen and its
 * static indicator and touch helpers.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.mirabex.tunekast3.controllers.AudioUiController;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import roboguice.activity.RoboActivity;

/**
 * A screen with an ad banner (requested while the screen is resumed, hidden when no ad comes), a
 * loading indicator and an enlarged touch area.
 */
public abstract class BaseAdActivity extends RoboActivity {

	/**
	 * Preference key under which MainActivity stores the station's page ad as JSON;
	 * createAdBannerProperties reads it back with the same key.
	 */
	static final String SHARED_PAGE_MASTER_AD_PROPERTIES = "SHARED_PAGE_MASTER_AD_PROPERTIES";

	@Inject
	protected AudioUiController audioUiController;

	@Inject
	protected UiCalculations uiCalculations;

	@Inject
	private SharedPreferences preferences;

	/** Drops its work once the screen is destroyed. */
	protected HandlerWrapper handlerWrapper;

	/**
	 * Created in onCreate, and the lifecycle methods below dereference it, so onCreate must run
	 * before them.
	 */
	private AdScreen adScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adScreen = new AdScreen(this);
		handlerWrapper = new HandlerWrapper(this, new Handler(Looper.getMainLooper()), new ClosableEntity() {
			@Override
			public boolean isClosed() {
				return isDestroyed();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.start(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until initializeAdBanner has given properties, this only sets the resumed flag and
		// requests nothing.
		adScreen.resume();
	}

	@Override
	protected void onPause() {
		// Removes the pending request so no ads are fetched while the screen is not in front.
		adScreen.pause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.stop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		handlerWrapper.dispoce();
		super.onDestroy();
	}

	protected abstract AdMarvelView getAdMarvelView();

	protected abstract ViewGroup getAdBannerContainer();

	/**
	 * The station's default page ad, as the launcher stored it; null when it has none.
	 */
	protected AdRequestProperties createAdBannerProperties() {
		return (AdRequestProperties) JSONSharedPreferencesStorage.get(SHARED_PAGE_MASTER_AD_PROPERTIES,
				AdRequestProperties.class, preferences);
	}

	/**
	 * Takes the banner's properties from createAdBannerProperties(); no properties, no banner.
	 */
	protected void initializeAdBanner() {
		// The subclass's views must exist by now, because initialize calls methods on both the ad
		// view and the container.
		adScreen.initialize(getAdMarvelView(), getAdBannerContainer(), createAdBannerProperties());
	}

	/**
	 * Requests an ad after the delay, then every poll time while the screen is resumed.
	 */
	protected void startAdBannerTimer(long delay, String reason) {
		LogFactory.get().i(getClass(), "ad banner timer started: " + reason);
		// The delay is posted even while paused, but run checks the resumed flag, so such a timer
		// requests nothing and does not repeat.
		adScreen.start(delay);
	}

	protected void showIndicator(ImageView indicator) {
		AdScreen.showIndicator(indicator);
	}

	protected void hideIndicator(ImageView indicator) {
		AdScreen.hideIndicator(indicator);
	}

	/**
	 * Clicks on the area go to the target.
	 */
	protected void expandTouchArea(View area, View target) {
		AdScreen.expandTouchArea(area, target);
	}

	/**
	 * The banner, indicator and touch area parts shared with BaseAdActivityGroup.
	 */
	static class AdScreen implements Runnable, AdMarvelView.AdMarvelViewListener {

		private final Activity activity;
		/**
		 * Bound to the main looper, so run and its calls on the ad view happen on the UI thread.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private AdMarvelView adMarvelView;
		private ViewGroup container;
		private AdRequestProperties properties;
		/**
		 * True from resume until pause.
		 */
		private boolean resumed;

		AdScreen(Activity activity) {
			this.activity = activity;
		}

		void initialize(AdMarvelView adMarvelView, ViewGroup container, AdRequestProperties properties) {
			this.adMarvelView = adMarvelView;
			this.container = container;
			this.properties = properties;
			adMarvelView.setListener(this);
			// With null properties the banner is hidden, and resume and run then never request an
			// ad.
			container.setVisibility(properties == null ? View.GONE : View.VISIBLE);
		}

		void start(long delay) {
			// Removing first keeps at most one pending request: resume posts at 0 ms, then
			// startAdBannerTimer(5000) replaces it with a single request 5000 ms later instead of
			// adding a second poll loop.
			handler.removeCallbacks(this);
			handler.postDelayed(this, delay);
		}

		void resume() {
			resumed = true;
			if (properties != null) {
				start(0);
			}
		}

		void pause() {
			resumed = false;
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			// Both checks are needed, because pause only removes callbacks that are still pending,
			// and properties stays null when initializeAdBanner was never called.
			if (resumed && properties != null) {
				adMarvelView.requestNewAd(MirabexAppUtils.createMapFromAdParameters(properties.getAdParameters()),
						properties.getPartnerId(), properties.getSiteId(), activity);
				// A poll time of zero or less gives a single request; 30000 posts this runnable
				// again 30 seconds after each request.
				if (properties.getPollTime() > 0) {
					handler.postDelayed(this, properties.getPollTime());
				}
			}
		}

		@Override
		public void onRequestAd(AdMarvelView view) {
		}

		@Override
		public void onReceiveAd(AdMarvelView view) {
			container.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason error) {
			// A failed request hides the container, so no empty banner shows; the next ad received
			// makes it visible again.
			container.setVisibility(View.GONE);
		}

		@Override
		public void onExpand() {
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onClickAd(AdMarvelView view, String url) {
		}

		/**
		 * Shows the indicator turning round once a second.
		 */
		static void showIndicator(ImageView indicator) {
			RotateAnimation rotation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// One full turn per 1000 ms around the view's centre (0.5 of its width and height),
			// repeated without end at a constant speed.
			rotation.setDuration(1000);
			rotation.setRepeatCount(Animation.INFINITE);
			rotation.setInterpolator(new LinearInterpolator());
			indicator.setVisibility(View.VISIBLE);
			indicator.startAnimation(rotation);
		}

		static void hideIndicator(ImageView indicator) {
			// Clearing stops the endless rotation that showIndicator started.
			indicator.clearAnimation();
			indicator.setVisibility(View.GONE);
		}

		static void expandTouchArea(View area, final View target) {
			area.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// performClick runs the target's own click listener, so a tap on the larger
					// area acts exactly like a tap on the target.
					target.performClick();
				}
			});
		}
	}
}
