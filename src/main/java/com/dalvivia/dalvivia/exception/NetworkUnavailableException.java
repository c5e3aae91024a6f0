/*
 * Checked exception carrying only a message, with no cause.
 */
package com.dalvivia.dalvivia.exception;

public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException (String msg) {
        super(msg);
    }
}
