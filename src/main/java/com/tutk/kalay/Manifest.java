/*
 * Holds permission name strings as constants in a nested class for other code to reference.
 */
package com.tutk.kalay;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.beltenor.ezvision.permission.C2D_MESSAGE";
        public static final String ezvision = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.beltenor.ezvision";
    }
}
