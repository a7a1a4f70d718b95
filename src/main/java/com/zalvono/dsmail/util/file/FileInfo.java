/*
 * Pairs a file on disk with the display name to show for it, which may differ from the file's own
 * name. The one-argument constructor uses the file's own name.
 */
package com.zalvono.dsmail.util.file;

import java.io.File;
import java.io.Serializable;

/**
 * File and its name information
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 7768681575741360197L;
    private File mFile;
    private String mName;

    public FileInfo(File file, String name) {
        this.mFile = file;
        this.mName = name;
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
