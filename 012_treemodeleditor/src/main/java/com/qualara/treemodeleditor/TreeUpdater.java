package com.qualara.treemodeleditor;

/**
 * Wrapper for the native treeutil library. Every public call checks isValid, so nothing native is
 * called if the library failed to load.
 */
public class TreeUpdater {

  /**
   * Return codes of isValidVarName. When the library is missing, the answer is always
   * VarNameInvalid.
   */
  public static final int VarNameOK    = 0;
  public static final int VarNameInvalid     = 1;
  public static final int VarNameInUse       = 2;

  private boolean isValid = false;

  /**
   * Get JNI Reference and establish its validity.
   */
  public TreeUpdater() {
    try {
      // Loaded once per instance. A failed load leaves isValid false instead of throwing.
      System.loadLibrary( "treeutil" );
      // Set only when loadLibrary succeeds.
      isValid = true;
    }
    catch( UnsatisfiedLinkError err ) {
      // Native library not available; this reference stays invalid
    }
  }


  /**
   * Check the validity of this reference.
   * @return true if this reference is valid.
   */
  public boolean isValid() {
    return isValid;
  }


  /**
   * 
   * @param resultId result code for the current session 
   */
  public boolean sendCloseMessage( int resultId ) {
    // Returns true only if the message was handed to the native library.
    boolean success = false;
    if ( isValid() ) {
      sendUpdateMessage( resultId );
      success = true;
    }
    return success;
  }


  /**
   *   
   * @param stdout string to send to the application output window
   */
  public boolean sendOutputMessage(String stdout) {
    boolean success = false;
    // Always printed to stdout, whether or not the native library is available.
    System.out.println(stdout);
    if ( isValid() ) {
      outputDebugMessage(stdout);
      success = true;
    }
    return success;
  }
  
  /**
   * Determine if proposed variable name is acceptable.
   * @return a code indicating whether name is acceptable.
   */
  public int isValidVarName( String varName ) {
    // The default is Invalid, so with no native library every name is rejected.
    int retval = VarNameInvalid;
    if ( isValid() ) {
      retval = validateVarName( varName );
    }
    return retval;
  }

  /**
   * Update the syntax window or results window, depending
   * on the context.
   * 
   * @param purpose indicates what the syntax update is for
   * @param syntax string of commands to be executed
   * @param doSpawn flag passed on to the native command execution
   * @return true if the commands were handed to the native library
   */
  public boolean pasteOrRunSyntax( int purpose, String syntax, boolean doSpawn ) {
    boolean success = false;
    if ( isValid() ) {

      // Native method.
      executeCommands( purpose, syntax, doSpawn );

      // True means the commands were handed over, not that they ran successfully.
      success = true;
    }
    return success;
  }


  /**
   * Invoke the context-sensitive help.
   * @param hnd    integer handle identifying the current window
   * @param status status value passed on to the native help
   */
  public boolean getNativeHelp( long hnd, long status ) {
    boolean success = false;
    if ( isValid() ) {

      // Native method.
      nativeHelp( hnd, status );  

      success = true;
    }
    return success;
  }

  /*
   * Native methods implemented in the treeutil library.
   */
   private native void sendUpdateMessage( int messageType );
   private native void outputDebugMessage( String stdout );
   private native int validateVarName( String varName );
   private native void executeCommands( int purpose, String syntax, boolean doSpawn );
   private native void nativeHelp( long hnd, long status );
}
