package com.qualara.pes;

import java.io.File;

/**
 * SourceTargetInfo holds the source file, source name, temporary directory
 * and code page used by a PESBrowser store or retrieve operation.
 */
public class SourceTargetInfo
{
  /**
  Constant for transfer. */
  public static final String CODE_PAGE_KEY = "codepage";

  /** the source file */
  private File sourceFile = null;
  
  /** the Source Name */
  private String sourceName = null;

  /** the path where SPSS Objects are temporarily stored. */
  private String spssTempDir = null;
  
  /** the current code page we are using for SPSS Objects. */
  private String codePage = null;
  
  /**
   * Initialize the locally stored variables.
   * @param srcPath the source path.
   * @param tempDir the temp directory.
   * @param srcName the source name.
   * @param cp the code page.
   */
  public SourceTargetInfo(String srcPath, String tempDir, String srcName, String cp)
  {
    // A null path leaves sourceFile null, which is the case for retrieve operations.
    if (srcPath != null)
    {
      sourceFile = new File(srcPath);
    }
    this.sourceName = srcName;
    
    // The null checks keep the field defaults, which are null as well, so a null argument leaves
    // the field null.
    if (tempDir != null)
    {
      this.spssTempDir = tempDir;
    }
    if (cp != null)
    {
      this.codePage = cp;
    }
  }
  /**
   * <b><p>setSourceFile</b>
   * <br> 
   * reset the source file.
   * <br> <b>general info:</b> void function.
   * 
   * @param path
   */
  public void setSourceFile(String path)
  {
    // A null path keeps the current file; this method cannot clear it.
    if (path != null)
    {
      sourceFile = new File(path);
    }
  }
  /**
   * <b><p>getSourceFile</b>
   * <br> accessor for the sourceFile
   * 
   * @return <code>File</code> value of the sourceFile.
   */
  public File getSourceFile()
  {
    return sourceFile;
  }
  
  /**
   * Get the source name.
   * @return the source name.
   */
  public String getSourceName()
  {
    return sourceName;
  }
  
  /**
   * Get the temp directory.
   * @return the temp directory.
   */
  public String getSpssTempDir()
  {
    return spssTempDir;
  }
  
  /**
   * Get the code page.
   * @return the code page.
   */
  public String getCodePage()
  {
    return codePage;
  }
  
  /**
   * Set the code page.
   * @param cp the code page.
   */
  public void setCodePage(String cp)
  {
    codePage = cp;
  }
}
