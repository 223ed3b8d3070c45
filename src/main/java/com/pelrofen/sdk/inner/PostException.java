package com.pelrofen.sdk.inner;

/**
 * The request could not be written (BaseAPI.Ope.post).
 */
public class PostException extends BaseException {

    public PostException(int code, Throwable cause) {
        super(code, cause);
    }
}
