package br.org.mivofen.app.gearsync.service.handler;

import br.org.mivofen.app.gearsync.service.protocol.Message;

/**
 * This handler will receive messages from gear service actions and pass them to the right place.
 */
public interface IGearReceivedMessageHandler {

    /**
     * Handles a received message from Gear
     *
     * @param message The message received from Gear
     */
    void onMessageReceived(Message message);
}
