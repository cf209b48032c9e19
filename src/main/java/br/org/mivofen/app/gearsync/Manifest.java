/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package br.org.mivofen.app.gearsync;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.org.mivofen.app.gearsync.permission.C2D_MESSAGE";
    }
}
