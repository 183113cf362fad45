/*
 * Stands in for grouping nodes such as the tree root and the Data heading, which carry only a
 * fixed text label. It has no icon, reports itself as not removable, and both its help and edit
 * actions just show a placeholder message dialog. The tree node passed to setTreeNode is kept and
 * returned as is.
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
     * Built once in the static block and shared by every instance; callers receive it
     * unmodifiable.
     */
    private static final Set supportedActions;
    static {
        supportedActions = Collections.unmodifiableSet(new HashSet(
            Arrays.asList(new Class[]{AddChildAction.class, EditAction.class, HelpAction.class, RemoveFromParentAction.class})
        ));
    }

    RootEditor(String string) {
        this.string = string;
    }

    public void displayInformation(Component parent) {
        JOptionPane.showMessageDialog(parent, "Not done yet");
    }

    public void edit(Component parent) {
        JOptionPane.showMessageDialog(parent, "Not done yet");
    }

    public String toString() {
        return string;
    }

    public Icon getIcon() {
        return null;
    }

    public Set getSupportedActions() {
        return supportedActions;
    }

    /**
     * Throws instead of removing anything; callers are expected to check isRemoveable first, which
     * here always returns false.
     */
    public void remove() {
        throw new NeverShouldHappenException("Not removeable");
    }

    public boolean isRemoveable() {
        return false;
    }

    public void setTreeNode(MyTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public MyTreeNode getTreeNode() {
        return treeNode;
    }
}
