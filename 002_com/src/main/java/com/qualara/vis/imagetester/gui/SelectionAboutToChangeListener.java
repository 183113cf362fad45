package com.qualara.vis.imagetester.gui;

/**
 * A Listener class that notifies when the selected test is about to change.
 * This is fired before the {@link SelectionChangeListener}.  This is used
 * to give UI components a chance to save the state before they are given
 * new test to display.
 * <p/>
 * This needs to be separate from the {@link SelectionChangeListener}
 * because there are cases when no test is selected and in order to 
 * display the appropriate "nothing is selected" message, the previous
 * state needs to be stored. 
 */
public interface SelectionAboutToChangeListener {
  /**
   * Invoked when the currently selection test is about to change.  
   * 
   * @param event The event containing the information about this notification.
   */
  public void selectionAboutToChange(SelectionEvent event);
}
