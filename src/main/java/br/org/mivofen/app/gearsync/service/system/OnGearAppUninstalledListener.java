/*
 * Called by GearLaunchService on its handler thread when a peer update reports status 2.
 */
package br.org.mivofen.app.gearsync.service.system;

public interface OnGearAppUninstalledListener {
    void onUninstalled();
}
