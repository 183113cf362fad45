/*
 * Browse panel for retrieving a file from a repository. It relabels the inherited folder and
 * file-type pickers, adds description and keyword areas, and adds a version row with a button for
 * picking a specific version of the named file. The button runs SelectVersionAction, which calls
 * doSelectVersion; that looks up the named resource and stores the chosen version through
 * setCurrentVersion. doRefreshFolderView keeps a file selection across a folder refresh by
 * reselecting it with the list listener's version updating switched off. Choosing a file object
 * calls the enclosing dialog's retrieve action.
 */
package com.qualara.pes.ui.component;

import com.qualara.pes.UICommandFactory;
import com.qualara.pes.ui.dialog.BaseOptionDialog;
import com.qualara.pes.util.ControlUtil;
import com.qualara.pes.util.LayoutHelper;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.accessibility.AccessibilityUtil;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryControlledResource;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryResource;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class RetrievePanel extends BrowsePanel {

    /**
     * Holds the file object passed to doRefreshFolderView so it can be reselected after the
     * superclass refresh; it is set back to null at the end of each refresh that used it.
     */
    private final SelectVersionAction versionAction = new SelectVersionAction();
    private JButton versionButton;
    private RepositoryFileObject selectedFileObject;


    public RetrievePanel( Repository server, JPanel buttonPanel, RepositoryFileType sourceType, RepositoryFileType[] fileTypes ) throws RepositoryServerException {
        super( server, buttonPanel, sourceType, fileTypes );
        init();
        // Called after init, so the panel starts with no current version chosen.
        setCurrentVersion(null);
    }

    private void init() {
        folderLabel.setText( UILocale.getLabel( "RetrievePanel.lookIn" ) );
        AccessibilityUtil.makeComponentAccessible(folderPicker, folderLabel, "RetrievePanel.lookIn");
        fileTypeLabel.setText( UILocale.getLabel( "RetrievePanel.fileType" ) );
        AccessibilityUtil.makeComponentAccessible(fileTypePicker, fileTypeLabel, "RetrievePanel.fileType");

        JScrollPane spDesc = createCommonScrollpaneWithTextArea( descriptionArea, false );
        JScrollPane spKey = createCommonScrollpaneWithTextArea( keywordArea, false );

        versionLabel = new JLabel( UILocale.getLabel( "BrowsePanel.version" ) );

        versionButton = ControlUtil.createCompactButton( versionAction, false, true );
        versionButton.setMnemonic(UILocale.getAccessKey("BrowsePanel.version").intValue());

        JPanel filePanel = getFilePanel();
        // Rows continue from getRow(). Each row advances only with the row++ on its last
        // component, so a label and its field share one row. In the version row, versionInfo sits
        // in column 1 with vertical weight 1.0 and takes the spare height, and the button sits in
        // column 2.
        int row = getRow();
        LayoutHelper.addUsingGBL( filePanel, descriptionLabel, 0, row, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, spDesc, 1, row++, 2, 1, 1.0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 5, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, keywordLabel, 0, row, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, spKey, 1, row++, 2, 1, 1.0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 5, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, versionLabel, 0, row, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, versionInfo, 1, row, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 5, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, versionButton, 2, row++, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 5, 5, 0) );
    }

    /**
     * Shows/hides the version option.
     * @param b The desired state.
     */
    public void showOrHideVersions( boolean b ) {
        versionButton.setVisible( b );
    }

    /**
     * After the superclass clear, this also blanks the name, description and keyword fields; the
     * null checks let it run before those fields exist.
     */
    public void doClearSelection( boolean doClearList ) throws RepositoryServerException {
        super.doClearSelection( doClearList );
        if ( nameField != null ) {
            nameField.setText( null );
        }
        if ( descriptionArea != null ) {
            descriptionArea.setText( null );
        }
        if ( keywordArea != null ) {
            keywordArea.setText( null );
        }
    }

    public String getObjectName() {
        if ( nameField != null ) {
            return nameField.getText();
        }
        return null;
    }

    public void setObjectName( String name ) {
        if ( nameField != null ) {
            nameField.setText( name );
        } else {
           nameField.setText(null);
        }
    }

    /**
     * Calls the superclass first, then keeps its own reference in currentVersion; the constructor
     * passes null here.
     */
    public void setCurrentVersion( RepositoryFileVersion version ) throws RepositoryServerException {
        super.setCurrentVersion( version );
        currentVersion = version;
    }

    /**
     * Only a RepositoryFileObject selection is remembered; any other selection leaves an earlier
     * remembered one in place.
     */
    protected void doRefreshFolderView( RepositoryResource selection ) throws RepositoryServerException {
        if ( selection != null && selection instanceof RepositoryFileObject ) {
            selectedFileObject = (RepositoryFileObject) selection;
        }

        super.doRefreshFolderView( selection );
        if ( selectedFileObject != null ) {
            // The reselection below runs with the listener's version updating switched off, and it
            // is switched back on once the selection is settled.
            getListSelectionListener().setNeedUpdateVersion( false );
            folderContentList.setSelectedValue( selectedFileObject, true );
            int selectedIdx = folderContentList.getSelectedIndex();
            // An index of -1 means the remembered file is not in the refreshed list, so the
            // selection fields are cleared while the list itself is kept (false).
            if ( selectedIdx == -1 ) {
                doClearSelection( false );
            }

            getListSelectionListener().setNeedUpdateVersion( true );
            selectedFileObject = null;
        }
    }

    public void doSelectVersion() {

        // An empty name stops with an error dialog before any lookup is made.
        if ( getObjectName().length() < 1 ) {
            UICommandFactory.getInstance().showRepositoryErrorDialog( this, UILocale.getLabel( "Repository.NoVersionObjectName" ) );
            return;
        }

        RepositoryControlledResource namedResource = getNamedResource();

        // Only a file object opens the version chooser. A null lookup shows a not-found error
        // naming the object, and any other resource type does nothing.
        if ( namedResource instanceof RepositoryFileObject ) {

            RepositoryFileVersion version = UICommandFactory.getInstance().selectVersionCmd( this, (RepositoryFileObject) namedResource, getCurrentVersion() );
            try {
                // A null result from selectVersionCmd leaves the current version unchanged.
                if ( version != null ) {
                    setCurrentVersion( version );
                }
            } catch (RepositoryServerException e) {
                UICommandFactory.getInstance().showRepositoryErrorDialog( this, e );
            }
        } else if ( namedResource == null ) {
            UICommandFactory.getInstance().showRepositoryErrorDialog( this, UILocale.getMessage( "Repository.CannotFindObjectName_name", getObjectName()) );
        }
    }

    // Dynamic inner class
    class SelectVersionAction extends AbstractAction {
        public SelectVersionAction() {
            super( UILocale.getLabel( "RetrievePanel.SelectVersion" ) );
        }

        public void actionPerformed( ActionEvent e ) {
            doSelectVersion();
        }
    }

    /**
     * Assumes the panel sits inside a BaseOptionDialog window; the cast throws otherwise.
     */
    protected void doFileObjectSelectedAction(EventObject e) {
        BaseOptionDialog dlg = (BaseOptionDialog)SwingUtilities.getWindowAncestor(this);
        dlg.onRetrieve();
    }
}
