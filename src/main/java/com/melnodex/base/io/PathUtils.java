/*
 * Builds a path string from parts, keeping exactly one separator at each joint.
 */
package com.melnodex.base.io;

import java.io.File;

public class PathUtils {
    private PathUtils() {
    }

    /** Joins path parts with one separator between them. */
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            // The first kept part is appended as is, so a leading separator survives; e.g. with
            // '/' as separator, join("a/", "/b", "c") drops the second slash and inserts one
            // before c, giving "a/b/c".
            if (sb.length() > 0) {
                boolean endSep = sb.charAt(sb.length() - 1) == File.separatorChar;
                boolean startSep = part.charAt(0) == File.separatorChar;
                if (endSep && startSep) {
                    part = part.substring(1);
                } else if (!endSep && !startSep) {
                    sb.append(File.separatorChar);
                }
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
