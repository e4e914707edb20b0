/*
 * Checked exception carrying an integer error code: one of the constants 1 to 5 here, or 4000 plus
 * the HTTP status when HttpClient gets a non-2xx reply. msg is kept apart from Throwable's
 * message, so only toString shows it.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network;

public class NetException extends Exception {
    public static final int CODE_ERROR = 1;
    public static final int CODE_TIMEOUT = 2;
    public static final int CODE_IO_ERR = 3;
    public static final int CODE_BAD_RESPONSE = 4;
    public static final int CODE_JSON_ERROR = 5;

    private int errorCode;
    private String msg;

    public NetException(int errorCode) {
        this(errorCode, null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "NetException{" +
                "errorCode=" + errorCode +
                ", msg='" + msg + '\'' +
                '}';
    }

    public NetException(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }
}
