/*
 * Supplies the tutorial ViewPager with one page per entry in mLayouts. The last page comes from
 * the shared TutorialSetupPageWrapper, which is also handed the pager; every other page is
 * inflated fresh. Each page is its own key object, so isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package br.org.mivofen.app.gearsync.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.activity.TutorialSetupPageWrapper;

public class TutorialPagerAdapter extends PagerAdapter {

	private int[] mLayouts = { R.layout.layout_tutorial2,
			R.layout.layout_tutorial3, R.layout.layout_tutorial4,
			R.layout.layout_tutorial5 };

	@Override
	public int getCount() {
		return mLayouts.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Remove the view from the viewPager before destroying it.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v;
		// With four layouts the last index is 3, so mLayouts[3] is never inflated here; the
		// wrapper's view takes its place.
		if (position == mLayouts.length - 1) {
			TutorialSetupPageWrapper pageWrapper = TutorialSetupPageWrapper
					.getInstance();
			pageWrapper.setViewPager((ViewPager) container);
			v = pageWrapper.getView();
			container.addView(v);
		} else {
			// Create view based on layout
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(mLayouts[position], null);
			container.addView(v);
		}
		return v;
	}

}
