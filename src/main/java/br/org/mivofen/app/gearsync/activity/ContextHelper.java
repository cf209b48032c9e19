/*
 * A singleton, created lazily through a holder class, that stores the activity last passed to
 * setCurrentActivity. Both get and set lock on the instance, and the stored reference stays until
 * it is replaced.
 */
package br.org.mivofen.app.gearsync.activity;

import android.annotation.SuppressLint;
import android.app.Activity;

public final class ContextHelper {

    private Activity mCurrentActivity;

    private ContextHelper() { }

    public static ContextHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public synchronized Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final ContextHelper INSTANCE = new ContextHelper();
    }
}
