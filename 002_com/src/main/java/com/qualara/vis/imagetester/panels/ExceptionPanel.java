/*
 * Shows the selected test's exception text read-only, so saving has nothing to store.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Test;

public class ExceptionPanel extends TextPanel {
   public ExceptionPanel(SelectionModel model) {
      super(model, false);
   }
   
   protected String getTextForTest(Test test) {
      return test.getException();
   }

   protected void saveChanges() {
      // panel is uneditable
   }

}
