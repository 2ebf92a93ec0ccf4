package com.mirabex.tunekast3.utils;

/**
 * An owner that can be closed; a HandlerWrapper drops its work once the owner reports closed.
 */
public interface ClosableEntity {
	public boolean isClosed();
}
