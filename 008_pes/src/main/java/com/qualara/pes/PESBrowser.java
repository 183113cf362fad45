package com.qualara.pes;

import com.qualara.pes.help.HelpFileMap;
import com.qualara.pes.help.Helper;
import com.qualara.pes.ui.dialog.BaseOptionDialog;
import com.qualara.pes.ui.dialog.LoginDialog;
import com.qualara.pes.ui.dialog.RetrieveDialog;
import com.qualara.pes.ui.dialog.SPSSLoginDialog;
import com.qualara.pes.util.DefaultTaskHarness;
import com.qualara.pes.util.PESCredentials;
import com.qualara.pes.util.Preference;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.SPSSPreference;
import com.qualara.pes.util.SPSSRepositoryFileType;
import com.qualara.pes.util.SessionPersist;
import com.qualara.pes.util.Task;
import com.qualara.pes.util.TaskHarness;
import com.qualara.pes.util.TaskList;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryConnectionDescriptor;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryResource;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import javax.activation.MimeTypeParseException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * PESBrowser is the application interface for initiating Repository login, store and
 * retrieve activities.  The PESBrowser will build the User Interface necessary to
 * carry out the activity.
 * 
 * This class itself is not to be considered thread safe.
 */
public class PESBrowser
{
  /**
   * The singleton.
   */
  private static PESBrowser sInstance;
  
  /**
   * The login count in the session.
   */
  private static int sLoginCountInSession = 0;
  
  /**
   * Current Repository object.
   */
  private static Repository sRepository;
  
  /**
   * Session information.
   */
  private static SessionPersist sSessionPersist;
  
  /**
   * Default "DirectLink" PES connection.
   */
  private static RepositoryConnectionDescriptor sDefaultPESDescriptor;
  
  /**
   * Parent frame of Dialogs.
   */
  private static JFrame sParentFrame;
  
  /**
   * HelpActionListener provided by client.
   */
  private static ActionListener sHelpActionListener;
  
  /**
   * The LoginDialog provided by client.
   */
  private static LoginDialog sLoginDialog;
  
  /**
   * The list of RepositoryFileTypes provided by client.
   */
  private static RepositoryFileType[] sFileTypes;
  
  /**
   * The Preference provided by client.
   */
  private static Preference sPesLoginPref;
  
  /**
   * The credentials provided by client, in which each login is recorded.
   */
  private static PESCredentials sCredentials;
  
  /**
   * Execution engine. 
   */
  private final TaskList taskList = new TaskList();
  
  /**
   * used as an inner utility class containing all of the needed PESBrwoser information.
   */
  private SourceTargetInfo sourceTargetInfo;

  /**
   * Only the singleton is made.
   */
  protected PESBrowser()
  {
  }
  
  /**
   * Get the singleton instance.
   * @return the singleton instance.
   */
  public static PESBrowser getInstance()
  {
    // The instance is not synchronized and clearBrowser sets it back to null, so each store,
    // retrieve or connect call gets a new PESBrowser.
    if (sInstance == null)
    {
      sInstance = new PESBrowser();
    }
    return sInstance;
  }
  
  /**
   * Initializes the source and target information used for storing
   * or retrieving files in the repository.
   * 
   * @param srcPath
   *          the path and name of the file that is going to be put in the
   *          repository.
   * @param tempDir
   *          the path of a temporary directory used to help save files.
   * @param sourceName
   *          the title given to the file in storage.
   * @param codePage
   *          the code page in a string format.
   */
  private void init(String srcPath, String tempDir, String sourceName,
      String codePage)
  {
    sourceTargetInfo = new SourceTargetInfo(srcPath, tempDir, sourceName,
        codePage);
  }


  /**
   * Initialize PESBrowser application with the parameters of the default Locale and the System Look And Feel.
   * 
   * @param language
   * @param country
   */
  public static void initBasicAppWithSystemLAF(String language, String country)
  {
    initBasicApp(language, country, UIManager.getSystemLookAndFeelClassName());
  }
  
  /**
   * Initialize PESBrowser application with the parameters of the default Locale and the default Look And Feel.
   * 
   * @param language
   * @param country
   */
  public static void initBasicAppWithDefaultLAF(String language, String country)
  {
    initBasicApp(language, country, null);
  }
  
  /**
   * Set the Preference. Note: this setter must be invoked before any other UI
   * invocations.
   * 
   * @param pref the Preference.
   */
  public static void setLoginPreference(Preference pref)
  {
    sPesLoginPref = pref;
  }

  /**
   * Set the RepositoryFileType[]. Note: this setter must be invoked before any
   * other UI invocations.
   * 
   * @param fTypes the RepositoryFileManager.
   */
  public static void setDesignatedFileTypes(RepositoryFileType[] fTypes)
  {
    sFileTypes = fTypes;
  }

  /**
   * Set the HelpActionListener. Note: this setter must be invoked before any
   * other UI invocations.
   * 
   * @param helpListener the helpActionListener.
   */
  public static void registerHelpActionListener(ActionListener helpListener)
  {
    sHelpActionListener = helpListener;
  }

  /**
   * Set the parent frame for PESBrowser components.
   * 
   * @param aFrameParent the frame of the client.
   *  Note: this setter must be invoked before any other UI invocations.
   */
  public static void setParentFrame(JFrame aFrameParent)
  {
    sParentFrame = aFrameParent;
  }


  /**
   * Set LoginDialog. Note: this setter must be invoked before any other UI
   * invocations.
   * 
   * @param dlg the LoginDialog.
   */
  public static void setLoginDialog(LoginDialog dlg)
  {
    sLoginDialog = dlg;
  }
  
  /**
   * Set Repository.
   * 
   * @param repo the Repository.
   */
  public static void setRepository(Repository repo)
  {
    sRepository = repo;
    // refresh is called on the argument right away, so repo must not be null.
    sRepository.refresh();
  }

//////////////////////////////////////////////////////////////////////////
// Interface Methods

  /**
   * 
   * Use when you would like to store an SPSS specific object to the repository.
   * 
   * @param srcPath The file path to the file about to be stored to the repository.
   * @param sourceName The name you would like to be used in the repository to store your file as.
   * @param sourceType The SPSS specific source type of the object (.sps, .spv, etc..)
   * @param codePage This function sets the code-page and updates the code-page at the
   * beginning of an SPSS syntax file, otherwise does nothing.
   * @param showPasteBtn Determines whether the paste button should be shown (it is used for syntax components only)
   * 
   * @return A #ResultObjectInfo object allowing the calling code to identify what button was pressed and
   * other returned objects if exists. May be null.
   */
  public static ResultObjectInfo doStoreSPSSObject(String srcPath,
                                                   String sourceName, 
                                                   int sourceType,
                                                   String codePage,
                                                   boolean showPasteBtn)
  {
    setClassLoaderContext();
    // Any client-set file types are dropped so that getRepositoryFileTypes rebuilds the SPSS list
    // from the type matched below.
    clearFileTypes();
    final RepositoryFileType fType = SPSSRepositoryFileType.matchRepositoryFileType(sourceType);
    return doStoreObject(srcPath, sourceName, fType, codePage, showPasteBtn);
  }  
   
  /**
   * Use when you would like to store a user-defined object to the repository.  When showing the
   * StoreDataDialog a menu option will be displayed listing the default
   * RepositoryFileType and when selected will allow the user to store the file as this type.
   * 
   * @param srcPath The file path to the file about to be stored to the repository.
   * @param sourceName The name you would like to be used in the repository to store your file as.
   * @param defaultFileType The RepositoryFileType used to store the file as will be the default selected on the 
   * 'file' menu item of the PESBrowser, and it will srore the object using this type of file.
   * @param codePage This function sets the code-page and updates the code-page at the
   * beginning of an SPSS syntax file, otherwise does nothing.
   * 
   * @return A #ResultObjectInfo object allowing the calling code to identify what button was pressed and
   * other returned objects if exists. May be null.
   */
  public static ResultObjectInfo doStoreObject(String srcPath,
                                               String sourceName,
                                               RepositoryFileType defaultFileType,
                                               String codePage)
  {
    return doStoreObject(srcPath, sourceName, defaultFileType, codePage, false);
  } 
  
  /**
   * Use when you would like to store a user-defined object to the repository.  When showing the
   * StoreDataDialog a menu option will be displayed listing the default
   * RepositoryFileType and when selected will allow the user to store the file as this type.
   * 
   * @param srcPath The file path to the file about to be stored to the repository.
   * @param sourceName The name you would like to be used in the repository to store your file as.
   * @param defaultFileType The RepositoryFileType used to store the file as will be the default selected on the 
   * 'file' menu item of the PESBrowser, and it will srore the object using this type of file.
   * @param codePage This function sets the code-page and updates the code-page at the
   * beginning of an SPSS syntax file, otherwise does nothing.
   * @param showPasteBtn Determines whether the paste button should be shown (it is used for syntax components only)
   * 
   * @return A #ResultObjectInfo object allowing the calling code to identify what button was pressed and
   * other returned objects if exists. May be null.
   */
  public static ResultObjectInfo doStoreObject(String srcPath,
                                               String sourceName,
                                               RepositoryFileType defaultFileType,
                                               String codePage,
                                               boolean showPasteBtn)
  { 
    // The old instance and the UICommandFactory state are dropped before init, so no earlier
    // source or target info carries over into this store.
    clearBrowser();
    
    PESBrowser instance = getInstance();
    instance.init(srcPath, null, sourceName, codePage);
    
    UICommandFactory factory = UICommandFactory.getInstance();
    ResultObjectInfo rc = factory.storeObjectCmd(instance, defaultFileType, showPasteBtn); 
    
    return rc;
  }
  
  /**
   * Use when you would like to retrieve an SPSS specific object from the repository an
   * use that object for SPSS specific (like SPSS Output, or SPSS Data objects) and will
   * have the returned Result Object as a temporarily stored file.
   * 
   * @param tmpDir The temporary directory that the Repository Result object gets stored as.
   * @param sourceType The SPSS Disk file type to browse for, and store the resulting object as when retrieved.
   * @param showPasteBtn Determines whether the paste button should be shown (it is used for syntax components only)
   * 
   * @return A #ResultObjectInfo object allowing the calling code to identify what button was pressed and
   * other returned objects if exists. May be null.
   */
  public static ResultObjectInfo doRetrieveSPSSObjectAsFilePath(String tmpDir, int sourceType, boolean showPasteBtn)
  {
    // The context class loader is set before anything that may depend on it for class loading.
    setClassLoaderContext();
    clearFileTypes();
    final RepositoryFileType fType = SPSSRepositoryFileType.matchRepositoryFileType(sourceType);
    return doRetrieveObject(tmpDir, fType, true, RetrieveDialog.RETRIEVE_AS_FILE_PATH, 
                            showPasteBtn);
    
  }

  /**
   * 
   * Use when you would like to retrieve a user-defined object from the repository.
   * 
   * @param sourceType The RepositoryFileType that gets displayed for the retrieve option, and the returned file type as well.
   * @param showVersions Determines whether the repository tree should display previous versions of the selected object.
   * 
   * @return the #RepositoryFileObject that was selected from the repository tree on successful retrieval,
   * null otherwise. 
   */
  public static RepositoryFileObject doRetrieveObjectAsRepositoryFileObject(RepositoryFileType sourceType, boolean showVersions)
  { 
    RepositoryFileObject rc = null;
    ResultObjectInfo resultObj = doRetrieveObject(null, sourceType, showVersions,
        RetrieveDialog.RETRIEVE_AS_REPOSITORY_FILE_OBJECT);
    if (resultObj != null)
    {
      rc = resultObj.getRetrievedObjectAsRepositoryFileObject();
    }
    return rc;
  }
  
  /**
   * 
   * Use when you would like to retrieve a user-defined object from the repository.
   * 
   * @param sourceType The RepositoryFileType that gets displayed for the retrieve option, and the returned file type as well.
   * @param showVersions Determines whether the repository tree should display previous versions of the selected object.
   * 
   * @return the #RepositoryFileVersion that was selected from the repository tree on successful retrieval,
   * null otherwise. 
   */
  public static RepositoryFileVersion doRetrieveObjectAsRepositoryFileVersion(RepositoryFileType sourceType, boolean showVersions)
  { 
    RepositoryFileVersion rc = null;
    ResultObjectInfo resultObj = doRetrieveObject(null, sourceType, showVersions,
        RetrieveDialog.RETRIEVE_AS_REPOSITORY_FILE_VERSION);
    if (resultObj != null)
    {
      rc = resultObj.getRetrievedObjectAsRepositoryFileVersion();
    }
    return rc;
  }
  
  /**
   * 
   * Use when you would like to retrieve an object from the repository with the flexibility to designate
   * what the user should see in the repository browser, what the return type is, and to designate a temporarily 
   * stored directory.  This is the most flexible function, and also the most confusing.
   * 
   * @param tmpDir The temporary directory that the Repository Result object gets stored as, only when 
   * the typeOfRetrieve is 0 (file).
   * @param sourceType The RepositoryFileType that gets displayed for the retrieve option.
   * @param showVersions Determines whether the repository tree should display previous versions of the selected object.
   * @param typeOfRetrieve The type flavor of the object to return: 0 (file),
   * 1 (repository object) or 2 (repository version).
   * 
   * @return A #ResultObjectInfo object allowing the calling code to identify what button was pressed and
   * other returned objects if exists. May be null.
   */
  public static ResultObjectInfo doRetrieveObject(String tmpDir, RepositoryFileType sourceType, 
                                                  boolean showVersions, int typeOfRetrieve)
  {
    return doRetrieveObject(tmpDir, sourceType, showVersions, typeOfRetrieve, false);
  }
  
  /**
   * 
   * Use when you would like to retrieve an object from the repository with the flexibility to designate
   * what the user should see in the repository browser, what the return type is, and to designate a temporarily 
   * stored directory.  This is the most flexible function, and also the most confusing.
   * 
   * @param tmpDir The temporary directory that the Repository Result object gets stored as, only when 
   * the typeOfRetrieve is 0 (file).
   * @param sourceType The RepositoryFileType that gets displayed for the retrieve option.
   * @param showVersions Determines whether the repository tree should display previous versions of the selected object.
   * @param typeOfRetrieve The type flavor of the object to return: 0 (file),
   * 1 (repository object) or 2 (repository version).
   * @param showPasteBtn Determines whether the paste button should be shown (it is used for syntax components only)
   * 
   * @return A #ResultObjectInfo object allowing the calling code to identify what button was pressed and
   * other returned objects if exists. May be null.
   */
  public static ResultObjectInfo doRetrieveObject(String tmpDir, RepositoryFileType sourceType, 
                                                  boolean showVersions, int typeOfRetrieve,
                                                  boolean showPasteBtn)
  {
    setClassLoaderContext();
    // Clearing comes before getInstance, so init fills a new instance and only tmpDir is set; the
    // source file stays null.
    clearBrowser();
    
    PESBrowser instance = getInstance();
    instance.init(null, tmpDir, null, null);
    
    UICommandFactory factory = UICommandFactory.getInstance();
    return factory.retrieveObjectCmd(instance, sourceType, showVersions, typeOfRetrieve, showPasteBtn); 
  }
  
  /**
   * Use when the host program has written the object to store to a file only when asked for it. The
   * file is written under the suggested name, then the store dialog is shown as with
   * {@link #doStoreObject(String, String, RepositoryFileType, String)}.
   * 
   * @param source Writes the file to store.
   * @param sourceName The name you would like to be used in the repository to store your file as.
   * @param defaultFileType The RepositoryFileType to store the object as.
   * 
   * @return A #ResultObjectInfo object whose remote resource name is that of the stored object, or
   * null if nothing was stored.
   */
  public static ResultObjectInfo doStoreObject(FileSource source, String sourceName,
                                               RepositoryFileType defaultFileType)
  {
    File file = source.createFile(sourceName, false);
    if (file == null)
    {
      return new ResultObjectInfo();
    }
    return doStoreObject(file.getPath(), sourceName, defaultFileType, null);
  }

  /**
   * Stores a file in a repository folder without any dialog, under the file's name; when the folder
   * already holds a file object of that name, the file becomes its new version. The login dialog is
   * shown first when there is no connection yet.
   * 
   * @param folderPath The full path of the repository folder.
   * @param file The file to store.
   * @param fileType The RepositoryFileType to store a new object as.
   * @param description The description of a new object.
   * 
   * @throws RepositoryServerException if there is no connection or the repository fails.
   * @throws IOException if the file cannot be read.
   */
  public static void doStoreObject(String folderPath, File file, RepositoryFileType fileType, String description)
    throws RepositoryServerException, IOException
  {
    setClassLoaderContext();
    Repository repository = getRepository();
    if (repository == null)
    {
      repository = UICommandFactory.getInstance().getRepository(getInstance());
    }
    if (repository == null)
    {
      throw new RepositoryServerConnectionFailedException();
    }
    RepositoryFolder folder = repository.getFolder(folderPath);
    RepositoryResource existing = null;
    try
    {
      existing = repository.getChildResource(folder, file.getName());
    }
    catch (RepositoryServerResourceNotFoundException e)
    {
      // a new object
    }
    if (existing instanceof RepositoryFileObject)
    {
      ((RepositoryFileObject)existing).createNewVersion(null, file);
      return;
    }
    try
    {
      RepositoryFileObject local = repository.createLocalFileObject(folder, file.getName(), fileType.getMimeType(),
          repository.getRepositoryConnectionDescriptor().getUserName(), description,
          Collections.EMPTY_LIST, Collections.EMPTY_LIST, folder.getObjectPermissions());
      repository.createFileObject(local, file, null);
    }
    catch (MimeTypeParseException e)
    {
      throw new RepositoryServerErrorException(e);
    }
  }

  /**
   * Use when you would like to retrieve an object from the repository and read its content. The
   * retrieve dialog shows the designated file types; the result describes the object retrieved.
   * 
   * @param fileType The RepositoryFileType selected in the retrieve dialog.
   * @param sameFileTypePrompt Not used by this browser: the caller checks the type retrieved.
   * @param usePreviousBrowseDir Whether the dialog opens in the folder last browsed, or else in the root.
   * @param isSameFileTypePromptDataFile Not used by this browser.
   * @param allowAllFileTypes Whether the dialog also offers all files.
   * @param credentials The credentials of the host program, in which a login is recorded; may be null.
   * @param helper Shows the help of the dialogs; may be null.
   * 
   * @return A #ResultObjectInfo object; its retrieved object is the version retrieved, if any.
   */
  public static ResultObjectInfo doRetrieveObjectAsInputStream(RepositoryFileType fileType,
                                                               boolean sameFileTypePrompt,
                                                               boolean usePreviousBrowseDir,
                                                               boolean isSameFileTypePromptDataFile,
                                                               boolean allowAllFileTypes,
                                                               VizRepositoryCredentials credentials,
                                                               Helper helper)
  {
    RepositoryFileType[] designatedTypes = sFileTypes;
    prepareRetrieve(fileType, usePreviousBrowseDir, allowAllFileTypes, credentials, helper);
    ResultObjectInfo rc = doRetrieveObject(null, fileType, true, RetrieveDialog.RETRIEVE_AS_REPOSITORY_FILE_VERSION);
    // The file types designated before this call are restored, so the list built here for all
    // files or for this file type is not offered by the next retrieve.
    sFileTypes = designatedTypes;
    return rc;
  }

  /**
   * Use when you would like to retrieve an object from the repository as a file in a temporary
   * directory. The retrieve dialog shows the designated file types; the result describes the object
   * retrieved.
   * 
   * @param tmpDir The directory (ending with a separator) that the file is written to.
   * @param sourceType The RepositoryFileType selected in the retrieve dialog.
   * @param showVersions Whether the versions of the object can be chosen.
   * @param usePreviousBrowseDir Whether the dialog opens in the folder last browsed, or else in the root.
   * @param showPasteBtn Determines whether the paste button should be shown.
   * @param helper Shows the help of the dialogs; may be null.
   * @param credentials The credentials of the host program, in which a login is recorded; may be null.
   * 
   * @return A #ResultObjectInfo object; its retrieved object is the file written, if any.
   */
  public static ResultObjectInfo doRetrieveSPSSObjectAsFilePath(String tmpDir, RepositoryFileType sourceType,
                                                                boolean showVersions, boolean usePreviousBrowseDir,
                                                                boolean showPasteBtn, Helper helper,
                                                                VizRepositoryCredentials credentials)
  {
    prepareRetrieve(sourceType, usePreviousBrowseDir, false, credentials, helper);
    return doRetrieveObject(tmpDir, sourceType, showVersions, RetrieveDialog.RETRIEVE_AS_FILE_PATH, showPasteBtn);
  }

  /**
   * Sets up a retrieval for a host program that hands in its credentials and help.
   */
  private static void prepareRetrieve(RepositoryFileType fileType, boolean usePreviousBrowseDir,
                                      boolean allowAllFileTypes, PESCredentials credentials, Helper helper)
  {
    if (credentials != null)
    {
      setCredentials(credentials);
    }
    if (helper != null)
    {
      registerHelpActionListener(createHelpActionListener(helper));
    }
    if (!usePreviousBrowseDir)
    {
      saveRecentPathSession("/");
    }
    if (allowAllFileTypes)
    {
      RepositoryFileType[] types = getRepositoryFileTypes(fileType);
      if (!Arrays.asList(types).contains(RepositoryFileType.OBJECT))
      {
        RepositoryFileType[] all = new RepositoryFileType[types.length + 1];
        System.arraycopy(types, 0, all, 0, types.length);
        all[types.length] = RepositoryFileType.OBJECT;
        setDesignatedFileTypes(all);
      }
    }
  }

  /**
   * @return a listener that shows, through the helper, the help topic of the dialog that the help
   * button pressed belongs to.
   */
  private static ActionListener createHelpActionListener(final Helper helper)
  {
    return new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Window window = (e.getSource() instanceof Component) ?
            SwingUtilities.getWindowAncestor((Component)e.getSource()) : null;
        if (window instanceof HelpFileMap)
        {
          helper.handleHelp(((HelpFileMap)window).getDialogHelpID());
        }
      }
    };
  }

  /**
   * Set the credentials of the client, in which each login to a repository is recorded under the
   * host name of the repository.
   * 
   * @param credentials the credentials.
   */
  public static void setCredentials(PESCredentials credentials)
  {
    sCredentials = credentials;
  }

  /**
   * Records a login in the credentials of the client, if it set any.
   * 
   * @param descriptor the descriptor of the connection logged in with.
   */
  static void recordLogin(RepositoryConnectionDescriptor descriptor)
  {
    if (sCredentials != null && descriptor != null)
    {
      sCredentials.addCredentials(descriptor.getHostName(), descriptor.getUserName(), descriptor.getPassword());
    }
  }

  /**
   * 
   * Use when you need to bring up a login dialog to connect to a repository, and retrieve the present connection information.
   * @param showPasteOnLogin Determines whether the paste button should be shown on the login dialog (there is a browse tab on
   *        the login dialog to browse a repository, it is used for Syntax components only)
   * 
   * @return A #ResultObjectInfo object allowing the calling code to identify what button was pressed and
   * other returned objects if exists.
   */
  public static ResultObjectInfo connectSPSSToRepository(boolean showPasteOnLogin)
  {
    setClassLoaderContext();
    clearBrowser();
    
    // rc is always returned, even when login fails or is cancelled; the repository is stored only
    // when one was obtained.
    ResultObjectInfo rc = new ResultObjectInfo();
    PESBrowser instance = getInstance();
    UICommandFactory factory = UICommandFactory.getInstance();
    Repository service = factory.getRepository(instance, true, showPasteOnLogin, rc);
    if (service != null)
    {
      rc.setRepository(service);
      // Sets both the result and the shared static repository, which also refreshes it.
      setRepository(service);
    } 
    
    return rc;
  }
  
  /**
   * Exit the application without calling release. If the client has any
   * resources to free, the client should clean up before calling exit().
   */
  public static void exit()
  {
    System.exit(0);
  }
  
  /**
   * Initialize the look and feel, the debug window and the UI locale.
   * @param language
   * @param country
   * @param lookAndFeelClassName the look and feel class name, or null to keep the current one.
   */
  private static void initBasicApp(String language, String country, String lookAndFeelClassName)
  {
    setClassLoaderContext();
    // Static state from any earlier session, including the UI locale, is released before the look
    // and feel and the locale are set up again.
    release();
    if (lookAndFeelClassName != null)
    {
      try
      {
        // If the look and feel cannot be loaded, the current one is kept.
        UIManager.setLookAndFeel(lookAndFeelClassName);
      }
      catch (Exception e)
      {
        //ignore
      }
    }
    // Always show mnemonics on buttons
    UIManager.put("Button.showMnemonics", Boolean.TRUE);
    
    // The window is shown only when the debug property is on; creating the singleton here also
    // sends later DebugWindow.println calls to the window instead of standard output.
    DebugWindow.getInstance().setVisible(true);

    // language and country must not be null; if either is empty, null is passed and UILocale
    // chooses the locale.
    Locale loc = (language.length() > 0 && country.length() > 0) ? new Locale(
        language, country) : null;
    UILocale.initialize(loc);
    getInstance();

    UICommandFactory.getInstance();  
  }
  
  /**
   * Increment the login count in the session.
   */
  public static void incrementLoginCount()
  {
    sLoginCountInSession++;
  }

  /**
   * Get the login count in the session.
   * @return the login count in the session.
   */
  public static int getLoginCount()
  {
    return sLoginCountInSession;
  }
  
  /**
   * 
   * @return true if no repository is set or no login has happened yet in this session.
   */
  public static boolean isLoginNeeded()
  {
    // Login is needed both when no repository is cached and when one exists but no login has been
    // counted in this session.
    return (sRepository == null || sLoginCountInSession == 0);
  }
    
  /**
   * Clear the singleton.
   */
  private static void clearBrowser()
  {
    if (sInstance != null)
    {
      sInstance = null;
    }
    // Make sure all listeners and other things that need to get re-initialized
    // are cleaned up
    UICommandFactory.release();
  }
  
  /**
   * Clear RepositoryFileTypes set by client.
   */
  private static void clearFileTypes()
  {
    sFileTypes = null;
  }

/**
   * Get HelpActionListender.
   * 
   * @return the ActionListener.
   */
  public static ActionListener getHelpActionListener()
  {
    return sHelpActionListener;
  }
  
  /**
   * Get source file. 
   * @return the source file.
   */
  public File getSourceFile()
  {
    // Throws NullPointerException if no store or retrieve call has run init on this instance yet.
    return sourceTargetInfo.getSourceFile();
  }
  
  /**
   * Get session info class.
   * @return session info.
   */
  private static SessionPersist getSessionPersist()
  {
    if (sSessionPersist == null)
    {
      sSessionPersist = new SessionPersist();
    }
    return sSessionPersist;
  }
  
  /**
   * Get parent frame for PESBrowser component.
   * @return parent frame.
   */
  public static JFrame getParentFrame()
  {
    if (sParentFrame == null)
    {
      // Without a client frame, dialogs are parented to a hidden frame created once and reused.
      sParentFrame = new HiddenFrame();
    }
    return sParentFrame;
  }
  
  /**
   * Save connection and login information in the session.
   * @param dialog the login dialog.
   */
  public static void saveLoginSession(BaseOptionDialog dialog)
  {
    getSessionPersist().saveLoginInfo(dialog);
  }
  
  /**
   * Save repository path in the session.
   * @param path The full path to the current repository user path,
   * beginning with the formal name of the user. (i.e. \John Doe,
   * or \John Doe\Subfolder if is a sub folder of John Doe's 
   * folder in the repository
   */
  public static void saveRecentPathSession(String path)
  {
    getSessionPersist().setRepositoryUserPath(path);
  }
  
  /**
   * Get the repository user path saved in the session.
   * @return the repository user path.
   */
  public static String getRepositoryUserPath()
  {
    return getSessionPersist().getRepositoryUserPath();
  }
  
  /**
   * Get file type for Preference.
   * @param defaultType the default RepositoryFileType.
   * @return the file type for Preference.
   */
  public static RepositoryFileType[] getRepositoryFileTypes(RepositoryFileType defaultType)
  {
    if (sFileTypes == null)
    {
      sFileTypes = SPSSRepositoryFileType.getSPSSFileTypes(defaultType);
    }
    return sFileTypes;
  }
  
  /**
   * Get preferences for DirectLink connection. Will use default SPSSPreference if
   * none has been set.
   * @return the Preference
   */
  public static Preference getPESPreferences()
  {
    if (sPesLoginPref == null)
    {
      sPesLoginPref = new SPSSPreference();
    }
    return sPesLoginPref;
  }
  
  /**
   *  Returns the prepared LoginDialog, to allow the caller of this method to block their application
   *  or attach a trappable action listener to the OK / Cancel button.
   * @param parent the parent frame used for modality of the dialog.
   * @param helpListener the ActionListener to capture the help action.
   * @param connDescriptor the RepositoryConnectionDescriptor.
   * @param showPasteOnLogin the flag whether to show paste button on login dialog.
   * @return the LoginDialog.
   */
  public static LoginDialog getCompleteLoginDialog(JFrame parent, 
                                                   ActionListener helpListener,
                                                   RepositoryConnectionDescriptor connDescriptor,
                                                   boolean showPasteOnLogin)
  {
    if (sLoginDialog == null)
    {
      // Created only once, so the parent and help listener given on later calls are ignored while
      // a dialog is cached.
      sLoginDialog = new SPSSLoginDialog(parent, helpListener);
    }

    // Paste visibility, the current repository and cleared fields are applied on every call,
    // because the cached dialog is reused.
    sLoginDialog.setPasteVisible(showPasteOnLogin);
    
    // Build the login panel only once
    JPanel basePanel = sLoginDialog.getBasePanel();
    // The login panel uses the host and port from the first descriptor only; later descriptors do
    // not rebuild it.
    if(basePanel == null)
      sLoginDialog.setLoginPanel(connDescriptor.getHostName(), connDescriptor.getPortNumber());

    sLoginDialog.updateCurrentRepository(sRepository);
    sLoginDialog.clearFields();

    return sLoginDialog;
  }

  /**
   * Get the connected repository. NOTE IT MAY RETURN NULL AT ANY TIME IF ONE
   * HASN'T BEEN SET, IT IS THE CALLERS RESPONSIBILITY TO CHECK FOR THE EXISTENCE
   * THE CACHED REPOSITORY
   * @return the connected repository.
   */
  public static Repository getRepository()
  {
    // Connects lazily with the default descriptor; if the connection fails, null is returned and
    // the next call tries again.
    if (sRepository == null && getDefaultRepositoryConnectionDescriptor() != null)
    {
      try
      {
        sRepository = new Repository(getDefaultRepositoryConnectionDescriptor());
      }
      catch (RepositoryServerConnectionFailedException e)
      {
        // leave the repository unset
      }
    }
    return sRepository;
  }

  /**
   * Reset the repository connection descriptor. This may be used by the
   * client when the description information has changed (i.e. a new port).
   */
  public void setDefaultRepositoryConnectionDescriptor(RepositoryConnectionDescriptor descriptor)
  {
    // A null or changed descriptor drops the cached repository, so the next getRepository connects
    // again; an equal descriptor keeps the current connection.
    if (descriptor == null || !descriptor.equals(sDefaultPESDescriptor))
    {
      sRepository = null;
    }
    sDefaultPESDescriptor = descriptor;
  }

  /**
   * Get or create a default repository connection descriptor.
   * 
   * @return the current connection information in the session.
   */
  public static RepositoryConnectionDescriptor getDefaultRepositoryConnectionDescriptor()
  {
    // Built from the preferences once and then cached, so changing preferences later has no effect
    // until the descriptor is reset.
    if (sDefaultPESDescriptor == null)
    {
      Preference connPrefs = getPESPreferences();
      sDefaultPESDescriptor = createDefaultRepositoryConnectionDescriptor(connPrefs);
    }
    return sDefaultPESDescriptor;
  }

  /**
   * Create a default repository connection descriptor.
   * 
   * @param pesPrefs the Preference.
   * 
   * @return RepositoryConnectionDescriptor created by the information from the Preference.
   */
  protected static RepositoryConnectionDescriptor createDefaultRepositoryConnectionDescriptor(Preference pesPrefs)
  {
    
    return new RepositoryConnectionDescriptor(pesPrefs.getHostName(), 
                                              pesPrefs.getPortNumber(),
                                              pesPrefs.getUserName(), 
                                              pesPrefs.getDomain(), 
                                              pesPrefs.isPasswordNeeded(),
                                              pesPrefs.useSSL());
  }

  /**
   * Creates a new RepositoryConnectionDescriptor object using the parameter values in the PES Session Persist.
   * 
   * @return a newly created #RepositoryConnectionDescriptor based on the connection information found in the session persist.
   */
  public RepositoryConnectionDescriptor createNoneLoginRepositoryConnectionDescriptor()
  {
    SessionPersist persit = getSessionPersist();
    // Unlike the default descriptor, this one takes its values, including the stored password,
    // from the session persist rather than the preferences.
    return new RepositoryConnectionDescriptor(persit.getHostName(),
                                              persit.getPortNumber(),
                                              persit.getUserName(), 
                                              persit.getDomain(), 
                                              persit.getPassword(),
                                              persit.isUseSSL());
  }

  /**
   * Spawn the Task through its task harness.
   * 
   * @param task
   *          the Task to run
   */
  public void spawnTask(Task task)
  {
    // spawnTask and runTask share one TaskList, so tasks from both paths are tracked together.
    createTaskHarness(task, taskList).spawnTask();
  }

  /**
   * Run the Task through its task harness.
   * 
   * @param task
   *          the Task to run
   */
  public void runTask(Task task)
  {
    createTaskHarness(task, taskList).runTask();
  }

  /**
   * Provide an opportunity for the task harness to be overridden.
   * The implementation of this will dictate what thread type
   * the Task will be run on. 
   * @param task
   *          the SPSS Task
   * @param taskList
   *          the current list of active Tasks
   * @return the created Task harness
   */
  protected TaskHarness createTaskHarness(Task task, TaskList taskList)
  {
    return new DefaultTaskHarness(task, taskList);
  }

  /**
   * Get source target info of PESBrowser.
   * @return the SourceTargetInfo
   */
  public SourceTargetInfo getSourceTargetInfo()
  {
    return sourceTargetInfo;
  }
  
  /**
   * If there is no context class loader set, set one to the system class loader.
   */
  private static void setClassLoaderContext()
  {
    if (Thread.currentThread().getContextClassLoader() == null)
    {
        // The system class loader is set only when none is present, so a loader the caller already
        // set is kept.
        Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
    }
  }
  
 /**
  * Releases static resources, similar to a cleanup() method.
  */
  public static void release()
  {
    clearBrowser();
    UILocale.release();
  }
  
  /**
   * A Hidden Frame used for default dialogs.
   *
   */
  private static class HiddenFrame extends JFrame
  {
    /**
     * The icon is loaded when the class is first initialized, so UILocale must be able to resolve
     * the image URL by then.
     */
    static final ImageIcon spssImageicon =
      new ImageIcon(UILocale.getImageURL("PESBrowser.hiddenFrame"));
    
    public HiddenFrame()
    {
      super();
      setIconImage(spssImageicon.getImage());
    }
  }
}
