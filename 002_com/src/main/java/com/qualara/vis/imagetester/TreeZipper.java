/*
 * A command-line tool that zips a tree of PNG images. It walks args[0] recursively, skipping names
 * that end in tmp.png, and writes each image into knownImages.zip in the working directory. Each
 * entry is named by its path relative to the source root. A running count is printed for each file
 * added.
 */
package com.qualara.vis.imagetester;

import com.qualara.vis.util.RecursiveFileIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TreeZipper {
  
  public TreeZipper() {}  
  
  public static void main(String[] args) throws IOException {
    File source = new File(args[0]);
    Iterator iter = getFileIterator(source);
    // The +1 skips the separator after the root, so with root C:\AT (length 5) the prefix is 6,
    // and C:\AT\a\b.png becomes entry a\b.png.
    int prefixSize = source.getCanonicalPath().length() + 1;
    int i = 0;
    
    ZipOutputStream os = new ZipOutputStream(new FileOutputStream(
        "knownImages.zip"));
    // One 1 MiB buffer is reused to copy every file.
    byte[] buf = new byte[1024 * 1024];
    while (iter.hasNext()) {
      final File f = (File) iter.next();
      final String relativeName = f.getCanonicalPath().substring(prefixSize);
      final FileInputStream is = new FileInputStream(f);
      os.putNextEntry(new ZipEntry(relativeName));
      int readCount;
      while ((readCount = is.read(buf)) != -1) {
        os.write(buf, 0, readCount);
      }
      is.close();
      System.out.println("#" + (++i) + ": " + relativeName);
    }
    os.close();
  }
  
  private static Iterator getFileIterator(final File source) {
    return new RecursiveFileIterator(source, new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return (name.endsWith(".png") && !name.endsWith("tmp.png"));
      }
    });
  }
}
