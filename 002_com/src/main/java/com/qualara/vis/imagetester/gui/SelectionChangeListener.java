package com.qualara.vis.imagetester.gui;

import java.util.EventListener;

/**
 * A Listener interface to listen notifications when the selection changes.
 * This occurs when a user clicks on a different item in the tree, or when
 * programmatically another test is selected.
 */
public interface SelectionChangeListener extends EventListener {

  /**
   * Called when the selected test changes.
   *
   * @param e The event caused the selection changed event.
   */
  public void selectionChanged(SelectionEvent e);

}
