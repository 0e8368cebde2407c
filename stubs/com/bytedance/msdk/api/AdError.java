// Stand-in for the ad mediation SDK (com.bytedance.msdk, not served): an ad error with its code and
// message, as the load and show callbacks receive it.
package com.bytedance.msdk.api;

public class AdError {
    /** The SDK has not been initialised (or has no config yet). */
    public static final int ERROR_CODE_NOT_INIT = 40001;
    /** No ad available for the ad unit. */
    public static final int ERROR_CODE_NO_AD = 20005;
    /** show called while no loaded, unshown ad is ready. */
    public static final int ERROR_CODE_NOT_READY = 40002;

    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
