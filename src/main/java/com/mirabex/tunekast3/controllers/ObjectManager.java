package com.mirabex.tunekast3.controllers;

import android.content.Context;

/**
 * Holds the life cycle that the app's long-lived parts (controllers, accessors) share.
 */
public class ObjectManager {

	public interface ManagedObject {
		void configure(Context context, Object config);

		void initialize(Context context, int conn);

		boolean isInitialized();

		void dispose();

		int getName();
	}
}
