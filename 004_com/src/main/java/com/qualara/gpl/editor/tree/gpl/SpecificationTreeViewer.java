/*
 * Panel that shows a Specification as a tree. The TreePanel fills the whole panel. set() builds a
 * fresh MyTreeModel from the specification through GplBuilder, installs it in the panel and then
 * listens to it. Every kind of model change (nodes changed, inserted or removed, or a structure
 * change) is forwarded to the EditorModel as specificationUpdated(), so the editor model learns of
 * edits made through the tree.
 */
package com.qualara.gpl.editor.tree.gpl;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.tree.gpl.config.GplTreeConfiguration;
import com.qualara.gpl.editor.tree.gpl.model.GplBuilder;
import com.qualara.gpl.editor.tree.gpl.model.MyTreeModel;
import com.qualara.gpl.editor.tree.ui.TreePanel;
import com.qualara.gpl.syntax.statement.Specification;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Overall view.
 */
public final class SpecificationTreeViewer extends JPanel {
    /**
     * Built with a GplTreeConfiguration, which supplies this tree's cell renderer and editable
     * factory.
     */
    private final TreePanel treePanel = new TreePanel(
            new GplTreeConfiguration());
    /**
     * Contains top level information about the tree.
     */
    private final EditorModel editorModel;

    /**
     * Creates an Specification Tree Viewer
     */
    public SpecificationTreeViewer(EditorModel editorModel) {
        super(new BorderLayout());
        add(treePanel, BorderLayout.CENTER);
        this.editorModel = editorModel;
    }

    /**
     * A null specification returns early, so the panel keeps the model it already showed; file is
     * passed to GplBuilder together with the specification.
     */
    public void set(Specification specification, String file) {
        if (specification == null) {
            return;
        }

        MyTreeModel myTreeModel = new GplBuilder().build(
                specification, file);
        treePanel.setModel(myTreeModel);
        myTreeModel.addTreeModelListener(
                new TreeModelListener() {

                    public void treeNodesChanged(TreeModelEvent e) {
                        editorModel.specificationUpdated();
                    }

                    public void treeNodesInserted(TreeModelEvent e) {
                        editorModel.specificationUpdated();
                    }

                    public void treeNodesRemoved(TreeModelEvent e) {
                        editorModel.specificationUpdated();
                    }

                    public void treeStructureChanged(TreeModelEvent e) {
                        editorModel.specificationUpdated();
                    }
                });
    }
}
