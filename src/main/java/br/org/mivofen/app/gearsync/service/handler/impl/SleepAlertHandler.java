/*
 * Repeats a sleep alert on a timer made of one Handler message. start queues a delayed message.
 * Each delivery sends the alert when the feature is on and queues the next message. stop removes
 * the queued message. Whether the timer runs is judged only by whether that message is queued, so
 * there is no separate flag. The interval, in minutes, is read from SharedPreferencesManager each
 * time a message is queued, so a new value applies from the next cycle, or at once after restart.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import android.os.Handler;
import android.os.Message;

import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.Feature;
import br.org.mivofen.app.gearsync.service.facade.IFordSyncServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.util.LogUtils;

final class SleepAlertHandler {

    private static final int MINUTE = 1000 * 60;
    private static final int SECOND = 1000;
    private static final int MSG_START_TIMER = 0;

    private IFordSyncServiceFacade mFordSyncServiceFacade;
    private Handler mHandler;

    SleepAlertHandler() {
        // Sends an alert and reschedules itself for the next interval
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                sendAlert();
                // Reschedules even while the feature is off, so the loop keeps ticking and
                // sendAlert decides whether to alert. Only stop ends the loop.
                sendEmptyMessageDelayed(MSG_START_TIMER, retrieveIntervalInMillis());
            }
        };
        init();

        LogUtils.log("Sleep alert handler created.");
    }


    private void init() {
        mFordSyncServiceFacade = ServiceFacadeFactory.getInstance().getFordSyncServiceFacade();
    }

    private int retrieveIntervalInMillis() {
        // Computes minutes times 60,000 in int: 20 minutes gives 1,200,000 ms. Values above 35,791
        // minutes exceed Integer.MAX_VALUE and wrap.
        return retrieveInterval() * MINUTE;
    }

    private int retrieveInterval() {
        return SharedPreferencesManager.getInstance().getSleepAlertInterval();
    }

    private void sendAlert() {
        if (SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT)) {
            mFordSyncServiceFacade.showSleepAlert();
            LogUtils.logAndToast("Sleep alert sent to SYNC: " + retrieveInterval());
        }
    }

    /**
     * Stop then start so the new interval is read. start does nothing while the sleep alert is disabled.
     */
    public synchronized void restart() {
        LogUtils.log("Restarting sleep alert timer... Current value: " + retrieveInterval());
        if (isRunning()) {
            stop();
            start();
        } else {
            start();
        }
    }

    public synchronized void start() {
        if (!isRunning() && SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT)) {
            // The first alert comes after one full interval, not at once.
            mHandler.sendEmptyMessageDelayed(MSG_START_TIMER, retrieveIntervalInMillis());
            LogUtils.log("Sleep alert timer started. Current value: " + retrieveInterval());
        }
    }

    public synchronized void stop() {
        if (isRunning()) {
            mHandler.removeMessages(MSG_START_TIMER);
            LogUtils.log("Sleep alert timer stopped. Current value: " + retrieveInterval());
        }
    }

    private synchronized boolean isRunning() {
        return mHandler.hasMessages(MSG_START_TIMER);
    }

}
