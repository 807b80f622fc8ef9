package com.danikula.videocache.file;

/** Stand-in for AndroidVideoCache's cache file naming. */
public interface FileNameGenerator {
    String generate(String url);
}
