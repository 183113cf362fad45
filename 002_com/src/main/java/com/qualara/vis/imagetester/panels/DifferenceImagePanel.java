/*
 * Shows an image of the differences between a test's output file and its known-good reference,
 * built from a stream over each.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Images;
import com.qualara.vis.imagetester.tests.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;

public class DifferenceImagePanel extends ImagePanel {
   public DifferenceImagePanel(SelectionModel selectionModel) {
      super(selectionModel);
   }

   protected Icon getIcon(Test test) {
      try {
         File file = test.getTestFile();
         // A missing output file, a missing reference stream or a read failure returns null, which
         // ImagePanel replaces with its placeholder.
         if (file == null) {
            return null;
         }
         InputStream knownGood = test.getKnownGoodStream();
         if (knownGood == null) {
            return null;
         }
         return Images.createDifferenceIcon(
               new FileInputStream(file),
               knownGood);
      } catch (IOException e) {
         return null;
      }
   }
}
