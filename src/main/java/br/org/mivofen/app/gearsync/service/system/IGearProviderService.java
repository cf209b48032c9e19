/*
 * Contract implemented by GearProviderService for sending messages and watch-side feature
 * commands.
 */
package br.org.mivofen.app.gearsync.service.system;

import br.org.mivofen.app.gearsync.service.protocol.Message;

public interface IGearProviderService {
    void sendMessage(Message message);

    boolean isConnected();

    void setFeatureEnabled(int feature, boolean enabled);

    void showParkingChooseScreen();

    void notifyParkingLocationReset();

    void showSleepAlertOnGear();

    void notifySyncAppOpen();

    void notifySleepIntervalChanged();
}
