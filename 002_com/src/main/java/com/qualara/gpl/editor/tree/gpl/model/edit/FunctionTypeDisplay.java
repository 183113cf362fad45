/*
 * A read-only row for the function-call edit dialog. It pairs a right-aligned "Function Type"
 * label with a text field that shows the model's type as text and cannot be edited.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import javax.swing.JLabel;
import javax.swing.JTextField;

final class FunctionTypeDisplay extends Line {

    FunctionTypeDisplay(final EditFunctionCallModel model) {

        super(new MyJLabel("Function Type"), new JTextField(model.getType().toString()));

        ((JTextField)two).setEditable(false);

    }

    private static final class MyJLabel extends JLabel {

        private MyJLabel(final String label) {

            super(label);

            setHorizontalAlignment(RIGHT);

        }

    }

}
