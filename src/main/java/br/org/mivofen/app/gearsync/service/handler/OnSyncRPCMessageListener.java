package br.org.mivofen.app.gearsync.service.handler;

import com.smartdevicelink.proxy.RPCMessage;

/**
 * Interface callback for listening to received messages from SYNC.
 */
public interface OnSyncRPCMessageListener {

    /**
     * Called for a SYNC RPC message received.
     *
     * @param incomingRpcMessage The RPC message instance.
     */
    <T extends RPCMessage> void onRPCMessage(T incomingRpcMessage);
}
