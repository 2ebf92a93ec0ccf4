package com.mirabex.tunekast3.utils.animation;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

/**
 * Animations played one after another, each on its view; a step's listener hears its start and
 * end, and the next step starts when the previous one ends.
 */
public class AnimationsChain {

	private final ArrayList<View> views = new ArrayList<View>();
	private final ArrayList<Animation> animations = new ArrayList<Animation>();

	public AnimationsChain add(View view, Animation animation, final Animation.AnimationListener listener) {
		final int next = animations.size() + 1;
		animation.setAnimationListener(new AnimationEndAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.onAnimationEnd(animation);
				start(next);
			}
		});
		views.add(view);
		animations.add(animation);
		return this;
	}

	public void startAnimation() {
		start(0);
	}

	private void start(int index) {
		if (index < views.size()) {
			views.get(index).startAnimation(animations.get(index));
		}
	}
}
