/*
 * A paste action for text components whose enabled state follows two sources: the system
 * clipboard's content and the permanent focus owner. It starts disabled. A clipboard flavor
 * listener enables it whenever plain text is on the clipboard. A focus listener checks both that
 * text is available and that the focused component is a JTextComponent. The paste itself is
 * inherited from DefaultEditorKit.PasteAction.
 */
package com.qualara.vis.graphboard.actions.edit;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.FocusManager;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class PasteTextAction extends DefaultEditorKit.PasteAction {

   public PasteTextAction() {
      setEnabled(false);
      
      // enabled check through the clipboard
      final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.addFlavorListener(new FlavorListener() {
         public void flavorsChanged(FlavorEvent e) {
            try {
               // isDataFlavorAvailable throws IllegalStateException when the clipboard is
               // currently unavailable, and that case disables the action.
               setEnabled(clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor));
            }
            catch (IllegalStateException ise) {
               setEnabled(false);
            }
         }
      });
      
      // enabled check through the focus
      final FocusManager focusManager = FocusManager.getCurrentManager();
      // This listener never throws PropertyVetoException, so it only observes focus changes and
      // never blocks them.
      focusManager.addVetoableChangeListener("permanentFocusOwner", new VetoableChangeListener() 
   {
         @Override
         public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
            Component focusOwner = focusManager.getFocusOwner();
            if (focusOwner == null) {
               setEnabled(false);
            }
            else {
               try {
                  boolean copyToText = (focusOwner instanceof JTextComponent);
                  boolean hasText =clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor);
                  setEnabled(copyToText && hasText);
               }
               catch (IllegalStateException ise) {
                  setEnabled(false);
               }
            }
         }
      });
   }

}
