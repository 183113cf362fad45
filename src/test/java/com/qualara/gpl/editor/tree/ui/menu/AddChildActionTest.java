/*
 * Builds a one-node tree whose editable offers only AddChildAction, opens the node's popup menu
 * through MyPopupMenu.createInstance, and clicks the menu item at index 1. It then checks that a
 * new child node wraps exactly the editable that the configured factory returned.
 */
package com.qualara.gpl.editor.tree.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.qualara.gpl.editor.tree.ui.TreeConfiguration;
import com.qualara.gpl.editor.tree.ui.model.Editable;
import com.qualara.gpl.editor.tree.ui.model.EditableFactory;
import com.qualara.gpl.editor.tree.ui.model.MyTreeNode;

import java.awt.Component;
import java.util.Collections;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The entries of a tree node's popup menu.
 */
public class AddChildActionTest {

	@Test
	public void addChildAppendsTheNodeTheFactoryMakes() {
		// The factory below returns this instance, so the assertion can check identity rather than
		// equality.
		final Editable child = editable();
		MyTreeNode node = new MyTreeNode(editable());
		DefaultTreeModel model = new DefaultTreeModel(node);
		// The configuration supplies the factory that the add-child action asks for the new
		// editable.
		MyPopupMenu menu = MyPopupMenu.createInstance(model, new TreePath(node), new TreeConfiguration() {
			public EditableFactory getEditableFactory() {
				return new EditableFactory() {
					public Editable createEditable(Component parent) {
						return child;
					}
				};
			}

			public TreeCellRenderer getTreeCellRenderer() {
				return new DefaultTreeCellRenderer();
			}
		});
		// A tree over the same model serves as the menu's invoker, as when the menu pops up over a
		// tree.
		menu.setInvoker(new JTree(model));

		((JMenuItem) menu.getComponent(1)).doClick();

		assertEquals(1, node.getChildCount());
		// The new child's user object is the very object the factory handed out.
		assertSame(child, ((MyTreeNode) node.getChildAt(0)).getUserObject());
	}

	private static Editable editable() {
		return new Editable() {
			public void edit(Component parent) {
			}

			public void remove() {
			}

			public boolean isRemoveable() {
				return false;
			}

			public void displayInformation(Component parent) {
			}

			// The popup menu is built from this set, and only AddChildAction is listed.
			public Set getSupportedActions() {
				return Collections.singleton(AddChildAction.class);
			}

			public void setTreeNode(MyTreeNode treeNode) {
			}
		};
	}
}
