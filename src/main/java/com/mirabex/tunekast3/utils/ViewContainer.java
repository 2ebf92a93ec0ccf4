package com.mirabex.tunekast3.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Looks up views by id under a root view. Views that are absent are null; the
 * setters skip them.
 */
public class ViewContainer {

	private final View root;
	private final Set<Integer> touchListenerSet = new HashSet<Integer>();

	public ViewContainer(View root) {
		this.root = root;
	}

	public View getView(int id) {
		return root.findViewById(id);
	}

	public ImageView getImageView(int id) {
		return (ImageView) getView(id);
	}

	public void setOnClickListener(int id, View.OnClickListener listener) {
		View view = getView(id);
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Sets the listener only the first time it is called for this id.
	 */
	public void firstTimeSetOnTouchListener(int id, View.OnTouchListener listener) {
		View view = getView(id);
		if (view != null && touchListenerSet.add(id)) {
			view.setOnTouchListener(listener);
		}
	}

	public void setText(int id, String text) {
		View view = getView(id);
		if (view != null) {
			((TextView) view).setText(text);
		}
	}

	public void setVisibility(int id, int visibility) {
		View view = getView(id);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
