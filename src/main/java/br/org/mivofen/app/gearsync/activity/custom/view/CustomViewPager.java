package br.org.mivofen.app.gearsync.activity.custom.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.util.LogUtils;

import java.lang.reflect.Field;

/**
 * {@link CustomViewPager} class also uses a custom Scroller defined by
 * {@link CustomScroller} class to handle animation duration, covering two scenarios:
 * <ul>
 * <li>When a ViewPager is scrolled by the user, the duration of the scrolling animation
 * uses the value defined by the system.
 * <li>When goToFirstPage() is called, a simple scroll animation with a
 * predetermined duration is used.
 */
public class CustomViewPager extends ViewPager {

	/**
	 * Duration (in milliseconds) set to the animation when
	 * {@link #goToFirstPage()} is called.
	 */
	private static final int CUSTOM_SCROLL_DURATION = 500;
	
	private boolean mEnabled;
	private boolean mUseCustomScrollDuration;

	private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

	/**
	 * One color per tutorial page, in the same order as TutorialPagerAdapter's four layouts. They
	 * are boxed as Object for ValueAnimator.ofObject.
	 */
	private final Object[] mPageTransitionColors;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPageTransitionColors = new Object[] {
				getResources().getColor(R.color.tutorial2_background),
				getResources().getColor(R.color.tutorial3_background),
				getResources().getColor(R.color.tutorial4_background),
				getResources().getColor(R.color.tutorial5_background) };

		setCustomScroller();

		ValueAnimator colorAnimation = ValueAnimator.ofObject(
				new ArgbEvaluator(), mPageTransitionColors);
		// Extremely large duration time.
		colorAnimation.setDuration(
				(mPageTransitionColors.length - 1) * 10000000000L);
		colorAnimation
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						setBackgroundColor((Integer) animator
								.getAnimatedValue());
					}
				});

		addOnPageChangeListener(new BaseOnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Blends the current page's color toward the next one by positionOffset, so offset
				// 0.5 between pages 0 and 1 gives their midpoint. The last page has no next color,
				// so its own color is held.
				if (position < mPageTransitionColors.length - 1) {
					setBackgroundColor((Integer) mArgbEvaluator.evaluate(
									positionOffset,
									mPageTransitionColors[position],
									mPageTransitionColors[position + 1]));
				} else {
					setBackgroundColor((Integer) mPageTransitionColors[mPageTransitionColors.length - 1]);
				}
			}
		});

	}

	public void setPagingEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// mEnabled starts false, so swiping is off until setPagingEnabled(true). setCurrentItem
		// still moves pages.
		return this.mEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.mEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	/**
	 * The flag is true only while setCurrentItem runs, since ViewPager starts its scroll through
	 * the scroller inside that call. User-driven scrolls keep the system duration.
	 */
	public void goToFirstPage() {
		mUseCustomScrollDuration = true;
		super.setCurrentItem(0);
		mUseCustomScrollDuration = false;
	}

	private void setCustomScroller() {
		try {
			// Replaces ViewPager's private "mScroller" by reflection. If the field is absent or
			// inaccessible, the exception is only logged and the default scroller stays, so
			// goToFirstPage uses the normal duration.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new CustomScroller(getContext()));
		} catch (Exception e) {
			LogUtils.log(e);
		}
	}

	/**
	 * A {@link Scroller} definition responsible for setting
	 * the scrolling animation duration.
	 */
	class CustomScroller extends Scroller {

		CustomScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy,
					mUseCustomScrollDuration ? 
							CUSTOM_SCROLL_DURATION : duration);
		}
	}
}
