/*
 * Shows a labelled row for choosing which argument definition of the model's selected function to
 * use, and rebuilds that row whenever the model reports a new list of definition choices. A list
 * with one definition is shown in a read-only text field. A longer list is shown in a combo box,
 * and each choice made there goes back to the model as the selected definition. The combo draws
 * the definition that was selected when it was built in purple.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.syntax.function.ArgumentDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*package*/ final class ArgumentDefinitionPicker extends JPanel {
  private final EditFunctionCallModel model;
  /*package*/ ArgumentDefinitionPicker(EditFunctionCallModel model) {
    super(new BorderLayout());
    this.model = model;
    // The listener is registered before the first build, so each later list of choices from the
    // model rebuilds the row.
    model.addPropertyChangeListener(EditFunctionCallModel.PROPERTYNAME_ARGUMENTDEFINITIONCHOICES, new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {update();}
    });
    update();
  }
  private void update() {
    // A fresh Line is added on each call, so the old one must be removed first or the rows would
    // pile up.
    removeAll();
    JComponent contents;
    List argDefs = model.getArgumentDefinitionChoices();
    // The list must be non-empty; element 0 is read below when it has exactly one entry.
    assert argDefs.size() > 0;
    if(argDefs.size() == 1) {
      contents = new SingleDisplay((ArgumentDefinition) argDefs.get(0));
    }
    else {
      contents = new MyPicker(argDefs, model);
    }
    JLabel label = new JLabel("Definition: ");
    label.setHorizontalAlignment(JLabel.RIGHT);
    Line line = new Line(label, contents) {
    };
    add(line);
    // Capping the panel at the row's maximum size keeps a vertical BoxLayout parent from
    // stretching it past the row.
    setMaximumSize(line.getMaximumSize());
    revalidate();
    repaint();
  }

  private static final class SingleDisplay extends JTextField {
    SingleDisplay(ArgumentDefinition argumentDefinition) {
      super(argumentDefinition.toString());
      setEditable(false);
      // With the caret at the start, a text longer than the field shows its beginning.
      setCaretPosition(0);
    }
  }

  private static final class MyPicker extends JComboBox {
    /**
     * This purple marks, in the drop-down, the definition that was selected when the combo was
     * built.
     */
    private final Color initialColor = new Color(128,0,128);
    private final EditFunctionCallModel model;
    private final ArgumentDefinition initialSelection;

    private MyPicker(List argDefs, EditFunctionCallModel model) {
      super(argDefs.toArray(new ArgumentDefinition[argDefs.size()]));
      setRenderer(new MyListCellRenderer());
      // The listener field is set before the constructor body runs, so it is usable here.
      // setSelectedItem below fires it, and it hands the model the definition it already holds,
      // which setSelectedArgumentDefinition ignores.
      addActionListener(actionListener);
      this.model = model;
      initialSelection = model.getSelectedArgumentDefinition();
      setSelectedItem(initialSelection);
      if(argDefs.size() == 1) {
        setEnabled(false);
      }
    }
    private final class MyListCellRenderer extends DefaultListCellRenderer {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
        // The check is by identity, so only the very object that was first selected gets the
        // colour.
        if(value == initialSelection) {
          c.setForeground(initialColor);
        }
        return c;
      }
    }
    private final ActionListener actionListener  = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The model asserts that this definition is one of its current choices.
        ArgumentDefinition ad = (ArgumentDefinition) getSelectedItem();
        model.setSelectedArgumentDefinition(ad);
      }
    };
  }
}
