/*
 * Provides the shared behaviour of the text panes that edit the visualization: lazy loading from
 * the specification, tracking of unsubmitted edits, local undo and redo, and submitting text to
 * the model. A pane starts with the placeholder "<empty>". On the first paint that still finds it,
 * the subclass fills the document from the specification, and the edit flag and undo history are
 * cleared. Edits registered through addEditListener set unsubmittedChanges, which preserveEdits
 * turns into a keep-or-discard question and applyEdits clears when it sends the text to the model.
 * Subclasses must install their document before calling initUndoRedoAction.
 */
package com.qualara.vis.graphboard.editor;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
* A JPanel (to be contained within a TabbedPane of VizEditorPalette) for
* editing a viz.  This is base-class for text-format-specific extensions, 
* currently VizmlPane and GplPane.
* 
*/

public abstract class VizEditorPane extends JScrollPane implements NviznModelEventListener {

    // key stroke for the "undo" of editing text in this pane
    public static final KeyStroke UNDOEDITING_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK);

    // key stroke for the "redo" of editing text in this pane
    public static final KeyStroke REDOEDITING_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK);
    
    //identifers for undo/redo editor actions
    public static final String REDOEDITING = "redoediting";
    public static final String UNDOEDITING = "undoediting";
    
    /**
     * Marks a pane whose document has not been loaded; the constructor sets the same text.
     */
    protected static final String empty = "<empty>";
   
    /**
     * UndoManager used to track and apply undo/redos in the pane.
     */
    private final UndoManager localUndoManager = new UndoManager(); 

    protected final JTextPane text;
    protected final Graphboard graphboard;
    private final boolean vizml;
    
    private String helpId;
    
    // when true, this pane has unsubmitted changes to its document.
    protected boolean unsubmittedChanges = false;
    
    /**
     * A specification change makes the unsubmitted flag and the local undo history stale, so both
     * are reset; the text itself is not changed here.
     */
    public void modelChanged(NviznModelEvent e){
        if (e.getType() == NviznModelEvent.SPECIFICATION_CHANGED){
            unsubmittedChanges = false;
            localUndoManager.discardAllEdits(); //begin again!
        }
    }
    
    public abstract int getFontSize();
    public abstract void setFontSize(int newSize);
    
    @Override
    protected void paintComponent(Graphics g) {
        // Loading happens on paint, so a pane is filled from the specification only when it is
        // drawn and still holds the placeholder.
        if (empty.equals(text.getText())){
            updateDocumentFromSpecification();
            unsubmittedChanges = false;  //cuz we just worked from a spec and are thus fully in sync.
            localUndoManager.discardAllEdits();
        }
        super.paintComponent(g);
    }
    
    /**
     * Returns false without asking when nothing is unsubmitted. Otherwise it clears the flag
     * before showing the dialog, so the user is asked once per batch of edits. It returns true
     * only for the first option, Keep; Discard (1) or closing the dialog (-1) returns false.
     */
    public boolean preserveEdits(){
        if (!unsubmittedChanges) return false;
        
        String title = PaletteInternationalization.UiBundle.getString("unsubTitle");
        String message = PaletteInternationalization.UiBundle.getString("unsubMessage");
        String keepEdit = PaletteInternationalization.UiBundle.getString("unsubKeep");
        String discardEdit = PaletteInternationalization.UiBundle.getString("unsubDiscard");
					
	String[] options = new String[2];
        options[0] = keepEdit;
        options[1] = discardEdit;
        unsubmittedChanges = false;
        int result = JOptionPane.showOptionDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,options[0]);
        return (result == 0);
    };
    
    protected abstract void updateDocumentFromSpecification();
        
    /**
    * Class variables (e.g., instance of this pane's respective document)
    * must be defined in the concrete implementation before calling this method
    */
    protected void initUndoRedoAction(){
        // Attaches to the document present now; a document installed later would not be tracked,
        // which is why subclasses must set theirs up first.
        text.getStyledDocument().addUndoableEditListener(localUndoManager);
        
        UndoEditingAction ue = new UndoEditingAction(this);
        RedoEditingAction re = new RedoEditingAction(this);
        InputMap imap = text.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap amap = text.getActionMap();
        
        // Ctrl+Z and Ctrl+Y are bound only while the text pane has focus.
        imap.put(UNDOEDITING_KEY, UNDOEDITING);
        amap.put(UNDOEDITING, ue);
        imap.put(REDOEDITING_KEY, REDOEDITING);
        amap.put(REDOEDITING, re);
    }
    
    protected VizEditorPane(Graphboard aGraphboard,  boolean isVizml){
        graphboard = aGraphboard;
        vizml = isVizml;        
        text = new JTextPane();
        text.setText("<empty>");
    }
    
    /**
     * Any undoable edit to doc, typing included, marks the pane as having unsubmitted changes.
     */
    protected void addEditListener(Document doc){
        doc.addUndoableEditListener(new UndoableEditListener(){
            public void undoableEditHappened(UndoableEditEvent e){
                unsubmittedChanges = true;                                                               
            }
        });
    }
        
    public String getHelpId() {
        return helpId;
    }
            
    protected void setHelpId(String id){
        helpId = id;
    }
    
    public String getText(){
        return text.getText();
    }
    
    public JTextPane getTextPane(){
        return text;
    }
    
    public boolean isVizml(){
        return vizml;
    }
    
    /**
     * Prefers the local text history and falls back to the model's history only when nothing local
     * can be redone; undo below works the same way.
     */
    public void redo() {
        if (localUndoManager.canRedo()) {
            localUndoManager.redo();
        } else if (graphboard.getModel().canRedo()) {
            graphboard.getModel().redo();
        }
    }
    
    
    public void undo() {
        if (localUndoManager.canUndo()) {
            localUndoManager.undo();
        }
        else if (graphboard.getModel().canUndo()) {
            graphboard.getModel().undo();
        }
   }
    
   public void applyEdits(){
       try {
            // The flag is cleared before sending, so it stays cleared even when the model rejects
            // the text and the error handler is called; the pane's vizml flag is passed along with
            // the text.
            unsubmittedChanges = false;                
            graphboard.getModel().setBase(null == getText() ? null : getText(), this.isVizml());
        } catch (Exception e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }
            
   }
   
   /**
    * Attaches to the document installed in the text pane at the time of the call; a document set
    * afterwards would not carry this listener.
    */
   public void addDocumentListener (DocumentListener dListener){
       text.getDocument().addDocumentListener(dListener);
   }
}
