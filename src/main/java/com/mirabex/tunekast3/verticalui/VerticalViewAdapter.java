package com.mirabex.tunekast3.verticalui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for the views of the vertical list.
 */
public class VerticalViewAdapter {

	/**
	 * Turns the drawing cache off on the view and on all its children, recursively.
	 */
	public static void disableDrawingCaches(View view) {
		view.setDrawingCacheEnabled(false);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				disableDrawingCaches(group.getChildAt(i));
			}
		}
	}
}
