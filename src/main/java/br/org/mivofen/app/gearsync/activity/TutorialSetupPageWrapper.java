package br.org.mivofen.app.gearsync.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import br.org.mivofen.app.gearsync.R;

/**
 * Builds the last tutorial page, the setup page.
 */
public final class TutorialSetupPageWrapper {

	private static final TutorialSetupPageWrapper INSTANCE = new TutorialSetupPageWrapper();

	private ViewPager mViewPager;

	private TutorialSetupPageWrapper() {
	}

	public static TutorialSetupPageWrapper getInstance() {
		return INSTANCE;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	/**
	 * Inflates a new page on the current activity, which must be a TutorialActivity, each time
	 * the adapter asks for it.
	 */
	public View getView() {
		View view = ContextHelper.getInstance().getCurrentActivity().getLayoutInflater()
				.inflate(R.layout.layout_tutorial5, null);

		return view;
	}
}
