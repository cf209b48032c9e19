// Stand-in for the Samsung watch SDK (Accessory): only what this app calls.
package com.samsung.android.sdk.accessory;

/**
 * Authentication token handed to SAAgent.onAuthenticationResponse; the app reads nothing from it.
 */
public class SAAuthenticationToken {
}
