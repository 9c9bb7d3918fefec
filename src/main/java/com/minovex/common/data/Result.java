/*
 * Wraps an optional value, and the two shared null-valued instances can only be told apart by
 * identity.
 */
package com.minovex.common.data;

/** A value or none. EMPTY and FAILURE are singletons, compared with ==. */
public class Result<T> {
    public static final Result EMPTY = new Result<>(null);
    public static final Result FAILURE = new Result<>(null);

    public final T value;

    public Result(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> empty() {
        // The raw EMPTY is cast to any element type, which is sound because its value is null.
        return (Result<T>) EMPTY;
    }
}
