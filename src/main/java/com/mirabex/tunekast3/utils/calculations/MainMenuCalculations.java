/*
 * Computes and caches the pixel geometry of the main menu. The menu is fitted to the screen, split
 * into cells a third of its width and height, and an ad item is fitted into one cell while keeping
 * a base aspect ratio. cahceCaculation stores every value as a float in the inherited
 * typedCaculations map, keyed by the int constants. The getters and setup methods read those
 * values back as truncated ints, so they return -1 until the cache has been filled.
 */
package com.mirabex.tunekast3.utils.calculations;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.ads.AdMarvelFactory;
import com.mirabex.tunekast3.utils.vector.Vector2f;
import com.axhive.logging.LogFactory;

public class MainMenuCalculations extends UiCalculation {
	public static final int MENU_WIDTH = 0;
	public static final int MENU_HEIGHT = 1;
	public static final int CONTENT_MARGIN = 2;
	public static final int SIDES_MARGIN = 3;
	public static final int ITEM_WIDTH = 4;
	public static final int ITEM_HEIGHT = 5;
	public static final int AD_ITEM_WIDTH = 6;
	public static final int AD_ITEM_HEIGHT = 7;
	public static final int AD_ITEM_TOP_MARGIN = 8;
	public static final int AD_ITEM_LEFT_MARGIN = 9;

	/**
	 * Base ad dimensions are read lazily from resources once per instance; null means "not yet
	 * read", and the debug setter can override them.
	 */
	private Float internalBaseAdItemHeight = null;
	private Float internalBaseAdItemWidth = null;

	public MainMenuCalculations(int orientation) {
		super(orientation);
	}

	private float getBaseAdItemWidth(UiCalculations helper) {
		if (internalBaseAdItemWidth == null) {
			internalBaseAdItemWidth = helper.dimen(R.dimen.n_main_menu_ad_base_width);
		}
		return internalBaseAdItemWidth;
	}

	private float getBaseAdItemHeight(UiCalculations helper) {
		if (internalBaseAdItemHeight == null) {
			internalBaseAdItemHeight = helper.dimen(R.dimen.n_main_menu_ad_base_height);
		}
		return internalBaseAdItemHeight;
	}


	@Override
	public void cahceCaculation(UiCalculations helper) {
		Vector2f size = new Vector2f();
		float w = helper.dimen(R.dimen.n_main_menu_width);
		float h = helper.dimen(R.dimen.n_main_menu_height);
		helper.fitSize(w, h, size);
		// The fitted width is expected to equal the screen width; if it differs by more than
		// 0.0001 it is logged and forced to the screen width, while the fitted height is kept.
		if (Math.abs(size.x - helper.getScreenWidth()) > 0.0001f) {//manual check
			LogFactory.get().e(UiCalculations.class, "Incorrect menu background size calculation! wait=" + helper.getScreenWidth() + ", have=" + size.x);
			size.x = helper.getScreenWidth();
		}
		float sideMargin = helper.dimen(R.dimen.n_main_menu_sides_margin);
		sideMargin = helper.scaledWidth(sideMargin);
		float contentMargin = helper.dimen(R.dimen.n_main_menu_content_margin);
		contentMargin = helper.scaledWidth(contentMargin);

		w = size.x - 2 * sideMargin;
		h = size.y;
		// One content margin is removed before dividing the height into three rows, but none is
		// removed from the width.
		float iH = (h - contentMargin) / 3;
		float iW = w / 3;

		float baseAdItemWidth = getBaseAdItemWidth(helper);
		float baseAdItemHeight = getBaseAdItemHeight(helper);

		// The ad first takes the full cell width at the base aspect ratio. Example with base
		// 300x250 and cell 300x200: adH 250 exceeds 200, so adH becomes 200, adW 240 and adLm 30,
		// and adW is then widened to 270 to reach the cell's right edge. With a 300x300 cell, adH
		// stays 250, adTm is 25 and adH becomes 275.
		float adW = iW;
		float adH = adW * baseAdItemHeight / baseAdItemWidth;
		float adLm = 0;
		float adTm = 0;
		if (adH > iH) {
			adH = iH;
			adW = adH * baseAdItemWidth / baseAdItemHeight;
			adTm = 0;
			adLm = (iW - adW) / 2;
			adW = iW - adLm;
		} else {
			adTm = (iH - adH) / 2;
			adLm = 0;
			adH = iH - adTm;
		}

		// Both ad offsets are shifted by the content margin so they are measured from the
		// container edge.
		adLm += contentMargin;
		adTm += contentMargin;

		typedCaculations.put(MENU_WIDTH, w);
		typedCaculations.put(MENU_HEIGHT, h);
		typedCaculations.put(CONTENT_MARGIN, contentMargin);
		typedCaculations.put(SIDES_MARGIN, sideMargin);
		typedCaculations.put(ITEM_WIDTH, iW);
		typedCaculations.put(ITEM_HEIGHT, iH);
		typedCaculations.put(AD_ITEM_WIDTH, adW);
		typedCaculations.put(AD_ITEM_HEIGHT, adH);
		typedCaculations.put(AD_ITEM_LEFT_MARGIN, adLm);
		typedCaculations.put(AD_ITEM_TOP_MARGIN, adTm);
	}

	/**
	 * intValue truncates toward zero; -1 signals a value that has not been cached yet.
	 */
	public int get(int calculationType) {
		Float f = typedCaculations.get(calculationType);
		return f == null ? -1 : f.intValue();
	}

	public int getMenuWidth() {
		return get(MENU_WIDTH);
	}

	public int getMenuHeight() {
		return get(MENU_HEIGHT);
	}

	public int getContentMargin() {
		return get(CONTENT_MARGIN);
	}

	public int getSidesMargin() {
		return get(SIDES_MARGIN);
	}

	public int getItemWidth() {
		return get(ITEM_WIDTH);
	}

	public int getItemHeight() {
		return get(ITEM_HEIGHT);
	}

	public void setupMenuAdView(View adView, UiCalculations helper) {//ad button in main menu
		int adItemWidth = get(AD_ITEM_WIDTH);
		int adItemHeight = get(AD_ITEM_HEIGHT);

		// The view's existing layout params are resized in place, so the view must already have
		// params attached.
		ViewGroup.LayoutParams params = adView.getLayoutParams();
		params.width = adItemWidth;
		params.height = adItemHeight;
		adView.setLayoutParams(params);

		AdMarvelFactory.setFillParent_hackMenuAd(adView, adItemWidth, adItemHeight);
	}

	//ad button in main menu
	public void setupMenuAdButton(ViewGroup adContainer, UiCalculations helper) {

		// The ad is anchored to the top-left corner, and its position comes only from the left and
		// top margins.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(get(AD_ITEM_WIDTH), get(AD_ITEM_HEIGHT), Gravity.LEFT | Gravity.TOP);
		params.setMargins(get(AD_ITEM_LEFT_MARGIN), get(AD_ITEM_TOP_MARGIN), 0, 0);
		adContainer.setLayoutParams(params);
	}

	/**
	 * The CalculationTypes lookup is not supported here: it always logs and returns -1.
	 */
	@Override
	public int get(CalculationTypes type, UiCalculations helper) {
		LogFactory.get().e(UiCalculations.class, "Error! MainMenuCalculations do not use CalculationTypes, use getXXX methods!");
		return -1;
	}

	/**
	 * Passing null for either size makes the next cahceCaculation reread that dimension from
	 * resources.
	 */
	public void debugSetBaseAdItemSizes(Float baseAdItemWidth, Float baseAdItemHeight) {
		internalBaseAdItemWidth = baseAdItemWidth;
		internalBaseAdItemHeight = baseAdItemHeight;
	}

}
