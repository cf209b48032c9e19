package br.org.mivofen.app.gearsync.activity.util;

import android.view.animation.Animation;

/**
 * No-op adapter, so subclasses override only the callbacks they need.
 */
public class BaseAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
