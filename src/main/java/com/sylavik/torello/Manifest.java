/*
 * Declares the C2D_MESSAGE permission name as a constant for the GCM setup.
 */
package com.sylavik.torello;

/**
 * This class is part of the GCM configuration
 */

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.sylavik.torello.permission.C2D_MESSAGE";
    }
}
