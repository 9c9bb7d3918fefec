/*
 * The error part of an answer: a code and a message.
 */
package com.minovex.restful.bean;

public class ErrorResp {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
