package br.org.mivofen.app.gearsync.service.handler;

import com.smartdevicelink.proxy.RPCMessage;

/**
 * Listener for incoming DID RPC Messages.
 */
public interface OnDIDSyncRPCMessageListener {

    /**
     * Whether the listener is expired (ie. is not in use anymore and should be discarded).
     *
     * @return True for expired instances, false otherwise.
     */
    boolean isExpired();

    /**
     * Callback for notifying the listener about a new message received from the SYNC application.
     *
     * @param DIDRpc The RPC correspondent to the received DID message.
     */
    <T extends RPCMessage> void onRPCMessage(T DIDRpc);
}
