package com.mirabex.tunekast3.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.admarvel.android.ads.AdMarvelView;
import com.google.inject.Inject;
import com.mirabex.tunekast3.controllers.AudioUiController;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.StorageDAO;

/**
 * An activity group screen with its own layout (getExtendedActivityLayoutId(), shown by onCreate,
 * so subclasses never call setContentView), an ad banner, a loading indicator, an enlarged touch
 * area, and onSave/onRestore around the saved instance state.
 */
public abstract class BaseAdActivityGroup extends BaseExtendedActivity {

	@Inject
	protected SharedPreferences preferences;

	@Inject
	protected AudioUiController audioUiController;

	@Inject
	protected MirabexHttpUtils mirabexHttpUtils;

	@Inject
	protected StorageDAO storageDAO;

	/** Drops its work once the screen is destroyed. */
	protected HandlerWrapper handlerWrapper;

	private BaseAdActivity.AdScreen adScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adScreen = new BaseAdActivity.AdScreen(this);
		handlerWrapper = new HandlerWrapper(this, new Handler(Looper.getMainLooper()), new ClosableEntity() {
			@Override
			public boolean isClosed() {
				return isDestroyed();
			}
		});
		// RoboGuice injects the subclass's views when the content is set.
		setContentView(getExtendedActivityLayoutId());
		if (savedInstanceState != null) {
			onRestore();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSave();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adScreen.resume();
	}

	@Override
	protected void onPause() {
		adScreen.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handlerWrapper.dispoce();
		super.onDestroy();
	}

	/**
	 * Backs up the screen's model when its state is saved.
	 */
	protected void onSave() {
	}

	/**
	 * Reads the model back when the screen is recreated from a saved state.
	 */
	protected void onRestore() {
	}

	/**
	 * Asked on back; false keeps the screen open.
	 */
	protected boolean onExiting() {
		return true;
	}

	protected abstract int getExtendedActivityLayoutId();

	@Override
	protected abstract int getContentViewId();

	@Override
	protected abstract ViewGroup.LayoutParams getContentViewLayoutParams();

	protected abstract AdMarvelView getAdMarvelView();

	protected abstract ViewGroup getAdBannerContainer();

	/**
	 * The station's default page ad, as the launcher stored it; null when it has none.
	 */
	protected AdRequestProperties createAdBannerProperties() {
		return (AdRequestProperties) JSONSharedPreferencesStorage.get(BaseAdActivity.SHARED_PAGE_MASTER_AD_PROPERTIES,
				AdRequestProperties.class, preferences);
	}

	/**
	 * Takes the banner's properties from createAdBannerProperties(); no properties, no banner.
	 * An ad is requested on resume and then every poll time while resumed.
	 */
	protected void initializeAdBanner() {
		adScreen.initialize(getAdMarvelView(), getAdBannerContainer(), createAdBannerProperties());
	}

	protected void showIndicator(ImageView indicator) {
		BaseAdActivity.AdScreen.showIndicator(indicator);
	}

	protected void hideIndicator(ImageView indicator) {
		BaseAdActivity.AdScreen.hideIndicator(indicator);
	}

	/**
	 * Clicks on the area go to the target.
	 */
	protected void expandTouchArea(View area, View target) {
		BaseAdActivity.AdScreen.expandTouchArea(area, target);
	}
}
