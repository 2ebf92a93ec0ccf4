package com.mirabex.tunekast3.verticalui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A row of the vertical list.
 */
public class VerticalItemView extends RelativeLayout {

	public VerticalItemView(Context context) {
		super(context);
	}

	/**
	 * Call once the content is added: the row and its children draw without drawing caches.
	 */
	public void initialize() {
		VerticalViewAdapter.disableDrawingCaches(this);
	}

	/**
	 * Sets the row's size in pixels through its layout params, which must be set.
	 */
	public void setSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}
}
