package br.org.mivofen.app.gearsync.activity;

import android.app.Activity;
import android.os.Bundle;

import br.org.mivofen.app.gearsync.FordApplication;
import br.org.mivofen.app.gearsync.service.system.OnApplicationServiceStatusListener;

/**
 * Base of the app's activities. Subclasses override onApplicationServicesStarted, which is called
 * once the application services have started: at once from onCreate when they already have, or
 * later when FordApplication reports them started. A destroyed activity is no longer told.
 */
public class BaseActivity extends Activity {

	private final OnApplicationServiceStatusListener mOnApplicationServiceStatusListener =
			new OnApplicationServiceStatusListener() {
				@Override
				public void onStarted() {
					onApplicationServicesStarted();
				}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FordApplication.getInstance().addOnApplicationServiceStatusListener(mOnApplicationServiceStatusListener);
	}

	@Override
	protected void onDestroy() {
		FordApplication.getInstance().removeOnApplicationServiceStatusListener(mOnApplicationServiceStatusListener);
		super.onDestroy();
	}

	protected void onApplicationServicesStarted() {
	}
}
