/*
 * JPEG export at the visualization's own output size, with no 5× scaling, using the base class
 * flow unchanged; actionPerformed only delegates.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

public class WriteJPGFileAction extends WriteImageFileAction {

  public WriteJPGFileAction(Graphboard graphboard) {

    super(ActionInternationalization.UiBundle.getString("writeJpg"), graphboard, ImageFileType.JPG, Boolean.FALSE, "jpg");
    
  }

  public void actionPerformed(ActionEvent ae) {
    super.actionPerformed(ae);
  }
}
