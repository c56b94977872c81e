/*
 * Holds permission name strings scoped to the app's package as constants that code can reference.
 */
package com.valnedor.sg.eightdayseat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valnedor.sg.eightdayseat.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.valnedor.sg.eightdayseat.permission.MAPS_RECEIVE";
    }
}
