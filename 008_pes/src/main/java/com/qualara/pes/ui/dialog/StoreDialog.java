/*
 * A store dialog for choosing where a file is saved in a repository, with an optional label,
 * description and keywords. The name must be non-empty and unchanged by
 * LocalFileUtil.cleanFileName. Pressing OK then runs UICommandFactory.doStoring as a UITask and
 * closes the dialog only after the store succeeds. Paste skips storing and accepts at once.
 * generateSyntax builds the end-user URI text of the target from the current folder, the name and
 * these extra fields.
 */
package com.qualara.pes.ui.dialog;

import com.qualara.pes.UICommandFactory;
import com.qualara.pes.ui.component.BrowsePanel;
import com.qualara.pes.ui.component.ButtonPanel;
import com.qualara.pes.ui.component.StorePanel;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.StringUtil;
import com.qualara.pes.util.UITask;
import com.qualara.pes.util.io.LocalFileUtil;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.Frame;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.Vector;

import javax.swing.JOptionPane;

@SuppressWarnings({"unchecked", "nls"})
public class StoreDialog extends AbstractBrowseDialog
{
	// Holds the store that is still running, or null. While it is set, a repeated OK press is
	// ignored.
	private UITask storeTask = null;

	public StoreDialog( Frame parent,
						Repository repository,
						RepositoryFileType defaultFileType,
						RepositoryFileType[] fileTypes,
                        ActionListener outHelpListener,
                        boolean showPasteBtn)
        throws RepositoryServerException
	{
		super(parent, ButtonPanel.STORE_CANCEL_OPTION, repository, defaultFileType, fileTypes, outHelpListener, showPasteBtn);
		
		// This runs after the base constructor has built the browse panel that it changes.
		initialise( );
	}
	
	protected String getBrowseTitle( RepositoryFileType defaultFileType )
	{
		return UILocale.getLabel( "StoreDialog.title" ) + " " + defaultFileType.getTitleDescription();
	}
	
	private void initialise( )
	{
		// This turns off the file type control in the panel and turns off clearing of the name
		// when nothing is selected.
		getBrowsePanel( ).setFileTypeEnabled(false);
		getBrowsePanel( ).setNameClearedOnNoSelection(false);
	}
	
	protected StorePanel getStorePanel()
	{
		return ((StorePanel)getBrowsePanel());
	}
	
	protected BrowsePanel createBrowsePanel(Repository repository, RepositoryFileType sourceFileType, RepositoryFileType[] fileTypes)
		throws RepositoryServerException
	{
		return new StorePanel(repository, getButtonPanel(), sourceFileType, fileTypes);
	}
	
	public void setCurrentVersion(RepositoryFileVersion object)
		throws RepositoryServerException
	{
		getStorePanel().setCurrentVersion(object);
	}
	
	public String getCurrentLabel( )
	{
		return getStorePanel().getCurrentLabel( );
	}
	
	private void tryStore( final PostStoreAction storeAction )
	{
		if (storeTask != null)
			return ;

		waitHandler.startWaitCursor();
		
		storeTask = new UITask( )
			{
				@Override
                public Object work()
				{
					// Success returns the dialog itself, which serves only as a non-null marker;
					// failure returns null, which leaves the dialog open.
					if (UICommandFactory.getInstance().doStoring(StoreDialog.this))
						return StoreDialog.this;
					else
						return null;
				}

				@Override
                public void finish()
				{
					storeCompleted( storeAction );
				}
			};
			
		storeTask.spawn();
	}
	
	private interface PostStoreAction
	{
		public void stored( );
	}
	
	private void storeCompleted( PostStoreAction storeAction )
	{
		UITask sTask = storeTask;
		// The field is cleared before the callback runs, so a failed store can be tried again with
		// another OK press.
		storeTask = null;
		
		if (sTask != null)
		{
			Object storeResult = sTask.getResult();
			
			if (storeResult != null)
				storeAction.stored( );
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
		String name = getResourceName();
		if (name.length() < 1)
		{
			UICommandFactory.getInstance().showRepositoryErrorDialog(this, UILocale.getLabel( "Repository.StoreRequiresFileOrName" ));
			return false;
		}
		
		// A name that cleanFileName would change holds characters it does not allow, and it is
		// rejected rather than silently altered.
		if (!name.equals(LocalFileUtil.cleanFileName(name)))
		{
			UICommandFactory.getInstance().showRepositoryErrorDialog(this, UILocale.getLabel( "Repository.IllegalObjectName"));
			return false;
		}
        
        if (onPaste) //if click PASTE Button, we think it is OK.
            return true;
		
		// OK starts the store and returns false. The callback then sets OK_OPTION and hides the
		// dialog once the store has succeeded.
		tryStore(new PostStoreAction( )
			{
				public void stored()
				{
					setValue(JOptionPane.OK_OPTION);
					setVisible(false);
				}
			});

		return false;		
	}

	public String getDescription()
	{
		return getStorePanel().getDescription();
	}

	public Vector getKeywords()
	{
		String keywordString = getStorePanel().getKeywords();
		return StringUtil.getKeywordsAsVector(keywordString);
	}
	
	public int getHelpID( )
    {
        return WEBHELP_PES_STORE;
    }

	// Builds the spsscr URI of the store target, with label, description and keywords.
	public String generateSyntax()
	{
		StringBuffer syntax = new StringBuffer();
		try
		{
			String path = getCurrentFolder().getFullPathName();
			path = StringUtil.processEndUserStrToValidURIStr(path);
			
			String keyword = StringUtil.formatKeywords(getKeywords(), StringUtil.KEYWORD_DELIMITER);
			String description = getDescription();
			String label = getCurrentLabel();
			
			// A slash is added only when the path does not already end in one. For example, "/a/b"
			// (last slash at 2, length 4) gets "/", "/a/" does not, and an empty path gets
			// nothing.
			boolean needSlashAtEnd = path.lastIndexOf('/') < (path.length() - 1);
			
			String resourceName = StringUtil.processEndUserStrToValidURIStr(getResourceName());
			// The label, if any, becomes the URI fragment with LABEL_PREFIX. The description and
			// keywords are added afterwards as extra "#" parts of the end-user string, so they are
			// not URI-encoded.
			URI uri = new URI(Repository.URI_SCHEME, path+(needSlashAtEnd?"/":"")+resourceName, null,
                              label!=null?Repository.LABEL_PREFIX+label:null);
			String uriStr = uri.toString();
			String userUriStr = StringUtil.processURIStrToEndUserStr(uriStr);
			syntax.append(userUriStr);
			if(description != null && description.length() > 0)
				syntax.append("#"+DESCRIPTION_PREFIX+description);
			if(keyword != null && keyword.length() > 0)
				syntax.append("#"+KEYWORD_PREFIX+keyword);
		}		
		catch(Exception ex)
		{
			// On any failure, the text appended so far is returned, which may be empty.
			ex.printStackTrace();
		}
		return syntax.toString();
	}
}
