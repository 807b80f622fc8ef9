/*
 * Extracts a zip archive entry by entry into a directory, creating the directory first, and closes
 * each output file and the archive even when a step fails.
 */
package com.melnodex.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    private ZipUtils() {
    }

    /** Extracts every entry of a zip file into dir; entries that would land outside dir are refused. */
    public static void unzip(String zipPath, String dir) throws IOException {
        File root = new File(dir);
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The trailing separator keeps a sibling such as out2 from passing the prefix test meant
        // for out.
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named "../x" fails here and
                // aborts the whole extraction, leaving earlier entries written.
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    // copy stops where the zip stream reports the end of the current entry, not at
                    // the end of the archive.
                    IoUtils.copy(zin, os);
                } finally {
                    IoUtils.closeQuietly(os);
                }
            }
        } finally {
            IoUtils.closeQuietly(zin);
        }
    }
}
