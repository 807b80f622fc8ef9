package com.melnodex.child.story.data;

/** Where a resource is played from: the app's own server or a partner site. */
public enum ResType {
    Melnodex("melnodex"), Youku("youku"), Iqiyi("iqiyi");

    private final String code;

    ResType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The type for a server "restype" code; own server for an unknown or empty one. */
    public static ResType parse(String code) {
        for (ResType t : values()) {
            if (t.code.equalsIgnoreCase(code)) {
                return t;
            }
        }
        return Melnodex;
    }

    @Override
    public String toString() {
        return code;
    }
}
