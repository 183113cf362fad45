/*
 * Shows which argument definition of the selected function is in use, under a right-aligned
 * "Definition:" label, and lets the user switch between definitions when there are several. Each
 * "argument definition choices" event from the model throws away the current widgets and builds
 * new ones, so the view matches the model's latest choice list. A pick in the combo box is written
 * straight back with setSelectedArgumentDefinition, which in turn fires the model's "selected
 * argument definition" event for other views.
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

final class ArgumentDefinitionPicker extends JPanel {
    private final EditFunctionCallModel model;

    ArgumentDefinitionPicker(EditFunctionCallModel model) {
        super(new BorderLayout());
        this.model = model;
        
        model.addPropertyChangeListener("argument definition choices", new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent event) {
                update();
            }
        });
        
        update();
    }
    
    private void update() {
        removeAll();
        
        List choices = model.getArgumentDefinitionChoices();
        // The code assumes at least one choice: with exactly one, a read-only text field is shown,
        // otherwise a combo box.
        assert choices.size() > 0;
        
        JComponent center;
        center = 
            (choices.size() == 1) ? 
                new SingleDisplay((ArgumentDefinition)choices.get(0)) : 
                new MyPicker(choices, model);

        JLabel label = new JLabel("Definition: ");
        label.setHorizontalAlignment(JLabel.RIGHT);
        Line comp = new Line(label, center) {};
        add(comp);
        // Capping the maximum size at the line's own keeps the dialog's vertical box from
        // stretching this row; revalidate and repaint then lay out the replaced children.
        setMaximumSize(comp.getMaximumSize());
        revalidate();
        repaint();
    }
    
    
    /**
     * Read-only text of the only definition; the caret is put at 0 so a long text shows from its
     * start.
     */
    private static final class SingleDisplay extends JTextField {
        SingleDisplay(ArgumentDefinition def) {
            super(def.toString());
            setEditable(false);
            setCaretPosition(0);
        }
    }
    
    private static final class MyPicker extends JComboBox {
        private final ArgumentDefinition initialSelection;
        private final EditFunctionCallModel model;
        /**
         * Purple text marks, in the drop-down list, the definition that was selected when this
         * combo was built.
         */
        private final Color initialColor = new Color(128, 0, 128);

        private final ActionListener actionListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                ArgumentDefinition newDef = 
                    (ArgumentDefinition)getSelectedItem();
                model.setSelectedArgumentDefinition(newDef);
            }
        };
        
        /**
         * The listener is added before setSelectedItem, which can fire it, so model must be
         * assigned before that call; the echoed value is the model's own selection, which the
         * model's identity check ignores without firing an event.
         */
        private MyPicker(List definitions, EditFunctionCallModel _model) {
            super(definitions.toArray(
                new ArgumentDefinition[definitions.size()]));
            setRenderer(new MyListCellRenderer());
            addActionListener(actionListener);
            this.model = _model;
            initialSelection = model.getSelectedArgumentDefinition();
            setSelectedItem(initialSelection);
            
            if (definitions.size() == 1) {
                setEnabled(false);
            }
        }
        
        
        private final class MyListCellRenderer extends DefaultListCellRenderer {
            public Component getListCellRendererComponent(
                JList list, Object value, int index, 
                boolean isSelected, boolean cellHasFocus
            ) {
                Component comp = super.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);

                // Identity, not equals, decides the highlight, so only the very instance the model
                // had selected is coloured.
                if (value==initialSelection) {
                    comp.setForeground(initialColor);
                }
                
                return comp;
            }
        }

    }

}
