/*
 * Shows the selected test's GPL spec in a read-only styled text pane backed by one GplDocument
 * that each update refills.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.gpl.document.GplDocument;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.GplTest;

import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class GplPanel extends ImageTestPanel {
   private GplDocument doc = new GplDocument();
   
   public GplPanel(SelectionModel selectionModel) {
      super(selectionModel);
      JTextPane pane = new JTextPane(doc);
      pane.setEditable(false);
      add(new JScrollPane(pane));
   }
   /**
    * A non-GPL test, a read failure and a parse error each hand null to the document in place of a
    * spec, rather than leaving the previous test's content.
    */
   protected void handleUpdate() {
      if (getTest() instanceof GplTest) {
         try {
            GplTest gplTest = (GplTest)getTest();
            doc.setGpl(gplTest.getGplSpec());
         } catch (IOException e) {
            doc.setGpl(null);
         } catch (GplParsingException e) {
            doc.setGpl(null);
         }
      } else {
         doc.setGpl(null);
      }
   }
}
