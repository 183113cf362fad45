/*
 * Base panel for the editor's views. Each view registers with the EditorModel for property changes
 * and update notifications in the constructor, and unregisters in dispose. Subclasses override
 * propertyChange and stateChanged, calling super first, to refresh their own content. asJFrame
 * wraps a view in a frame whose disposal also unregisters it. getExceptionText turns a cause chain
 * into text for error displays.
 */
package com.qualara.gpl.editor.view;

import com.qualara.gpl.editor.EditorModel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class View extends JPanel implements PropertyChangeListener, ChangeListener {
    /**
     * Assigned before subclass field initializers run, so subclasses may use it there.
     */
    protected final EditorModel editorModel;

    protected View(final EditorModel editorModel, final String name) {
        this.editorModel = editorModel;
        this.setName(name);
        // Registration happens inside this constructor, so the model may call a subclass's
        // overrides before that subclass's constructor has finished.
        editorModel.addPropertyChangeListener(this);
        editorModel.addUpdateListener(this);
        titleChange();
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        // Only the "file" and "modified" properties affect the title; other names are left to
        // subclasses.
        if(Arrays.asList(new String[]{"file", "modified"}).contains(evt.getPropertyName())) {
            titleChange();
        }
    }

    public void stateChanged(final ChangeEvent e) {}

    /**
     * Final, so no subclass can skip unregistering; without this call the model keeps referencing
     * and notifying the view.
     */
    public final void dispose() {
        editorModel.removePropertyChangeListener(this);
        editorModel.removeUpdateListener(this);
    }

    /**
     * Builds the file name plus "*" when modified; for example, "spec.gpl" becomes "spec.gpl*".
     * With no file the title is empty.
     */
    private void titleChange() {
        final File file = editorModel.getFile();
        final String title;
        if(file != null) {
            final String name = file.getName();
            final boolean modified = editorModel.isModified();
            title = name + (modified ? "*" : "");
        } else {
            title = "";
        }
    }

    public final JFrame asJFrame() {
        // Overrides dispose so that closing the frame under DISPOSE_ON_CLOSE also unregisters this
        // view from the model.
        final JFrame frame = new JFrame() {
            public void dispose() {
                super.dispose();
                View.this.dispose();
            }
        };
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(this);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        return frame;
    }

    /**
     * Lists the class name and message of each link in the cause chain, with "caused by" between
     * links; a null t yields an empty string.
     */
    protected static String getExceptionText(final Throwable t) {
        final CharArrayWriter charArrayWriter = new CharArrayWriter();
        final PrintWriter pw = new PrintWriter(charArrayWriter);
        Throwable ex = t;;
        while(ex != null) {
            pw.println(ex.getClass().getName());
            pw.println(ex.getMessage());
            ex = ex.getCause();
            if(ex != null) {
                pw.println("caused by");
            }
        }
        pw.close();
        return charArrayWriter.toString();
    }

}
