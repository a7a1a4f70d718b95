/*
 * Pairs a file with the name it should be shown and attached under; the one-argument constructor
 * uses the file's own name, and getSize reads the length from disk on each call.
 */
package com.zalvono.dsmail.util;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable {
    private File mFile;
    private String mName;

    public FileInfo(File file, String name) {
        mFile = file;
        mName = name;
    }

    public FileInfo(File file) {
        this(file, file.getName());
    }

    public File getFile() {
        return mFile;
    }

    public String getName() {
        return mName;
    }

    public long getSize() {
        return mFile.length();
    }
}
