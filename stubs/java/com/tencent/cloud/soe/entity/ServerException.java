package com.tencent.cloud.soe.entity;

/** Stand-in for Tencent Cloud SOE's service error: a code and a message. */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
