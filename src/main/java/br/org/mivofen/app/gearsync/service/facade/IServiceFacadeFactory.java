package br.org.mivofen.app.gearsync.service.facade;

/**
 * Facade factory prototype. Provides access to all facades available in the system.
 *
 */
public interface IServiceFacadeFactory {

    /**
     * Single access point for the three facades. Whether a getter returns a shared instance is not
     * specified here.
     */
    public IAndroidServiceFacade getAndroidServiceFacade();

    public IFordSyncServiceFacade getFordSyncServiceFacade();

    public IGearServiceFacade getGearServiceFacade();
}
