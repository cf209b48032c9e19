/*
 * Keeps two message handlers, both created together the first time getInstance is called. The
 * holder-class idiom defers that creation to first use and relies on class initialization, which
 * the JVM runs once and thread-safely. So every caller shares the same two handler objects.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import android.annotation.SuppressLint;

import br.org.mivofen.app.gearsync.service.handler.IFordSyncReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.handler.IGearReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.handler.IMessageHandlerFactory;

public final class MessageHandlerFactory implements IMessageHandlerFactory {


    private IGearReceivedMessageHandler mGearServiceListener;
    private IFordSyncReceivedMessageHandler mFordSyncServiceListener;

    private MessageHandlerFactory() {
        mGearServiceListener = new GearReceivedMessageHandler();
        mFordSyncServiceListener = new BaseFordSyncReceivedMessageHandler();
    }

    public static IMessageHandlerFactory getInstance() {

        return InstanceHolder.INSTANCE;
    }

    @Override
    public IGearReceivedMessageHandler getGearMessageHandler() {
        return mGearServiceListener;
    }

    @Override
    public IFordSyncReceivedMessageHandler getFordSyncMessageHandler() {
        return mFordSyncServiceListener;
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final IMessageHandlerFactory INSTANCE = new MessageHandlerFactory();
    }
}
