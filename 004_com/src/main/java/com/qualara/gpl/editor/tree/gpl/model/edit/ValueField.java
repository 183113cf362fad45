/*
 * Shows an argument value in a panel. A function call appears as an RTF document in an editor
 * pane, and any other value appears as text in a text field. An optional empty value gets a light
 * grey background, and a read-only value is shown flat, grey and italic. A required field whose
 * document is empty gets a red border, checked at construction and again each time the field loses
 * focus.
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

/*package*/ final class ValueField extends JPanel {
  private final boolean required;
  private final JTextComponent textField;
  /*package*/ ValueField(Object value, boolean required, boolean readOnly) {
    super(new BorderLayout());
    if(!(value instanceof FunctionCall)) {
      // A null value shows as an empty field.
      String text = value == null ? "" : value.toString();
      JTextField jtf = new JTextField(text);
      textField = jtf;
    }
    else {
      FunctionCall functionCall = (FunctionCall) value;
      Document document = GplDocument.Debugger.writeFunctionCall(functionCall);
      JEditorPane jep = new JEditorPane();
      // setContentType installs an editor kit with its own new document, so the call's document
      // must be set afterwards to replace it.
      jep.setContentType("text/rtf");
      jep.setDocument(document);
      textField = jep;
      jep.setBorder(new LineBorder(Color.GRAY));
      jep.setDocument(document);
    }
    add(textField, BorderLayout.CENTER);
    this.required = required;
    if(!required && value == null) {
      // A hue and saturation of 0 with brightness .95 give a very light grey, which marks an
      // optional argument that has no value.
      textField.setBackground(Color.getHSBColor(0,0,.95f));
    }
    if(readOnly) {
      textField.setEditable(false);
      // The panel's background, grey text, italic font and no border make a read-only value look
      // like plain text.
      textField.setBackground(this.getBackground());
      textField.setForeground(Color.DARK_GRAY);
      textField.setFont(this.getFont().deriveFont(Font.ITALIC));
      textField.setBorder(null);
    }

    this.textField.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {}
      public void focusLost(FocusEvent e) {verify();}
    });
    verify();
  }
  private void verify() {
    // Only a required field with an empty document is flagged; the error is cleared once text
    // exists.
    showError(required && (textField.getDocument().getLength() == 0));
  }
  private void showError(boolean error) {
    setBorder(error ? BorderFactory.createLineBorder(Color.RED) : null);
  }
}
