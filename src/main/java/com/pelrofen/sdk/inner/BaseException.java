package com.pelrofen.sdk.inner;

/**
 * A failed call to the vendor's services, with the code it failed with (an HTTP status, a
 * service code or the SDK's own).
 */
public class BaseException extends Exception {

    public BaseException(int code, String message) {
        super(code + ": " + message);
    }

    public BaseException(int code, Throwable cause) {
        super(code + ": " + cause, cause);
    }
}
