package com.qualara.vis.graphboard.actions.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter of the export and save choosers: it accepts directories and the files whose name
 * ends with one of its extensions, in any case. An extension may be given with or without its
 * leading dot.
 */
public class ExportFileFilter extends FileFilter {

    private final String[] extensions;
    private final String description;

    /**
     * @param extensions the accepted extensions, e.g. { "png" } or { ".smz" }
     * @param description the text shown for the filter in the chooser
     */
    public ExportFileFilter(String[] extensions, String description) {
        // Stored lower case with a leading dot, e.g. "PNG" becomes ".png" and ".smz" stays, so
        // accept needs a single endsWith per extension.
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            String ext = extensions[i].toLowerCase();
            this.extensions[i] = ext.startsWith(".") ? ext : "." + ext;
        }
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        // Directories always pass, so the user can still move through folders in the chooser.
        if (file.isDirectory()) {
            return true;
        }
        // Lowered to match the lower-case extensions; the stored dot keeps "mypng" from matching
        // ".png".
        String name = file.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }

}
