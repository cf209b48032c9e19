package br.org.mivofen.app.gearsync.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.activity.custom.view.CustomViewPager;
import br.org.mivofen.app.gearsync.constants.AndroidConstants;

/**
 * Builds the last tutorial page, the setup page, with its about and tutorial buttons. Tapping the
 * picture TOUCH_COUNT_TO_ENABLE_SIMULATED_TELEMETRY times opens the simulator panel, when test
 * mode allows it. The tap count is kept here, so it survives the page being rebuilt.
 */
public final class TutorialSetupPageWrapper {

	private static final TutorialSetupPageWrapper INSTANCE = new TutorialSetupPageWrapper();

	private ViewPager mViewPager;
	private int mPictureTouchCount;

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

		view.findViewById(R.id.setup_about_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TutorialActivity) ContextHelper.getInstance().getCurrentActivity()).showAboutScreen();
			}
		});

		view.findViewById(R.id.setup_tutorial_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CustomViewPager) mViewPager).goToFirstPage();
			}
		});

		view.findViewById(R.id.setup_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AndroidConstants.TEST_MODE_ENABLE_SIMULATED_TELEMETRY
						&& ++mPictureTouchCount >= AndroidConstants.TOUCH_COUNT_TO_ENABLE_SIMULATED_TELEMETRY) {
					mPictureTouchCount = 0;
					((TutorialActivity) ContextHelper.getInstance().getCurrentActivity()).showSimulatorScreen();
				}
			}
		});

		return view;
	}
}
