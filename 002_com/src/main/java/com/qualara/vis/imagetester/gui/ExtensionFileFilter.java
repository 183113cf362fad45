package com.qualara.vis.imagetester.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * {@link javax.swing.filechooser.FileFilter} which filters based upon an extension of a file.
 * All files that do not have the pre-determined extension are filtered out, leaving only files
 * that have the desired extension.
 */
class ExtensionFileFilter extends FileFilter {

  /**
   * When only one extension is given, typeName2 and extension2 stay null, and both accept and
   * getDescription check extension2 for null to pick the single-extension behaviour.
   */
  private final String typeName1;
  private final String extension1;
  private final String typeName2;
  private final String extension2;

  /**
   * Creates a {@link ExtensionFileFilter} that filters on a single file name extension.
   *
   * @param typeName  file type name (e.g. Gif files)
   * @param extension filter extension (e.g. gif)
   */
  public ExtensionFileFilter(String typeName, String extension) {
    this(typeName, extension, null, null);
  }

  /**
   * Creates a {@link ExtensionFileFilter} that filters on two file name extensions.
   *
   * @param typeName1  first file type name (e.g. Gif files)
   * @param extension1 first filter extension (e.g. gif)
   * @param typeName2  second file type name (e.g. Vizml files)
   * @param extension2 second filter extension (e.g. vizml)
   */
  public ExtensionFileFilter(String typeName1, String extension1, String typeName2, String extension2) {
    this.typeName1 = typeName1;
    this.extension1 = extension1;
    this.typeName2 = typeName2;
    this.extension2 = extension2;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean accept(File file) {
    String name = file.getName();
    // Directories are always accepted so the chooser can still navigate into folders.
    if (file.isDirectory()) {
      return true;
    } else if (name.endsWith("." + extension1)) {
      return true;
    } else if (extension2 != null && name.endsWith("." + extension2)) {
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription() {
    // For "Vizml", "xml" this yields "Vizml files (*.xml)".
    if (extension2 == null) {
      return typeName1 + " files (*." + extension1 + ")";
    } else {
      return typeName1 + " and " + typeName2 + " files (*." + extension1 + ", *." + extension2 + ")";
    }
  }
}
