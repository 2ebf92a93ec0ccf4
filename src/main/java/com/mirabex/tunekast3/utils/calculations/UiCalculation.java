package com.mirabex.tunekast3.utils.calculations;

import java.util.HashMap;
import java.util.Map;

/**
 * The sizes for one key id of UiCalculations, computed by cahceCaculation and kept in
 * typedCaculations.
 */
public abstract class UiCalculation {

	protected final int orientation;

	protected Map<Integer, Float> typedCaculations = new HashMap<Integer, Float>();

	public UiCalculation(int orientation) {
		this.orientation = orientation;
	}

	public abstract void cahceCaculation(UiCalculations helper);

	/**
	 * The size of the given type in pixels, or -1 when this calculation has none.
	 */
	public abstract int get(CalculationTypes type, UiCalculations helper);
}
