/*
 * Callback that notifyLocaleChanged runs once for each registered listener.
 */
package br.org.mivofen.app.gearsync;

public interface OnLocaleChangeListener {
    void onChanged();
}
