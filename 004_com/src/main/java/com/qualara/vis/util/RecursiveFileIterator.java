package com.qualara.vis.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RecursiveFileIterator implements Iterator<File>{

    private Iterator<File> it;
    
    /**
     * Iterator over the files accepted by the filter, recursively within
     * the given directory.
     * 
     * @param directory the directory to iterate over, or a single file
     * @param filter the filter the files have to pass
     * @param exclude null if we are not excluding anything, otherwise a directory
     * (compared by path, ignoring case) that is skipped during the iteration
     */
    public RecursiveFileIterator(File directory, FilenameFilter filter, File exclude) {

        // The whole tree is walked once at construction, so files created or deleted later are not
        // seen, and remove only removes from the list, not from disk.
        this.it = createFileList(directory, filter, exclude).iterator();
    }
    
    public RecursiveFileIterator(File directory, FilenameFilter filter) {
        this(directory, filter, null);
    }

    /**
     * Files in subdirectories come before the files of the directory itself. A directory whose
     * absolute path equals the excluded one, ignoring case, adds nothing, and neither does
     * anything below it. A path that is neither a directory nor a file gives an empty list.
     */
    private List<File> createFileList(File directory, FilenameFilter filter, File toExclude) {

        List<File> files = new LinkedList<File>();

        // Due to && binding tighter than ||, this is: a directory, and either nothing is excluded
        // or its path does not match the excluded one.
        if (directory.isDirectory() && toExclude == null || directory.isDirectory() && !directory.getAbsolutePath().toLowerCase().equals(toExclude.getAbsolutePath().toLowerCase())) {

            // get subdirectories
            File[] directories = directory.listFiles(new DirectoryFilter());
            if (directories != null) {
                for (File dir : directories) {
                    files.addAll(createFileList(dir, filter, toExclude));
                }
            }

            // get files from current parent directory
            File[] found = directory.listFiles(filter);
            if (found != null) {
                files.addAll(Arrays.asList(found));
            }
        } else if (directory.isFile()) {
            // A plain file given as the root is returned even if the filter would reject it.
            files.add(directory);
        }

        return files;
    }

    public boolean hasNext() {
        return this.it.hasNext();
    }

    public File next() {
        return this.it.next();
    }

    public void remove() {
        this.it.remove();
    }

    private static class DirectoryFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {

            File f = new File(dir, name);
            return f.isDirectory();
        }
    }
}
