/*
 * Carries only its source; SelectionModel reuses one instance for every notification.
 */
package com.qualara.vis.imagetester.gui;

import java.util.EventObject;

public class SelectionEvent extends EventObject {

  public SelectionEvent(Object source) {
    super(source);
  }
}
