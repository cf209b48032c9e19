/*
 * Callback with a single method, onTerminate, taking no arguments.
 */
package br.org.mivofen.app.gearsync.service.system;

public interface OnTerminateApplicationListener {
    void onTerminate();
}
