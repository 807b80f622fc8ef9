/*
 * User gender with two values; platform sign-in sets every non-male answer to FEMALE.
 */
package com.melnodex.child.story.data.user;

public enum Gender {
    MALE, FEMALE
}
