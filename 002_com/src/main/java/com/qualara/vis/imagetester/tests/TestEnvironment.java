/*
 * Mutable holder of the settings that tests share: the source directory of test inputs, the result
 * directory mirrored from it, and an optional zip of known-good images (when null, tests fall back
 * to known files on disk).
 */
package com.qualara.vis.imagetester.tests;

import java.io.File;
import java.util.zip.ZipFile;

public class TestEnvironment {

    private File resultDirectory;
    private File sourceDirectory;
    private ZipFile known;

    public TestEnvironment() {
    }

    public ZipFile getKnown() {
        return known;
    }

    public void setKnown(ZipFile known) {
        this.known = known;
    }

    public File getResultDirectory() {
        return resultDirectory;
    }

    public void setResultDirectory(File resultDirectory) {
        this.resultDirectory = resultDirectory;
    }

    public File getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSourceDirectory(File sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

}
