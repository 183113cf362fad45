/*
 * Editor for the tree's root node, which carries only a fixed label string. It has no icon, cannot
 * be removed, and keeps a reference to the MyTreeNode it is attached to. Unlike FCEditor, it wraps
 * no FunctionCall and registers no listener.
 */
package com.qualara.gpl.editor.tree.gpl.model;

import com.qualara.gpl.editor.tree.ui.menu.AddChildAction;
import com.qualara.gpl.editor.tree.ui.menu.EditAction;
import com.qualara.gpl.editor.tree.ui.menu.HelpAction;
import com.qualara.gpl.editor.tree.ui.menu.RemoveFromParentAction;
import com.qualara.gpl.editor.tree.ui.model.MyTreeNode;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;

final class RootEditor implements GplEditable {
    private final String string;

    private MyTreeNode treeNode;

    /**
     * One unmodifiable set shared by all root editors, listing add-child, edit, help and
     * remove-from-parent.
     */
    private static final Set supportedActions =
            Collections.unmodifiableSet(new HashSet(Arrays.asList(
                    new Class [] {
                            AddChildAction .class,
                            EditAction.class,
                            HelpAction.class,
                            RemoveFromParentAction.class
                    }
            )));

    RootEditor(String string) {
        this.string = string;
    }

    public void displayInformation(Component comp) {
        JOptionPane.showMessageDialog(comp, "Not done yet");
    }

    public void edit(Component comp) {
        JOptionPane.showMessageDialog(comp, "Not done yet");
    }

    /**
     * The label shown for the root is exactly the string given to the constructor.
     */
    public String toString() {
        return string;
    }

    public Icon getIcon() {
        return null;
    }

    public Set getSupportedActions() {
        return supportedActions;
    }

    public void remove() {
        // This should never happen
        throw new NeverShouldHappenException("Not removeable");
    }

    /**
     * Always false, so remove() is not expected to be reached; if it is, it throws
     * NeverShouldHappenException.
     */
    public boolean isRemoveable() {
        return false;
    }

    public void setTreeNode(MyTreeNode mtn) {
        this.treeNode = mtn;
    }

    public MyTreeNode getTreeNode() {
        return treeNode;
    }
}
