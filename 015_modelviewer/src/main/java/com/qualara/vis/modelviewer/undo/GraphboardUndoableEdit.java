/*
 * Adapts a Graphboard model's own undo history to Swing's undo framework. Undo and redo each
 * forward one step to the graphboard model, and whether they are available is taken from that
 * model rather than from this edit's own state.
 */
package com.qualara.vis.modelviewer.undo;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.util.Log;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * GraphBoard class wrapper for UndoableEdit
 */
public class GraphboardUndoableEdit extends AbstractUndoableEdit 
{
    private Graphboard graphBoard;
    
    public GraphboardUndoableEdit(Graphboard graphBoard) {
        this.graphBoard = graphBoard;
    }
    
    public void undo() throws CannotUndoException {
        // super.undo calls the overridden canUndo, so it throws CannotUndoException when the
        // graphboard model has nothing to undo; exceptions from the model itself are only logged.
        super.undo();
        if( this.graphBoard.getModel().canUndo() ){
            try {
                this.graphBoard.getModel().undo();
            } catch (Exception e) {
                Log.warning("Undo Exception: " + e);
            } 
        }        
    }

    public void redo() throws CannotRedoException {
        // Works like undo: super.redo uses the overridden canRedo, so a model with nothing to redo
        // makes it throw.
        super.redo();
        if( this.graphBoard.getModel().canRedo() ){
            try {
                this.graphBoard.getModel().redo();
            } catch (Exception e) {
                Log.warning("Undo Exception: " + e);
            } 
        }        
    }

    public boolean canUndo() {
        return this.graphBoard.getModel().canUndo();
    }

    public boolean canRedo() {
        return this.graphBoard.getModel().canRedo();
    }
    
    public void die(){
        super.die();
        // Drops the graphboard reference so that the dead edit no longer keeps it reachable.
        this.graphBoard = null;
    }

}
