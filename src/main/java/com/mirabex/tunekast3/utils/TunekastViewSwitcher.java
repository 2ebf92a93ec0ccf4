package com.mirabex.tunekast3.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Horizontal pages, one child a page, each as large as the switcher. A drag scrolls the pages and
 * on release they settle on the nearest page, or on the next or previous one after a fling. The
 * switcher takes every touch: a tap reaches onSingleTouchEvent (down and up), a drag
 * onScrollingEvent, and a settled page onScreenSwitched.
 */
public class TunekastViewSwitcher extends ViewGroup {

	private static final int SNAP_DURATION_MS = 300;

	public interface OnScreenSwitchListener {
		public void onScreenSwitched(int screen);

		public void onScrollingEvent(MotionEvent event);

		public void onSingleTouchEvent(MotionEvent event);
	}

	private final int touchSlop;
	private final int minFlingVelocity;
	private OnScreenSwitchListener listener;
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;
	private int currentScreen = 0;
	private float downX;
	private float lastX;
	private boolean dragging;

	public TunekastViewSwitcher(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		this.listener = listener;
	}

	/**
	 * The page shown, or the one being scrolled to.
	 */
	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Scrolls to the given page; onScreenSwitched follows when it has settled.
	 */
	public void doActionDownForSwipeAnimation(int screen) {
		snapTo(screen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (animator == null) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A running settle finishes at once, so its onScreenSwitched comes before the new
				// touch.
				if (animator != null) {
					animator.end();
				}
				downX = x;
				lastX = x;
				dragging = false;
				if (listener != null) {
					listener.onSingleTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(x - downX) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
					scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) (lastX - x))), 0);
					if (listener != null) {
						listener.onScrollingEvent(event);
					}
				}
				lastX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					velocityTracker.computeCurrentVelocity(1000);
					float velocity = velocityTracker.getXVelocity();
					int screen = getWidth() > 0 ? Math.round((float) getScrollX() / getWidth()) : currentScreen;
					if (velocity > minFlingVelocity) {
						screen = currentScreen - 1;
					} else if (velocity < -minFlingVelocity) {
						screen = currentScreen + 1;
					}
					snapTo(Math.max(0, Math.min(getChildCount() - 1, screen)));
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
					listener.onSingleTouchEvent(event);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	private void snapTo(final int screen) {
		if (animator != null) {
			// Dropped without its onScreenSwitched: the new settle replaces it.
			ValueAnimator old = animator;
			animator = null;
			old.cancel();
		}
		currentScreen = screen;
		final ValueAnimator settle = ValueAnimator.ofInt(getScrollX(), screen * getWidth());
		settle.setDuration(SNAP_DURATION_MS);
		settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		settle.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animator == settle) {
					animator = null;
					if (listener != null) {
						listener.onScreenSwitched(screen);
					}
				}
			}
		});
		animator = settle;
		settle.start();
	}
}
