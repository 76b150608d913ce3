package com.solmevex.caltexstationlocator;

/**
 * Holds permission name strings used for GCM message delivery.
 */
public final class Manifest {

    /**
     * Permissions required by GCM.
     */
    public static final class permission {
        /**
         * Permission that protects C2DM registration.
         */
        public static final String C2D_MESSAGE =
                "com.solmevex.caltexstationlocator.permission.C2D_MESSAGE";
    }
}
