/*
 * Sends info messages to the shared log, tagged with SmartLog's class.
 */
package com.mirabex.tunekast3.utils.smartlog;

import com.axhive.logging.LogFactory;

/**
 * Injectable logger.
 */
public class SmartLog {

	public void i(String message) {
		LogFactory.get().i(SmartLog.class, message);
	}
}
