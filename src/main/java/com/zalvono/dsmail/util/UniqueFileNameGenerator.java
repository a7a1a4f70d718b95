package com.zalvono.dsmail.util;

import java.io.File;

/**
 * Generate unique file name in target folder. For implementation detail:- <p>
 * 1. Given a target folder and a target file name. <p>
 * 2. First try <target folder>/<target file name>. If not exist, then use that as unique file.<p>
 * 3. If <target folder>/<target file name> exists, try <target folder>/<target file name>-1 (the suffix goes before the extension, if any). If not exist, then use that as unique file. <p>
 * 4. If <target folder>/<target file name>-1 exists, try <target folder>/<target file name>-2. If not exist, then use that as unique file. <p>
 * 5. Repeat 3.~4. until found an unique file name. <p>
 */
public class UniqueFileNameGenerator {

    private final File mTargetFolder;
    private final String mTargetFileName;

    private final boolean mWithDot;
    private final String mMainName;
    private final String mExtName;
    private int mIndex = 0;

    /**
     * @param targetFolder the target folder
     * @param targetFileName the target file name
     */
    public UniqueFileNameGenerator(File targetFolder, String targetFileName) {
        mTargetFolder = targetFolder;
        mTargetFileName = targetFileName;

        // Splits at the last dot, so "a.tar.gz" gives main "a.tar" and extension "gz", and the
        // second try is "a.tar-1.gz". For ".hidden" the main name is empty, so the second try is
        // "-1.hidden".
        int lastDot = targetFileName.lastIndexOf(".");
        mWithDot = lastDot >= 0;
        if (mWithDot) {
            mMainName = targetFileName.substring(0, lastDot);
            mExtName = targetFileName.substring(lastDot + 1);
        }
        else {
            mMainName = targetFileName;
            mExtName = "";
        }
    }

    /**
     * Determine the unique file in target folder.
     * @return the unique file in target folder
     */
    public final File determineUniqueFile() {

        String fileName =  getName();
        File file = new File(mTargetFolder, fileName);

        // No upper bound on tries. mIndex is never reset, so calling this again resumes from the
        // last index instead of restarting at the plain name.
        while (file.exists()) {
            // file exist, try next
            next();

            fileName = getName();
            file = new File(mTargetFolder, fileName);
        }

        return file;
    }

    /**
     * Get file name for current state.
     * @return file name for current state
     */
    public final String getName() {
        String generateFileName;
        if (mIndex == 0) {
            generateFileName = mTargetFileName;
        }
        else if (mWithDot) {
            generateFileName = mMainName + "-" + mIndex + "." + mExtName;
        }
        else {
            // With no dot the suffix goes at the end, so "readme" becomes "readme-1".
            generateFileName = mTargetFileName + "-" + mIndex;
        }

        return generateFileName;
    }

    /**
     * Move to next state.
     */
    public final void next() {
        mIndex++;
    }

}
