package br.org.mivofen.app.gearsync.service.handler;

/**
 * Utility factory for all received message handlers.
 */
public interface IMessageHandlerFactory {

    /**
     * @return Ford SYNC message handler.
     */
    IFordSyncReceivedMessageHandler getFordSyncMessageHandler();

    /**
     * @return Gear message handler.
     */
    IGearReceivedMessageHandler getGearMessageHandler();
}
