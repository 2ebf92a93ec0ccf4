package com.mirabex.tunekast3.utils.ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Singleton;

import java.util.Map;

/**
 * Shared ad settings and ad view sizing.
 */
@Singleton
public class AdMarvelFactory {

	private Map<String, Object> additionalParams;

	/**
	 * Keeps the custom parameters of the latest ad request.
	 */
	public void setAdditionalParams(Map<String, Object> params) {
		additionalParams = params;
	}

	/**
	 * Gives every child of the ad view (the ad content) the ad view's size.
	 */
	public static void setFillParent_hackMenuAd(View adView, int width, int height) {
		if (adView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) adView;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				params.width = width;
				params.height = height;
				child.setLayoutParams(params);
			}
		}
	}
}
