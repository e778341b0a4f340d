/*
 * Holds the app's custom permission name as a constant for code references.
 */
package com.allerel;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.allerel.permission.JPUSH_MESSAGE";
    }
}
