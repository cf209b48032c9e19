/*
 * Lock-screen callback registered and removed through IFordSyncService, with show and hide events.
 */
package br.org.mivofen.app.gearsync.service.system;

public interface OnLockScreenNotificationListener {
    void onShow();

    void onHide();
}
