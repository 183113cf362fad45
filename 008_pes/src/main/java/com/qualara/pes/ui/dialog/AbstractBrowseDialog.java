package com.qualara.pes.ui.dialog;

import com.qualara.pes.ui.component.BrowsePanel;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.SPSSRepositoryFileType;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryControlledResource;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JComponent;

/**
 * Abstract dialog class used for storing and retrieving resources to SPSS repository.
 * The <code>BrowsePanel</code> is to be set.
 */

public abstract class AbstractBrowseDialog extends BaseOptionDialog {
    /**
     * Public prefixes for description and keyword entries; any code building or parsing such keys
     * must use the same values.
     */
    public static final String DESCRIPTION_PREFIX = "d.";
    public static final String KEYWORD_PREFIX = "k.";

    private final BrowsePanel browsePanel;
    private Repository repository;

    public AbstractBrowseDialog(Frame owner,
                                int buttonOptions,
                                Repository service,
                                RepositoryFileType sourceType, 
                                RepositoryFileType[] fileTypes,
                                ActionListener outHelpListener,
                                boolean showPasteBtn) 
                                throws RepositoryServerException {

        // The title is passed empty here and set below, because it comes from the abstract
        // getBrowseTitle, which the subclass supplies.
        super(owner, "", true, buttonOptions, null, outHelpListener);
        if (showPasteBtn) {
            setPasteVisible(true);
        }
        // Calls subclass methods before the subclass constructor body has run, so getBrowseTitle
        // and createBrowsePanel must not rely on subclass fields set in its own constructor.
        setTitle(getBrowseTitle(sourceType));
        repository = service;
        // The panel is created after the superclass constructor has built the button panel, so the
        // browse panel sits in the centre while the buttons stay where init placed them.
        browsePanel = createBrowsePanel(repository, sourceType, fileTypes);
        setPanel(browsePanel);
        // Must come after the panel is added: it binds Escape and fixes the size, and the size
        // should include the browse panel.
        setOthersAtEnd();
    }
    
    public AbstractBrowseDialog(Dialog owner,
                                int buttonOptions,
                                Repository service,
                                RepositoryFileType sourceType,
                                RepositoryFileType[] fileTypes,
                                ActionListener outHelpListener,
                                boolean showPasteBtn) 
                                throws RepositoryServerException {

        super(owner, "", true, buttonOptions, null, outHelpListener);
        if (showPasteBtn) {
            setPasteVisible(true);
        }
        setTitle(getBrowseTitle(sourceType));
        repository = service;
        browsePanel = createBrowsePanel(repository, sourceType, fileTypes);
        setPanel(browsePanel);
        setOthersAtEnd();
    }
    
    protected abstract BrowsePanel createBrowsePanel(
            Repository repository,
            RepositoryFileType sourceType,
            RepositoryFileType[] fileTypes) 
            throws RepositoryServerException;

    protected abstract String getBrowseTitle(RepositoryFileType sourceType);

    protected BrowsePanel getBrowsePanel() {
        return browsePanel;
    }

    /**
     * Sets the focus in a given component in this panel.
     */
    public void selectFocusComponent() {
        browsePanel.requestFocus();
    }

    public RepositoryControlledResource getNamedResource() {
        return getBrowsePanel().getNamedResource();
    }

    /**
     * Set the current <code>RepositoryFileObject</code>
     * @param fileObject   new current object
     */
    public void setCurrentFileObject(RepositoryFileObject fileObject) throws RepositoryServerException {
        // The folder is set first so that the resource to select is present in the displayed
        // listing; reversing the calls would select within the old folder.
        browsePanel.setCurrentFolder(fileObject.getFolder());
        browsePanel.setSelectedResource(fileObject);
    }
    
    public abstract void setCurrentVersion(RepositoryFileVersion version) throws RepositoryServerException;

    /**
     * Set the current folder (displayed contents).
     * @param folder 
     * @throws RepositoryServerException
     */
    public void setCurrentFolder(RepositoryFolder folder) throws RepositoryServerException {
        browsePanel.setCurrentFolder(folder);
    }

    /**
     * Get the currently visited folder.
     * @return the current folder in the list
     */
    public RepositoryFolder getCurrentFolder() {
        return browsePanel.getCurrentFolder();
    }

    /**
     * Set the resource type used to filter the contents of current folder.
     * @param fileType The resource type
     */
    public void setFileType(RepositoryFileType fileType) {
        browsePanel.setFileType(fileType);
    }

    /**
     * Get the resource type used to filter the contents of current folder.
     * 
     * @return the resource type
     */
    public RepositoryFileType getFileType() {
        return browsePanel.getFileType();
    }

    /**
     * Set the name of resource.
     * @param name Resource name
     */
    public void setResourceName(String name) {
        browsePanel.setObjectName(name);
    }

    /**
     * Get the name of the resource.
     * @return the resource name
     */
    public String getResourceName() {
        return browsePanel.getObjectName();
    }

    /**
     * Get the repository to be used when requesting information.
     * @return the Repository to be used
     */
    public Repository getRepository() {
        return repository;
    }

    public URI getCurrentURI() {
        return browsePanel.getCurrentURI();
    }

    /**
     * Superclass defines the panel.  This sets that panel.
     * @param panel 
     *            The JComponent to display in this dialog
     */
    private void setPanel(JComponent panel, boolean addToContentPane) {

        // With false nothing is added or packed; only the public overload is used, and it always
        // passes true.
        if (addToContentPane) {
            if (null != panel)
                getContentPane().add(panel, BorderLayout.CENTER);
                
            // Packs even when panel is null, so the dialog is resized to its current content
            // either way.
            pack();    
       }
    }
    /**
     * This sets or adds the panel.
     * @param panel 
     *              The JComponent to display in this dialog
     */
    public void setPanel(JComponent panel) {
        setPanel(panel, true);
    } 
        
    /* This removes the panel. */
    public void removePanel(JComponent panel) {
        if (null != panel)
            getContentPane().remove(panel);
            
        // Repacks even when panel is null, so the dialog shrinks to its remaining content.
        pack();
    }

    /**
     * Indicates current file type is applied for paste on store/retrieve.
     * True for every SPSS file type, except SGT and XML.
     * @see com.qualara.pes.ui.dialog.BaseOptionDialog#isPasteForStoreRetrieve()    
     */
    public boolean isPasteForStoreRetrieve() {
        // The answer follows whichever type the browse panel currently filters on, so it can
        // change while the dialog is open.
        RepositoryFileType fileType = browsePanel.getFileType();
            
        // SPSS file type, except SGT/XML (paste after store is not supported)
        if (fileType instanceof SPSSRepositoryFileType) { 
            // Identity comparison against the constants, so only those two exact instances are
            // excluded; any other SPSS type allows paste.
            if (fileType != SPSSRepositoryFileType.SPSS_SGT &&
                fileType != SPSSRepositoryFileType.SPSS_XML) {
                    return true;
            }

        }
        // Non-SPSS file types, including null, never allow paste on store or retrieve.
        return false;
    }
    
}
