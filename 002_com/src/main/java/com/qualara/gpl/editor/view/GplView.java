/*
 * Provides an editable pane holding the model's GPL text and a Submit button that sends edited
 * text back to the model through setGpl. The pane's GplDocument is refilled from the model's
 * specification at construction, on each "specification" property change and on each update
 * notification. Any edit enables Submit, and both a submit and a refill disable it again. If the
 * specification can't be obtained, the view gets a red border and the exception chain is shown in
 * a dialog.
 */
package com.qualara.gpl.editor.view;

import com.qualara.gpl.document.GplDocument;
import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public final class GplView extends View {
    private GplDocument gplDocument = new GplDocument();
    private final JTextPane editorPane = new JTextPane();
    private final UpdateButton updateButton = new UpdateButton();
    /**
     * Inserts, removals and attribute changes all count as unsubmitted edits, so every kind of
     * document event enables Submit.
     */
    private final DocumentListener listener = new DocumentListener() {
        public void changedUpdate(final DocumentEvent event) {
            updateButton.setEnabled(true);
        }
        public void insertUpdate(final DocumentEvent event) {
            updateButton.setEnabled(true);
        }

        public void removeUpdate(final DocumentEvent event) {
            updateButton.setEnabled(true);
        }
    };

    public GplView(final EditorModel editorModel) {
        super(editorModel, "GPL");
        this.setLayout(new BorderLayout());
        final Dimension  d = new Dimension(500, 300);
        this.setPreferredSize(d);
        this.add(new JScrollPane(editorPane), BorderLayout.CENTER);
        // The document is attached and listened to before the first specificationChange, so the
        // pane shows the model's content from the start.
        editorPane.setDocument(gplDocument);
        gplDocument.addDocumentListener(listener);
        updateButton.setEnabled(false);
        this.add(updateButton, BorderLayout.SOUTH);
        specificationChange();
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if(evt.getPropertyName().equals("specification")) {
            specificationChange();
        }
    }

    public void stateChanged(final ChangeEvent e) {
        super.stateChanged(e);
        specificationChange();
    }

    /**
     * Copies the whole document, from offset 0 to its length, and hands it to the model. That
     * range always lies inside the document, so BadLocationException is rethrown unchecked rather
     * than declared.
     */
    private void submit() {
        final Document document = editorPane.getDocument();
        final String text;
        try {
            text = document.getText(0, document.getLength());
        } catch(final BadLocationException badLocationException) {
            throw new NeverShouldHappenException(badLocationException);
        }
        editorModel.setGpl(text);
        updateButton.setEnabled(false);
    }

    private void specificationChange() {
        try {
            final Specification gplSpecification = editorModel.getGplSpecification();
            gplDocument.setGpl(gplSpecification);
            // Clears a red border left by an earlier failed refill, once the specification has
            // loaded.
            this.setBorder(null);
        } catch(final IOException e) {
            handleException(e);
        } catch (final GplParsingException e) {
            handleException(e);
        } catch (final GplSyntaxException e) {
            handleException(e);
        }
        // Runs after the refill whether it succeeded or failed, so Submit stays enabled only for
        // edits the user makes afterwards.
        updateButton.setEnabled(false);        
    }

    /**
     * Marks the view with a red border, then shows the exception chain from getExceptionText in a
     * modal, scrollable error dialog parented on this view.
     */
    private void handleException(final Exception exception) {
        this.setBorder(new MatteBorder(4, 4, 4, 4, Color.RED));
        final JTextArea comp = new JTextArea(getExceptionText(exception));
        JOptionPane.showMessageDialog(GplView.this, new JScrollPane(comp), "Exception", JOptionPane.ERROR_MESSAGE);
    }

    private final class UpdateButton extends JButton {
        UpdateButton() {
            super("Submit");
            this.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                    submit();
                }
            });
        }
    }
}
