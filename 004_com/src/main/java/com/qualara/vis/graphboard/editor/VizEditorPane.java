package com.qualara.vis.graphboard.editor;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.Graphics;
import java.awt.event.InputEvent;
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
 * This is a base class for a scroll pane holding a text editor for the
 * specification of a graphboard session.
 */
public abstract class VizEditorPane extends JScrollPane
		implements NviznModelEventListener {
	
	private final UndoManager localUndoManager = new UndoManager();
	
	static public final KeyStroke UNDOEDITING_KEY = KeyStroke.getKeyStroke(
	        KeyEvent.VK_Z, InputEvent.CTRL_MASK);
	static public final KeyStroke REDOEDITING_KEY = KeyStroke.getKeyStroke(
	        KeyEvent.VK_Y, InputEvent.CTRL_MASK);
	static public final String REDOEDITING = "redoediting";
	static public final String UNDOEDITING = "undoediting";
	
	//The value to display to the user when no xml has been set.
	protected static final String empty = "<empty>";
	protected final JTextPane text;
	protected final Graphboard graphboard;
	private final boolean vizml;
	private String helpId;
	protected boolean unsubmittedChanges = false;
	
	

	@Override
	protected void paintComponent(Graphics g) {
		// The placeholder text means the document has not been loaded since the last specification
		// change, because VizmlPane skips that work while hidden. Loading it here, on the first
		// paint, fills it only once it is on screen.
		if (empty.equals(this.text.getText())) {
			updateDocumentFromSpecification();
			// Loading the document fires undoable edits, and the listener from addEditListener
			// marks each one as unsubmitted. Clearing the flag afterwards keeps a reload from
			// looking like a user edit.
			this.unsubmittedChanges = false;
			this.localUndoManager.discardAllEdits();
		}
		super.paintComponent(g);
	}

	/**
	 * Check if there are unsubmittedChanges
	 * If so, prompt the user to ask whether we should preserve it.
	 *
	 * @return false if there are no unsubmitted changes, true if the user decided to keep them.
	 */
	public boolean preserveEdits() {
		// With no pending edits the user is never asked, and the caller is told there is nothing
		// to keep.
		if (!this.unsubmittedChanges) { return false; }

		String title = PaletteInternationalization.getLocalizedMessage("unsubTitle");
		String text = PaletteInternationalization.getLocalizedMessage("unsubMessage");
		String keepEditsString = PaletteInternationalization.getLocalizedMessage("unsubKeep");
		String resetEditsString = PaletteInternationalization.getLocalizedMessage("unsubDiscard");

		// The flag is cleared before the dialog is shown, so whichever answer is chosen, a second
		// call returns false until the user edits again.
		this.unsubmittedChanges = false;

		//Present choices and handle the result.
		Object[] options = {keepEditsString, resetEditsString};
		// Option 0 is "keep", so YES_OPTION (0) means keep and any other result means discard.
		// Closing the dialog returns CLOSED_OPTION (-1), which also counts as discard.
		int n = JOptionPane.showOptionDialog(
		    this,
		    text,
		    title,
		    JOptionPane.YES_NO_OPTION,
		    JOptionPane.QUESTION_MESSAGE,
		    null,
		    options,
		    keepEditsString);

		return n == JOptionPane.YES_OPTION;
	}

	@Override
	public void modelChanged(NviznModelEvent e) {
		// A new specification replaces the text, so earlier local edits no longer match the
		// document and are dropped from the undo history.
		if (e.getType() == NviznModelEvent.SPECIFICATION_CHANGED) {
			this.unsubmittedChanges = false;
			this.localUndoManager.discardAllEdits();
		}
	}
	
	/**
	 * Request that the source document in the VizEditorPane
	 * be associated with the current requested specification
	 */
	protected abstract void updateDocumentFromSpecification();
		
	abstract public int getFontSize();
	abstract public void setFontSize(int fontPoints);
	
	protected void initUndoRedoAction()
	{
		// This listens to whichever styled document is installed when the call is made. It must
		// run after a subclass has set its document, as VizmlPane does after build(); otherwise
		// undo tracks a replaced document.
		this.text.getStyledDocument().addUndoableEditListener(
                this.localUndoManager);

		UndoEditingAction myUndoEditingAction = new UndoEditingAction(
		        this);

		RedoEditingAction myRedoEditingAction = new RedoEditingAction(
		        this);

		// The bindings are registered only in the text pane's focused input map, so Ctrl+Z and
		// Ctrl+Y act only while the text has focus.
		InputMap inputMap = this.text.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = this.text.getActionMap();

        inputMap.put(UNDOEDITING_KEY, UNDOEDITING);
        actionMap.put(UNDOEDITING, myUndoEditingAction);
        
        inputMap.put(REDOEDITING_KEY, REDOEDITING);
        actionMap.put(REDOEDITING, myRedoEditingAction);

	}
	
	/**
	 * This pane must be contextually associated with a certain graphboard session
	 * which provides source information and which will be affected by 
	 * edits performed on this pane.
	 * @param graphboard
	 */
	protected VizEditorPane(Graphboard graphboard, boolean isVizml) {
		// The text starts as the placeholder, so the first paint loads the document unless a
		// subclass has already loaded it.
		this.graphboard = graphboard;
		this.vizml = isVizml;
		this.text = new JTextPane();

		this.text.setText(empty);
	}	
	
	/**
	 * 
	 * @param cssDocument document to add an edit listener to.
	 */
	protected void addEditListener(Document cssDocument) {
		cssDocument.addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent evt) {
				// Any undoable change to the document, including one made by code, marks the pane
				// as having unsubmitted changes.
				VizEditorPane.this.unsubmittedChanges = true;
			}
		});
	}
	
	public String getHelpId()
	{
		return this.helpId;
	}
	
	protected void setHelpId(String id)
	{
		this.helpId = id;
	}
	
	/*
	 * @return the text displayed in this viewer
	 */
	public String getText() {
		return text.getText();
	}
	
	public JTextPane getTextPane()
	{
		return this.text;
	}
	
	/**
	 * @return true if this editor is editing vizml source. Otherwise we are editing base source
	 */
	public boolean isVizml()
	{
		return this.vizml;
	}
	
	public void redo(){
		// Local text edits are redone first. The model's redo is used only when nothing local is
		// left.
		if (this.localUndoManager.canRedo()){
			this.localUndoManager.redo();
		}
		else if (this.graphboard.getModel().canRedo()){
			this.graphboard.getModel().redo(); 
		}
	}
	
	public void undo(){

		// Local text undo takes priority over the model's undo, matching the order in redo().
		if (this.localUndoManager.canUndo()){ //if has local source edits
			this.localUndoManager.undo();     //then undo them
		}
		//else if global edits have been made and are available to undo, then do that instead
		else if (this.graphboard.getModel().canUndo()){         
			this.graphboard.getModel().undo();
		}
	}

	public void applyEdits() {
		try
        {
	        // The flag is cleared before submitting, so it stays cleared even when the submit
	        // fails and the error is reported.
	        this.unsubmittedChanges = false;
	        if (this.isVizml())
	        {
	            try
	            {
	                // If the text fails as vizml, it is submitted again through setBase with true.
	                // A failure there reaches the outer handler.
	                this.graphboard.getModel().setVizml(this.getText());
	            }
	            catch (Exception e)
	            {
	                this.graphboard.getModel().setBase(this.getText(), true);
	            }
	        }
	        else
	        { 
	        	this.graphboard.getModel().setBase(this.getText(), false); 
	        }
        }
        catch (Exception e)
        {
        	// Failures are reported through the graphboard's error handler rather than passed to
        	// the caller.
        	this.graphboard.getErrorHandler().handleThrowable(e);
        }
	}
	
	public void addDocumentListener(DocumentListener listener) {
		this.text.getDocument().addDocumentListener(listener);
	}

}
