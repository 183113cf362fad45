/*
 * Shows a test's known-good reference image; a read failure returns null, so ImagePanel shows its
 * placeholder instead.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Test;
import com.qualara.vis.util.Utilities;

import java.io.IOException;

import javax.swing.Icon;

public class ReferenceImagePanel extends ImagePanel {
   public ReferenceImagePanel(SelectionModel selectionModel) {
      super(selectionModel);
   }

   protected Icon getIcon(Test test) {
      try {
         return Utilities.createImageIcon(test.getKnownGoodStream());
      } catch (IOException e) {
         return null;
      }
   }
}
