/*
 * Builds the three service facades once, inside a private constructor, and hands out the same
 * instances through getters typed by their interfaces. The single factory lives in a holder class,
 * so it is created when getInstance is first called. The JVM's class initialization makes that
 * creation happen once, even with concurrent callers.
 */
package br.org.mivofen.app.gearsync.service.facade.impl;

import android.annotation.SuppressLint;

import br.org.mivofen.app.gearsync.service.facade.IAndroidServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.IFordSyncServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.IGearServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.IServiceFacadeFactory;

/**
 * Singleton facade implementation factory for all remote communication services.
 */
public final class ServiceFacadeFactory implements IServiceFacadeFactory {

    /**
     * Assigned only in the constructor, so each getter returns the same object every time.
     */
    private IGearServiceFacade mGearService;

    private IAndroidServiceFacade mAndroidService;

    private IFordSyncServiceFacade mFordSyncService;

    /**
     * Facade singleton constructor should setup all service implementations.
     */
    private ServiceFacadeFactory() {
        // Building the Gear and SYNC facades here makes each of them fetch its service from
        // ApplicationService at this moment.
        mGearService = new GearServiceFacade();
        mAndroidService = new AndroidServiceFacade();
        mFordSyncService = new FordSyncServiceFacade();
    }

    /**
     * @return Singleton ServiceFacadeFactory instance
     */
    public static IServiceFacadeFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public IGearServiceFacade getGearServiceFacade() {
        return mGearService;
    }

    @Override
    public IAndroidServiceFacade getAndroidServiceFacade() {
        return mAndroidService;
    }

    @Override
    public IFordSyncServiceFacade getFordSyncServiceFacade() {
        return mFordSyncService;
    }

    private static class InstanceHolder {

        /**
         * Lazily created singleton instance of the ServiceFacadeFactory class
         */
        @SuppressLint("StaticFieldLeak")
        private static final ServiceFacadeFactory INSTANCE = new ServiceFacadeFactory();
    }
}
