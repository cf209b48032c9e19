/*
 * Entry point exposing the SYNC and Gear provider sub-services plus a started flag.
 */
package br.org.mivofen.app.gearsync.service.system;

public interface IApplicationService {
    IFordSyncService asFordSyncService();

    IGearProviderService asGearProviderService();

    boolean isStarted();
}
