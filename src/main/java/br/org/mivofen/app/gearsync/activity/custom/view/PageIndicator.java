/*
 * setViewPager stores the pager, adds a page-selected listener that only invalidates, and requests
 * a new layout, since the measured width depends on the adapter's page count. onMeasure and onDraw
 * both read that count through getPageCount, which gives 0 while no pager or adapter is set, so
 * the view then measures to its padding alone and draws nothing. One Paint is reused for every
 * dot, with colour and alpha set again before each.
 */
package br.org.mivofen.app.gearsync.activity.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one white dot per page of the pager's adapter, centred in the view. The current page's
 * dot is opaque and the others are translucent. The dots are redrawn whenever a page is selected.
 */
public class PageIndicator extends View {

	private static final float DOT_RADIUS_DP = 4f;
	private static final float DOT_SPACING_DP = 12f;
	/**
	 * 0x66 is 102 of 255, so the other pages' dots are drawn at about 40% opacity.
	 */
	private static final int INACTIVE_ALPHA = 0x66;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;

	private ViewPager mViewPager;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		float density = getResources().getDisplayMetrics().density;
		mRadius = DOT_RADIUS_DP * density;
		// At density 2 the radius is 8 px and the gap between neighbouring dots is 24 px.
		mSpacing = DOT_SPACING_DP * density;

		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(new BaseOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
				+ count * 2 * mRadius + Math.max(count - 1, 0) * mSpacing);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = getPageCount();
		if (count == 0) {
			return;
		}

		int current = mViewPager.getCurrentItem();
		float contentWidth = count * 2 * mRadius + (count - 1) * mSpacing;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++) {
			mPaint.setColor(Color.WHITE);
			mPaint.setAlpha(i == current ? 0xFF : INACTIVE_ALPHA);
			// Dot i is centred at left + radius + i * (diameter + gap): at density 1 with left 0
			// that is 4, 24 and 44 px for three pages.
			canvas.drawCircle(left + mRadius + i * (2 * mRadius + mSpacing), cy, mRadius, mPaint);
		}
	}

	private int getPageCount() {
		return mViewPager != null && mViewPager.getAdapter() != null
				? mViewPager.getAdapter().getCount() : 0;
	}
}
