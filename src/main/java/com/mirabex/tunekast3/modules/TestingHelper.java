package com.mirabex.tunekast3.modules;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.mirabex.tunekast3.test.tests.MultistationDataTester;
import com.mirabex.tunekast3.test.tests.TrafficDataTester;
import com.mirabex.tunekast3.test.utils.SimpleTester;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Test mode: features for testers and test data swapped in by the registered testers. All is off
 * unless the default preferences "test_mode" and "test_feature_&lt;id&gt;" are true.
 */
@Singleton
public class TestingHelper {

	public static final int FEATURE_COLORIZE_ADS = 1;
	public static final int FEATURE_COLORIZE_MENU = 2;

	@Inject
	private SharedPreferences preferences;

	private final List<SimpleTester> testers = new ArrayList<SimpleTester>();
	private final Random random = new Random();

	public TestingHelper() {
		testers.add(new TrafficDataTester(this));
		testers.add(new MultistationDataTester(this));
	}

	private boolean isTestMode() {
		return preferences.getBoolean("test_mode", false);
	}

	public boolean isEnabled(int feature) {
		return isTestMode() && preferences.getBoolean("test_feature_" + feature, false);
	}

	public int getRandomColor() {
		return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
	}

	/**
	 * In test mode the data goes through every tester in turn; otherwise it comes back unchanged.
	 */
	public Object prepareTestData(int testId, Object data) {
		if (isTestMode()) {
			for (SimpleTester tester : testers) {
				data = tester.prepareTestData(testId, data);
			}
		}
		return data;
	}
}
