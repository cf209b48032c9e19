package br.org.mivofen.app.gearsync.manager.font;

import android.content.res.AssetManager;

/**
 * Keeps the application's asset manager, from which the app's fonts are loaded. Nothing is read
 * at init, so an app without font assets starts as usual.
 */
public final class FontManager {

    private static AssetManager mAssetManager;

    private FontManager() {
    }

    public static synchronized void init(AssetManager assetManager) {
        mAssetManager = assetManager;
    }
}
