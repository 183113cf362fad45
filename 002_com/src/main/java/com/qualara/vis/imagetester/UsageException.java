package com.qualara.vis.imagetester;

/**
 * Exception class indicating that a usage error occurred.  These
 * are thrown when invalid options are passed on the command line.
 */
public class UsageException extends Exception {
  /**
   * The message is shown to the user, followed by the usage text.
   */
  public UsageException(String message) {
    super(message);
  }
}
