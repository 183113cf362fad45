/*
 * Runs the repository commands behind the browser's dialogs: logging in, storing the current
 * source file, retrieving a file version, choosing versions, and creating or renaming folders. The
 * store and retrieve commands first get a Repository through getRepository, which may show a login
 * dialog. They then open the Store or Retrieve dialog at the user's recent folder, or the root if
 * that folder cannot be opened, and record the button pressed and the generated syntax in a
 * ResultObjectInfo. doStoring and doRetrieving take the open dialog and do the transfer itself.
 * Repository failures become localized message boxes through showRepositoryErrorDialog, which maps
 * exception classes to message keys via EXCEPTION_MAP.
 */
package com.qualara.pes;

import com.qualara.pes.ui.component.ButtonPanel;
import com.qualara.pes.ui.dialog.FileVersionSelectionDialog;
import com.qualara.pes.ui.dialog.LoginDialog;
import com.qualara.pes.ui.dialog.RetrieveDialog;
import com.qualara.pes.ui.dialog.StoreDialog;
import com.qualara.pes.util.ControlUtil;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.StringUtil;
import com.qualara.pes.util.io.FileUtil;
import com.qualara.pes.util.io.LocalFileUtil;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryConnectionDescriptor;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryObjectPermissions;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerDuplicateObjectNameException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.activation.MimeTypeParseException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class UICommandFactory {

	/**
	 * Each row holds an exception class, the number of parameters its message takes, and the
	 * resource key. getErrorResourceKey compares classes by identity, so an exception class with
	 * no row, including a subclass of a listed one, gets the generic key. Keys ending in _name
	 * expect one argument. RepositoryServerErrorException has only a zero-parameter row.
	 */
	static final Object[][] EXCEPTION_MAP = {
		{RepositoryServerConnectionFailedException.class, new Integer(0), "Repository.CannotAccessRepository"}, 
		{RepositoryServerConnectionFailedException.class, new Integer(1), "Repository.CannotAccessRepository_name"}, 
		{RepositoryServerResourceNotFoundException.class, new Integer(0), "Repository.ResourceNotFound"}, 
		{RepositoryServerResourceNotFoundException.class, new Integer(1), "Repository.ResourceNotFound_name"}, 
		{RepositoryServerErrorException.class, new Integer(0), "Repository.ErrorAccessingRepository"}, 
		{RepositoryServerResourceAuthorizationException.class, new Integer(0), "Repository.ResourceAuthorizationException"}, 
		{RepositoryServerResourceAuthorizationException.class, new Integer(1), "Repository.ResourceAuthorizationException_name"},
		{RepositoryServerDuplicateObjectNameException.class, new Integer(0), "Repository.DuplicateObjectNameException"},
		{RepositoryServerDuplicateObjectNameException.class, new Integer(1), "Repository.DuplicateObjectNameException_name"}};

	/**
	 * Shared instance; it is null until getInstance first runs and again after release.
	 */
	static UICommandFactory sInstance = null; 
	
	private UICommandFactory() {
		super();		
	}
	
	/**
	 * Creates the instance on the first call and again after release; otherwise it returns the
	 * same object.
	 */
	public static UICommandFactory getInstance() {
		if (sInstance == null) {
			sInstance = new UICommandFactory();
		}
		return sInstance;
	}
	
	public static void release() {
		if (sInstance != null) {
			sInstance = null;
		}
	}
	
	/**
	 * Reuses the repository that is already open. If there is none, getRepository may show the
	 * login dialog. When login yields no repository, rc goes back holding only the login outcome,
	 * such as a Paste from the login dialog and the descriptor typed there.
	 */
	protected ResultObjectInfo storeObjectCmd(PESBrowser application, RepositoryFileType fileType, boolean showPasteBtn) {
		ResultObjectInfo rc = new ResultObjectInfo () ;
		Repository repository = PESBrowser.getRepository();
		if (repository == null) {
			// step 1: Logon first
			boolean needLoginPopup = PESBrowser.isLoginNeeded(); 
			repository = getRepository(application,needLoginPopup, false,rc);
			if (repository == null) {
				return rc;
			}
		}
		rc.setRepository(repository);
		RepositoryFolder storeFolder = null;
		try {
			try {
				// Any failure to open the user's recent path starts the dialog at the root folder
				// and resets the recent path to "/", so later commands also start there.
				storeFolder = repository.getFolder(PESBrowser.getRepositoryUserPath());
			} catch (Exception e) {
				storeFolder = repository.getRootFolder();
				PESBrowser.saveRecentPathSession("/");
			}
			// step 2: Store the object
			StoreDialog dialog = new StoreDialog(PESBrowser.getParentFrame(), repository, 
					fileType, PESBrowser.getRepositoryFileTypes(fileType),
					PESBrowser.getHelpActionListener(),
					showPasteBtn);
			if (storeFolder != null) {
				
				dialog.setCurrentFolder(storeFolder);
			}
			// The suggested resource name is the source name passed through
			// LocalFileUtil.cleanFileName.
			dialog.setResourceName(LocalFileUtil.cleanFileName(application.getSourceTargetInfo().getSourceName())); 
			
			// The dialog's result is read right after this call, so the code relies on the call
			// returning only once the dialog is closed.
			ControlUtil.showDialogToFrontCenter(dialog);
			
			// Both Paste and OK keep the generated syntax. Only OK records the stored file object.
			// Cancel leaves rc with just the repository set.
			if (dialog.getValue()==ButtonPanel.PASTE_OPTION || dialog.getValue()==ButtonPanel.OK_OPTION) {
				
				rc.setPastedSyntax(dialog.generateSyntax());
				
				if (dialog.getValue() == ButtonPanel.PASTE_OPTION) {
					rc.setWhichPaste(ResultObjectInfo.STORE_DLG);
				} else if (dialog.getValue() == ButtonPanel.OK_OPTION) {
					rc.setWhichOK(ResultObjectInfo.STORE_DLG);
					recordRemoteFileObject(rc, dialog.getNamedResource());
				}
			}
			
			if (dialog.getValue() == ButtonPanel.OK_OPTION) {		
				return rc;
			} else {
				return rc;
			}
		} catch (RepositoryServerException ex) {
			// A server error while opening folders or building the dialog is shown to the user,
			// and rc goes back with only the repository set.
			showRepositoryErrorDialog(PESBrowser.getParentFrame(), ex);
		}
		
		return rc;
	}

	/**
	 * Does the store for the open Store dialog. It returns true when the store went through or was
	 * skipped, and false after showing an error. A source name that is empty but not null returns
	 * true without storing anything; a null name goes on to the store.
	 */
	public boolean doStoring(StoreDialog dialog) {
		PESBrowser application = PESBrowser.getInstance();
		String sourceNameSuggested = application.getSourceTargetInfo().getSourceName();
		if ( sourceNameSuggested != null && sourceNameSuggested.length() == 0)	{
			return true;
		}
		Repository repository = dialog.getRepository();
		RepositoryFolder currentFolder = dialog.getCurrentFolder();
		
		// Object which we will manipulate
		RepositoryFileObject selectedFileObject = null;
		
		String resourceName = dialog.getResourceName().trim();
		
		DebugWindow.println("The resource name that we want to be stored in Repository:" + resourceName);
		
		try {
			// Looks for an object with the same name in the chosen folder. A server error here
			// counts as not found, so the code then creates a new local object instead of a new
			// version.
			selectedFileObject = (RepositoryFileObject)repository.getChildResource(currentFolder, resourceName);	
		} catch (RepositoryServerException e) { /* Do nothing */ }
		
		try {
			if (selectedFileObject != null) {
				RepositoryFileType existing = RepositoryFileType.getRepositoryFileType(selectedFileObject.getBaseMimeType());
				RepositoryFileType replacement = dialog.getFileType();
				
				// Overwriting is allowed only when the existing object's type, derived from its
				// base MIME type, equals the type chosen in the dialog. Otherwise an error is
				// shown and false is returned.
				if (existing != replacement) {
					showRepositoryErrorDialog(dialog, UILocale.getMessage(
							"Repository.CannotOverwriteDifferentFileType_current_new", 
							new Object[]{ existing, replacement }));
					return false;
				}
			} else {
				// construct a local file object
				String fullMimeType = StringUtil.formFullMimeTypeString( dialog.getFileType().getMimeType(), 
						application.getSourceTargetInfo().getCodePage() );
				
				// The object is built locally, with the connection's user name, the dialog's
				// description and keywords, an empty list and the folder's permissions.
				// createRepositoryFileObject sees it as local and creates it on the server.
				selectedFileObject = repository.createLocalFileObject(
		    			currentFolder, resourceName, fullMimeType, 
		    			PESBrowser.getDefaultRepositoryConnectionDescriptor().getUserName(), 
		    			dialog.getDescription(), dialog.getKeywords(), 
		    			Collections.EMPTY_LIST, currentFolder.getObjectPermissions()
		    );	
			}
			
			// save the current folder that the client
			// has specified for storing the current object
			PESBrowser.saveRecentPathSession(currentFolder.getFullPathName());
			
			// The recent path is saved before the upload, so a failed upload still leaves this
			// folder as the next starting point.
			createRepositoryFileObject(application, repository, selectedFileObject, dialog);
			return true;
		} catch (Exception e) {

			// Every failure is logged and returns false. MIME type parse errors get their own
			// message, and any other non-server exception gets a general store error.
			DebugWindow.printStackTrace(e);
			if (e instanceof RepositoryServerException) {
				showRepositoryErrorDialog(dialog, (RepositoryServerException)e);
			} else if (e instanceof MimeTypeParseException) {
				showRepositoryErrorDialog(dialog, UILocale.getLabel("Repository.MimetypeParseError"));
			} else {
				showRepositoryErrorDialog(dialog, UILocale.getLabel("Repository.ErrorDuringStore"));
			}
			
			return false;
			
		} catch (OutOfMemoryError error) {

			// OutOfMemoryError is not an Exception, so it needs its own catch to show a message
			// instead of propagating.
			showRepositoryErrorDialog(dialog, UILocale.getLabel("Repository.OutofMemory"));
			return false;
		}
	}
	
	/**
	 * Takes the login decision from PESBrowser, hides the paste button on login and records no
	 * result.
	 */
	public Repository getRepository(PESBrowser application) {
		boolean needLoginPopup = PESBrowser.isLoginNeeded();
		return getRepository(application,needLoginPopup, false,null);
	}

	/**
	 * Records in the result the repository file object that was stored or retrieved; a resource that
	 * is not a file object, or one that cannot be read, is left out.
	 * @param rc the result.
	 * @param resource the resource stored or retrieved.
	 */
	private void recordRemoteFileObject(ResultObjectInfo rc, Object resource) {
		if (resource instanceof RepositoryFileObject) {
			try {
				// setRemoteFileObject can throw a server error. That failure is only logged, and
				// the rest of rc stays as already set.
				rc.setRemoteFileObject((RepositoryFileObject)resource);
			} catch (RepositoryServerException e) {
				DebugWindow.printStackTrace(e);
			}
		}
	}
	
	/**
	 * ro may be null, as in the one-argument overload, so every use of it is guarded.
	 */
	public Repository getRepository(PESBrowser application,boolean isLoginNeeded, boolean showPasteOnLogin, ResultObjectInfo ro) {
		RepositoryConnectionDescriptor connDescriptor = PESBrowser.getDefaultRepositoryConnectionDescriptor();		
		// if the login is needed, open the login dialog
	    if (isLoginNeeded) {
	    	
	    	LoginDialog pesLoginDialog = PESBrowser.getCompleteLoginDialog(
					PESBrowser.getParentFrame(),	PESBrowser.getHelpActionListener(), 
					connDescriptor,showPasteOnLogin);
			ControlUtil.showDialogToFrontCenter(pesLoginDialog);
			
			// OK makes the entered descriptor the default and records the login. Any other button
			// returns null. Paste also records the descriptor typed in the dialog, so the caller
			// can build syntax from it.
			if (pesLoginDialog.getValue() == ButtonPanel.OK_OPTION) {
				connDescriptor = pesLoginDialog.getServerDescriptor(); application.setDefaultRepositoryConnectionDescriptor(connDescriptor);
				PESBrowser.recordLogin(connDescriptor);
				if (ro != null) ro.setWhichOK(ResultObjectInfo.LONGIN_DLG);
			} else {
				if (pesLoginDialog.getValue() == ButtonPanel.PASTE_OPTION) {
					if (ro != null) {
						ro.setWhichPaste(ResultObjectInfo.LONGIN_DLG);
						ro.setDescriptor(pesLoginDialog.getCurrentRepositoryConnectionDescriptor());
					}
				}
				return null;
			}
		} else if (PESBrowser.getRepository() == null) { // if login is not needed create a none login repository connection
			// Without a login prompt and with no repository yet, a descriptor that needs no login
			// is installed as the default. The result is whatever PESBrowser.getRepository returns
			// after that, and callers treat null as failure.
			RepositoryConnectionDescriptor theDescriptor = application.createNoneLoginRepositoryConnectionDescriptor();			
			application.setDefaultRepositoryConnectionDescriptor(theDescriptor);
		}
		
		return PESBrowser.getRepository();
	}

	/**
	 * Sends the application's source file to the repository. With no source file it returns null
	 * and stores nothing. A local object is created on the server as a new object with the
	 * dialog's current label. An existing object instead gets a new version with that label.
	 */
	private RepositoryFileObject createRepositoryFileObject(
			PESBrowser application, Repository repository, 
			RepositoryFileObject object,StoreDialog dialog) throws Exception {
	
		RepositoryFileObject rc=null;
		
		File f = application.getSourceFile();
		
		if (f == null) {
			return rc;
		}
		
		DebugWindow.println("The file path passed from C++ side:" + f.getAbsolutePath());
		
		if (object.isLocal()) { 
			// We create a brand new file now
		    rc = repository.createFileObject(object, f, /* state */dialog.getCurrentLabel()); 
		} else {
			RepositoryFileVersion fileVersion = object.createNewVersion(/* state */dialog.getCurrentLabel(), f);
		    RepositoryFileObject fileObj = fileVersion.getFileObject();
		    // Description and keywords are copied from the dialog only when the object has none,
		    // so metadata already on the server is kept.
		    if (fileObj.getDescription() == null) {
		    	fileObj.setDescription(dialog.getDescription());
		    }
		    if (fileObj.getKeywords().isEmpty()) {
		    	fileObj.setKeywords(dialog.getKeywords());	
		    }
		    rc = fileObj;
		}
		
		return rc;
		}
	
	/**
	 * The message box is shown first and the stack trace is logged afterwards.
	 */
	public void showRepositoryErrorDialog(Component component, RepositoryServerException exception) {
		showRepositoryErrorDialog(component, exception, null);
		DebugWindow.printStackTrace(exception);
	}
	
	public void showRepositoryErrorDialog(Component component, RepositoryServerException exception, Object parameter) {
		String resourceKey, message;
		// A null parameter selects the zero-parameter key and its plain label. Otherwise the
		// one-parameter key is formatted with parameter.toString(). For example, a duplicate-name
		// error with "Reports" uses Repository.DuplicateObjectNameException_name with that name.
		resourceKey = getErrorResourceKey(exception, parameter==null?0:1);
		message = parameter==null?UILocale.getLabel(resourceKey):UILocale.getMessage(resourceKey, parameter.toString());
		
		showRepositoryErrorDialog(component, message);
	}
	
	/**
	 * Scans every row. A row whose count equals parameterCount always wins. A zero-count row is
	 * used only while nothing has been found. For example, RepositoryServerErrorException with
	 * count 1 has no exact row and falls back to Repository.ErrorAccessingRepository. For
	 * ResourceNotFound with count 1, the zero row is taken first and then replaced by the _name
	 * row.
	 */
	private static String getErrorResourceKey(RepositoryServerException exception, int parameterCount) {
		Class exceptionClass = exception.getClass();
		String key = null;
		for (int i = 0; i < EXCEPTION_MAP.length; i++) {
			if (exceptionClass == EXCEPTION_MAP[i][0]) {
				int count = ((Integer)EXCEPTION_MAP[i][1]).intValue();
				if (count == parameterCount) {
					key = (String)EXCEPTION_MAP[i][2];
				} else if ((key == null) && (count == 0)) {
					key = (String)EXCEPTION_MAP[i][2];
				}
			}
		}
		return (key != null) ? key : "Repository.GenericError";
	}
	
	public void showRepositoryErrorDialog(Component component, String message) {
		// A null or empty message is replaced by the generic error text. The message is also
		// written to the debug window.
		if ((message == null) || (message.length() == 0)) {
			message = UILocale.getLabel("Repository.GenericError");
		}
		
		JOptionPane.showMessageDialog(
				component, 
				message, 
				UILocale.getLabel("ErrorMessage"), 
				JOptionPane.ERROR_MESSAGE);
		DebugWindow.println(message);
	}
	
	/**
	 * Keeps asking for a name until a folder is created, and returns null when the user cancels
	 * the input box. Names that are blank after trimming, or that cleanFileName would change, are
	 * rejected and asked for again. A server error is reported and the prompt repeats.
	 */
	public RepositoryFolder newFolderCmd(Component component, Repository repository, RepositoryFolder folder) {
		String name = "";
		RepositoryFolder newFolder = null;
		boolean valid = false;
		
		while ( !valid ) {
			name = JOptionPane.showInputDialog(
					component, 
					UILocale.getLabel("RepositoryCommand.NewFolder.newFolderName"), 
    				UILocale.getLabel("RepositoryCommand.NewFolder.LABEL"), JOptionPane.QUESTION_MESSAGE);
    			
			if (name == null) {
				return null;
			}
			
    			name = name.trim();
			if (name.length() == 0) {
				// The name is empty at this point, so the message is formatted with an empty
				// string.
				showRepositoryErrorDialog(component, UILocale.getMessage("Repository.InvalidName_name", name));
				continue;
			}
    			
			if (!name.equals(LocalFileUtil.cleanFileName(name))) {
				showRepositoryErrorDialog(component, UILocale.getLabel("Repository.IllegalFolderName"));
				continue;
			}
			
			try {
				newFolder = repository.createFolder(name, folder);
				valid = true;
			} catch (Exception e) {
				DebugWindow.printStackTrace( e );
				if (e instanceof RepositoryServerDuplicateObjectNameException) {
					// Duplicate, not-found and authorization messages take the typed name, while a
					// connection failure takes the repository object, shown through its toString.
					showRepositoryErrorDialog(component, (RepositoryServerException)e, name);
				} else if (e instanceof RepositoryServerConnectionFailedException) {
					showRepositoryErrorDialog(component, (RepositoryServerException)e, repository);
				} else if (e instanceof RepositoryServerResourceNotFoundException) {
					showRepositoryErrorDialog(component, (RepositoryServerException)e, name);
				} else if (e instanceof RepositoryServerResourceAuthorizationException) {
					showRepositoryErrorDialog(component, (RepositoryServerException)e, name);
				} else if (e instanceof RepositoryServerErrorException) {
					showRepositoryErrorDialog(component, (RepositoryServerException)e);
				}
			}
		}
    		
		return newFolder;
	}
	
	/**
	 * Uses the same prompt loop as newFolderCmd. It returns true only after the rename succeeds,
	 * and false when the user cancels.
	 */
	public boolean renameFolderCmd(Component component, Repository repository, RepositoryFolder folder) {
		String oldName = folder.getName();
		String newName;
		boolean valid = false;
		
		while ( !valid ) {
			newName = JOptionPane.showInputDialog(
					component, 
					UILocale.getMessage("RepositoryCommand.RenameFolder.newFolderName_name", oldName), 
					UILocale.getLabel("RepositoryCommand.RenameFolder.LABEL"), 
					JOptionPane.QUESTION_MESSAGE);
			    		
			if (newName == null) {
				return false;
			}
			
	    		newName = newName.trim();
			if (newName.length() == 0) {
				showRepositoryErrorDialog(component, UILocale.getMessage("Repository.InvalidName_name", newName));
				continue;
			}
	    		
			if (!newName.equals(LocalFileUtil.cleanFileName(newName))) {
				showRepositoryErrorDialog(component, UILocale.getLabel("Repository.IllegalFolderName"));
				continue;
			}
			
			try {
				repository.renameFolder(folder, newName);
				valid = true;
			} catch (RepositoryServerDuplicateObjectNameException e) {
				// A duplicate name gets a folder-specific message instead of the one mapped in
				// EXCEPTION_MAP.
				showRepositoryErrorDialog(component, UILocale.getMessage("Repository.DuplicateFolderName_name", newName));
			} catch (RepositoryServerException e) {
				showRepositoryErrorDialog(component, e);
			}
		}
    		
		
		return true;
	}
	
	/**
	 * Uses the same login step as storeObjectCmd. The dialog is then set up to show or hide
	 * versions and told which form of result to produce.
	 */
	protected ResultObjectInfo retrieveObjectCmd(PESBrowser application, RepositoryFileType defaultFileType, boolean showVersion, int typeOfRetrieve, boolean showPasteBtn) {
		ResultObjectInfo rc = new ResultObjectInfo();
		Repository service = PESBrowser.getRepository();
		
		if (service == null) {
			// step 1: Logon first
			boolean needLoginPopup = PESBrowser.isLoginNeeded();
			service = getRepository(application,needLoginPopup,false,rc);
			if (service == null) {
				return rc;
			}
		} 
		
		rc.setRepository(service);
		
		try {
			// step 2: Retrieve the object
			RetrieveDialog dialog = new RetrieveDialog(
					PESBrowser.getParentFrame(), service, 
					defaultFileType, PESBrowser.getRepositoryFileTypes(defaultFileType), 
					PESBrowser.getHelpActionListener(),
					showPasteBtn
			);
			
			RepositoryFolder retrieveFolder = null;
			try {
				retrieveFolder = service.getFolder(PESBrowser.getRepositoryUserPath());	
			} catch (Exception e) {
				retrieveFolder = service.getRootFolder();
				PESBrowser.saveRecentPathSession("/");
			}
			
			// Unlike the store command, the folder is set without a null check.
			dialog.setCurrentFolder(retrieveFolder);
			dialog.showOrHideVersions(showVersion);
			dialog.setResultTypeOfRetrieving(typeOfRetrieve);
			
			ControlUtil.showDialogToFrontCenter(dialog);
			
			// OK records the retrieved object, the syntax and the remote file object. Paste
			// records only the syntax, so rc then carries no retrieved object.
			if (dialog.getValue() == ButtonPanel.OK_OPTION) {
				rc.setRetrievedObject(dialog.getRetrievedObject());
				rc.setPastedSyntax(dialog.generateSyntax());
				rc.setWhichOK(ResultObjectInfo.RETRIEVE_DLG);
				recordRemoteFileObject(rc, dialog.getNamedResource());
			} else if (dialog.getValue() == ButtonPanel.PASTE_OPTION) {
				rc.setWhichPaste(ResultObjectInfo.RETRIEVE_DLG);
				rc.setPastedSyntax(dialog.generateSyntax());
			}
			
			return rc;
		} catch (RepositoryServerException ex) {
			showRepositoryErrorDialog(PESBrowser.getParentFrame(), ex);
		}
		
		return rc;
	}
	
	/**
	 * Saves the dialog's folder as the recent path, then retrieves the selected file object. It
	 * returns null after showing a message when anything fails.
	 */
	public Object doRetrieving(RetrieveDialog dialog) {
		Object rc = null;
		
		try {
			String recentRetrievalFolder = dialog.getCurrentFolder().getFullPathName();
			PESBrowser.saveRecentPathSession(recentRetrievalFolder);
			
			// we're only interested in a resource
			RepositoryFileObject fileObject = (RepositoryFileObject)dialog.getNamedResource();
			
			DebugWindow.println("Current resource name to retrieve from Repository:" + fileObject.getName());
			
			RepositoryFileVersion version = dialog.getCurrentVersion();
			
			// The comparison is by identity. When the current version does not belong to the
			// selected object, the object's latest version is used instead.
			if (version.getFileObject() != fileObject) {
				version = fileObject.getLatestVersion(); // fall back to the latest version of the selected object
			}
			
			rc = retrieveFileVersion(PESBrowser.getInstance(), version,dialog.getResultTypeOfRetrieving());
			
		} catch (Exception ex) {
			if (ex instanceof RepositoryServerException) {
				showRepositoryErrorDialog(PESBrowser.getParentFrame(), (RepositoryServerException)ex);
				
			} else if (ex instanceof IOException) {
				// An IOException is reported as a failure to write the temporary copy.
				showRepositoryErrorDialog(PESBrowser.getParentFrame(),UILocale.getLabel("Repository.ErrorDuringWritingToTempFile"));
			} else {
				showRepositoryErrorDialog(PESBrowser.getParentFrame(), UILocale.getLabel("Repository.ErrorDuringRetrieve"));
			}
		} catch (OutOfMemoryError error) {
			showRepositoryErrorDialog(PESBrowser.getParentFrame(), UILocale.getLabel("Repository.OutofMemory"));
		}
		return rc;
	} 
	
	
	public Object retrieveFileVersion(PESBrowser application,RepositoryFileVersion version,int typeOfRetrieve) throws Exception {
		Object rc = null;
		
		RepositoryFileType.getRepositoryFileType(
					version.getFileObject().getBaseMimeType());
		
		rc = createRetrievedObject(application, version,typeOfRetrieve);
		
		return rc;
	}

	
	/**
	 * Returns the file object, a File in the temp directory filled with the version's content, or
	 * the version itself. Any type value other than the first two yields the version.
	 */
	private Object createRetrievedObject (
		PESBrowser application, RepositoryFileVersion version,int typeOfRetrieve) throws Exception {
		
		Object rc = null; 
		
		if(typeOfRetrieve == RetrieveDialog.RETRIEVE_AS_REPOSITORY_FILE_OBJECT) {

				rc = version.getFileObject();
				
		} else if(typeOfRetrieve == RetrieveDialog.RETRIEVE_AS_FILE_PATH) {				
				
				File outputFile = createUniqueFile(application, version);
				
				// The content is the File itself
				if (outputFile != null) {
					rc = version.getContentAsFile(outputFile);
				}				
		} else {
				rc = version;
		}
		
		return rc;	
	}
	
	
	/**
	 * Offers all versions of the object for a single choice, with the given version preselected.
	 * It returns null on cancel or on a server error.
	 */
	public RepositoryFileVersion selectVersionCmd(Component component, RepositoryFileObject object, RepositoryFileVersion version) {
		try {
			return (RepositoryFileVersion)selectVersionsCmd(component, 
					UILocale.getLabel("RepositoryCommand.SelectVersion.SelectorTitle"), 
					object.getVersions(), version,
					false);
		} catch (RepositoryServerException e) {
			showRepositoryErrorDialog(component, e);
			return null;
		}
	}

	/**
	 * Works only when the component is inside a Dialog. Otherwise it returns null without showing
	 * anything. It returns a list of versions when multiSelect is set, a single version otherwise,
	 * and null on cancel.
	 */
	public Object selectVersionsCmd(Component component, String title, List fileVersions, RepositoryFileVersion version, boolean multiSelect) {
		Window parent = SwingUtilities.getWindowAncestor(component);
		if (parent instanceof Dialog) {
			FileVersionSelectionDialog dialog = new FileVersionSelectionDialog(
					(Dialog)parent,
					fileVersions, version, multiSelect,
					PESBrowser.getHelpActionListener());
			Dimension screenSize = dialog.getToolkit().getScreenSize();
			
			// Places the dialog 50 pixels from the right and bottom screen edges. For example, on
			// a 1920x1080 screen a 400x300 dialog goes to (1470, 730).
			int defaultX = screenSize.width - (50 + dialog.getWidth());
			int defaultY = screenSize.height - (50 + dialog.getHeight());	
			
			dialog.setLocation(defaultX, defaultY);
			// The value is read right after setVisible, so the code relies on the call returning
			// only once the dialog is closed.
			dialog.setVisible(true);
			if (dialog.getValue()==ButtonPanel.OK_OPTION) {
				if (multiSelect) {
					return dialog.getSelectedFileVersions();
				} else {
					return dialog.getSelectedFileVersion();
				}
			} else {
				return null;
			}
			
		} else {
			return null;
		}
	}
	
	/**
	 * Builds a unique file name in the application's temp directory from the version's name and
	 * extension.
	 */
	private File createUniqueFile(PESBrowser application, RepositoryFileVersion version) throws RepositoryServerException {
		String basename = version.getName();
		String extn = FileUtil.getExtension(version.getFileObject());
		
		int idx = basename.lastIndexOf('.');
		
		// When the name's own suffix, dot included, equals the extension ignoring case, the
		// extension is cleared so it is not appended again. For example, a name "data.TXT" with
		// extension ".txt" keeps no separate extension.
		if (idx > -1) {
			String nameExtn = basename.substring(idx);
			if (nameExtn.equalsIgnoreCase(extn)) {
				extn = "";
			}
		}

		String tempPath = application.getSourceTargetInfo().getSpssTempDir();
		
		return new File(FileUtil.createUniqueFile(basename, tempPath, extn));
		
		
	}
	
	/**
	 * Asks whether the folder's owner, as returned by getOwner, can write. A denial shows a
	 * message and returns false. A server error returns false with the stack trace logged and no
	 * message shown.
	 */
	public boolean checkWritePermission(Component parent, RepositoryFolder currentFolder) {
		boolean rc = true;		
		try {
			RepositoryObjectPermissions permission = currentFolder.getObjectPermissions();			
			boolean canWrite = permission.getCanWrite(permission.getOwner());
	
			if (!canWrite) { 
				showRepositoryErrorDialog(parent, UILocale.getLabel("Repository.NoWritePermission"));
				rc = false;
			}
		} 
		catch (RepositoryServerException ex) {
			DebugWindow.printStackTrace(ex);
			rc = false;
		}
		
		return rc;
	}
}
