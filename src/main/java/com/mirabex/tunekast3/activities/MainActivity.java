/*
 * Builds the launcher from the station settings. onCreate stores the profile and the page ad for
 * other screens, sets the traffic URL, sets up the audio controller, the menu and the download
 * accessor, and registers a receiver. Menu broadcasts reach onMenuItemClicked, which opens the
 * menu, pushes the traffic or car screen into the content frame, or offers a share chooser.
 * onDestroy lets the group destroy its child screens before it releases the receiver and
 * controllers.
 */
package com.mirabex.tunekast3.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioUiController;
import com.mirabex.tunekast3.controllers.MenuController;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.models.StationSettings;
import com.mirabex.tunekast3.utils.DownloadServiceAccessor;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mirabex.tunekast3.utils.TunekastReceiver;

/**
 * The launcher: the radio player and the menu, built from the station settings, with the child
 * screens the menu and the player ask for (traffic, car mode) shown in the content frame.
 */
public class MainActivity extends BaseExtendedActivity {

	/**
	 * Broadcasts with this action do something only when action_type is web1, and then open
	 * action_url in a browser.
	 */
	private static final String ACTION_SLIDER_OR_CURRENT_MASTER_ITEM_CLICKED = "com.mirabex.WMMJFM.sliderOrCurrentMasterItemClicked";
	/**
	 * Extra key for the traffic page URL; it is read from the menu intent and passed on to
	 * TrafficActivity under the same key.
	 */
	private static final String NXT_SCRN_URL = "nxt_scrn_url";

	@Inject
	private AudioUiController audioUiController;

	@Inject
	private TrafficHelper trafficHelper;

	@Inject
	private StorageDAO storageDAO;

	@Inject
	private DownloadServiceAccessor downloadServiceAccessor;

	@Inject
	private SharedPreferences preferences;

	private StationProfile profile;

	private MenuController menuController;

	/**
	 * An intent that has neither the menu action nor action_type web1 is ignored.
	 */
	private final TunekastReceiver receiver = new TunekastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MenuController.ACTION_MENU_ITEM_CLICKED.equals(intent.getAction())) {
				onMenuItemClicked(intent);
			} else if ("web1".equals(intent.getStringExtra("action_type"))) {
				MirabexAppUtils.openBrowser(MainActivity.this, intent.getStringExtra("action_url"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		StationSettings settings = StationSettings.load(this);
		profile = settings.getStationProfile();
		// AudioUiController reads the stored profile for the station logo and its link.
		storageDAO.backupData(StationProfile.class, profile);
		// Only a present page ad is written; when the settings have none, an ad stored earlier
		// stays in the preferences.
		if (settings.getPageAdProperties() != null) {
			preferences.edit().putString(BaseAdActivity.SHARED_PAGE_MASTER_AD_PROPERTIES,
					new Gson().toJson(settings.getPageAdProperties())).commit();
		}
		trafficHelper.setTrafficUrl(profile.getTrafficUrl());

		audioUiController.configure(this, profile);
		audioUiController.initialize(this, 1);
		ViewGroup root = (ViewGroup) findViewById(R.id.main_root);
		audioUiController.addRadioPlayerView((ViewGroup) findViewById(R.id.radio_player), root);
		menuController = new MenuController(this, settings.getNavigationControl(), root);

		downloadServiceAccessor.configure(this, null);
		downloadServiceAccessor.initialize(this, 2);

		IntentFilter filter = new IntentFilter(MenuController.ACTION_MENU_ITEM_CLICKED);
		filter.addAction(ACTION_SLIDER_OR_CURRENT_MASTER_ITEM_CLICKED);
		receiver.registerReceiver(this, filter);
	}

	private void onMenuItemClicked(Intent intent) {
		String item = intent.getStringExtra(MenuController.EXTRAS_MENU_ITEM);
		if (MenuController.OPEN_MENU.equals(item)) {
			menuController.optionsButtonIsPressed();
		} else if (MenuController.TRAFFIC_NAME.equals(item)) {
			// The player's traffic button sends no URL; the menu item's may be empty too.
			String url = intent.getStringExtra(NXT_SCRN_URL);
			// isEmpty also covers null, so both a missing extra and an empty one fall back to the
			// profile's traffic URL.
			if (TextUtils.isEmpty(url)) {
				url = profile.getTrafficUrl();
			}
			pushActivity(new Intent(this, TrafficActivity.class).putExtra(NXT_SCRN_URL, url));
		} else if (MenuController.CAR_MODE.equals(item)) {
			// pushActivity gives every start a fresh id, so choosing car mode twice stacks a
			// second car screen over the first.
			pushActivity(new Intent(this, CarActivity.class)
					.putExtra("ScreenWidth", getResources().getDisplayMetrics().widthPixels));
		} else if (MenuController.DO_SHARE.equals(item)) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, profile.getWebSiteUrl());
			// The share item's name also serves as the chooser title.
			startActivity(Intent.createChooser(share, item));
		}
	}

	@Override
	protected void onDestroy() {
		// The children (destroyed by the group) still use the audio controllers.
		super.onDestroy();
		// Teardown runs in the reverse of onCreate's setup order: receiver, download accessor,
		// menu, then the audio controller.
		receiver.unregisterReceiver(this);
		downloadServiceAccessor.dispose();
		menuController.dispose();
		audioUiController.dispose();
	}
}
