/*
 * Shows XML read from the given provider in a read-only styled pane that carries the document's
 * own popup menu; the selected test only decides whether to load or clear. A null test, a parse
 * failure or a read failure empties the document rather than leaving the previous XML.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.gui.panels.InputProvider;
import com.qualara.vis.support.util.PopupMouseListener;
import com.qualara.vis.support.xml.StyledXMLDocument;

import java.io.IOException;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

import org.xml.sax.SAXException;

public class XmlPanel extends ImageTestPanel {
   private StyledXMLDocument xmlDocument;
   private InputProvider inputProvider;
   
   public XmlPanel(SelectionModel model,InputProvider inputProvider) {
      super(model);
      this.inputProvider = inputProvider;
      xmlDocument = new StyledXMLDocument();
      JTextPane pane = new JTextPane(xmlDocument);
      pane.setEditable(false);
      JPopupMenu popup = xmlDocument.getPopupMenu();
      pane.add(popup);
      // The mouse listener brings up the document's popup menu over the pane.
      pane.addMouseListener(new PopupMouseListener(popup, pane));
      add(new JScrollPane(pane));
   }

   protected void handleUpdate() {
      try {
         if (getTest() != null) {
            xmlDocument.setXML(inputProvider.getReader());
         } else {
            clear();
         }
      } catch (SAXException e) {
         clear();
      } catch (IOException e) {
         clear();
      }
   }
   
   /**
    * Removes the whole content range, from offset 0 to the current length.
    */
   private void clear() {
      try {
         xmlDocument.remove(0, xmlDocument.getLength());
      } catch (BadLocationException e) {}
   }
}
