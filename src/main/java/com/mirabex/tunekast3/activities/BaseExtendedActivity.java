package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.GoogleAnalytics;

import java.util.ArrayList;

import roboguice.activity.RoboActivityGroup;

/**
 * An activity group that shows child screens, one over the other, in its content frame
 * (getContentViewId()); popActivity() takes the top one off again.
 */
public class BaseExtendedActivity extends RoboActivityGroup {

	/** Ids of the children in the content frame, the top one last. */
	private final ArrayList<String> childIds = new ArrayList<String>();
	private int startedChildren = 0;

	/**
	 * Starts the intent's activity as a child and shows its window on top of the content frame.
	 */
	public Activity pushActivity(Intent intent) {
		// A fresh id per start, so a screen opened twice gets a second window.
		String id = intent.getComponent().getClassName() + "#" + (++startedChildren);
		Window window = getLocalActivityManager().startActivity(id, intent);
		((ViewGroup) findViewById(getContentViewId())).addView(window.getDecorView(), getContentViewLayoutParams());
		childIds.add(id);
		return getLocalActivityManager().getActivity(id);
	}

	/**
	 * Takes the top child off the content frame and destroys it as finishing.
	 */
	public void popActivity() {
		if (!childIds.isEmpty()) {
			removeChild(childIds.get(childIds.size() - 1));
		}
	}

	/**
	 * A child that finishes itself (e.g. its back button) leaves the group instead of closing it.
	 */
	@Override
	public void finishFromChild(Activity child) {
		for (String id : childIds) {
			if (getLocalActivityManager().getActivity(id) == child) {
				removeChild(id);
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (childIds.isEmpty()) {
			super.onBackPressed();
		} else {
			popActivity();
		}
	}

	private void removeChild(String id) {
		childIds.remove(id);
		Window window = getLocalActivityManager().destroyActivity(id, true);
		((ViewGroup) findViewById(getContentViewId())).removeView(window.getDecorView());
	}

	/**
	 * The frame that shows the child screens.
	 */
	protected int getContentViewId() {
		return R.id.content_frame;
	}

	protected ViewGroup.LayoutParams getContentViewLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.start(this);
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.stop(this);
		super.onStop();
	}
}
