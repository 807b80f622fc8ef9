/*
 * Pairs each chat role with the lowercase name that toString returns and DuoChat writes as the
 * request's role field.
 */
package cn.wildfirechat.melnodex;

import androidx.annotation.NonNull;

public enum Role {
    System("system"),
    User("user"),
    Assistant("assistant");

    private final String _name;

    Role(String name) {
        _name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return _name;
    }
}
