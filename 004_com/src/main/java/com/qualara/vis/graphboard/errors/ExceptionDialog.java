package com.qualara.vis.graphboard.errors;

import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * This class displays exceptions raised during viz generation to the user.
 * Determines whether the action leading to the exception can be undone and
 * presents the appropriate options to the user.
 * 
 * Note that this is a generic implementation that can be used in various contexts.
 * Graphboard uses GraphboardExceptionDailog - a subclass of this.  
 *
 */
public class ExceptionDialog extends JDialog {
    
    /**
     * Used both to find the frame that owns the modal dialog and to position the dialog over that
     * frame each time it is shown.
     */
    protected final JComponent owner;  //parent component
    
    protected JButton undoButton;
    /**
     * Assigned by a subclass's makeButtonPanel; the base class never creates either button.
     */
    protected JButton caBtn;
    
    private final String canUndoMessage;
    private final String cantUndoMessage;
    
    private JTextPane messageArea;
    private JTextPane causeArea;
    
    /**
     * Set by UndoAction or ContinueAction just before the dialog is hidden, and read by showDialog
     * once the modal setVisible call returns.
     */
    private boolean undo;  //true: undo, false: continue
    
    /**
     * Construct a new ExceptionDialog.
     * 
     * @param owner  a component used to find the owning frame for the dialog
     * @param title  the dialog title
     */
    public ExceptionDialog(JComponent owner, String title) {
        // The dialog is modal, so setVisible(true) in showDialog blocks until an action hides it.
        super(JOptionPane.getFrameForComponent(owner), title, true);
        this.owner = owner;
        
        canUndoMessage = ErrorInternationalization.getLocalizedMessage("undoSpecError");
        cantUndoMessage = ErrorInternationalization.getLocalizedMessage("specError");
        
        // makeMainPanel and makeButtonPanel run here, inside the superclass constructor, so an
        // override must not depend on fields that its own subclass sets in its constructor.
        JPanel bgPanel = new JPanel(new BorderLayout());
        getContentPane().add(bgPanel);
        
        //add the main panel with the message and stack trace info
        bgPanel.add(makeMainPanel(), BorderLayout.CENTER);
        
        //add the button panel
        bgPanel.add(makeButtonPanel(), BorderLayout.SOUTH);
        
        // Debug mode widens the dialog because it also shows a stack trace.
        setSize(GraphboardPreferences.getBoolean("debug", false) ? 550 : 400, 300);
                
         // Closing the window only hides it, so the same instance can be shown again; showDialog
         // clears the undo field before each showing.
         setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
    }
    
    /**
     * Show the dialog
     * 
     * @param head  main errror message
     * @param body  detail of error message
     * @param stackTrace additional information, might be <code>null</code>
     * @param allowUndo  whether the dialog should allow model undo or not
     * 
     * @return true if the user chose to undo
     */
    public boolean showDialog(String head, String body, String stackTrace, boolean allowUndo) {        
    	// Centred again on each call because the owning frame may have moved since the last error.
    	setLocationRelativeTo(JOptionPane.getFrameForComponent(owner));
    	// Undo is offered only when the caller permits it and the model can currently undo.
    	boolean undoAllowed = (allowUndo && isModelUndoable());            

    	undoButton.setVisible(undoAllowed);

    	// The text under the cause area tells the user whether undo is available, so it must
    	// follow the undo button's visibility.
    	messageArea.setText(undoAllowed ? canUndoMessage : cantUndoMessage);
    	setCauseText(head, body, stackTrace);
    	undo = false;
    	// Blocks here, because the dialog is modal, until an action sets undo and hides the
    	// dialog.
    	setVisible(true);
    	    	    	
    	return undo;
    }
    
    /**
     * Is the model parent for this dialog undoable
     * Library client (e.g. Graphboard). should implement this
     * @return true if the model can be undone
     */
    protected boolean isModelUndoable() {
    	// By default undo is never offered. Subclasses override this to report whether their model
    	// can undo.
    	return false;
    }
          
    /**
     * Make the main panel including the message and stack trace.  
     */
    protected JPanel makeMainPanel() {
        // causeArea must exist before setCauseText runs, and its named styles "body", "head" and
        // "trace" are looked up there by name.
        causeArea = new JTextPane();
        causeArea.setEditable(false);
        causeArea.setAutoscrolls(true);
        causeArea.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // Horizontal scrolling is disabled so that long lines wrap to the dialog width.
        JScrollPane causeScroller = new JScrollPane(causeArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        causeScroller.setBorder(BorderFactory.createLineBorder(Color.black));
              
        StyledDocument doc = causeArea.getStyledDocument();

        // "body" is based on the document's default logical style, and "head" and "trace" derive
        // from it, so they inherit any font not set here.
        Style regular = doc.addStyle("body", doc.getLogicalStyle(0));

        Style head = doc.addStyle("head", regular);
        StyleConstants.setBold(head, true);
        StyleConstants.setAlignment(head,StyleConstants.ALIGN_CENTER);

        Style trace = doc.addStyle("trace", regular);
        StyleConstants.setFontFamily(trace, "Dialog");
        StyleConstants.setFontSize(trace, 9);
        StyleConstants.setForeground(trace, Color.gray);

        messageArea = new JTextPane();
        messageArea.setEditable(false);
        messageArea.setAutoscrolls(true);
        messageArea.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        // An alpha of 0 makes the background fully transparent, so the message appears directly on
        // the panel.
        messageArea.setBackground(new Color(255, 255, 255, 0));
       
        JLabel errorLabel = new JLabel(ErrorInternationalization.getLocalizedMessage("errorText"));
        errorLabel.setBorder(BorderFactory.createEmptyBorder(10,10,2,10));
        
        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.add(errorLabel, BorderLayout.NORTH);
        mainPanel.add(causeScroller, BorderLayout.CENTER);
        mainPanel.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        mainPanel.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
        mainPanel.add(messageArea, BorderLayout.SOUTH);

        return mainPanel;
    }
    
    /**
     * Make the bottom panel containing action buttons
     * 
     * @return the button panel, <code>null</code> in this generic implementation
     */
    protected JPanel makeButtonPanel() {
    	// Subclasses return the panel holding undoButton and caBtn. showDialog uses undoButton, so
    	// an override must create it.
    	return null;
    }
    
    /**
     * Display the error and stack trace
     * 
     * @param head  main error message
     * @param body  detail error message
     * @param stackTrace  stack trace
     */
    private void setCauseText(String head, String body, String stackTrace) {
        // The document is rebuilt on every call, so a reused dialog never shows a previous error.
        StyledDocument doc = causeArea.getStyledDocument();
        try {
            // Each insert is at getLength(), so the offsets are always valid and
            // BadLocationException is not expected here.
            doc.remove(0, doc.getLength());
            doc.insertString(0, head, doc.getStyle("head"));
            // The heading is always followed by a newline. Body and trace are each skipped when
            // null.
            doc.insertString(doc.getLength(), "\n", doc.getStyle("head"));
            if (body != null) {
                doc.insertString(doc.getLength(), body, doc.getStyle("body"));
            }
            if (stackTrace != null) {
                doc.insertString(doc.getLength(), stackTrace, doc.getStyle("trace"));
            }
            // Scrolls back to the top so the heading is visible, rather than the end of a long
            // trace.
            causeArea.setCaretPosition(0);
        } 
        catch (BadLocationException badx){}
    }  
                        
    //Button Action to undo
    protected class UndoAction extends AbstractAction{
        public UndoAction(String name, Icon i){
            super(name, i);
        }

        public UndoAction(Icon i){
            super(ActionInternationalization.getLocalizedMessage("undo"), i);
        }

        public void actionPerformed(ActionEvent e){
        	// The flag must be set before setVisible(false), because hiding the dialog releases
        	// the blocked showDialog call, which then reads it.
        	undo = true;
            setVisible(false);
        }
    }
    
    //Button Action to continue
    protected class ContinueAction extends AbstractAction{

        public ContinueAction(String name, Icon i){
            super(name, i);
        }

        public ContinueAction(){
            super(GraphboardInternationalization.getLocalizedMessage("continue"));
        }

        public void actionPerformed(ActionEvent e){
        	undo = false;
            setVisible(false);
        }
    }    
          
}
