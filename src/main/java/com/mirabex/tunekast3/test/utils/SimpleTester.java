package com.mirabex.tunekast3.test.utils;

import com.mirabex.tunekast3.modules.TestingHelper;

/**
 * Base of the testers that TestingHelper passes test data through.
 */
public abstract class SimpleTester {

	protected final TestingHelper testingHelper;

	public SimpleTester(TestingHelper testingHelper) {
		this.testingHelper = testingHelper;
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * Returns the data for the test point testId: the input itself, changed or not, or a replacement.
	 */
	public abstract Object prepareTestData(int testId, Object input, Object... args);
}
