package br.org.mivofen.app.gearsync.activity.custom.view;

import android.support.v4.view.ViewPager;

/**
 * No-op adapter, so subclasses override only the callbacks they need.
 */
public class BaseOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
