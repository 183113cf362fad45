/*
 * Base class for the popup's menu actions; it gives them a name and a way to find the tree that
 * opened the menu.
 */
package com.qualara.gpl.editor.tree.ui.menu;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

abstract class TreeAction extends AbstractAction {

    TreeAction(final String name) {
        super(name);
    }

    /**
     * Walks from the menu item to its parent popup and then to that popup's invoker. This works
     * only for items inside a JPopupMenu invoked by a JTree; otherwise the casts throw.
     */
    static JTree getInvoker(final ActionEvent e) {
        final Component menuItem = (Component)(e.getSource());
        final JPopupMenu menu = (JPopupMenu)(menuItem.getParent());
        return (JTree)(menu.getInvoker());
    }

}
