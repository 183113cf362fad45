/*
 * Asks the browser's command factory for the repository; without one no controls are built and the
 * dialog refuses to show, so the result stays CANCEL. With one, a single-selection folder tree
 * drives folderSelected, which records the folder, enables OK and, when files are opened, fills
 * the file list with the folder's files of the visualization type's MIME type. OK and Cancel set
 * the result and hide the modal dialog. After that, getResult and the getters report the choice,
 * and the getters return null for controls that were never made.
 */
package com.qualara.pes.ui.dialog.jaxws;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.UICommandFactory;
import com.qualara.pes.help.HelpFileMap;
import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.help.Helper;
import com.qualara.pes.ui.component.LabelsListCellRenderer;
import com.qualara.pes.ui.component.ResourceListCellRenderer;
import com.qualara.pes.ui.dialog.PathSelectActionType;
import com.qualara.pes.ui.model.LabelsComboBoxModel;
import com.qualara.pes.ui.model.ResourceListModel;
import com.qualara.pes.util.ControlUtil;
import com.qualara.pes.util.LayoutHelper;
import com.qualara.pes.util.VizUtils;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Chooses a repository folder for the files of the host program, with the label of the versions to
 * use and, when files are opened from it, one of its files of the type. The repository is the one
 * the browser is connected to; the login dialog comes first when it is not.
 */
public class RetrieveFolderDialog extends JDialog implements HelpFileMap
{
    /**
     * The two values getResult can return.
     */
    public static final int OK = 0;
    public static final int CANCEL = 1;

    private static final String HELP_ID = "pes_retrieve_folder";

    private final PathSelectActionType actionType;
    private final Repository repository;
    /**
     * Starts as CANCEL, so closing the window, or a dialog that could not be shown, reports
     * CANCEL; only the OK action sets OK.
     */
    private int result = CANCEL;
    /**
     * Set on every tree selection change; null while no folder is selected.
     */
    private RepositoryFolder selectedFolder;
    /**
     * These three controls stay null when there is no repository, which is why the getters check
     * for null.
     */
    private JList fileList;
    private JComboBox labelPicker;
    private JButton okButton;

    /**
     * @param owner the frame the dialog belongs to
     * @param actionType what the folder is chosen for
     * @param helper shows the help of the dialog
     */
    public RetrieveFolderDialog(JFrame owner, PathSelectActionType actionType, Helper helper)
    {
        // The true flag makes the dialog modal, so setVisible(true) blocks until OK or Cancel
        // hides it.
        super(owner, UILocale.getLabel("RetrieveFolderDialog.title"), true);
        this.actionType = actionType;
        this.repository = UICommandFactory.getInstance().getRepository(PESBrowser.getInstance());
        if (repository != null)
        {
            // Every control is built here, so without a repository the dialog has no content at
            // all.
            layoutDialog(helper);
        }
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    private void layoutDialog(Helper helper)
    {
        final JTree folderTree = new JTree(repository.getFolderModel());
        // Single selection keeps selectedFolder to exactly one folder or none.
        folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        folderTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                TreePath path = folderTree.getSelectionPath();
                // The cast relies on the folder model's nodes being RepositoryFolder objects; a
                // cleared selection passes null, which disables OK.
                folderSelected((path != null) ? (RepositoryFolder)path.getLastPathComponent() : null);
            }
        });
        JScrollPane treeScroller = new JScrollPane(folderTree);
        treeScroller.setPreferredSize(new Dimension(250, 250));

        fileList = new JList();
        fileList.setCellRenderer(new ResourceListCellRenderer());
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane fileScroller = new JScrollPane(fileList);
        fileScroller.setPreferredSize(new Dimension(200, 250));

        LabelsComboBoxModel labels = new LabelsComboBoxModel(repository);
        // Filling the model before the combo box is built makes the "" entry (no label) the
        // initial selection.
        labels.updateDataModel();
        labelPicker = new JComboBox(labels);
        labelPicker.setRenderer(new LabelsListCellRenderer(true));
        // The width of the combo box comes from this 20-character prototype, not from measuring
        // every label.
        labelPicker.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX");
        JLabel labelLabel = ControlUtil.createLabelFor(labelPicker, "StorePanel.label");

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        LayoutHelper.addUsingGBL(panel, new JLabel(UILocale.getLabel("RetrieveFolderDialog.folders")), 0, 0, 1, 1,
            0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
        LayoutHelper.addUsingGBL(panel, treeScroller, 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
            GridBagConstraints.CENTER);
        // When saving, the file column is left out; fileList still exists but stays empty, because
        // folderSelected reads no files for a save.
        if (!actionType.isSave())
        {
            LayoutHelper.addUsingGBL(panel, new JLabel(UILocale.getLabel("RetrieveFolderDialog.files")), 1, 0, 1, 1,
                0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 10, 0, 0));
            LayoutHelper.addUsingGBL(panel, fileScroller, 1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                GridBagConstraints.CENTER, new Insets(0, 10, 0, 0));
        }
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(labelLabel);
        labelPanel.add(labelPicker);
        // A gridwidth of 2 lets the label row span both the folder and file columns.
        LayoutHelper.addUsingGBL(panel, labelPanel, 0, 2, 2, 1, 1.0, 0, GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST, new Insets(10, 0, 0, 0));

        okButton = new JButton(new AbstractAction(UILocale.getLabel("ButtonPanel.ok"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // The result is set before hiding, because hiding is what returns control from the
                // modal setVisible(true).
                result = OK;
                setVisible(false);
            }
        });
        // OK stays disabled until a folder is selected.
        okButton.setEnabled(false);
        AbstractAction cancelAction = new AbstractAction(UILocale.getLabel("ButtonPanel.cancel"))
        {
            public void actionPerformed(ActionEvent e)
            {
                result = CANCEL;
                setVisible(false);
            }
        };
        AbstractAction helpAction = HelpUtil.getHelpButtonAction(helper, getDialogHelpID());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(new JButton(cancelAction));
        buttons.add(new JButton(helpAction));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);
        // Escape runs the same action as Cancel, so it also leaves the result at CANCEL.
        VizUtils.registerEscapeStroke(this, cancelAction);
        HelpUtil.addHelpKeyStroke(getRootPane(), helpAction);
        // Packing comes before positioning, because centring on the owner needs the final size.
        pack();
        setLocationRelativeTo(getOwner());
        // Selecting the first row fires the tree listener, so a folder is chosen, OK enabled and
        // the file list filled before the dialog appears; this has to run after okButton and
        // fileList exist, since folderSelected uses both.
        folderTree.setSelectionRow(0);
    }

    /**
     * Lists the files of the type in the newly selected folder.
     */
    private void folderSelected(RepositoryFolder folder)
    {
        selectedFolder = folder;
        okButton.setEnabled(folder != null);
        // The list stays empty when saving, when no folder is selected, or when reading the files
        // fails.
        List files = Collections.EMPTY_LIST;
        if (folder != null && !actionType.isSave())
        {
            try
            {
                // For example, VisualizationType.SPECIFICATION lists only files of type
                // application/x-vnd.qualara-viz.
                files = folder.getFileObjects(actionType.getVisualizationType().getMimeType());
            }
            catch (RepositoryServerException e)
            {
                // After the error dialog the file list is emptied rather than left showing the
                // previous folder's files.
                UICommandFactory.getInstance().showRepositoryErrorDialog(this, e);
            }
        }
        // A new model replaces the old one, so a file selected in the previous folder is no longer
        // the answer of getSelectedFileName.
        fileList.setModel(new ResourceListModel(files));
    }

    /**
     * Shows the dialog; without a repository to choose from there is nothing to show, and the
     * result stays {@link #CANCEL}.
     */
    public void setVisible(boolean visible)
    {
        // Hiding always goes through; showing needs a repository, so without one setVisible(true)
        // returns at once and the result stays CANCEL.
        if (!visible || repository != null)
        {
            super.setVisible(visible);
        }
    }

    /**
     * @return {@link #OK} or {@link #CANCEL}.
     */
    public int getResult()
    {
        return result;
    }

    /**
     * @return the folder chosen, or null.
     */
    public RepositoryFolder getSelectFoleder()
    {
        return selectedFolder;
    }

    /**
     * @return the full path of the folder chosen, or null.
     */
    public String getSeletFolderPath()
    {
        try
        {
            // A server error while building the path is reported as null, the same as no folder.
            return (selectedFolder != null) ? selectedFolder.getFullPathName() : null;
        }
        catch (RepositoryServerException e)
        {
            return null;
        }
    }

    /**
     * @return the label chosen, or null for the latest versions.
     */
    public String getSelectedLabel()
    {
        // labelPicker is null when there was no repository.
        Object label = (labelPicker != null) ? labelPicker.getSelectedItem() : null;
        // The "" entry stands for no label; for example, choosing it returns null, meaning the
        // latest versions.
        return (label == null || "".equals(label)) ? null : label.toString();
    }

    /**
     * @return the name of the file chosen in the folder, or null.
     */
    public String getSelectedFileName()
    {
        Object file = (fileList != null) ? fileList.getSelectedValue() : null;
        // Null when no file is selected, and always null when saving, because the list is then
        // empty.
        return (file != null) ? ((RepositoryFileObject)file).getName() : null;
    }

    public String getDialogHelpID()
    {
        // The dialog's help button and help key look up this id.
        return HELP_ID;
    }
}
