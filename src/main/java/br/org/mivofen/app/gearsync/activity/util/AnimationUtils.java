/*
 * Fades views in or out with the platform fade animations and slides them horizontally by one
 * parent width. Each helper sets visibility at its own moment: a fade applies it when the
 * animation ends, a slide-in makes the view VISIBLE before starting, and a slide-out sets GONE at
 * the end. The public slide overloads fix a direction and pass to the private slideIn and
 * slideOut, whose short forms use 800 ms.
 */
package br.org.mivofen.app.gearsync.activity.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class AnimationUtils {

	/**
	 * Direction codes are only compared for equality: slideOut moves right for anything but
	 * SLIDE_TO_LEFT, and slideIn starts from the right for anything but SLIDE_FROM_LEFT.
	 */
	private static final int SLIDE_FROM_LEFT = 3;
	private static final int SLIDE_FROM_RIGHT = 4;
	private static final int SLIDE_TO_LEFT = 1;
	private static final int SLIDE_TO_RIGHT = 2;

	private AnimationUtils() {
	}

	/**
	 * This overload does not animate; it applies the visibility immediately.
	 */
	public static void startVisibilityFadeAnimation(final View view,
			final int visibility) {
		view.setVisibility(visibility);
	}

	public static void startVisibilityFadeAnimation(final View view,
			final int visibility, int duration) {
		startVisibilityFadeAnimation(view, visibility, duration, null);
	}

	public static void startVisibilityFadeAnimation(final View view,
			final int visibility, int duration,
			final Animation.AnimationListener listener) {
		// A view already at the target visibility is left alone, and the caller's listener is then
		// never called.
		if (view.getVisibility() != visibility) {
			Animation fadeAnimation;
			if (visibility == View.VISIBLE) {
				fadeAnimation = android.view.animation.AnimationUtils
						.loadAnimation(view.getContext(), android.R.anim.fade_in);
			} else {
				fadeAnimation = android.view.animation.AnimationUtils
						.loadAnimation(view.getContext(),
								android.R.anim.fade_out);
			}
			fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (listener != null) {
						listener.onAnimationStart(animation);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A fading-out view stays drawn until the fade completes and only then takes
					// the requested visibility.
					view.setVisibility(visibility);
					if (listener != null) {
						listener.onAnimationEnd(animation);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					if (listener != null) {
						listener.onAnimationRepeat(animation);
					}
				}
			});
			// This replaces the duration defined in the loaded platform animation resource.
			fadeAnimation.setDuration(duration);
			view.startAnimation(fadeAnimation);
		}
	}

	public static void slideInFromLeft(final View view,
			BaseAnimationListener listener) {

		slideIn(view, SLIDE_FROM_LEFT, listener);
	}

	public static void slideInFromLeft(final View view, int duration) {

		slideIn(view, SLIDE_FROM_LEFT, null, duration);
	}

	public static void slideInFromLeft(final View view,
			BaseAnimationListener listener, int duration) {

		slideIn(view, SLIDE_FROM_LEFT, listener, duration);
	}

	public static void slideInFromRight(final View view) {

		slideIn(view, SLIDE_FROM_RIGHT, null);
	}

	public static void slideInFromRight(final View view, int duration) {
		slideIn(view, SLIDE_FROM_RIGHT, null, duration);
	}

	public static void slideOutToLeft(final View view) {

		slideOut(view, SLIDE_TO_LEFT, null);
	}

	public static void slideOutToLeft(final View view, int duration) {

		slideOut(view, SLIDE_TO_LEFT, null, duration);
	}

	public static void slideOutToLeft(final View view,
			BaseAnimationListener listener, int duration) {

		slideOut(view, SLIDE_TO_LEFT, listener, duration);
	}

	public static void slideOutToRight(final View view) {

		slideOut(view, SLIDE_TO_RIGHT, null);
	}

	public static void slideOutToRight(final View view, int duration) {

		slideOut(view, SLIDE_TO_RIGHT, null, duration);
	}

	private static void slideOut(final View view, int direction,
			BaseAnimationListener listener) {
		slideOut(view, direction, listener, 800);
	}

	private static void slideOut(final View view, int direction,
			BaseAnimationListener listener, int duration) {
		// A null or hidden view, or one with an animation still attached, is ignored and its
		// listener never fires.
		if ((view != null) && (view.getVisibility() == View.VISIBLE)
				&& (view.getAnimation() == null)) {
			// RELATIVE_TO_PARENT 1.0 means one parent width; in a parent 1080 px wide, sliding to
			// the left ends at an x offset of -1080.
			Animation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 
					direction == SLIDE_TO_LEFT ? -1.0f : 1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(duration);
			// The motion starts slowly and speeds up toward the end.
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(new BaseAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
					if (listener != null) {
						listener.onAnimationEnd(animation);
						view.clearAnimation();
					}
				}
			});
			view.startAnimation(animation);
		}
	}

	private static void slideIn(final View view, int direction,
			BaseAnimationListener listener) {
		slideIn(view, direction, listener, 800);
	}

	private static void slideIn(final View view, int direction,
			BaseAnimationListener listener, int duration) {
		if ((view != null) && (view.getVisibility() != View.VISIBLE)
				&& (view.getAnimation() == null)) {
			// The view is made visible first so it is drawn while moving in from its off-screen
			// start.
			view.setVisibility(View.VISIBLE);
			// The view starts a full parent width to the left (-1.0) or right (1.0) and ends at
			// its laid-out position.
			Animation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT,
							direction == SLIDE_FROM_LEFT ? -1.0f : 1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(duration);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(new BaseAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (listener != null) {
						listener.onAnimationEnd(animation);
						view.clearAnimation();
					}
				}
			});
			view.startAnimation(animation);
		}
	}
}
