/*
 * Keeps the code and message as public fields. The message is also passed up as the exception's
 * own message.
 */
package com.minovex.business.self.login;

/** A failed sign-in, with the sign-in service's code and message. */
public class TLoginException extends Exception {
    public final int code;
    public final String msg;

    public TLoginException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }
}
