package com.mirabex.tunekast3.activities;

/**
 * A screen that closes itself in its own way (e.g. with an animation).
 */
public interface ResponsibleForClose {

	void closeActivity();
}
