/*
 * Asks the user for a file; callers ignore a null answer.
 */
package com.qualara.vis.imagetester.controllers;

import java.io.File;

public interface FileProvider {
  public File askUserForFile(boolean allowFiles);
}
