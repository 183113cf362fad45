/*
 * Provides an abstract Swing panel for choosing an item in a repository: a folder combo box drives
 * a list of the current folder's subfolders and file objects, and name, type, version, keyword and
 * description controls show details of the selected item. Changing the folder or the file type
 * posts a RefreshContentList task, which rebuilds the list model on the event thread. List
 * selection then flows through ContentListSelectionListener into doFolderObjectSelectionChanged,
 * which fills the name, version, keywords and description. Mouse listeners handle double-click
 * navigation and rename on a repeated click, and subclasses supply the object name accessors and
 * the double-click action for file objects.
 */
package com.qualara.pes.ui.component;

import com.qualara.pes.UICommandFactory;
import com.qualara.pes.ui.model.FileTypeComboBoxModel;
import com.qualara.pes.ui.model.FolderComboBoxModel;
import com.qualara.pes.ui.model.ResourceListModel;
import com.qualara.pes.util.ControlUtil;
import com.qualara.pes.util.LayoutHelper;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.StringUtil;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryControlledResource;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryResource;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * An abstract panel class for basic repository item picking and retrieval/storage.
 */
public abstract class BrowsePanel extends JPanel
{
    /**
     * Both icons come from the look-and-feel defaults once, when the class is loaded, so a later
     * look-and-feel change does not update them; UIManager returns null when a key is absent.
     */
    private static final Icon upFolderIcon = UIManager.getIcon("FileChooser.upFolderIcon");
    private static final Icon newFolderIcon = UIManager.getIcon("FileChooser.newFolderIcon");
    
    /**
     * May be null; the constructor then shows a placeholder host name and loads no initial folder.
     */
    private Repository repository; // current repository
    protected JLabel folderLabel;  // "save in:" label
    protected final FolderComboBox folderPicker; // top combo box for choosing folders
    protected final AccessibleList folderContentList; // listing of repository content
    protected final JTextField nameField; // name field, below the list
    protected JLabel fileTypeLabel;
    protected final JComboBox fileTypePicker; // 2nd combo box for choosing types of repository content.
    /**
     * Folder last hit by a single click; a second single click on the same instance starts a
     * rename in setLastClickedFolder.
     */
    private RepositoryFolder lastClickedFolder = null;
    private final CurrentFolderChangedAction folderChangedAction = new CurrentFolderChangedAction();
    private final FileTypeChangedAction fileTypeChangedAction = new FileTypeChangedAction();
    private final UpFolderAction upFolderAction = new UpFolderAction();
    private final NewFolderAction newFolderAction = new NewFolderAction();
    protected JLabel nameLabel;
    protected JTextArea descriptionArea = new JTextArea();
    protected JLabel descriptionLabel = ControlUtil.createLabelFor(descriptionArea,"BrowsePanel.desc");
    protected JTextArea keywordArea = new JTextArea();
    protected JLabel keywordLabel = ControlUtil.createLabelFor(keywordArea,"BrowsePanel.keyword");
    protected JLabel versionLabel = new JLabel("");
    protected JTextField versionInfo; // initialized in the class ctor
    /**
     * Read and written only through its accessors here; doFolderObjectSelectionChanged and the
     * clear paths never consult it.
     */
    private boolean clearNameOnNoSelection = false;
    /**
     * Version shown in versionInfo and the source of getCurrentURI; null when nothing or a folder
     * is selected.
     */
    protected RepositoryFileVersion currentVersion;
    private JPanel filePanel;
    /**
     * Grid row counter shared by the constructor's two layouts; it ends at 2, the first free row
     * of filePanel after the name and type rows, and getRow exposes that value.
     */
    private int row = 0;
    /**
     * Kept so doRefreshFolderView can switch off version updates while it restores a selection.
     */
    private ContentListSelectionListener listSelectionListener = null;

    public BrowsePanel(Repository service,
                       JPanel buttonPanel,
                       RepositoryFileType sourceType,
                       RepositoryFileType[] fileTypes)
        throws RepositoryServerException
    {
        super();
        // Created here rather than at its declaration, but before any use below.
        this.versionInfo = new JTextField(20);
        this.repository = service;
        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // Top combo box for choosing folders
        folderPicker = new FolderComboBox(new FolderComboBoxModel(repository));
            
        folderLabel = new JLabel(UILocale.getLabel("BrowsePanel.saveIn"));

        // "Up one level" button
        JButton upFolderButton = ControlUtil.createCompactButton(upFolderAction, false, true);
        upFolderButton.setIcon(upFolderIcon);
        upFolderButton.setText(null);
        upFolderButton.setToolTipText(UILocale.getTooltip("BrowsePanel.upFolder"));

        // "Create folder" button
        JButton newFolderButton = ControlUtil.createCompactButton(newFolderAction, false, true);
        newFolderButton.setIcon(newFolderIcon);
        newFolderButton.setText(null);
        newFolderButton.setToolTipText(UILocale.getTooltip("BrowsePanel.newFolder"));
           
        // The list that displays the folder contents
        folderContentList = new AccessibleList(true);
        folderContentList.setLayoutOrientation(JList.VERTICAL_WRAP);
        folderContentList.setCellRenderer(new ResourceListCellRenderer());
        // With VERTICAL_WRAP, a non-positive row count lets the list fill as many rows as the
        // viewport height allows before wrapping into a new column.
        folderContentList.setVisibleRowCount(-1);
        folderContentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane folderScroller = new JScrollPane(folderContentList);
        folderScroller.getHorizontalScrollBar().setFocusable(false);
        folderScroller.setPreferredSize(new Dimension(150,150));
        folderScroller.setMinimumSize(new Dimension(150,150));
        
        // The name field
        nameField = new JTextField();
        nameLabel = ControlUtil.createLabelFor(nameField,"BrowsePanel.objectName");
        nameField.addKeyListener(new NameFieldKeyLisener());
        nameField.addFocusListener(new NameFieldFocusListener());

        // The second combo box for choosing the repository filetype
        fileTypePicker = new JComboBox(new FileTypeComboBoxModel(fileTypes));
        fileTypePicker.setRenderer(new FileTypeComboBoxRenderer(true));
        // Set before fileTypeChangedAction is registered below, so this initial choice does not
        // schedule a refresh.
        fileTypePicker.setSelectedItem(sourceType);
        
        // The second couple - file type label + combo box
        fileTypeLabel = ControlUtil.createLabelFor(fileTypePicker,"BrowsePanel.objectType");
        
        // The version field
        FocusAdapter focusAdapter = new FocusAdapter()
        {
            // The version field is not editable, so its caret is made visible on focus to show
            // where keyboard selection and copying start.
            public void focusGained(FocusEvent e)
            {
                final JTextField component = (JTextField)e.getSource();
                component.getCaret().setVisible(true);
            }
        };
            
        versionInfo.addFocusListener(focusAdapter);
        versionInfo.setEditable(false);
        versionInfo.setBorder(BorderFactory.createEmptyBorder());
        
        JPanel folderPanel = new JPanel();
        folderPanel.setLayout(new GridBagLayout());

        filePanel = new JPanel();
        filePanel.setLayout(new GridBagLayout());

        // Layout the components
        String curHostName = (repository != null) ?
                             repository.getRepositoryConnectionDescriptor().getHostName() :
                             UILocale.getLabel("LoginDialog.NoneRepositoryValue");
        String txt = UILocale.getLabel("BrowsePanel.repository") + " " + curHostName;

        final JLabel currentRepositoryNameLabel = new JLabel(txt);
        this.setLayout(new GridBagLayout());
        LayoutHelper.addUsingGBL(this,currentRepositoryNameLabel,0,0,3,1, 0.0,0.0,GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 3, 5, 5));

        LayoutHelper.addUsingGBL(folderPanel, folderLabel,  0,row, 1,1, 0.0,0.0, GridBagConstraints.NONE,                GridBagConstraints.WEST);
        LayoutHelper.addUsingGBL(folderPanel, folderPicker, 1,row, 2,1, 1.0,0.0, GridBagConstraints.HORIZONTAL,          GridBagConstraints.WEST);
        LayoutHelper.addUsingGBL(folderPanel, upFolderButton, 3, row, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,GridBagConstraints.EAST);
        LayoutHelper.addUsingGBL(folderPanel, newFolderButton, 4, row++, 0, 1, 0.0, 0.0, GridBagConstraints.NONE,GridBagConstraints.EAST);
        LayoutHelper.addUsingGBL(folderPanel, folderScroller,  0,row++,0, 1, 1.0,1.0, GridBagConstraints.BOTH,GridBagConstraints.WEST);

        // filePanel has its own grid, so rows restart at 0 after the folder panel's two rows.
        row = 0;
        LayoutHelper.addUsingGBL(filePanel, this.nameLabel, 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
                                 new Insets(5, 0, 5, 0));
        LayoutHelper.addUsingGBL(filePanel, nameField, 1, row++, 0, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
                                 new Insets(5, 5, 5, 0));
        LayoutHelper.addUsingGBL(filePanel, this.fileTypeLabel,  0,row, 1,1, 0.0,0.0, GridBagConstraints.NONE,                GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0));
        LayoutHelper.addUsingGBL(filePanel, this.fileTypePicker, 1,row++, 0,1, 1.0,0.0, GridBagConstraints.HORIZONTAL,          GridBagConstraints.NORTHWEST, new Insets(0, 5, 5, 0));

        LayoutHelper.addUsingGBL(this, folderPanel,     0,1, 2,1, 0.0,0.0, GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
        LayoutHelper.addUsingGBL(this, filePanel,       0,2, 1,1, 0.0,0.0, GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
        LayoutHelper.addUsingGBL(this, buttonPanel,     1,2, 1,1, 0.0,1.0, GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHEAST);

        // Finally, listen to the field events
        this.folderPicker.addActionListener(this.folderChangedAction);        
        // The same listener instance is stored so doRefreshFolderView can toggle its version flag.
        this.listSelectionListener = this.new ContentListSelectionListener(this.folderContentList);
        this.folderContentList.addListSelectionListener(this.listSelectionListener);
        this.folderContentList.addMouseListener(this.new ContentListSingleClickListener(this.folderContentList));
        this.folderContentList.addMouseListener(this.new ContentListDoubleClickListener(this.folderContentList));
        this.fileTypePicker.addActionListener(this.fileTypeChangedAction);
        // Set up the initial state, & show the current folder's content
        if (repository != null)
        {
            // Starts at the root folder; with no repository the list stays empty.
            this.setCurrentFolder(repository.getRootFolder());
        }

    }

    /**
        * Creates a JScrollPane with the given JTextArea.  Enables line-wrapping
        * and gives the JScrollPane a fixed size.
        */
    protected JScrollPane createCommonScrollpaneWithTextArea(JTextArea textArea, boolean enabled)
        {
        // Word wrapping means the fixed 300x50 viewport only needs vertical scrolling.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(this.nameField.getFont());
        this.setEditablePlusBackground(textArea, enabled);
        
      // make TAB key to allow focus on the next or prev components
        textArea.setFocusTraversalKeys(
            KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        textArea.setFocusTraversalKeys(
            KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

        JScrollPane rc = new JScrollPane(textArea);
        rc.setPreferredSize( new Dimension(300,50));
        rc.setMinimumSize( new Dimension(300,50));
        return rc;
    }
    
    /**
     * Shows the version's label if it has one, otherwise its version string; a null version
     * empties the field.
     */
    public void setCurrentVersion(RepositoryFileVersion version)
        throws RepositoryServerException
    {
        this.currentVersion = version;
        String txt = null;
        if (version != null)
        {
            txt = (version.getLabel() != null) ? version.getLabel() : version.getVersion();
        }
        this.versionInfo.setText(txt);
        // Moves the caret to the start so the beginning of a long label stays visible in the
        // 20-column field.
        this.versionInfo.setCaretPosition(0);
    }

    public boolean isNameClearedOnNoSelection()
    {
        return this.clearNameOnNoSelection;
    }

    public void setNameClearedOnNoSelection(boolean val)
    {
        this.clearNameOnNoSelection = val;
    }

    protected Repository getRepository()
    {
        return this.repository;
    }

    /**
     * The folder combo box selection is the single source of the current folder; there is no
     * separate field.
     */
    public RepositoryFolder getCurrentFolder()
    {
        return (RepositoryFolder)this.folderPicker.getSelectedItem();
    }
    
    public void setCurrentFolder(RepositoryFolder folder)
    {
        this.folderPicker.setSelectedItem(folder);
    }

    /**
     * Rebuilds the list later on the event thread and reselects the given resource without
     * changing the shown version.
     */
    public void setSelectedResource(RepositoryResource resource)
    {
        new RefreshContentList(resource);
    }
    
    public JPanel getFilePanel()
        {
        return this.filePanel;
    }

    public int getRow()
    {
        return this.row;
    }
    
    /**
     * Always clears the version; the list selection is cleared only on request, because
     * doFolderObjectSelectionChanged calls this while a folder stays selected.
     */
    public void doClearSelection(boolean doClearList)
        throws RepositoryServerException
    {
        if (doClearList)  folderContentList.clearSelection();
        this.setCurrentVersion( null );
    }
    
    /**
     * Looks up a child of the current folder by the typed name; returns null for a null or empty
     * name and when the lookup throws any exception.
     */
    public RepositoryControlledResource getNamedResource()
    {
        final String name = this.getObjectName();
        if (name != null && name.length() > 0)
        {
            try
            {
                return this.repository.getChildResource(this.getCurrentFolder(),
                                                        name);
            }
            catch (Exception e) { }
        }
        return null;
    }

    abstract public String getObjectName();
    abstract public void setObjectName(String objectName);

    public RepositoryFileType getFileType()
    {
        return (RepositoryFileType)this.fileTypePicker.getSelectedItem();
    }

    public void setFileType(RepositoryFileType fileType)
    {
        this.fileTypePicker.setSelectedItem(fileType);
    }

    public boolean isFileTypeEnabled()
    {
        return this.fileTypePicker.isEnabled();
    }

    public void setFileTypeEnabled(boolean enabled)
    {
        this.fileTypePicker.setEnabled(enabled);
    }

    public JComboBox getFileTypePicker()
    {
        return this.fileTypePicker;
    }

    /**
     * Keywords are joined with " ; " between them for display.
     */
    public void setCurrentKeywords(List keywords)
    {
        String spacer = " ; ";
        final String words = StringUtil.formatKeywords(keywords,spacer);
        this.keywordArea.setText(words);
    }

    
    public void setCurrentDescription(String desc)
    {
        this.descriptionArea.setText(desc);
    }

    public void setKeywordAreaEditable(boolean b)
    {
        this.setEditablePlusBackground(this.keywordArea, b);
    }

    public void setDescriptionAreaEditable(boolean b)
    {
        this.setEditablePlusBackground(this.descriptionArea, b);
    }

    public ContentListSelectionListener getListSelectionListener()
    {
        return this.listSelectionListener;
    }
        
    /**
     * A read-only area takes the panel background and leaves the focus cycle, so Tab skips it; an
     * editable one gets a white background and can take focus.
     */
    protected void setEditablePlusBackground(final JTextComponent area, boolean editable)
    {
        area.setEditable(editable);
        if (!editable)
        {
            area.setBackground(this.getBackground());
            area.setFocusable(false);
        }
        else
        {
            area.setBackground(Color.white);
            area.setFocusable(true);
        }
    }
    
    class CurrentFolderChangedAction extends AbstractAction {
        public CurrentFolderChangedAction() { super("CurrentFolderChangedAction"); }
        /**
         * A folder change starts from no selection, which also clears the version field.
         */
        public void actionPerformed(ActionEvent e) { new RefreshContentList(null); }
    }
    
    class FileTypeChangedAction extends AbstractAction {
        public FileTypeChangedAction() { super("FileTypeChangedAction"); }
        public void actionPerformed(ActionEvent e) {
            // Keeps the currently selected item, if it is still present after filtering by the new
            // type.
            new RefreshContentList((RepositoryResource)folderContentList.getSelectedValue());
        }
    }
    
    class UpFolderAction extends AbstractAction {
        public UpFolderAction() { 
            super("UpFolderAction"); 
        }
        public void actionPerformed(ActionEvent e) {
            doUpFolder();
        }
    }
    
    class NewFolderAction extends AbstractAction {
        public NewFolderAction() { super("NewFolderAction"); }
        public void actionPerformed(ActionEvent e) {
            doNewFolder();
        }
    }
    
    /**
        * Refreshes the content list for the selected folder
        */
    class RefreshContentList implements Runnable
    {
        /**
         * Resource to reselect after the rebuild, or null to clear the selection.
         */
        final RepositoryResource selection;
        
        RefreshContentList(final RepositoryResource selection)
        {
            this.selection = selection;
            // Creating the object is enough to schedule it: the constructor queues this task
            // itself, so callers just write new RefreshContentList(...), and the refresh runs
            // after the events already queued.
            SwingUtilities.invokeLater(this);
        }
        
        public void run()
        {
            try
            {
                BrowsePanel.this.doRefreshFolderView(this.selection);
            }
            catch (RepositoryServerException e)
            {
                // Server errors during the refresh are reported in a dialog instead of propagating
                // out of the event queue.
                UICommandFactory.getInstance().showRepositoryErrorDialog(BrowsePanel.this,e);
            }
        }
    }

    protected void doRefreshFolderView(RepositoryResource selection)
        throws RepositoryServerException
    {
        // A null selection clears the list selection and the version field; a non-null one is
        // selected again once the model is rebuilt, leaving the version field as it is.
        if (selection == null)
        {
            this.doClearSelection(true);
        }
        RepositoryFolder currentFolder = (RepositoryFolder)this.folderPicker.getSelectedItem();
        // Folders come first in the list and file objects follow, because the file objects are
        // appended to the folder list.
        List contents = currentFolder.getFolders();
        RepositoryFileType fileType = (RepositoryFileType)this.fileTypePicker.getSelectedItem();
        // The OBJECT type lists every file object; any other type filters by its MIME type.
        List items = (fileType == RepositoryFileType.OBJECT) ?
                        currentFolder.getFileObjects() :
                        currentFolder.getFileObjects(fileType.getMimeType());
        contents.addAll(items);
        // A new model replaces the old one, which drops any previous selection.
        folderContentList.setModel(new ResourceListModel(contents));
        if (selection != null)
        {
            // setSelectedValue notifies the selection listener synchronously, so disabling the
            // flag around it keeps the listener from replacing the shown version with the latest
            // version.
            this.listSelectionListener.setNeedUpdateVersion(false);
            folderContentList.setSelectedValue(selection, true);
            this.listSelectionListener.setNeedUpdateVersion(true);
        }
    }

    /**
     * Gets the selected Version ID.
     */
    public RepositoryFileVersion getCurrentVersion()
    {
        return this.currentVersion;
    }

    /**
     * Gets the selected URI.
     */
    public URI getCurrentURI()
    {
        return (currentVersion != null) ? currentVersion.toURI() : null;
    }

    abstract protected void doFileObjectSelectedAction(EventObject e);
    
    /**
     * For a file object, fills name, keywords, description and, when needSetVersion is true, the
     * latest version; for a folder, only the version is cleared. A null selection returns at once
     * without touching lastClickedFolder.
     */
    protected void doFolderObjectSelectionChanged(RepositoryResource selection, boolean needSetVersion) 
        throws RepositoryServerException
    {
        if (selection == null)  return;
        if (selection instanceof RepositoryFileObject)
        {
            RepositoryFileObject selectedFileObj = (RepositoryFileObject)selection;
            final String fileName = selection.getName();
            this.setObjectName(fileName);
            if (needSetVersion ) 
            {
                this.setCurrentVersion(selectedFileObj.getLatestVersion());
            }
            final List keywords = selectedFileObj.getKeywords();
            this.setCurrentKeywords( keywords );
            final String description = selectedFileObj.getDescription();
            this.setCurrentDescription(description);
            
            // Keywords and description become editable only while empty; an item that already has
            // them shows them read-only.
            if (this instanceof StorePanel)
            {
                //Ensure that keywords and description fields can be edited if no
                //keyword or description has been set or stored
                this.setKeywordAreaEditable(keywords.isEmpty());
                this.setDescriptionAreaEditable(description == null);
            }
        }
        else
        {
            this.doClearSelection(false);
        }
        // Any selection change ends a pending rename gesture, so only a click on a folder that is
        // already selected can count as the second click.
        this.setLastClickedFolder(null);
    }
    
    /**
     * A non-null folder identical (==) to the previous one triggers a rename and resets the
     * memory, so a third click begins a new gesture; anything else is just remembered. For
     * example, folder A clicked once stores A, clicked again renames A and stores null.
     */
    protected void setLastClickedFolder(final RepositoryFolder folder)
    {
        if (folder != null && this.lastClickedFolder == folder)
        {
            this.lastClickedFolder = null;
            this.doRenameFolder(folder);
        }
        else
        {
            this.lastClickedFolder = folder;
        }
    }    
    
    /**
        * Moves the current folder up one level unless it's the root.
        */
    public void doUpFolder()
    {
        // The parent lookup may reach the server, so its error is shown in a dialog.
        try
        {
           RepositoryFolder folder = (RepositoryFolder)this.folderPicker.getSelectedItem();
           // Nothing happens at the root or when no folder is selected.
           if (folder != null && !folder.isRootFolder())
           {
              RepositoryFolder parent = (RepositoryFolder)folder.getParent();
              // Changing the combo box selection fires folderChangedAction, which refreshes the
              // list.
              this.setCurrentFolder(parent);            
           }
        }
        catch (RepositoryServerException e)
        {
             UICommandFactory.getInstance().showRepositoryErrorDialog(this,e);
        }
    }

    protected void doNewFolder()
    {
        // The command returns the created folder, or null when nothing was created; only then is
        // the list rebuilt.
        final RepositoryFolder returnValue
            = UICommandFactory.getInstance().newFolderCmd(this,this.repository,this.getCurrentFolder());
        if (returnValue != null)
        {
            new RefreshContentList(null);
        }
    }

    protected void doRenameFolder(final RepositoryFolder folder)
    {
        if (folder != null)
        {
            final boolean returnValue
                = UICommandFactory.getInstance().renameFolderCmd(this,this.repository,folder);
            // A false result means the folder was not renamed, so the list is left alone.
            if (returnValue)
            {
                new RefreshContentList(null);
            }
        }
    }

    class ContentListSelectionListener implements ListSelectionListener
    {
        private final JList list;
        /**
         * True except during doRefreshFolderView's restore of a selection.
         */
        private boolean needSetVersion = true;

        public ContentListSelectionListener(final JList list)
        {
            this.list = list;
        }

        public void setNeedUpdateVersion(boolean b)
            {
            this.needSetVersion = b;
        }

        public void valueChanged(ListSelectionEvent e)
        {
            // Intermediate events during a drag or keyboard move are skipped; only the final
            // selection is processed.
            if (!e.getValueIsAdjusting())
            {
                try
                {
                    doFolderObjectSelectionChanged((RepositoryResource)this.list.getSelectedValue(), this.needSetVersion);
                }
                catch (RepositoryServerException ex)
                {
                    UICommandFactory.getInstance().showRepositoryErrorDialog(this.list,ex);
                }                
            }
        }
    }

    /**
        * Treats single clicks on a JList, and figures out which item was clicked.
        */
    class ContentListSingleClickListener extends MouseAdapter
    {
        final JList list;
        
        public ContentListSingleClickListener(final JList list)
        {
            this.list = list;
        }
        
        public void mouseClicked(MouseEvent e)
        {
            // Only plain single left clicks count; the second click of a double click has a count
            // of 2 and is handled by the double-click listener instead.
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1)
            {
                // locationToIndex returns -1 for an empty list and otherwise the nearest cell, so
                // a click below the last item maps to that item.
                int index = this.list.locationToIndex(e.getPoint());
                if (index >= 0)
                {
                    final Object object = this.list.getModel().getElementAt(index);
                    if (object instanceof RepositoryFolder)
                    {
                        BrowsePanel.this.setLastClickedFolder((RepositoryFolder)object);
                    }
                    else
                    {
                        // Clicking a file object resets the pending rename, so folder, file,
                        // folder does not rename.
                        BrowsePanel.this.setLastClickedFolder(null);
                    }
                }
            }
        }
    }
    
    /**
        * Treats double clicks on a JList, and figures out which item was clicked.
        */
    class ContentListDoubleClickListener extends MouseAdapter
    {
        final JList list;
        
        public ContentListDoubleClickListener(final JList list)
        {
            this.list = list;
        }
        
        public void mouseClicked(MouseEvent e)
        {
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
            {
                int index = this.list.locationToIndex(e.getPoint());
                if (index >= 0)
                {
                    final Object object = this.list.getModel().getElementAt(index);
                    if (object instanceof RepositoryFolder)
                    {
                        // Opening a folder goes through the combo box, so the list refreshes with
                        // no selection.
                        BrowsePanel.this.setCurrentFolder((RepositoryFolder)object);
                    }
                    else if (object instanceof RepositoryFileObject)
                    {
                        // File objects go to the subclass action; other item types are ignored.
                        BrowsePanel.this.doFileObjectSelectedAction(e);
                    }
                }
            }
        }
    }
    
	class NameFieldKeyLisener extends KeyAdapter{
	    JComponent field = null;
	    
	    /**
	     * Any key press, even one that does not change the text, drops the list selection and
	     * version, since the typed name may no longer match the selected item.
	     */
	    public void keyPressed(KeyEvent e)
	    {		
			folderContentList.clearSelection();
			try
            {
				setCurrentVersion(null);
				// In a StorePanel the keyword and description areas become editable for a new
				// entry; in a RetrievePanel they are emptied.
				if (BrowsePanel.this instanceof StorePanel)
				{
				    setKeywordAreaEditable(true);
				    setDescriptionAreaEditable(true);
			    }
			    else if (BrowsePanel.this instanceof RetrievePanel)
                {
                    descriptionArea.setText(null);
                    keywordArea.setText(null);
			    }
		    }
			catch (RepositoryServerException ex)
            {
				UICommandFactory.getInstance().showRepositoryErrorDialog(BrowsePanel.this,ex);
			}
		}
	}
    
    class NameFieldFocusListener extends FocusAdapter{

        public void focusLost(FocusEvent e)
        {
            // Only a file object with the typed name is selected; a folder of that name is
            // ignored.
            RepositoryControlledResource named = getNamedResource();
            // Selecting the match runs the selection listener, which fills name, latest version,
            // keywords and description from that file object.
            if (named instanceof RepositoryFileObject){
                folderContentList.setSelectedValue(named, true);
            }				
        }		
    }		

}
