/*
 * Permission names of the push service; stop restricts its PendingIntent-carrying unregister
 * broadcast to CONTROL_SERVICE holders.
 */
package com.talderex.artery;

public final class Manifest {

    public static final class permission {

        public static final String CONTROL_SERVICE = "com.talderex.artery.CONTROL_SERVICE";

        public static final String RECEIVE_MESSAGE = "com.talderex.artery.RECEIVE_MESSAGE";

    }
}
