/*
 * A modal dialog for editing a function call of a given type. It builds one EditFunctionCallModel
 * and stacks views on it from top to bottom: the type display, the function picker, the
 * argument-definition picker, the scrollable argument rows and a button bar. The views talk only
 * through the model's property events, so picking a new function updates the definition picker and
 * the argument rows in turn. Rollback resets the model to the starting function and leaves the
 * dialog open. Cancel disposes the dialog, and closing the window runs the same action as the
 * Change button.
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
import javax.swing.ScrollPaneConstants;

final class EditFunctionCallDialog extends JDialog {
  /*package*/ static final int componentHeight = 30;
  /*package*/ static final int labelWidth = 150;
  private final EditFunctionCallModel model;
  /**
   * One library instance is shared by every dialog and supplies the functions available for each
   * type.
   */
  private static final Library lib = GplLibrary.getInstance();

  /*package*/ EditFunctionCallDialog(Component parent, com.qualara.gpl.syntax.function.Type type, FunctionCall functionCall) {
    // The owner is the outermost ancestor of parent when that is a window; otherwise, or for a
    // null parent, the dialog has no owner.
    super(getTopWindow(parent), "Edit Function Call");
    getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
    ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    // The size is set before setLocationRelativeTo, because that call centres the dialog using its
    // current size.
    setSize(700,500);
    // The requested type must equal the return type of the call being edited.
    assert type.equals(functionCall.getReturnType());
    setLocationRelativeTo(parent);
    setModal(true);
    // The model must exist before the views, since each view subscribes to its events when it is
    // constructed.
    model = new EditFunctionCallModel(type, functionCall, lib);
    getContentPane().add(new FunctionTypeDisplay(model));
    getContentPane().add(new FunctionPicker(model));
    getContentPane().add(new ArgumentDefinitionPicker(model));
    getContentPane().add(Box.createVerticalStrut(componentHeight));
    ArgumentLinePanel argPanel = new ArgumentLinePanel(model, this);
    Dimension size = argPanel.getPreferredSize();
    // The width is unbounded but the height is capped at the preferred height, so the vertical
    // BoxLayout widens the panel to the dialog without stretching it taller.
    size.width = Integer.MAX_VALUE;
    argPanel.setMaximumSize(size);
    getContentPane().add(argPanel);
    getContentPane().add(Box.createVerticalStrut(componentHeight));
    // The action is final so the window listener below can run the same action as the Change
    // button.
    final ApplyAction applyAction = new ApplyAction();
    getContentPane().add(new ButtonPanel(new Action[] {applyAction, new CancelAction(), new RollbackAction()}));
    addWindowListener(new WindowAdapter() {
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
   * Climbs getParent() until it reaches null and returns the last component reached when it is a
   * window, otherwise null; null input returns null. The assertion catches a component that is its
   * own parent, which would otherwise loop forever.
   */
  private static Window getTopWindow(Component comp) {
    if(comp == null) return null;
    while(true) {
      Component parent = comp.getParent();
      if(parent == null) return comp instanceof Window ? (Window) comp : null;
      assert parent != comp;
      comp = parent;
    }}
  
  private final class CancelAction extends AbstractAction {
    CancelAction() {super("Cancel");}
    public void actionPerformed(ActionEvent e) {
      // The dialog is hidden first and then has its native resources released.
      setVisible(false);
      dispose();
    }
  }
  private final class ApplyAction extends AbstractAction {
    ApplyAction() {super("Change");}
    public void actionPerformed(ActionEvent e) {
      JOptionPane.showMessageDialog(EditFunctionCallDialog.this, "Change is not working yet");
      setVisible(false);
      dispose();
    }
  }
  private final class RollbackAction extends AbstractAction {
    RollbackAction() {super("Rollback");}
    public void actionPerformed(ActionEvent e) {
      // The dialog stays open; the views follow the model's resulting selected-function events.
      model.rollback();
    }
  }
  private static final class ButtonPanel extends Box {
    private ButtonPanel(Action[] actions) {
      super(BoxLayout.X_AXIS);
      for(int i=0; i<actions.length; i++) {
        // Puts a 5-pixel gap between neighbouring buttons; there is none before the first.
        if(i > 0) add(createHorizontalStrut(5));
        Action action = actions[i];
        add(new JButton(action));
      }
      // Capping the bar at its natural size stops the content pane's vertical BoxLayout from
      // stretching it.
      setMaximumSize(getPreferredSize());
    }
  }
  private static final class ArgumentLinePanel extends JScrollPane {
    private ArgumentLinePanel(EditFunctionCallModel model, EditFunctionCallDialog parent) {
      // There is never a horizontal scrollbar; this relies on ArgumentLines reporting a preferred
      // width of 1, so only vertical scrolling appears.
      super(new ArgumentLines(model,parent), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      setBorder(null);
    }
  }
}
