package com.mirabex.tunekast3.utils.calculations;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.ViewContainer;
import com.mirabex.tunekast3.utils.vector.Vector2f;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Sizes scaled to the screen width. Designs are measured against the main menu's width
 * (R.dimen.n_main_menu_width). One UiCalculation is kept per key id: MainMenuCalculations under
 * R.id.menuFrame and the testing line's height under R.id.block_view_testing_line_id. setup sizes
 * a view from the calculation of its key; keys without one leave the view as laid out.
 */
@Singleton
public class UiCalculations {

	/** Design height of a testing line, in dp. */
	private static final float TESTING_LINE_HEIGHT_DP = 40f;

	private final Resources resources;
	private final SparseArray<UiCalculation> calculations = new SparseArray<UiCalculation>();

	@Inject
	public UiCalculations(Context context) {
		resources = context.getApplicationContext().getResources();
		int orientation = resources.getConfiguration().orientation;
		register(R.id.menuFrame, new MainMenuCalculations(orientation));
		register(R.id.block_view_testing_line_id, new HeightCalculation(orientation, TESTING_LINE_HEIGHT_DP));
	}

	private void register(int keyId, UiCalculation calculation) {
		calculation.cahceCaculation(this);
		calculations.put(keyId, calculation);
	}

	public UiCalculation getCalculation(int keyId) {
		return calculations.get(keyId);
	}

	/**
	 * The size of the given type for the key, or -1 when the key has none.
	 */
	public int get(int keyId, CalculationTypes type) {
		UiCalculation calculation = calculations.get(keyId);
		return calculation == null ? -1 : calculation.get(type, this);
	}

	public float dimen(int id) {
		return resources.getDimension(id);
	}

	public int getScreenWidth() {
		return resources.getDisplayMetrics().widthPixels;
	}

	/**
	 * A design width scaled to the screen width.
	 */
	public float scaledWidth(float width) {
		return width * getScreenWidth() / dimen(R.dimen.n_main_menu_width);
	}

	/**
	 * The design size (width, height) scaled to the screen width, aspect kept.
	 */
	public void fitSize(float width, float height, Vector2f out) {
		out.x = getScreenWidth();
		out.y = height * out.x / width;
	}

	public void setup(int keyId, View view) {
		int height = get(keyId, CalculationTypes.Height);
		if (height >= 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			view.setLayoutParams(params);
		}
	}

	public void setup(int keyId, ViewContainer container) {
		setup(keyId, container.getView(keyId));
	}

	public void setup(int keyId, Activity activity) {
		setup(keyId, activity.findViewById(keyId));
	}

	/**
	 * A fixed design height in dp, scaled to the screen width.
	 */
	private static class HeightCalculation extends UiCalculation {
		private final float heightDp;

		HeightCalculation(int orientation, float heightDp) {
			super(orientation);
			this.heightDp = heightDp;
		}

		@Override
		public void cahceCaculation(UiCalculations helper) {
			float px = heightDp * helper.resources.getDisplayMetrics().density;
			typedCaculations.put(CalculationTypes.Height.ordinal(), helper.scaledWidth(px));
		}

		@Override
		public int get(CalculationTypes type, UiCalculations helper) {
			Float value = typedCaculations.get(type.ordinal());
			return value == null ? -1 : value.intValue();
		}
	}
}
