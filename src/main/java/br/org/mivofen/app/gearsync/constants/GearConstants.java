/*
 * Store link prefixes and the app id for the wearable side; each active value is chosen by
 * aliasing one of the alternatives above it.
 */
package br.org.mivofen.app.gearsync.constants;

public interface GearConstants {
    public static final String GEAR_PROD_STORE_URL = "samsungapps://GearProductDetail/";
    public static final String GEAR_BETA_STORE_URL = "betasamsungapps://GearBetaTestProductDetail/";
    public static final String GEAR_STORE_URL = GEAR_PROD_STORE_URL;

    public static final String GEAR_PROD_APP_ID = "YOUR_GEAR_APP_ID";
    public static final String GEAR_APP_ID = GEAR_PROD_APP_ID;
}
