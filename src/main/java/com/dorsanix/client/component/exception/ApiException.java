package com.dorsanix.client.component.exception;

/**
 * A failed request: an error code and the message shown to the user.
 */
public class ApiException extends RuntimeException {
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
