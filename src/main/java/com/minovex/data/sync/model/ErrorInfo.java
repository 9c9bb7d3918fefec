/*
 * Pairs a failure code with its message.
 */
package com.minovex.data.sync.model;

/** Why a download of the user's data failed. */
public class ErrorInfo {
    public int code;
    public String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
