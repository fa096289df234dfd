/*
 * Stand-in for android-query's AjaxStatus: the HTTP code (or NETWORK_ERROR / TRANSFORM_ERROR), the
 * HTTP message, and the error body of a failed request.
 */
package com.androidquery.callback;

public class AjaxStatus {

    public static final int NETWORK_ERROR = -101;
    public static final int TRANSFORM_ERROR = -103;

    private final int code;
    private final String message;
    private final String error;

    AjaxStatus(int code, String message, String error) {
        this.code = code;
        this.message = message;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
