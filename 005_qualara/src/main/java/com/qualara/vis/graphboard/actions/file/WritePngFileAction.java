/*
 * PNG export at the visualization's own output size, without the 5× high-resolution scaling,
 * through the base class flow; actionPerformed only delegates to it.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

public class WritePngFileAction extends WriteImageFileAction {

  public WritePngFileAction(Graphboard graphboard) {

      super(ActionInternationalization.UiBundle.getString("writePng"), 
          graphboard, ImageFileType.PNG, Boolean.FALSE, "png");

  }

  public void actionPerformed(ActionEvent ae) {
    super.actionPerformed(ae);
  }
}
