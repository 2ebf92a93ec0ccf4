package com.mirabex.tunekast3.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.inject.Inject;
import com.mirabex.tunekast3.controllers.AudioUiController;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.animation.AnimationEndAdapter;
import com.mirabex.tunekast3.utils.animation.AnimationsChain;

import roboguice.activity.RoboActivity;

/**
 * A screen that slides in from the right when it opens and out to the right when it closes.
 */
public class AnimatedOpenActivity extends RoboActivity {

	private static final long SLIDE_DURATION = 300;

	@Inject
	protected SharedPreferences preferences;

	@Inject
	protected AudioUiController audioUiController;

	@Inject
	protected LocationProvider locationProvider;

	/** Drops its work once the screen is destroyed. */
	protected HandlerWrapper handlerWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handlerWrapper = new HandlerWrapper(this, new Handler(Looper.getMainLooper()), new ClosableEntity() {
			@Override
			public boolean isClosed() {
				return isDestroyed();
			}
		});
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

	@Override
	protected void onDestroy() {
		handlerWrapper.dispoce();
		super.onDestroy();
	}

	/**
	 * Slides the view in from its width to the right of its place; the adapter hears the end.
	 */
	protected AnimationsChain getSlidingOpenAnimationChain(View view, AnimationEndAdapter adapter) {
		return new AnimationsChain().add(view, slide(1f, 0f), adapter);
	}

	/**
	 * Slides the view out to the right, where it stays; the adapter hears the end.
	 */
	protected AnimationsChain getSlidingCloseAnimationChain(View view, AnimationEndAdapter adapter) {
		Animation animation = slide(0f, 1f);
		animation.setFillAfter(true);
		return new AnimationsChain().add(view, animation, adapter);
	}

	/** A horizontal move from and to the given multiples of the view's width. */
	private Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(SLIDE_DURATION);
		return animation;
	}
}
