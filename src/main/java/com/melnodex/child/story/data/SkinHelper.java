package com.melnodex.child.story.data;

import java.io.File;

/** A downloaded page skin: ready once its files are unpacked in its directory. */
public class SkinHelper {
    private final File dir;

    public SkinHelper(File dir) {
        this.dir = dir;
    }

    public File getDir() {
        return dir;
    }

    public boolean isReady() {
        String[] files = dir == null ? null : dir.list();
        return files != null && files.length > 0;
    }
}
