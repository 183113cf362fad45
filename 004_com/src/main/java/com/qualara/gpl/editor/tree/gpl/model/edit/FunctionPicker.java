/*
 * Shows a labelled row for choosing the function of the call. With one function available for the
 * type, it shows that function in a read-only field. With several, it shows a combo box whose
 * choice goes to the model as the selected function. It also listens for the model's
 * selected-function events and mirrors the new function into whichever control it built, so a
 * rollback shows up here as well.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*package*/ final class FunctionPicker extends Line {
  FunctionPicker(final EditFunctionCallModel model) {
    super(new MyJLabel("Function: "), new MyPanel(model));
    // The panel is created inside the super call, where no local can hold it, so it is read back
    // from Line's field two.
    final MyPanel myPanel = (MyPanel) two;
    model.addPropertyChangeListener(
        EditFunctionCallModel.PROPERTYNAME_SELECTEDFUNCTION,
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            Function newf = (Function) evt.getNewValue();
            // Setting the combo fires its action listener, which passes the same function back to
            // the model; setSelectedFunction ignores it because it is the same object.
            myPanel.setSelectedFunction(newf);
          }
        });
  }
  private static final class MyJLabel extends JLabel {
    MyJLabel(String text) {
      super(text);
      setHorizontalAlignment(JLabel.RIGHT);
    }
  }

  private static final class MyPanel extends JPanel {
    private final JComponent contents;
    private MyPanel(EditFunctionCallModel model) {
      // A single-column grid makes the one control fill the panel's width.
      super(new GridLayout(0, 1));
      Set s = model.getFunctionChoices();
      if(s.isEmpty()) {
        // With no functions, the panel stays empty and contents is null, so setSelectedFunction
        // below reaches its final branch and throws.
        contents = null;
        return;
      }
      if(s.size() == 1) {
        // The control is chosen once, from the choices available at construction; it is not
        // rebuilt later.
        Function f = (Function) s.iterator().next();
        contents = new SingleDisplay(f);
      }
      else {
        contents = new MyComboBox(model);
      }
      add(contents);
    }
    private void setSelectedFunction(Function f) {
      if(contents instanceof SingleDisplay) {
        SingleDisplay sd = (SingleDisplay) contents;
        // String.valueOf shows a null function as the text "null".
        sd.setText(String.valueOf(f));
      }
      else if(contents instanceof MyComboBox) {
        MyComboBox mcb = (MyComboBox) contents;
        mcb.setSelectedItem(f);
      }
      else throw new NeverShouldHappenException("Unknown contents " + contents);
    }
  }
  private static final class MyComboBox extends JComboBox {
    private final Color initialColor = new Color(128,0,128);
    private final EditFunctionCallModel editFunctionCallModel;
    private final Function initialFunction;
    MyComboBox(EditFunctionCallModel model) {
      // The combo is filled from a copy of the set, in the set's iteration order.
      super(new Vector(model.getFunctionChoices()));
      addActionListener(new MyActionListener());
      setRenderer(new MyListCellRenderer());
      // The model field is assigned before setSelectedItem fires the listener, which dereferences
      // it.
      editFunctionCallModel = model;
      initialFunction = model.getSelectedFunction();
      setSelectedItem(initialFunction);
    }
    private final class MyListCellRenderer extends DefaultListCellRenderer {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
        // Only the very object that was selected at construction is painted purple.
        if(value == initialFunction) {
          c.setForeground(initialColor);
        }
        return c;
      }
    }
    private final class MyActionListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        Function nf = (Function) getSelectedItem();
        editFunctionCallModel.setSelectedFunction(nf);
      }
    }
  }
  private static final class SingleDisplay extends JTextField {
    SingleDisplay(Function function) {
      // A null function shows as an empty field rather than throwing.
      super(function == null ? "" : function.toString());
      setEditable(false);
      setCaretPosition(0);
    }
  }
}
