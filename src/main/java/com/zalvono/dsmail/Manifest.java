/*
 * Holds the names of four custom permissions as string constants, so code refers to each by field
 * rather than repeating the literal name.
 */
package com.zalvono.dsmail;

public final class Manifest {
    public static final class permission {
        public static final String BROADCAST_BACKGROUND_SYNC = "com.zalvono.dsmail.permission.BROADCAST_BACKGROUND_SYNC";
        public static final String MIPUSH_RECEIVE = "com.zalvono.dsmail.china.permission.MIPUSH_RECEIVE";
        public static final String READ = "com.zalvono.dsmail.external.READ";
        public static final String WRITE = "com.zalvono.dsmail.external.WRITE";
    }
}
