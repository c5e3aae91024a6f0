/*
 * Turns a server error code or a message into a message string through getErrorInfo.
 */
package com.dalvivia.dalvivia.data;

import com.dalvivia.dalvivia.Config;

//错误信息
public class ErrorData {
    public int errorCode = 0;
    /**
     * Private, so callers read it only through getErrorInfo.
     */
    private String errorMsg = "";

    public ErrorData(int error_code) {
        this.errorCode = error_code;
    }

    public ErrorData(String error_msg) {
        this.errorMsg = error_msg;
    }

    public ErrorData(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Known codes map to Config message constants and override any stored message; any other code,
     * including the default 0, returns errorMsg. For example, new ErrorData(9) gives
     * Config.TOO_MUCH_REQUEST, new ErrorData("x") gives "x", and a code-only instance with an
     * unknown code gives the empty string.
     */
    public String getErrorInfo() {
        String errorInfo = errorMsg;
        switch (errorCode) {
            // Codes 1 and 2 share one message.
            case 1:
            case 2:
                errorInfo = Config.INVALID_PHONE_OR_PWD;
                break;
            case 8:
                errorInfo = Config.PHONE_EXISTED;
                break;
            case 9:
                errorInfo = Config.TOO_MUCH_REQUEST;
                break;
            case 10:
                errorInfo = Config.INVALID_PHONE;
                break;
            case 11:
                errorInfo = Config.INVALID_PWD;
                break;
            case 12:
                errorInfo = Config.PHONE_NONEXISTENT;
                break;
            case 13:
                errorInfo = Config.INVALID_PHONE_CODE;
                break;
            case 14:
                errorInfo = Config.NETWORK_UNAVAILABLE;
                break;
            case 4:
                errorInfo = Config.UNAVAILABLE_VERSION;
                break;
            case 16:
                errorInfo = Config.ORDER_EXPIRED;
                break;
            case 17:
                errorInfo = Config.ORDER_REPEAT;
                break;
        }

        return errorInfo;
    }
}
