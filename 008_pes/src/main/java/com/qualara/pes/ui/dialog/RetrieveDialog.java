/*
 * A retrieve dialog for a repository browser. It checks the chosen file object and version, then
 * runs the retrieval through UICommandFactory as a UITask and keeps the result for the caller.
 * Pressing OK starts the task, and the dialog stays open until the task's finish step gives a
 * non-null result; only then does it set OK_OPTION and hide. resultTypeOfRetrieve tells the
 * retrieval which form the result should take. generateSyntax turns the current URI into end-user
 * text and drops the version fragment when the newest version is selected.
 */
package com.qualara.pes.ui.dialog;

import com.qualara.pes.DebugWindow;
import com.qualara.pes.UICommandFactory;
import com.qualara.pes.help.HelpFileMap;
import com.qualara.pes.ui.component.BrowsePanel;
import com.qualara.pes.ui.component.ButtonPanel;
import com.qualara.pes.ui.component.RetrievePanel;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.StringUtil;
import com.qualara.pes.util.UITask;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryControlledResource;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.Frame;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;

@SuppressWarnings({"unchecked", "nls"})
public class RetrieveDialog extends AbstractBrowseDialog implements HelpFileMap
{
	// Codes for resultTypeOfRetrieve, which tell whether the retrieved object should be a file
	// path, a RepositoryFileObject or a RepositoryFileVersion. The setter below stores any int as
	// given and does not check it against these three.
	public static final int RETRIEVE_AS_FILE_PATH = 0;
	public static final int RETRIEVE_AS_REPOSITORY_FILE_OBJECT = 1;
	public static final int RETRIEVE_AS_REPOSITORY_FILE_VERSION = 2;
	
	// Holds the retrieval that is still running, or null. It acts as a guard so that only one
	// retrieval runs at a time.
	private UITask retrieveTask = null;
	// Holds whatever doRetrieving returned. It is set only from the success callback in
	// isDialogValid, so it stays null after a cancel or a null result.
	private Object retrievedObject = null;
	private int resultTypeOfRetrieve = RETRIEVE_AS_FILE_PATH;

	public RetrieveDialog(Frame frame,
						  Repository repository,
						  RepositoryFileType defaultFileType,
						  RepositoryFileType[] fileTypes,
                          ActionListener outHelpListener,
                          boolean showPasteBtn)
        throws RepositoryServerException
	{
		super(frame, ButtonPanel.RETRIEVE_CANCEL_OPTION, repository, defaultFileType, fileTypes, outHelpListener, showPasteBtn);
	}

	protected String getBrowseTitle( RepositoryFileType defaultFileType )
	{
		return UILocale.getLabel( "RetrieveDialog.title" ) + " " + defaultFileType.getTitleDescription();
	}
		
	protected RetrievePanel getRetrievePanel()
	{
		return ((RetrievePanel)getBrowsePanel());
	}

	protected BrowsePanel createBrowsePanel(Repository repository,
			RepositoryFileType sourceFileType, RepositoryFileType[] fileTypes)
			throws RepositoryServerException
	{	
		return new RetrievePanel(repository, getButtonPanel(), sourceFileType, fileTypes);
	}
	
	public void setCurrentVersion( RepositoryFileVersion object )
		throws RepositoryServerException
	{
		getRetrievePanel().setCurrentVersion(object);
	}
	
	public RepositoryFileVersion getCurrentVersion( )
	{
		return getRetrievePanel().getCurrentVersion( );
	}
	
	public RepositoryFileType getCurrentFileType( )
	{
		return getRetrievePanel().getFileType( );
	}

    public Object getRetrievedObject()
    {
        return retrievedObject;
    }

    public void setRetrievedObject(Object obj)
    {
        retrievedObject = obj;
    }

    /**
     * Return the result type while retrieving.
     * There are 3 type valid result for Retrieving now: RETRIEVE_AS_FILE_PATH, RETRIEVE_AS_REPOSITORY_FILE_OBJECT and RETRIEVE_AS_REPOSITORY_FILE_VERSION.
     * For history version, we need to knew if the result is a File Object (RepositoryFileObject) or a file.
     */
    public int getResultTypeOfRetrieving()
    {
        return resultTypeOfRetrieve;
    }

    /**
     * Set the result type while retrieving. 
     * There are 3 type valid result for Retrieving now: RETRIEVE_AS_FILE_PATH, RETRIEVE_AS_REPOSITORY_FILE_OBJECT and RETRIEVE_AS_REPOSITORY_FILE_VERSION.
     * For history version, we need to knew if the result is a File Object (RepositoryFileObject) or a file.
     */
    public void setResultTypeOfRetrieving( int type )
    {
        resultTypeOfRetrieve = type;
    }
    
    public void showOrHideVersions( boolean isShow )
    {
    	getRetrievePanel().showOrHideVersions(isShow);
    }
    
	private void tryRetrieve( final PostRetrieveAction storeAction )
	{
		// While a retrieval is pending, another OK press is ignored, so the task and the wait
		// cursor are not started twice.
		if (retrieveTask != null)
			return ;

		waitHandler.startWaitCursor();
		
		// work asks UICommandFactory to retrieve for this dialog and returns its result. finish
		// then hands that result to retrieveCompleted along with the caller's action.
		retrieveTask = new UITask( )
			{
				@Override
                public Object work()
				{
					return UICommandFactory.getInstance().doRetrieving(RetrieveDialog.this);
				}

				@Override
                public void finish()
				{
					retrieveCompleted( storeAction );
				}
			};
			
		retrieveTask.spawn();
	}
	
	private interface PostRetrieveAction
	{
		public void retrieved( Object retrievedObject );
	}
	
	private void retrieveCompleted( PostRetrieveAction retrieveAction )
	{
		// The field is cleared before the action runs, so a later OK press can start a new
		// retrieval even if this one returned nothing.
		UITask sTask = retrieveTask;
		retrieveTask = null;

		if (sTask != null)
		{
			Object retrieresult = sTask.getResult();
			// A null result leaves the dialog open and unchanged; the wait cursor is still reset
			// below.
			if (retrieresult != null)
				retrieveAction.retrieved(retrieresult);
		}
		
		waitHandler.endWaitCursor();
	}

	/*
	 * Called when the OK or PASTE button is pressed.
	 * onPaste = false when the OK button is pressed.
	 * onPaste = true when the PASTE button is pressed.
	 */
	@Override
    public boolean isDialogValid(boolean onPaste)
	{		
		String resourceName = getResourceName();
		if (resourceName.length( ) < 1)
		{
			UICommandFactory.getInstance().showRepositoryErrorDialog(this, UILocale.getLabel( "Repository.NoRetrieveObjectName" ));
			return false;
		}
		// This check rejects a resource that is missing or is not a file object, such as a folder.
		// The cast below depends on it.
		if (!(getNamedResource( ) instanceof RepositoryFileObject))
		{
			UICommandFactory.getInstance().showRepositoryErrorDialog(this,
						UILocale.getMessage("Repository.CannotFindObjectName_name", 
								resourceName));
			return false;
		}
		if (getCurrentVersion( ) == null)
		{
			UICommandFactory.getInstance().showRepositoryErrorDialog(this, UILocale.getLabel( "Repository.NoRetrieveVersionSelected" ));
			return false;
		}
		
		RepositoryFileObject fileObj = (RepositoryFileObject)getNamedResource();
		try 
		{
			// The returned type is discarded. The call only checks that the base MIME type maps to
			// a known file type, and any RepositoryServerException rejects the input.
			RepositoryFileType.getRepositoryFileType(fileObj.getBaseMimeType());
		} 
		catch (RepositoryServerException ex) 
		{
			ex.printStackTrace();
			return false;
		}
		
        if (onPaste) //if click PASTE Button, we think it is OK.
            return true;

		// For OK, validation returns false so the dialog does not close yet. The callback closes
		// it with OK_OPTION once a non-null result arrives.
		tryRetrieve( new PostRetrieveAction( )
			{
				public void retrieved(Object retrievedObject)
				{
					setRetrievedObject(retrievedObject);
					setValue(JOptionPane.OK_OPTION);
					setVisible(false);
				}
			});
		 
		 return false;
	}


	public int getHelpID( )
    {
        return WEBHELP_PES_RETRIEVE;
    }

	public String generateSyntax()
	{
		StringBuffer syntax = new StringBuffer();
		URI uri = getCurrentURI();
		String uriStr = uri.toString();
		
		RepositoryControlledResource namedResource = getNamedResource();
		if(namedResource instanceof RepositoryFileObject)
		{
			RepositoryFileVersion currentVersion = getCurrentVersion();
			
			try
			{
				// Versions are compared by reference, so the fragment is dropped only when the
				// same version object is selected. For example, "…/report#3" becomes "…/report".
				// If the lookup fails, the exception is logged and the full URI, including the
				// version, is kept.
				RepositoryFileVersion latestVersion = ((RepositoryFileObject)namedResource).getLatestVersion();
				// if current version is the latest version, remove the version number part from URI String.
				if(currentVersion == latestVersion)
				{
					int idx = uriStr.indexOf('#');
					if(idx > -1)	uriStr = uriStr.substring(0, idx);
				}					
			}
			catch(Exception ex)
			{
				DebugWindow.printStackTrace(ex);
			}
		}
		
		String finalUriStr = StringUtil.processURIStrToEndUserStr(uriStr);
		syntax.append(finalUriStr);
				
		return syntax.toString();
	}
}
