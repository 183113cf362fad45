/*
 * Draws GPL tree cells with the default Swing look. The one change is the icon: a node whose user
 * object is a GplEditable shows that object's own icon.
 */
package com.qualara.gpl.editor.tree.gpl.config;

import com.qualara.gpl.editor.tree.gpl.model.GplEditable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

final class GplTreeCellRenderer extends DefaultTreeCellRenderer
{
    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus)
    {
        // The superclass sets the text, colours and its default leaf, open or closed icon. The
        // label it returns is this renderer itself, reused for every row.
        final JLabel jLabel =
            (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        Icon icon = null;

        // Nodes that are not a DefaultMutableTreeNode, or whose user object is not a GplEditable,
        // leave icon null.
        if (value instanceof DefaultMutableTreeNode)
        {
            final Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (userObject instanceof GplEditable)
            {
                final GplEditable gplEditable = (GplEditable) userObject;
                icon = gplEditable.getIcon();
            }
        }

        // Because the superclass call resets the icon on each row, a null icon keeps the default
        // icon and never a previous row's.
        if (icon != null)
        {
            jLabel.setIcon(icon);
        }
        return jLabel;
    }
}
