/*
 * Shows the model's style sheet as read-only text, reloaded at construction and whenever the
 * "style" property changes. Each reload starts a new thread that reads the style sheet from the
 * model and puts it in the text area.
 */
package com.qualara.gpl.editor.view;

import com.qualara.gpl.editor.EditorModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class StyleSheetView extends View {
    private final JTextArea styleSheetDisplay = buildStyleSheetDisplay();

    public StyleSheetView(final EditorModel editorModel) {
        super(editorModel, "Style Sheet");
        final JScrollPane comp = new JScrollPane(styleSheetDisplay);
        this.setLayout(new BorderLayout());
        this.add(comp);
        this.setPreferredSize(new Dimension(500, 500));
        styleChange();
    }

    private void styleChange() {
        new Thread(new Runnable() {
            public void run() {
                final String styleSheet = editorModel.getStyleSheet();
                // A null style sheet and an empty one both produce an empty display.
                if(styleSheet == null || styleSheet.equals("")) {
                    styleSheetDisplay.setText("");
                } else {
                    styleSheetDisplay.setText(styleSheet);
                }
            }
        }).start();
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if(evt.getPropertyName().equals("style")) {
            styleChange();
        }
    }

    /**
     * The area is made read-only, so the style sheet can be viewed here but not changed.
     */
    private JTextArea buildStyleSheetDisplay() {
        final JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        return textArea;
    }
}
