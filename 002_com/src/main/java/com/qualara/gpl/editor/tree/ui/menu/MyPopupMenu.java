/*
 * Builds the right-click menu for one tree node with four entries: Edit, Add Child, Remove, and,
 * after a separator, Help. Edit, Add Child and Help are enabled only when the node's Editable
 * lists their action class as supported. Remove decides its enabled state itself. Each entry hides
 * the menu after it is chosen.
 */
package com.qualara.gpl.editor.tree.ui.menu;

import com.qualara.gpl.editor.tree.ui.TreeConfiguration;
import com.qualara.gpl.editor.tree.ui.model.Editable;
import com.qualara.gpl.editor.tree.ui.model.MyTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class MyPopupMenu extends JPopupMenu {

    public static MyPopupMenu createInstance(final DefaultTreeModel model, final TreePath selectedPath, final TreeConfiguration configuration) {

        // cast the last path element as a DMTN

        assert selectedPath != null;
        // Only a MyTreeNode at the end of the path gets a menu. For any other node the caller
        // receives null and shows nothing.
        final Object obj = selectedPath.getLastPathComponent();

        if (!(obj instanceof MyTreeNode)) {
            return null;
        }
        final MyTreeNode myTreeNode = (MyTreeNode)obj;

        return new MyPopupMenu(model, myTreeNode, configuration);

    }


    private MyPopupMenu(final DefaultTreeModel model, final DefaultMutableTreeNode node, final TreeConfiguration configuration) {

        super();

        assert model != null;
        assert node != null;
        final Object userObject = node.getUserObject();
        assert userObject != null;
        assert userObject instanceof Editable;

        // The set holds action classes; membership of a class enables the matching entry.
        final Set<?> supportedActions = ((Editable)userObject).getSupportedActions();

        final EditAction editAction = new EditAction(model, node);
        // Unsupported actions stay in the menu but are disabled, so the menu always has the same
        // layout.
        editAction.setEnabled(supportedActions.contains(EditAction.class));
        add(new SelfClosingMenuItem(editAction));

        final AddChildAction addChildAction = new AddChildAction(model, node, configuration);
        addChildAction.setEnabled(supportedActions.contains(AddChildAction.class));
        add(new SelfClosingMenuItem(addChildAction));

        // No enabling here; RemoveFromParentAction reports its own enabled state from the
        // Editable.
        final RemoveFromParentAction removeFromParentAction = new RemoveFromParentAction(node);
        add(new SelfClosingMenuItem(removeFromParentAction));

        add(new JPopupMenu.Separator());

        final HelpAction helpAction = new HelpAction(node);
        helpAction.setEnabled(supportedActions.contains(HelpAction.class));
        add(new SelfClosingMenuItem(helpAction));

    }

    /**
     * Hides the popup as an extra listener beside the action, so the menu closes after any entry
     * is chosen.
     */
    private final class SelfClosingMenuItem extends JMenuItem {

        SelfClosingMenuItem(final Action action) {
            super(action);
            addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    MyPopupMenu.this.setVisible(false);
                }
            });
        }

    }

}
