package com.qualara.vis.graphboard.vismodel;

import java.util.Stack;

/**
 * stack for undo of Nvizn models
 */
public final class ModelStack {
	private final Stack stack;
	private final Stack redoStack;
	private Object[] stackBackUp = null;
	private Object[] redoStackBackUp = null;

	ModelStack(){
		stack = new Stack();
		redoStack = new Stack();
		
	}
	
	/**
	 * push string onto stack and clear the redo stack.  A null value pushed
	 * is ignored
	 * @param model string representation of model
	 */
	public void push(String model){
		if ( model == null){
			return;
		}
		// Any new change discards the redo history.
		redoStack.clear();
		stack.push(model);
	}
	
	/**
	 * pop model from stack. The current model is pushed on the redo stack.  Null value for current model
 	 * is ignored
	 * @param current current model
	 * @return new model
	 */
	public  String pop(String current){
		if ( current != null){
			redoStack.push(current);
		}
		// Throws EmptyStackException when there is nothing to undo; check undoEmpty first.
		return (String) stack.pop();
	}

	/**
	 * pop model from redo stack.  The current model is pushed onto the model stack.
	 * @param current the current model
	 * @return the model popped from the redo stack
	 */
	public  String redo(String current){
		if ( current != null){
			stack.push(current);
		}
		// Throws EmptyStackException when redoEmpty is true.
		return (String) redoStack.pop();
	}
	
	/**
	 * clears the stack
	 */
	public void clear(){
		stack.clear();
		redoStack.clear();
		clearBackups();
	}
	
	/**
	 * isempty?
	 * @return true if empty
	 */
	public boolean empty(){
		return stack.empty() && redoStack.empty();
	}
	public boolean undoEmpty(){
		return stack.empty();
	}	
	public boolean redoEmpty(){
		return redoStack.empty();
	}


	/**
	 * Takes a snapshot of both stacks for reset; a later backUp overwrites it.
	 */
	public void backUp(){
		stackBackUp = stack.toArray();
		redoStackBackUp = redoStack.toArray();
	}

	/**
	 * Does nothing to the stacks when no backup exists, and the backup can be used only once.
	 */
	public void reset(){
		loadStack(stackBackUp, stack);
		loadStack(redoStackBackUp, redoStack);
		clearBackups();
	}

	private void loadStack(Object[] data, Stack st){
		if ( data == null){
			return;
		}
		st.clear();
		for(Object item: data){
			st.push(item);
		}
	}
	
	private void clearBackups(){
		stackBackUp = null;
		redoStackBackUp = null;
	}
}
