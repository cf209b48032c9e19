package br.org.mivofen.app.gearsync.manager.preference;

/**
 * Called on every setSleepAlertInterval, even when the value is the same. The interval is in
 * minutes.
 */
public interface OnSleepAlertIntervalChangedListener {
    void onIntervalChanged(int interval);
}
