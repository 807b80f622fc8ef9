/*
 * Static helpers on java.io.File that check existence and size, delete recursively, read UTF-8
 * text, format byte counts and list matching files.
 */
package com.melnodex.base.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileUtils {
    private FileUtils() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileSize(String path) {
        // File.length() gives 0 for a missing file, so a missing file and an empty file look the
        // same.
        return path == null ? 0 : new File(path).length();
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File f) {
        // listFiles is null for a plain file, so only directories recurse.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                // Children go first because File.delete fails on a non-empty directory; their
                // failures show up only as a false from the final delete.
                delete(c);
            }
        }
        return f.delete();
    }

    /** The file's text in UTF-8, or null when it cannot be read. */
    public static String readFile(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return new String(IoUtils.readAll(in), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Byte count as text: "512B", "1.5K", "20.3M", "1.2G". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            // A negative count prints as "0B".
            return Math.max(bytes, 0) + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double v = bytes;
        int i = -1;
        // 1536 divides once to 1.5 with i=0, giving "1.5K"; past T the loop stops and larger
        // values print in T.
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", v, units[i]);
    }

    /** Files directly in dir whose names match regex (and filter, when given), sorted by name. */
    public static File[] findFiles(String dir, String regex, FileFilter filter) {
        // A null, missing or non-directory path gives an empty array rather than null.
        File[] all = dir == null ? null : new File(dir).listFiles();
        if (all == null) {
            return new File[0];
        }
        // matches() tests the whole name: ".*\\.mp3" keeps "a.mp3" but not "a.mp3.tmp".
        Pattern p = Pattern.compile(regex);
        List<File> found = new ArrayList<>();
        for (File f : all) {
            if (p.matcher(f.getName()).matches() && (filter == null || filter.accept(f))) {
                found.add(f);
            }
        }
        File[] result = found.toArray(new File[0]);
        // File order compares paths; all share dir, so this sorts by name.
        java.util.Arrays.sort(result);
        return result;
    }
}
