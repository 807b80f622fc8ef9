package com.melnodex.child.story.config;

/** Ad platforms, with their codes in the remote config. */
public enum ADPlt {
    TT(1), GDT(2), BD(3), HW(4);

    private final int code;

    ADPlt(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The platform of a config code; TT for an unknown one. */
    public static ADPlt getPlt(int code) {
        for (ADPlt p : values()) {
            if (p.code == code) {
                return p;
            }
        }
        return TT;
    }
}
