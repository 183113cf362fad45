/*
 * Shows the image a test produced, loaded from its output file; for a table test the file comes
 * from its wrapped XML test rather than from the table test itself.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.TableTest;
import com.qualara.vis.imagetester.tests.Test;
import com.qualara.vis.util.Utilities;

import javax.swing.Icon;

public class ComputedImagePanel extends ImagePanel {
   public ComputedImagePanel(SelectionModel selectionModel) {
      super(selectionModel);
   }

   protected Icon getIcon(Test test) {
      if (test instanceof TableTest) {
         TableTest tableTest = (TableTest)test;
         return Utilities.createImageIcon(tableTest.getXmlTest().getTestFile());
      } else {
         return Utilities.createImageIcon(test.getTestFile());
      }
   }
}
