package com.qualara.pes.ui.dialog;

import com.qualara.pes.DebugWindow;
import com.qualara.pes.PESBrowser;
import com.qualara.pes.help.HelpFileMap;
import com.qualara.pes.ui.component.ButtonPanel;
import com.qualara.pes.util.WaitCursorHandler;
import com.qualara.pes.util.jni.NativeHelper;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A implementation of the standard dialog window for windows.
 * Contains the typical buttons Ok, Cancel & Help and Paste buttons. 
 * The value of choice is Ok, Cancel or Paste.
 *  
 */



public abstract class BaseOptionDialog extends JDialog implements ActionListener, HelpFileMap {
    /** The type of buttons to display */
    private int type = 0;
    
    private ButtonPanel buttonPanel;
    private JPanel basePanel;

    /** The generic choice value: 0 = Ok, 1 = Cancel, 2 = Paste, -1 = invalid input */
    private int value = ButtonPanel.CANCEL_OPTION;
    
    protected WaitCursorHandler waitHandler = null;
    
    protected Action escapeAction = null;
    
    /**
     * Creates a dialog.
     * 
     * @param frame
     *            The owning Frame from which the dialog is displayed.
     * @param text
     *            The title of the dialog.
     * @param type
     *            The enumeration of button types.
     * @param panel
     *            The JComponent to display in this dialog.
     */
    public BaseOptionDialog(Frame frame, String text, boolean modal, int type, 
        JComponent panel, ActionListener outHelpListener) {
        super(frame, text, modal);
        
        this.init(panel, type, outHelpListener);
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * Creates a dialog.
     * 
     * @param dialog The owning dialog from which the dialog is displayed.
     */
    public BaseOptionDialog(Dialog dialog, String text, boolean modal, int type, 
        JComponent panel, ActionListener outHelpListener) {
            
        super(dialog, text, modal);
        
        this.init(panel, type, outHelpListener);
            
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
    
    /**
     * Finishes setting up the dialog: binds the escape key to cancel
     * and makes the dialog non-resizable.
     */
    protected void setOthersAtEnd() {
        // Add the escape key accelerator.
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, false);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);
        
        setResizable(false);
    }
    
    /**
     * Starts opening dialog.
     * @param panel
     *            The JComponent to display in this dialog.
     * @param type
     *            The enumeration of button types.
     * @param outHelpListener
     *            The listener passed on to the button panel.
     */
    private void init(JComponent panel, int type, ActionListener outHelpListener) {
        // Set the layout manager for the content pane.
        getContentPane().setLayout(new BorderLayout());
        // Kept so getOptionType can report which button set was requested.
        this.type = type; 

        // Add the panel to the content pane.
        setBasePanel(panel, false);
        
        // Create the correct buttons.
        buttonPanel = new ButtonPanel(type, this, outHelpListener);
        
        // Add the panel to the content pane.
        setBasePanel(panel, true);

        // Set the default button.
        setDefaultButton(type);

        waitHandler = WaitCursorHandler.createWaitCursorHandler(this);
        
        // Created here but only bound to Escape in setOthersAtEnd; subclasses must call that
        // method or Escape does nothing.
        escapeAction = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                onCancel();
            }
        }; 
        
        // Add the window listener so we can close the dialog.
        addWindowListener(new WindowAdapter() {
            // Closing the window counts as Cancel, so getValue returns 1 rather than a stale
            // choice.
            public void windowClosing(final WindowEvent e) {
                onCancel();
            }
        });
    }

    /**
     * Set the default button to activate.
     * @param type int
     */
    private void setDefaultButton(int type) {
        
        JRootPane rootPane = getRootPane();
        
        // Type 3 uses Continue, which actionPerformed routes to onOk; unknown types leave no
        // default button, so Enter does nothing.
        switch (type) {
            case ButtonPanel.OK_CANCEL_OPTION: //Dialog with OK button
                rootPane.setDefaultButton(buttonPanel.getOkButton()); 
                break;
            case ButtonPanel.STORE_CANCEL_OPTION: //Dialog with Store button
                rootPane.setDefaultButton(buttonPanel.getStoreButton());
                break;
            case ButtonPanel.RETRIEVE_CANCEL_OPTION: //Dialog with Retrieve button
                rootPane.setDefaultButton(buttonPanel.getRetrieveButton());
                break;
            case ButtonPanel.CONTINUE_CANCEL_OPTION: //Used by FileVersionSelectionDialog
                 rootPane.setDefaultButton(buttonPanel.getContinueButton());
                break;
            default:
                break;
        }
    }
    
    public WaitCursorHandler getWaitHandler() {
        return waitHandler;
    }

    /**
     * Get the support panel for OK, Cancel, Help & Paste
     * buttons.
     * @return ButtonPanel
     */
    public ButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Set the value the user chose.
     * @param v int
     */
    protected void setValue(int v) {
        value = v;
    }

    /**
     * Get the value the user chose.
     * @return int
     */
    public int getValue() {
        return value;
    }
    
    /**
        * @param panel 
        *            The JComponent to display in this dialog
        */
    public void setBasePanel(JComponent panel) {
        setBasePanel(panel, true);
    }
    
    /**
        * @param panel 
        *            The JComponent to display in this dialog
        */
    private void setBasePanel(JComponent panel, boolean addToContentPane) {

        if (addToContentPane) {
            if (null != panel) {
                getContentPane().add(panel, BorderLayout.CENTER);
                // The cast means a non-JPanel component passed here throws ClassCastException
                // after it has already been added.
                basePanel = (JPanel)panel;
            }
            // Packs even for a null panel, resizing around the buttons only.
            pack();
       }
    }
    
    /* References the basePanel stored in the class. */
    public JPanel getBasePanel() {
        return basePanel;
    }
    
    /* This removes the panel. */
    public void removePanel(JComponent panel) {
        if (null != panel)
            getContentPane().remove(panel);
            
        pack();
    }
    
    /* If this method returns true, continue. */
    public boolean isDialogValid(boolean onPaste) {

        // Do nothing in parent.
        return true;
    }

    /**
     * Get the type of buttons displayed.
     * @return int
     */
    public int getOptionType() {
        return type;
    }
    
    public void setPasteVisible(boolean isVisible) {
        buttonPanel.setPasteVisible(isVisible);
    }
    
    
    //
    // ActionListener interface.
    //

    /**
     * When an action event occurs, this gets executed.
     * 
     * @param e
     *            The ActionEvent action event.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Process based on the button clicked.
        if (source == buttonPanel.getOkButton()) {
            onOk();
        } else if (source == buttonPanel.getStoreButton()) {
            onStore();
        } else if (source == buttonPanel.getRetrieveButton()) {
            onRetrieve();
        } else if (source == buttonPanel.getCancelButton()) {
            onCancel();
        } else if (source == buttonPanel.getHelpButton()) {
            onHelp();
        } else if (source == buttonPanel.getContinueButton()) {
            // Continue shares OK's validation and result value 0.
            onOk();		// Uses the same logic.
        } else if (source == buttonPanel.getPasteButton()) {
            onPaste();
        }
    }
    
    //
    // ActionListener responses.
    //

    /**
     * When clicking on the Ok button, this method is executed.
     * 
     */
    public void onOk() {
        // On failure the dialog stays open and the value becomes -1 until a later choice.
        if (isDialogValid(false)) {
            value = ButtonPanel.OK_OPTION;
            setVisible(false);
        } else {
            value = -1;
        }
    }

    /**
     * When clicking on the Store button, this method is executed.
     * 
     */
    public void onStore() {
        // Store and Retrieve validate as if pasting only when the current file type supports paste
        // after the action.
        if (isDialogValid(isPasteForStoreRetrieve())) {
            // The folder is recorded only after validation passes and before the dialog hides.
            saveCurrentUserPath();            
            setValue(ButtonPanel.STORE_OPTION);
            setVisible(false);
        } else {
            setValue(-1);
        }
    }

    /**
     * When clicking on the Retrieve button, this method is executed.
     * 
     */
    public void onRetrieve() {
        if (isDialogValid(isPasteForStoreRetrieve())) {
            saveCurrentUserPath();
            setValue(ButtonPanel.RETRIEVE_OPTION);
            setVisible(false);
        } else {
            setValue(-1);
        }
    }

    /**
     * When clicking on the Cancel button, this method is executed.
     * 
     */
    public void onCancel() {
        
        // Cancel never validates; it always sets 1 and hides.
        setValue(ButtonPanel.CANCEL_OPTION);
        
        setVisible(false);
    }
    
    /**
     * When clicking on the Paste button, this method is executed.
     */
    public void onPaste() {
        if (isDialogValid(true)) {
            value = ButtonPanel.PASTE_OPTION;   
            setVisible(false);
        } else {
            value = -1;
        }
    }

    /**
     * When clicking on the Help button, this method is executed.
     *
     */
    public void onHelp() {
        int helpID = getHelpID();

        // A negative help ID means no help topic, so nothing is launched.
        if (helpID >= 0) {
            // Set wait cursor
            waitHandler.startWaitCursor();

            // The wait cursor is ended on the normal path only; if this call throws, the cursor
            // stays.
            NativeHelper.launchWebHelp(helpID, SPSS_WEBHELP_PES);
           
            // End wait cursor.
            waitHandler.endWaitCursor();
        }
    }
    
    public String generateSyntax() {
        return null;
    }
    
    /**
     * @return The ID of help.
     */
    public abstract int getHelpID();

    /**
     * @return the help ID of this dialog as text.
     * @see HelpFileMap#getDialogHelpID()
     */
    public String getDialogHelpID() {
        return String.valueOf(getHelpID());
    }

    private void saveCurrentUserPath() {
        // Only browse dialogs have a current folder to remember; other dialogs skip this.
        if (this instanceof AbstractBrowseDialog) {
                try {
                        String recentRetrievalFolder = ((AbstractBrowseDialog)this).getCurrentFolder().getFullPathName();
                        PESBrowser.saveRecentPathSession(recentRetrievalFolder);
                } catch (RepositoryServerConnectionFailedException ex) {
                        DebugWindow.printStackTrace(ex);
                }
        }
    }    

    /**
     * Indicates current file type is applied for paste on store/retrieve.
     * The default is false.  Subclasses override this to return true.
     */
    public boolean isPasteForStoreRetrieve() {
        return false;
    }
}
