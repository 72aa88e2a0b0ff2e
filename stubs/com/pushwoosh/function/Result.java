// Stand-in for the outcome of a Pushwoosh call: the data on success, else the exception.
package com.pushwoosh.function;

public final class Result {
    private final String data;
    private final Exception exception;

    /** exception: null on success. */
    public Result(String data, Exception exception) {
        this.data = data;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public String getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }
}
