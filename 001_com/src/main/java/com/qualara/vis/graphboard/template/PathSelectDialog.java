/*
 * Shows a modal dialog where the user chooses between a local location and a remote repository
 * folder. The dialog is seeded from a RepositoryPathInfo and writes the choice back to it when OK
 * is pressed. The constructor copies the path info into fields, then builds, lays out, wires and
 * shows the dialog; because it is modal, the constructor returns only after the dialog is hidden.
 * The radio buttons switch the folder button and label on or off, and OK stays enabled only in
 * local mode or when a remote folder path is known. Afterwards callers read getResult and the
 * getters.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.pes.help.HelpFileMap;
import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.help.Helper;
import com.qualara.pes.jaxws.PESBrowser;
import com.qualara.pes.ui.dialog.PathSelectActionType;
import com.qualara.pes.ui.dialog.jaxws.RepositoryPathInfo;
import com.qualara.pes.ui.dialog.jaxws.RetrieveFolderDialog;
import com.qualara.pes.util.VisualizationType;
import com.qualara.pes.util.VizUtils;
import com.qualara.repository.client.application.jaxws.RepositoryFolder;
import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * This class displays a dialog for choosing between a local path and a
 * remote repository folder.
 */
public class PathSelectDialog extends JDialog implements HelpFileMap {

    /**
     * Result codes returned by getResult; the folder button also compares RetrieveFolderDialog's
     * result against OK.
     */
    public static int OK = 0;

    public static int CANCEL = 1;

    /**
     * Starts as OK and becomes CANCEL on the Cancel button, the Escape key or a window close, so a
     * caller must check it rather than assume acceptance.
     */
    private int result = OK;

    private JRadioButton localButton = null;

    private JRadioButton remoteButton = null;

    private JButton okButton = null;

    private JButton cancelButton = null;

    private JButton helpButton = null;

    private JButton folderButton = null;

    private JLabel folderLabel = null;

    private String selectedLabel = null;

    private String selectFolderPath = null;

    private PathSelectActionType actionType = null;

    private RepositoryFolder selectedFolder = null;

    private String selectedFileName = null;

    /**
     * Only decides whether the remote radio button is enabled; it does not change the initial
     * selection taken from the path info.
     */
    private boolean enableRemoteAccess = false;

    /**
     * Defaults to local when no path info is given; it drives the initial radio selection, the
     * folder controls' enablement and the OK gating in setVisible.
     */
    private boolean local = true;

    /**
     * When null, pressing OK writes nothing back and no listener is notified.
     */
    private RepositoryPathInfo rpi = null;

    private Helper helper = null;

    private Frame owner = null;

    /**
     * @param owner
     * @param rpi
     * @param actionType whether save or open
     * @param enableRemoteAccess whether enable remote access
     * @param helper
     */
    public PathSelectDialog(final Frame owner,
            final RepositoryPathInfo rpi,final PathSelectActionType actionType, final boolean enableRemoteAccess,
             final Helper helper) {
        super(owner,GraphboardInternationalization
                        .getLocalizedMessage("SelectDialog.Title"),
                true);
        // Stored before init runs because layoutPanel positions the dialog relative to this owner.
        this.owner = owner;
        init(rpi, actionType, enableRemoteAccess, helper);
    }

    private void init(RepositoryPathInfo rpi, final PathSelectActionType actionType,
            boolean enableRemoteAccess, Helper helper) {
        this.actionType = actionType;
        this.enableRemoteAccess = enableRemoteAccess;
        this.helper = helper;
        // Order matters: the properties must be read before the components are created from them,
        // components must exist before layout and listeners, and initDialog must come last because
        // it shows the modal dialog and blocks.
        initProperties(rpi);
        initComponents();
        layoutPanel();
        addListner();
        initDialog();
    }

    private void initProperties(RepositoryPathInfo rpi) {
        // With no path info the defaults stay: local mode, no folder path, label and file name.
        if(rpi == null) return;
        this.rpi = rpi;
        this.local = this.rpi.isLocal();
        this.selectFolderPath = this.rpi.getSelectFolderPath();
        this.selectedLabel = this.rpi.getSpecifiedLabel();
        this.selectedFolder = this.rpi.getRemoteFolder();
        this.selectedFileName = this.rpi.getSelectedFileName();
        
    }

    // build the buttons on the window
    private JPanel makeButtonPanel() {
        // The three buttons must already exist, which holds because layoutPanel runs after
        // initComponents.
        JPanel panel = new JPanel();

        // generate new layout for button
        FlowLayout flowLayout = new FlowLayout();
        // right align button
        flowLayout.setAlignment(FlowLayout.RIGHT);
        // set layout to panel
        panel.setLayout(flowLayout);
        // add buttons
        panel.add(okButton);
        panel.add(cancelButton);
        panel.add(helpButton);

        panel.setBorder(BorderFactory.createEmptyBorder());
        return panel;
    }

    private void initComponents() {
        addArrowKeysToFocusTraversal();
        // local button and remote button
        localButton = new JRadioButton(
                GraphboardInternationalization
                        .getLocalizedMessage("SelectDialog.LocalPath"),
                local);
        // Exactly one button starts selected from local, and the group below keeps them exclusive.
        remoteButton = new JRadioButton(
                GraphboardInternationalization
                        .getLocalizedMessage("SelectDialog.RemotePath"),
                !local);
        localButton.setMnemonic(KeyEvent.VK_L);
        remoteButton.setMnemonic(KeyEvent.VK_R);
        // Remote can still start selected but disabled, when the path info says remote while
        // remote access is off.
        remoteButton.setEnabled(enableRemoteAccess);

        // radio button group
        ButtonGroup folderRadioGroup = new ButtonGroup();
        folderRadioGroup.add(localButton);
        folderRadioGroup.add(remoteButton);

        // folder button and label for remote
        folderButton = new JButton(
                GraphboardInternationalization
                        .getLocalizedMessage("SelectDialog.Folder"));
        folderLabel = new JLabel(
                GraphboardInternationalization
                        .getLocalizedMessage("SelectDialog.RemoteLabel"));

        // buttons
        okButton = new JButton(GraphboardInternationalization.getLocalizedMessage("ok"));
        cancelButton = new JButton(
                GraphboardInternationalization.getLocalizedMessage("cancel"));
        // The help action is looked up with this dialog's help ID.
        helpButton = new JButton(HelpUtil.getHelpButtonAction(this.helper,
                this.getDialogHelpID()));

        // modify the labels and entries according to the current folder path
        if (selectFolderPath != null && selectFolderPath.length() > 0) {
            folderLabel.setText(selectFolderPath);
            folderLabel.setForeground(UIManager.getColor(JLabel.class));
        } else {
            folderLabel.setForeground(Color.RED);
        }
        // Folder controls are active only in remote mode.
        folderButton.setEnabled(!local);
        folderLabel.setEnabled(!local);
        HelpUtil.addHelpKeyStroke(this.getRootPane(), PESBrowser.getHelpActionListener());
    }

    /**
     * Allow the down and up arrow keys to move focus forward and backward.
     */
    private void addArrowKeysToFocusTraversal() {
        // The current key set is copied into a HashSet so the arrow key can be added and the whole
        // set passed back.
        Set set = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        Set newSet = new HashSet(set);
        // Plain Down with no modifiers moves focus forward; Up below moves it backward.
        newSet.add(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newSet);

        set = getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
        newSet = new HashSet(set);
        newSet.add(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newSet);
    }

    private void initDialog() {
        // default effects setting
        getRootPane().setDefaultButton(okButton);
        // Packing after layout sizes the dialog to its contents before it is fixed as
        // non-resizable.
        pack();
        setResizable(false);
		// Recentred after pack, since the size is only final now; the earlier placement in
		// layoutPanel ran before packing.
		setLocationRelativeTo(getParent());
        // In remote mode, focus starts on the remote button and the title switches to the
        // remote-path text.
        if (!local) {
            remoteButton.requestFocus();
            setTitle(GraphboardInternationalization.getLocalizedMessage("SelectDialog.RemotePath"));
        }
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Goes through the overridden setVisible, which may disable OK, then blocks until the
        // dialog is hidden.
        setVisible(true);
    }

    /**
     * build the layout of path panel
     */
    private void layoutPanel() {
        // Stacks a heading label, the path panel and the button row vertically inside 10-pixel
        // padding.
        JLabel localLabel = new JLabel(
                GraphboardInternationalization.getLocalizedMessage("SelectDialog.LocalLabel"));
        // button panel
        JPanel buttonPanel = makeButtonPanel();

        // path panel

        JPanel pathPanel = makePathPanel();

        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        localLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        pane.add(localLabel);
        pane.add(pathPanel);

        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        pane.add(buttonPanel);

        Border paddingBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        pane.setBorder(paddingBorder);

        setContentPane(pane);

        this.setLocationRelativeTo(owner);

    }

    /**
     * build path panel
     * 
     * @return the panel which has buttons for local and remote
     */
    private JPanel makePathPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        localButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        remoteButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(localButton);
        panel.add(remoteButton);

        // This row holds the remote folder button and its label, indented by the spacer from
        // createPanel.
        JPanel localPathPanel = createPanel(folderButton);
        localPathPanel.add(folderLabel);
        localPathPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        panel.add(localPathPanel);

        return panel;
    }

    private JPanel createPanel(final JButton button) {
        JPanel localPathPanel = new JPanel();
        FlowLayout localPathlayout = new FlowLayout(FlowLayout.LEFT);
        localPathPanel.setLayout(localPathlayout);
        // A 5x10 empty panel acts as a spacer indenting the button under the radio buttons.
        JPanel panel0 = new JPanel(new FlowLayout());
        panel0.setPreferredSize(new Dimension(5, 10));
        button.setPreferredSize(new Dimension(100, 25));
        localPathPanel.add(panel0);
        localPathPanel.add(button);
        localPathPanel.setBorder(BorderFactory.createEmptyBorder());
        panel0.setBorder(BorderFactory.createEmptyBorder());
        return (localPathPanel);
    }

    private void addListner() {
        // One listener serves both radio buttons and reads localButton's state, so it works
        // whichever button fired.
        ActionListener localSelectListener = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent arg0) {
                local = localButton.isSelected();
                // Local mode needs no folder, so OK is always enabled here.
                if (local) {

                    folderButton.setEnabled(false);
                    folderLabel.setEnabled(false);
                    okButton.setEnabled(true);
                } else {
                    folderButton.setEnabled(true);
                    folderLabel.setEnabled(true);
                    // Remote mode accepts only with a known path: the label shows it in the normal
                    // colour; without one OK is disabled and the label turns red.
                    if (selectFolderPath != null && selectFolderPath.length() != 0) {
                        okButton.setEnabled(true);
                        folderLabel.setText(getSelectFolderPath());
                        folderLabel.setForeground(UIManager
                                .getColor(JLabel.class));
                    } else {
                        okButton.setEnabled(false);
                        folderLabel.setForeground(Color.RED);
                    }
                }
            }
        };
        localButton.addActionListener(localSelectListener);
        remoteButton.addActionListener(localSelectListener);

        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
            	// Set selected path informations into RepositoryPathInfo.
            	if (rpi != null) {
            		// The dialog's current choice is copied back into the shared path info.
            		rpi.setSelectFolderPath(getSelectFolderPath());
            		rpi.setSpecifiedLabel(getSpecifiedLabel());
            		rpi.setLocal(isLocal());
            		rpi.setRemoteFolder(getRemoteFolder());
            		// If action type is open, set selected file name.
            		if (!getActionType().isSave()) {
            			rpi.setSelectedFileName(getSelectedFileName());
            		}
            	}
            	
                // Hiding the modal dialog lets the constructor return; the listener is notified
                // only after the dialog is hidden.
                result = OK;
                setVisible(false);
                if (rpi != null)
                    rpi.notifyListener();
            }

        });
        getRootPane().setDefaultButton(okButton);
        // An AbstractAction is used so the same action can serve the Cancel button and the Escape
        // key.
        AbstractAction cancelActionListener = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                result = CANCEL;
                setVisible(false);
            }
        };
        cancelButton.addActionListener(cancelActionListener);
        VizUtils.registerEscapeStroke(this, cancelActionListener);

        // Closing the window counts as cancel, so result is not left at its initial OK.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                result = CANCEL;
                setVisible(false);
            }
        });

        folderButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                // RetrieveFolderDialog needs a JFrame owner; if the enclosing frame is not a
                // JFrame, a new hidden JFrame is used instead.
                Frame f = JOptionPane.getFrameForComponent(PathSelectDialog.this);
                if (!(f instanceof JFrame))
                    f = new JFrame();
                RetrieveFolderDialog dlg = new RetrieveFolderDialog((JFrame) f,
                        actionType, helper);
                dlg.setVisible(true);
                // Any result other than OK (0) leaves the current selection unchanged.
                if (dlg.getResult() != OK) return;
                // A non-empty path stores folder, path, label and file name, then doClick runs the
                // OK listener, so choosing a folder accepts and closes this dialog at once. An
                // empty path disables OK and keeps the old values.
                if (dlg.getSeletFolderPath() != null
                        && dlg.getSeletFolderPath().length() > 0) {
                    selectedFolder = dlg.getSelectFoleder();
                    folderLabel.setText(dlg.getSeletFolderPath());
                    selectFolderPath = dlg.getSeletFolderPath();
                    selectedLabel = dlg.getSelectedLabel();
                    selectedFileName = dlg.getSelectedFileName();
                    folderLabel.setForeground(UIManager
                            .getColor(JLabel.class));
                    selectedLabel = dlg.getSelectedLabel();
                    okButton.setEnabled(true);
                    okButton.doClick();
                } else {
                    okButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * @return the fileType
     */
    public VisualizationType getFileType() {
        // The file type comes from the action type's visualization type.
        return actionType.getVisualizationType();
    }

    /**
     * @param actionType the actionType to set
     */
    public void setFileType(final PathSelectActionType actionType) {
        // Replaces the whole action type, exactly as setActionType does.
        this.actionType = actionType;
    }

	/**
	 * @return the actionType
	 */
	public PathSelectActionType getActionType() {
		return actionType;
	}

	/**
	 * @param actionType the actionType to set
	 */
	public void setActionType(PathSelectActionType actionType) {
		this.actionType = actionType;
	}

	/**
     * @return the local
     */
    public boolean isLocal() {
        return local;
    }

    /**
     * @param local the local to set
     */
    public void setLocal(final boolean local) {
        // Changes only the flag, not the radio buttons or control states; it still affects the OK
        // gating in setVisible and what OK writes back.
        this.local = local;
    }

    /**
     * @return the result
     */
    public int getResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(final int result) {
        this.result = result;
    }

    /**
     * @return the selectedFolder
     */
    public RepositoryFolder getRemoteFolder() {
        return selectedFolder;
    }

    /**
     * @return the selectedNodeLabel
     */
    public String getSpecifiedLabel() {
        return selectedLabel;
    }

    /**
     * @return the selectPath
     */
    public String getSelectFolderPath() {
        return selectFolderPath;
    }
    
   public String getSelectedFileName() {
    	return selectedFileName;
    }

    @Override
    public void setVisible(final boolean b) {
        // In remote mode with no folder path, every show or hide disables OK so that Enter cannot
        // accept an empty remote choice; this line never re-enables it.
        if (!local & (selectFolderPath == null || selectFolderPath.length() == 0))
            okButton.setEnabled(false);
        super.setVisible(b);
    }

	/**
	 * @see com.qualara.pes.help.HelpFileMap#getDialogHelpID()
	 */
	public String getDialogHelpID() {
		// The same ID supplies the help button's action in initComponents.
		return HELP_ID;
	}
	
    private static final String HELP_ID = "graphboard_defaultlocation";

}
