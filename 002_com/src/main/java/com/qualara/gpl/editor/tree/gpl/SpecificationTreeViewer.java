/*
 * A panel that shows a specification as a tree. The tree sits in a TreePanel set up with
 * GplTreeConfiguration. Each set call uses GplBuilder to build a new tree model from the
 * specification and title, and installs that model in the panel. It then adds a listener to the
 * model, which turns every tree change into a specificationUpdated call on the editor model.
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

public final class SpecificationTreeViewer extends JPanel
{
    /**
     * Created once with the panel; later set calls replace only its model, not the panel itself.
     */
    private final TreePanel treePanel             = new TreePanel(new GplTreeConfiguration());
    private final EditorModel editorModel;
    
    public SpecificationTreeViewer(EditorModel editorModel)
    {
        super(new BorderLayout());
        add(treePanel,
                BorderLayout.CENTER);
        this.editorModel = editorModel;
    }

    public void set(Specification spec,
                    String title)
    {
        // A null specification keeps whatever tree is already on display.
        if (spec == null)
        {
            return;
        }

        final GplBuilder treeBuilder = new GplBuilder();
        final MyTreeModel treeModel = treeBuilder.build(spec, title);
        treePanel.setModel(treeModel);
        // All four tree model events (changed, inserted, removed and structure changed) are
        // handled the same way. The model is only told that something changed, not what changed.
        treeModel.addTreeModelListener(new TreeModelListener()
        {
            @Override
            public void treeNodesChanged(TreeModelEvent e)
            {
                editorModel.specificationUpdated();
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e)
            {
                editorModel.specificationUpdated();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e)
            {
                editorModel.specificationUpdated();
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e)
            {
                editorModel.specificationUpdated();
            }

        });
    }
}
