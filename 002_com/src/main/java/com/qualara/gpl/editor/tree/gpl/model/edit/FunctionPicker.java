/*
 * Row labelled "Function:" that shows the function selected in the edit model and, when the type
 * has several functions, lets the user change it. The panel chooses its widget once, from the size
 * of the function choice set: nothing for none, read-only text for one, a combo box for more. A
 * "selected function" listener pushes every model change, including rollback, into that widget,
 * and a combo pick goes back through setSelectedFunction, so model and widget stay in step.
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

final class FunctionPicker extends Line {

    FunctionPicker(EditFunctionCallModel model) {
        super(new MyJLabel("Function: "), new MyPanel(model));
        
        // The inherited field two is cast back to the MyPanel passed to super above, since the
        // listener needs its setter.
        final MyPanel myPanel = (MyPanel)two;
        
        model.addPropertyChangeListener("selected function", 
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    Function newSelection = (Function)evt.getNewValue();
                    myPanel.setSelectedFunction(newSelection);
                }
            });
    }
    
    private static final class MyJLabel extends JLabel {
        MyJLabel(String s) {
            super(s);
            setHorizontalAlignment(RIGHT);
        }
    }
    
    private static final class MyPanel extends JPanel {
        private final JComponent contents;
        
        private MyPanel(EditFunctionCallModel model) {
            // A single-column grid makes the one child fill the panel.
            super(new GridLayout(0,1));
            
            Set functions = model.getFunctionChoices();
            
            if (functions.isEmpty()) {
                // With no functions the panel stays empty.
                contents = null;
                return;
            }
            else if (functions.size() == 1) {
                Function f = (Function)functions.iterator().next();
                contents = new SingleDisplay(f);
            }
            else {
                contents = new MyComboBox(model);
            }
            
            add(contents);
        }
        
        private void setSelectedFunction(Function function) {
            // Only the widget chosen in the constructor is updated; the combo's action listener
            // then sends the same instance back, which the model ignores.
            if (contents instanceof SingleDisplay) {
                ((SingleDisplay)contents).setText(String.valueOf(function));
            }
            else if (contents instanceof MyComboBox) {
                ((MyComboBox)contents).setSelectedItem(function);
            }
            else {
                throw new NeverShouldHappenException("Unknown contents " + contents);
            }
        }
    }
    
    
    private static final class SingleDisplay extends JTextField {
        SingleDisplay(Function function) {
            // A null function shows as empty text; the caret at 0 keeps the start of a long name
            // visible.
            super(function==null ? "" : function.toString());
            setEditable(false);
            setCaretPosition(0);
        }
    }
    
    private static final class MyComboBox extends JComboBox {
        private final Color initialColor = new Color(128, 0, 128);
        private final Function initialFunction;
        private final EditFunctionCallModel editFunctionCallModel;
        
        MyComboBox(EditFunctionCallModel _editFunctionCallModel) {
            // The combo lists a copy of the choice set in its iteration order.
            super(new Vector(_editFunctionCallModel.getFunctionChoices()));
            addActionListener(new MyActionListener());
            setRenderer(new MyListCellRenderer());
            
            // Assigned before setSelectedItem, which can fire MyActionListener, which reads this
            // field.
            this.editFunctionCallModel = _editFunctionCallModel;
            initialFunction = editFunctionCallModel.getSelectedFunction();
            setSelectedItem(initialFunction);
        }
        
        private final class MyActionListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                Function newSelection = (Function)getSelectedItem();
                editFunctionCallModel.setSelectedFunction(newSelection);
            }
        }
        
        private final class MyListCellRenderer extends DefaultListCellRenderer {
            public Component getListCellRendererComponent(
                JList list, Object value, int index, 
                boolean isSelected, boolean cellHasFocus
            ) {
                Component comp = super.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);

                // The function selected when the combo was built is drawn purple; matching is by
                // identity.
                if (value==initialFunction) {
                    comp.setForeground(initialColor);
                }
                
                return comp;
            }
        }
    }
}
