/*
 * Callback fired each time the location API client connects.
 */
package br.org.mivofen.app.gearsync.manager.location;

public interface OnConnectionListener {
    void onConnected();
}
