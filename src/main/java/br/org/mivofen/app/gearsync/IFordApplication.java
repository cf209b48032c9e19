/*
 * Defines what the Application exposes through FordApplication.getInstance: registering listeners
 * for service status, locale change and termination, terminating the app, getting the application
 * context, and checking whether any activity is alive.
 */
package br.org.mivofen.app.gearsync;

import android.content.Context;

import br.org.mivofen.app.gearsync.service.system.OnApplicationServiceStatusListener;
import br.org.mivofen.app.gearsync.service.system.OnTerminateApplicationListener;

public interface IFordApplication {
    void addOnLocaleChangeListener(OnLocaleChangeListener listener);
    void notifyLocaleChanged();
    void terminate();
    void addOnApplicationServiceStatusListener(OnApplicationServiceStatusListener listener);
    void removeOnApplicationServiceStatusListener(OnApplicationServiceStatusListener listener);
    void addOnTerminateApplicationListener(OnTerminateApplicationListener listener);
    Context getApplicationContext();
    boolean isRunning();
}
