/*
 * Called on the setter's thread, only after a feature's stored value actually changes.
 */
package br.org.mivofen.app.gearsync.manager.preference;

public interface OnFeatureStateChangedListener {
    void onChanged(int type, boolean enabled,
                   @FeatureStateChangeSource String source);
}
