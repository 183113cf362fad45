/*
 * A single-selection, non-editable JTree that draws its cells with the configuration's renderer.
 * On a popup trigger it selects the node under the pointer and asks MyPopupMenu for a menu for
 * that path. It shows the menu with this tree as invoker, which lets menu actions find the tree
 * again.
 */
package com.qualara.gpl.editor.tree.ui;

import com.qualara.gpl.editor.tree.gpl.model.MyTreeModel;
import com.qualara.gpl.editor.tree.ui.menu.MyPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** Tree library wrapper.
 */
final class MyTree extends JTree {

    private final TreeConfiguration configuration;

    MyTree(final MyTreeModel model, final TreeConfiguration configuration) {

        super(model);

        // In-place editing is off; changes are made through the popup menu's actions instead.
        setEditable(false);

        addMouseListener(new MyMouseListener());

        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        this.configuration = configuration;

        setCellRenderer(configuration.getTreeCellRenderer());

    }

    /**
     * The trigger is tested on both press and release, because platforms differ on which mouse
     * event is the popup trigger.
     */
    private final class MyMouseListener extends MouseAdapter {

        public void mousePressed(final MouseEvent e) {
            handlePopup(e);
        }

        public void mouseReleased(final MouseEvent e) {
            handlePopup(e);
        }

        private void handlePopup(final MouseEvent e) {

            if (!e.isPopupTrigger()) {
                return;
            }

            // select the node under the mouse pointer

            final int x = e.getX();
            final int y = e.getY();
            // Returns null when the click misses every row, for example on empty space below the
            // last node.
            final TreePath path = getPathForLocation(x, y);

            if (path == null) {
                return;
            }

            // determine if the tree node contains an Editable instance and build a popup menu if so

            setSelectionPath(path);
            final DefaultTreeModel model = (DefaultTreeModel)MyTree.this.getModel();
            // Returns null when the node is not a MyTreeNode, and then no menu is shown.
            final MyPopupMenu popupMenu = MyPopupMenu.createInstance(model, path, configuration);

            if (popupMenu == null) {
                return;
            }

            // show the popup menu

            popupMenu.setInvoker(MyTree.this);
            popupMenu.show(MyTree.this, x, y);

        }

    }

}
