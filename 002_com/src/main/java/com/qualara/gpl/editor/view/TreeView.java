/*
 * Shows the model's specification as a tree through a SpecificationTreeViewer, labelled with the
 * model file's name. treeChange runs at construction and on each "specification" property change.
 * If the specification can't be obtained, the view only gets a red border.
 */
package com.qualara.gpl.editor.view;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.tree.gpl.SpecificationTreeViewer;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.syntax.statement.Specification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;

public final class TreeView extends View {
    /**
     * Uses the inherited editorModel, which View's constructor assigns before subclass field
     * initializers run, so it isn't null here.
     */
    private final SpecificationTreeViewer treeViewer = new SpecificationTreeViewer(editorModel);

    public TreeView(final EditorModel editorModel) {
        super(editorModel, "Tree");
        this.setLayout(new BorderLayout());
        this.add(treeViewer, BorderLayout.CENTER);
        treeChange();
        this.setPreferredSize(new Dimension(300, 700));
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if(evt.getPropertyName().equals("specification")) {
            treeChange();
        }
    }

    /**
     * Update notifications don't refresh the tree; only the "specification" property change does.
     */
    public void stateChanged(final ChangeEvent e) {
        super.stateChanged(e);
    }

    private void treeChange() {
        try {
            final Specification gplSpecification = editorModel.getGplSpecification();
            final File file = editorModel.getFile();
            // Without a file the tree is cleared with an empty name, even if the model has a
            // specification.
            if(file != null) {
                final String name = file.getName();
                treeViewer.set(gplSpecification, name);
            } else {
                treeViewer.set(null, "");
            }
            this.setBorder(null);
        } catch(final GplParsingException e) {
            handleException(e);
        } catch(final IOException e) {
            handleException(e);
        } catch(final GplSyntaxException e) {
            handleException(e);
        }
    }

    /**
     * The exception itself is neither shown nor logged; the red border is the only sign of
     * failure.
     */
    private void handleException(Exception exception) {
        this.setBorder(new MatteBorder(4, 4, 4, 4, Color.RED));
    }
}
