/*
 * A value box that uses a plain text field, or a styled editor pane when the value is a function
 * call. An optional empty value gets a pale grey background. Read-only values are italic, grey and
 * borderless. A required value with an empty document gets a red border on the panel. The border
 * is checked once at construction and again each time the text loses focus.
 */
package com.qualara.gpl.editor.tree.gpl.model.edit;

import com.qualara.gpl.document.GplDocument;
import com.qualara.gpl.syntax.function.FunctionCall;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

final class ValueField extends JPanel {

    private final JTextComponent textField;
    private final boolean required;

    ValueField(final Object value, final boolean required, final boolean readOnly) {

        super(new BorderLayout());

        final JTextComponent textField0;
        if (!(value instanceof FunctionCall)) {

            // Any other value is shown through toString. Null shows as empty text.
            textField0 = new JTextField(value == null ? "" : value.toString());

        } else {

            final FunctionCall functionCall = (FunctionCall)value;

            // The call is rendered into a styled Document, which the editor pane then displays.
            final Document doc = GplDocument.Debugger.writeFunctionCall(functionCall);

            final JEditorPane editorPane = new JEditorPane();
            editorPane.setContentType("text/rtf");
            editorPane.setDocument(doc);
            textField0 = editorPane;

            editorPane.setBorder(new LineBorder(Color.GRAY));
            editorPane.setDocument(doc);

        }

        this.textField = textField0;
        add(textField, BorderLayout.CENTER);

        this.required = required;
        if (!required && value == null) {
            // Saturation 0 and brightness 0.95 give a pale neutral grey that marks an optional
            // slot with no value.
            textField.setBackground(Color.getHSBColor(0, 0, 0.95f));
        }

        if (readOnly) {
            this.textField.setEditable(false);
            // The field takes the panel's background, so it blends in and does not look like an
            // input.
            this.textField.setBackground(this.getBackground());
            this.textField.setForeground(Color.DARK_GRAY);
            this.textField.setFont(this.getFont().deriveFont(Font.ITALIC));
            this.textField.setBorder(null);
        }

        textField.addFocusListener(new MyFocusListener());

        verify();

    }

    private void verify() {

        // Checks the document length rather than the value. For example, a required field holding
        // zero characters gets the red border.
        final boolean missing = required && textField.getDocument().getLength() == 0;

        // The red border is set on the surrounding panel, so it does not conflict with the text
        // component's own border.
        setBorder(missing ? BorderFactory.createLineBorder(Color.RED) : null);

    }

    private final class MyFocusListener implements FocusListener {
        public void focusGained(final FocusEvent e) {
            // nop
        }
        /**
         * The check runs again only here, when the field loses focus.
         */
        public void focusLost(final FocusEvent e) {
            verify();
        }
    }

}
