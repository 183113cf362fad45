/*
 * Shows a table test's text, read in full from the given input provider; other tests, a null
 * reader and read failures all show empty text, and edits are never saved.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.gui.panels.InputProvider;
import com.qualara.vis.imagetester.tests.TableTest;
import com.qualara.vis.imagetester.tests.Test;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TextTablePanel extends TextPanel {
   private InputProvider inputProvider;
   
   public TextTablePanel(SelectionModel selectionModel, boolean editable,
         InputProvider inputProvider) {
      super(selectionModel, editable);
      this.inputProvider = inputProvider;
   }

   protected String getTextForTest(Test test) {
      if (test instanceof TableTest) { 
         try {
            if (inputProvider.getReader() == null) {
              return "";
            }
            BufferedReader reader = new BufferedReader(inputProvider.getReader());
            String str = "";
            String temp;
            while((temp = reader.readLine()) != null) {
               // Each line gets a CRLF ending whatever the input used, so the lines a and b become
               // a\r\nb\r\n.
               str += (temp + "\r\n");
            }
            reader.close();
            return str;
         } catch (FileNotFoundException e) {
            return "";
         } catch (IOException e) {
            return "";
         }
      }
      return "";
   }

   protected void saveChanges() {
   }

}
