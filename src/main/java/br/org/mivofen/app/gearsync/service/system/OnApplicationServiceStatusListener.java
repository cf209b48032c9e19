/*
 * Callback with a single method, onStarted, taking no arguments.
 */
package br.org.mivofen.app.gearsync.service.system;

public interface OnApplicationServiceStatusListener {
    void onStarted();
}
