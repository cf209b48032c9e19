/*
 * Contract implemented by GearLaunchService: open the watch app, check status, report results.
 */
package br.org.mivofen.app.gearsync.service.system;

public interface IGearLaunchService {
    void openGearApplication();

    void checkGearStatus(CheckGearStatusCallback callback);

    CheckGearStatusCallback.Status getLastCheckedGearStatus();

    boolean isStarted();

    void addOnGearAppUninstalledListener(OnGearAppUninstalledListener listener);
}
