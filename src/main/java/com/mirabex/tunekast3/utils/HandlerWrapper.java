package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Posts to a Handler on behalf of an owner. A runnable is dropped when it comes to run after the
 * owner has closed or after dispoce().
 */
public class HandlerWrapper {

	private final Handler handler;
	private final ClosableEntity owner;
	private volatile boolean disposed = false;

	public HandlerWrapper(Context context, Handler handler, ClosableEntity owner) {
		this.handler = handler;
		this.owner = owner;
	}

	public Handler getHandler() {
		return handler;
	}

	public boolean post(Runnable runnable) {
		return handler.post(guard(runnable));
	}

	public boolean postDelayed(Runnable runnable, long delayMillis) {
		return handler.postDelayed(guard(runnable), delayMillis);
	}

	public void dispoce() {
		disposed = true;
	}

	private Runnable guard(final Runnable runnable) {
		return new Runnable() {
			@Override
			public void run() {
				if (!disposed && !owner.isClosed()) {
					runnable.run();
				}
			}
		};
	}
}
