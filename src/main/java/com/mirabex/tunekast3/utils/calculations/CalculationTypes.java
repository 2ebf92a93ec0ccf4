package com.mirabex.tunekast3.utils.calculations;

/**
 * The sizes a UiCalculation can give for its key.
 */
public enum CalculationTypes {
	Height
}
