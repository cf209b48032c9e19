/*
 * Callback that takes a list of GearNotification objects as its single result.
 */
package br.org.mivofen.app.gearsync.service.system;

import br.org.mivofen.app.gearsync.manager.notification.gear.GearNotification;

import java.util.List;

public interface CheckCarReviewNotificationsCallback {

	public void onResult(List<GearNotification> notifications);
}
