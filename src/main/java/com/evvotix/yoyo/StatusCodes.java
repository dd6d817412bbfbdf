/*
 * Integer codes matched against the errno field of server JSON replies, zero meaning success.
 */
package com.evvotix.yoyo;

public class StatusCodes {
    /**
     * 请求成功
     */
    public final static int SUCCESS = 0;

    /**
     * 请求失败
     */
    public final static int FAILED = 1;

    /**
     * 请求待处理
     */
    public final static int PENDING = 2;
}
