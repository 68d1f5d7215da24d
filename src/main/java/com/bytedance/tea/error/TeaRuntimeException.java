/*
 * Unchecked exception type whose four constructors pass the optional message and cause straight to
 * RuntimeException.
 */
package com.bytedance.tea.error;

public class TeaRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -2243843843843438438L;

    public TeaRuntimeException() {

    }

    public TeaRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public TeaRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TeaRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
