/*
 * An unchecked exception that carries only a message, for breaches of the code's own rules.
 */
package com.minovex.exception;

/** Thrown where a caller breaks a rule of the code, such as an unsupported size. */
public class DebugException extends RuntimeException {
    public DebugException(String message) {
        super(message);
    }
}
