/*
 * Builds the buttons that label argument rows by type. Two factory methods give an enabled button
 * whose click opens a nested function-call editor for a type, with or without an existing call;
 * its font is bold when the argument is required and plain otherwise. The others give a disabled
 * button that only shows a name: the type's name, or the simple class name for a primitive.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;

final class TypeButton extends JButton {
  static TypeButton getNamedArgumentInstance(FunctionCall functionCall, boolean required, JDialog parent) {
    assert functionCall != null;
    ChangeAction action = new ChangeAction(functionCall.getReturnType(), functionCall, parent);
    return new TypeButton(action, required);
  }
  static TypeButton getNamedArgumentUnspecifiedInstance(Type type, boolean required, JDialog parent) {
    assert type != null;
    ChangeAction action = new ChangeAction(type, null, parent);
    return new TypeButton(action, required);
  }
  static TypeButton getUndefinedArgumentInstance(Type type) {
    assert type != null;
    return new TypeButton(type.getName());
  }
  static TypeButton getPrimitiveInstance(
      Class clazz,
      boolean required,
      boolean protectedArgument,
      JDialog parent) {
    assert clazz != null;
    String name = clazz.getName();
    // Strips the package: "java.lang.String" becomes "String", and a nested class such as
    // "java.util.Map$Entry" becomes "Map$Entry".
    int x = name.lastIndexOf(".");
    if(x >= 0) {
      name = name.substring(x+1);
    }
    if(protectedArgument) {
      return new TypeButton(name);
    }
    else {
      return new TypeButton(name);
    }
  }
  private TypeButton(String text) {
    super(text);
    setHorizontalAlignment(JButton.RIGHT);
    // These buttons carry no action, so they are disabled and serve only as labels.
    setEnabled(false);
  }
  private final static class ChangeAction extends AbstractAction {
    private final JDialog parent;
    private final FunctionCall functionCall;
    private final Type type;
    private ChangeAction(Type type, FunctionCall functionCall, JDialog parent) {
      // The action's name is the type's name, which becomes the button's text.
      super(type.getName());
      this.type = type;
      this.functionCall = functionCall;
      this.parent = parent;
    }
    public void actionPerformed(ActionEvent e) {
      // A null functionCall comes from the unspecified factory; the parent dialog, the type and
      // the call are passed as they are.
      FunctionCallEditor.editFunctionCall(parent, type, functionCall);
    }
  }
  private TypeButton(Action action, boolean required) {
    super(action);
    setHorizontalAlignment(JButton.RIGHT);
    assert action != null;
    // Deriving from the current font keeps its family and size and changes only the style.
    Font current = getFont();
    if(required) {
      setFont(current.deriveFont(Font.BOLD));
    }
    else {
      setFont(current.deriveFont(Font.PLAIN));
    }
  }
}
