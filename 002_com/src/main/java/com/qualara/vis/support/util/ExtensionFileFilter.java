package com.qualara.vis.support.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

    private final String typeName1;
    private final String extension1;
    private final String typeName2;
    private final String extension2;

    /**
     * This file filter only accepts a single type of file extension.
     *
     * @param typeName A <em>short</em> description of the type of file,
     * e.g. "AVI"
     * @param extension The extension for the file type. Do <em>not</em>
     * include a leading "."
     */
    public ExtensionFileFilter(final String typeName, final String extension) {
        this(typeName, extension, null, null);
    }
    
    /**
     * This file filter accepts two types of file extension.
     *
     * @param typeName1 A <em>short</em> description of the first type of file,
     * e.g. "MP4"
     * @param extension1 The first extension for the file type. Do
     * <em>not</em> include a leading "." - e.g. "mp4"
     * @param typeName2 A <em>short</em> description of the second type of file,
     * e.g. "MP4"
     * @param extension2 The second extension for the file type. Do
     * <em>not</em> include a leading "." - e.g. "m4v"
     */
    public ExtensionFileFilter(final String typeName1, final String extension1, 
            final String typeName2, final String extension2) {
        super();
        this.typeName1 = typeName1;
        this.extension1 = extension1;
        this.typeName2 = typeName2;
        this.extension2 = extension2;
    }

    /**
     * @return true if the file is a directory or the end of the files name
     * matches one of the required extensions.
     */
    public boolean accept(final File f) {
        // Directories always pass so the chooser can still browse into them.
        final String name = f.getName();
        if (f.isDirectory()) {
            return true;
        }
        // The match is case-sensitive, so with extension "mp4" a file named "CLIP.MP4" is
        // rejected.
        if (name.endsWith("." + extension1)) {
            return true;            
        }
        // The second type is optional; when extension2 is null only extension1 is checked.
        if(extension2 != null && name.endsWith("." + extension2)){
            return true;
        }
        return false;
    }

    public String getDescription() {
        // typeName2 is used only when extension2 is set, so a null typeName2 with a set extension2
        // prints "null".
        if (extension2 == null) {
            return typeName1 + " files (*." + extension1 + ")";
        } 
        return typeName1 + " and " + typeName2 + " files (*." + extension1
                + ", *." + extension2 + ")";
    }
}
