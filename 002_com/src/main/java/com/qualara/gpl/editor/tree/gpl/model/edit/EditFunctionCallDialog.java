/*
 * Modal dialog that lets the user pick a function and argument definition for a call of a given
 * return type and view its argument rows. It creates one EditFunctionCallModel and hands it to
 * each panel, which read their initial state from it and listen for its change events, so the
 * model must exist before any panel is built. Panels are stacked top to bottom in a vertical box:
 * type display, function picker, definition picker, a spacer, the scrolling argument rows, another
 * spacer, and the button row.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

final class EditFunctionCallDialog extends JDialog {
    private static final Library lib = GplLibrary.getInstance();
    private final EditFunctionCallModel model;
    
    static final int labelWidth = 150;
    static final int componentHeight = 30;
    
    EditFunctionCallDialog(Component parent, com.qualara.gpl.syntax.function.Type covertType, FunctionCall covertFunctionCall) {
        // The owner is the outermost ancestor of parent when that is a Window; a null parent or a
        // non-window root gives an ownerless dialog.
        super(getTopParent(parent) instanceof Window ? (Window)getTopParent(parent) : null, "Edit Function Call");
        
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        setSize(700, 500);
        
        assert covertType.equals(covertFunctionCall.getReturnType());
        
        setLocationRelativeTo(parent);
        setModal(true);
        
        model = new EditFunctionCallModel(covertType, covertFunctionCall, lib);
        
        getContentPane().add(new FunctionTypeDisplay(model));
        getContentPane().add(new FunctionPicker(model));
        getContentPane().add(new ArgumentDefinitionPicker(model));

        getContentPane().add(Box.createVerticalStrut(componentHeight));
        
        ArgumentLinePanel alp = new ArgumentLinePanel(model, this);
        Dimension pref = alp.getPreferredSize();
        // Only the width limit is lifted so the box layout widens the rows; the height cap is the
        // preferred height taken once here, and later rebuilds of the rows do not change it.
        pref.width = Integer.MAX_VALUE;
        alp.setMaximumSize(pref);
        getContentPane().add(alp);
        
        getContentPane().add(Box.createVerticalStrut(componentHeight));
        
        ApplyAction applyAction = new ApplyAction();
        getContentPane().add(
            new ButtonPanel(new Action[]{
                applyAction, 
                new CancelAction(),
                new RollbackAction()
            }));

        // Closing from the window frame runs the same action as the Change button, then disposes.
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent evt) {
                applyAction.actionPerformed(null);
                dispose();
            }
        });
    }
    
    boolean isChanged() {
        throw new NeverShouldHappenException("Not done yet");
    }
    
    FunctionCall getFunctionCall() {
        throw new NeverShouldHappenException("Not done yet");
    }
    
    /**
     * Climbs getParent links until one returns null and gives back that last component; the
     * assertion guards against a component listed as its own parent, which would loop forever.
     */
    private static Component getTopParent(Component x) {
        if (x==null) {
            return null;
        }
        
        while(true) {
            Component parent = x.getParent();
            if (parent != null) {
                assert parent != x;
                x = parent;
            } else {
                break;
            }
        }
        
        return x;
    }
    
    
    private static final class ArgumentLinePanel extends JScrollPane {
        private ArgumentLinePanel(
            EditFunctionCallModel model, EditFunctionCallDialog dialog
        ) {
            // Vertical scrolling only, matching ArgumentLines reporting a width of 1.
            super(new ArgumentLines(model, dialog), VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_NEVER);
            
            setBorder(null);
        }
    }

    private static final class ButtonPanel extends Box {
        private ButtonPanel(Action[] actions) {
            super(BoxLayout.X_AXIS);
            
            for (int i=0, slots=actions.length; i<slots; i++) {
                if (i>0) {
                    add(createHorizontalStrut(5));
                }
                
                Action action = actions[i];
                JButton button = new JButton(action);
                add(button);
            }
            // Fixing the maximum at the preferred size stops the vertical layout from stretching
            // the buttons across the dialog.
            setMaximumSize(getPreferredSize());
        }
    }
    
    private final class ApplyAction extends AbstractAction {
        ApplyAction() {
            super("Change");
        }
        public void actionPerformed(ActionEvent e) {
            JOptionPane.showMessageDialog(
                EditFunctionCallDialog.this, "Change is not working yet");
            
            EditFunctionCallDialog.this.setVisible(false);
            EditFunctionCallDialog.this.dispose();
        }
    }

    private final class CancelAction extends AbstractAction {
        CancelAction() {
            super("Cancel");
        }
        public void actionPerformed(ActionEvent e) {
            //Just dispose
            EditFunctionCallDialog.this.setVisible(false);
            EditFunctionCallDialog.this.dispose();
        }
    }
    
    private final class RollbackAction extends AbstractAction {
        RollbackAction() {
            super("Rollback");
        }
        public void actionPerformed(ActionEvent e) {
            // Reselects the function the dialog started with; the model's listener chain then
            // refreshes the choices, the selected definition and the views.
            model.rollback();
        }
    }
}
