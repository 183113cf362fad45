/*
 * Base for panels that refresh from the selection model's current test: a selection change or the
 * panel being shown calls update, which runs the subclass's handleUpdate only while the panel is
 * visible. A panel hidden during a selection change therefore catches up when it is next shown.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionChangeListener;
import com.qualara.vis.imagetester.gui.SelectionEvent;
import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Test;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

public abstract class ImageTestPanel extends JPanel implements
      SelectionChangeListener, ComponentListener {
   private SelectionModel selectionModel;
      
   public ImageTestPanel(SelectionModel selectionModel) {
      // A one-cell grid makes the single child that a subclass adds fill the whole panel.
      super(new GridLayout(1, 1));
      selectionModel.addSelectionListener(this);
      addComponentListener(this);
      this.selectionModel  = selectionModel;
   }
   
   public void componentHidden(ComponentEvent e) {}

   public void componentMoved(ComponentEvent e) {}

   public void componentResized(ComponentEvent e) {}

   public void componentShown(ComponentEvent e) {
      update();
   }

   public void selectionChanged(SelectionEvent e) {
      update();
   }
   
   public Test getTest() {
      return selectionModel.getCurrentTest();
   }
   
   private void update() {
      if (isVisible()) handleUpdate();
   }
   
   protected abstract void handleUpdate();
}
