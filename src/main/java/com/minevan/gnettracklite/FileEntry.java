/*
 * A plain holder pairing a displayed name with its full path and a folder flag. The constructor
 * stores all three as given, with no checks.
 */
package com.minevan.gnettracklite;

/**
 * One row of the file browser: the name shown, the full path, and whether it is a folder.
 */
public class FileEntry {

    String name;
    String path;
    boolean isFolder;

    public FileEntry(String name, String path, boolean isFolder) {
        this.name = name;
        this.path = path;
        this.isFolder = isFolder;
    }
}
