// Stand-in for the Tencent GDT ad error com.qq.e.comm.util.AdError.
package com.qq.e.comm.util;

public class AdError {
    /** The stand-in network has no ads: every load fails with this code. */
    public static final int NO_AD = 5004;
    /** Handed with NO_AD. */
    public static final String NO_AD_MESSAGE = "no ad";

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
