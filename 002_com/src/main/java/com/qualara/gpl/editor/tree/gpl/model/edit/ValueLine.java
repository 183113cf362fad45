/*
 * Factory methods that build a value row from a TypeButton and a ValueField. Each method chooses
 * the kind of button and the field's flags for one argument state: a named call, an unspecified
 * named argument, an undefined call, or a primitive. The row layout comes from Line.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.primitive.Primitive;

import javax.swing.JButton;
import javax.swing.JDialog;

final class ValueLine extends Line {

    private ValueLine(final JButton button, final ValueField valueField) {

        super(button, valueField);

    }


    /**
     * The field shows the call rendered as text and stays editable. The button opens the editor
     * for this call.
     */
    static ValueLine getNamedArgumentLine(final FunctionCall functionCall, final boolean required, final JDialog parentDialog) {

        assert functionCall != null;

        final TypeButton button = TypeButton.getNamedArgumentInstance(functionCall, required, parentDialog);
        final ValueField valueField = new ValueField(functionCall, required, false);
        return new ValueLine(button, valueField);

    }

    /**
     * The field starts empty. If it is required, it shows the red missing-value border straight
     * away.
     */
    static ValueLine getNamedArgumentUnspecifiedLine(final Type type, final boolean required, final JDialog parentDialog) {

        assert type != null;

        final TypeButton button = TypeButton.getNamedArgumentUnspecifiedInstance(type, required, parentDialog);
        final ValueField valueField = new ValueField(null, required, false);
        return new ValueLine(button, valueField);

    }


    /**
     * Always optional and read-only, with a disabled button, so an undefined call can be seen but
     * not changed in this row.
     */
    static ValueLine getUndefinedLine(final FunctionCall undefinedFunctionCall) {

        assert undefinedFunctionCall != null;

        final TypeButton typeButton = TypeButton.getUndefinedArgumentInstance(undefinedFunctionCall.getReturnType());
        final ValueField valueField = new ValueField(undefinedFunctionCall, false, true);
        return new ValueLine(typeButton, valueField);

    }


    /**
     * Passes the read-only flag through to both the button and the field.
     */
    static ValueLine getPrimitiveLine(final Class<? extends Primitive> returnType, final Primitive primitive, final boolean required, final boolean readOnly, final JDialog parentDialog) {

        assert returnType != null;
        assert primitive != null;

        final TypeButton button = TypeButton.getPrimitiveInstance(returnType, required, readOnly, parentDialog);
        final ValueField text = new ValueField(primitive, required, readOnly);
        return new ValueLine(button, text);

    }

}
