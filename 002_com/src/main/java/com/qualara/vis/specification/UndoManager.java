package com.qualara.vis.specification;

import java.util.LinkedList;

/**
 * Class which coordinate and maintains the undo and redo stacks.  
 *
 */
public class UndoManager 
{
    /** Collection of undoable edits */
    private LinkedList undoStack;
    /** Collection of redoable edits */
    private LinkedList redoStack;
    
    /**
     * Flag indicating whether edits are being tracked.  When true, the manager
     * will track all uses of the {@link #addUndoableEdit(AbstractUndoableEdit)}
     * method.
     */
    private boolean enabled;

    /** The specification whose edits this manager records. */
    private VisualizationSpecification target;
    
    /**
     * Default constructor.
     *
     */
    public UndoManager() 
    {
        undoStack = new LinkedList();
        redoStack = new LinkedList();
        enabled = true;
    }
    
    /**
     * Get the number of edits on the undo stack.
     * @return the size of the undo stack.
     */
    public int getAvailableUndoCount()
    {
        return undoStack.size();
    }
    
    /**
     * Get the number of edits on the redo stack.
     * @return the size of the redo stack.
     */
    public int getAvailableRedoCount()
    {
        return redoStack.size();
    }
    
    /**
     * Remove the last operation from the undo stack, undo it, and put it on the redo stack.
     */
    public synchronized void undo()
    {
        // removeLast throws NoSuchElementException when the undo stack is empty.
        final AbstractUndoableEdit edit = (AbstractUndoableEdit) undoStack.removeLast();
        // Tracking is off while the edit runs, so the changes it makes are not recorded as new
        // edits and do not clear the redo stack.
        disable();
        edit.undo();
        enable();
        redoStack.addLast(edit);
    }
    
    /**
     * Undo all operations about the to the undo-marked operation.   
     */
    public synchronized void undoToMark()
    {
        if (undoStack.size() > 0)
        {
            // The current top edit is marked as a redo point before undoing, so redoToMark can
            // stop at it later.
            setRedoMark();
            undo();
            // At least one edit is always undone. The loop stops when the next edit on the undo
            // stack is undo-marked, or the stack is empty.
            while( (undoStack.size() > 0) && (!((AbstractUndoableEdit)undoStack.getLast()).isUndoMarked()) )
            {
                undo();
            }
        }
    }
    
    /**
     * Redo all operations to and about the redo-marked operation. 
     */
    public synchronized void redoToMark()
    {
        if (redoStack.size() > 0)
        {
            redo();
            // The check reads the undo stack's top, the edit just redone, and stops once that edit
            // is redo-marked.
            while( (redoStack.size() > 0) && (!((AbstractUndoableEdit)undoStack.getLast()).isRedoMarked()) )
            {
                redo();
            }
        }
    }
    
    /**
     * Remove the last operation from the redo stack, redo it, and put it on the undo stack.
     */
    public synchronized void redo()
    {
        final AbstractUndoableEdit edit = (AbstractUndoableEdit) redoStack.removeLast();
        disable();
        edit.redo();
        enable();
        undoStack.addLast(edit);
    }
    
    /**
     * Mark the last operation on the undo stack as marking this spot to be undone to.
     */
    public void setUndoMark()
    {
        if (undoStack.size() > 0)
        {
            AbstractUndoableEdit lastEdit = (AbstractUndoableEdit) undoStack.getLast();
            lastEdit.setUndoMarked(true);
        }
    }
    
    /**
     * Mark the last operation on the undo stack as marking this spot to be redone to.
     */
    public void setRedoMark()
    {
        if (undoStack.size() > 0)
        {
            AbstractUndoableEdit lastEdit = (AbstractUndoableEdit) undoStack.getLast();
            lastEdit.setRedoMarked(true);
        }
    }
    
    /**
     * Set the specification whose edits this manager records.
     */
    void setTarget(VisualizationSpecification target)
    {
        this.target = target;
    }

    /**
     * Enable tracking of edits.
     */
    private void enable()
    {
        enabled = true;
    }
    
    /**
     * Disable tracking of edits.
     */
    private void disable()
    {
        enabled = false;
    }
    
    /**
     * Add an edit to the undo stack.
     */
    protected final synchronized void addUndoableEdit(AbstractUndoableEdit edit)
    {
        // New edits are recorded only while enabled. Recording one discards all redo history, so
        // redo only continues straight after an undo.
        if (enabled)
        {
            undoStack.addLast(edit);
            redoStack.clear();
        }
    }
}
