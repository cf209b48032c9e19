package br.org.mivofen.app.gearsync.service.handler;

/**
 * Interface callback to notify the client that the connection to the sync application has been
 * established
 */
public interface OnFordSyncConnectionListener {

    /**
     * Called when the link to the SYNC application is up; no connection details are passed.
     */
    void onConnectionEstablished();
}
