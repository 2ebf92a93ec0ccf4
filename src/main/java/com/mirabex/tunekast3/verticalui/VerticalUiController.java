package com.mirabex.tunekast3.verticalui;

import android.app.Activity;

import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the blocks of the vertical list share: the UI sizes and the activity listeners.
 */
@Singleton
public class VerticalUiController {

	public interface ActivityListener {
		void onResume(Activity activity);

		void onPause(Activity activity);
	}

	@Inject
	private UiCalculations calculations;

	private final List<ActivityListener> activityListeners = new ArrayList<ActivityListener>();

	public UiCalculations getCalculations() {
		return calculations;
	}

	public void registerActivityListener(ActivityListener listener) {
		activityListeners.add(listener);
	}
}
