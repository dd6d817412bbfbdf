// Stand-in for the Netroid download library: i = the error of a failed request.
package com.evvotix.yoyo.common.util.netroid;

public class i extends Exception {
    public i(String message, Throwable cause) {
        super(message, cause);
    }
}
