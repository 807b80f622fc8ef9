package com.tencent.cloud.soe.entity;

/** Stand-in for Tencent Cloud SOE's client-side error. */
public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
