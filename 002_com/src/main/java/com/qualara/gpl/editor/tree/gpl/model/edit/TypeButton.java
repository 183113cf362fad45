/*
 * Makes the left-hand button of a value row, labelled with a type name. Named-argument buttons
 * carry a ChangeAction, so a click opens the function-call editor for that type and call.
 * Undefined and primitive buttons are disabled and only show a name. Required arguments are shown
 * in bold.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.primitive.Primitive;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;

/** Button showing the data type of a function call. */
final class TypeButton extends JButton {

    /**
     * Labels the button with the call's return type name and passes the existing call to the
     * editor on click.
     */
    static TypeButton getNamedArgumentInstance(final FunctionCall functionCall, final boolean required, final JDialog parentDialog) {

        assert functionCall != null;

        final Type returnType = functionCall.getReturnType();
        final AbstractAction action = new ChangeAction(returnType, functionCall, parentDialog);
        return new TypeButton(action, required);

    }

    static TypeButton getNamedArgumentUnspecifiedInstance(final Type type, final boolean required, final JDialog parentDialog) {

        assert type != null;

        final AbstractAction action = new ChangeAction(type, null, parentDialog); // null function call = unspecified
        return new TypeButton(action, required);

    }

    /**
     * Has no action, so it only displays the return type's name.
     */
    static TypeButton getUndefinedArgumentInstance(final Type returnType) {

        assert returnType != null;

        return new TypeButton(returnType.getName());

    }

    static TypeButton getPrimitiveInstance(final Class<? extends Primitive> returnType, final boolean required, final boolean readOnly, final JDialog parentDialog) {

        assert returnType != null;

        // Keeps only the simple class name, so "x.y.Z" becomes "Z". When there is no dot,
        // lastIndexOf gives -1 and the name is kept whole.
        String name = returnType.getName();
        final int index = name.lastIndexOf(".");
        if (index >= 0) {
            name = name.substring(index + 1);
        }

        if (readOnly) {
            return new TypeButton(name);
        }

        return new TypeButton(name);

    }

    // disabled button showing only a type name
    private TypeButton(final String name) {

        super(name);

        setHorizontalAlignment(RIGHT);
        setEnabled(false);

    }


    /**
     * The action supplies the button's text and click behaviour. The flag only chooses between a
     * bold and a plain font.
     */
    private TypeButton(final Action action, final boolean required) {

        super(action);

        setHorizontalAlignment(RIGHT);

        assert action != null;

        setFont(getFont().deriveFont(required ? Font.BOLD : Font.PLAIN));

    }

    /**
     * Keeps the dialog, type and call from construction, so a later click can reopen the editor
     * with them.
     */
    private static final class ChangeAction extends AbstractAction {

        private final JDialog parent;
        private final FunctionCall functionCall;
        private final Type type;

        private ChangeAction(final Type type0, final FunctionCall functionCall0, final JDialog parent0) {

            // The action's name becomes the button's text, so the label is the type name.
            super(type0.getName());
            this.type = type0;
            this.functionCall = functionCall0;
            this.parent = parent0;

        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Opens the editor owned by the parent dialog. An unspecified argument passes a null
            // call here.
            FunctionCallEditor.editFunctionCall(parent, type, functionCall);
        }

    }

}
