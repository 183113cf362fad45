/*
 * Stacks vertically the Line rows that an ArgumentHandler builds for the model's argument under
 * the currently selected argument definition. The rows are rebuilt each time the model reports a
 * new selected definition.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.syntax.function.ArgumentDefinition;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;

/*package*/ final class ArgumentLines extends Box {
  private final ArgumentHandler argumentHandler;
  private final EditFunctionCallModel model;
  private final PropertyChangeListener selectionListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      update();
    }
  };

  ArgumentLines(EditFunctionCallModel model, JDialog parent) {
    super(BoxLayout.Y_AXIS);
    setBorder(null);
    this.model = model;
    // One handler is created for the model's argument and reused for every definition, so the rows
    // of all definitions work on the same argument object.
    this.argumentHandler = new ArgumentHandler(model.getArgument(), parent);
    model.addPropertyChangeListener(EditFunctionCallModel.PROPERTYNAME_SELECTEDARGUMENTDEFINITION, selectionListener);
    update();
  }
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // A preferred width of 1 lets the enclosing viewport size the width to fit, with no horizontal
    // scrolling; the computed height is kept.
    size.width = 1;
    return size;
  }
  private void update() {
    // Clears the previous definition's rows before the new ones are added.
    removeAll();
    ArgumentDefinition definition = model.getSelectedArgumentDefinition();
    List lines = argumentHandler.getArgumentLines(definition);
    Iterator i = lines.iterator();
    while(i.hasNext()) {
      Line line = (Line) i.next();
      add(line);
    }
    revalidate();
    repaint();
  }
}
