package com.qualara.repository.client.application;

import com.qualara.shared.ui.tree.ViewableTreeNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * The folder tree of a repository, over its folders as {@link ViewableTreeNode}s. The repository
 * tells it when the contents of a folder change, and it tells its listeners.
 */
class DefaultFolderModel implements RepositoryFolderModel
{
    private final Repository repository;
    private DefaultFolder root;
    /**
     * Guarded by this. fireStructureChanged reads only a copy of it.
     */
    private final List listeners = new ArrayList();

    public DefaultFolderModel(Repository repository, DefaultFolder root)
    {
        this.repository = repository;
        this.root = root;
    }

    public Object getRoot()
    {
        return root;
    }

    /**
     * Sets a new root folder, after the repository's cache was cleared.
     */
    public void setRoot(DefaultFolder root)
    {
        this.root = root;
        // A structure change at the root makes listeners drop every node below it.
        fireStructureChanged(new TreePath(root));
    }

    /**
     * Tells the listeners that the children of the folder changed.
     */
    public void notifyFolderContentsModified(DefaultFolder folder)
    {
        try
        {
            // The path runs from the root down to the folder, so listeners can find the node in
            // the tree they show.
            fireStructureChanged(new TreePath(folder.getFullPath()));
        }
        catch (RepositoryServerException e)
        {
            // the folder can no longer be reached: the whole tree is stale
            fireStructureChanged(new TreePath(root));
        }
    }

    /**
     * Every node of this model must be a ViewableTreeNode. Any other object fails with
     * ClassCastException.
     */
    public Object getChild(Object parent, int index)
    {
        return ((ViewableTreeNode)parent).getChildAt(index);
    }

    public int getChildCount(Object parent)
    {
        return ((ViewableTreeNode)parent).getChildCount();
    }

    public boolean isLeaf(Object node)
    {
        return ((ViewableTreeNode)node).isLeaf();
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        return ((ViewableTreeNode)parent).getIndex((ViewableTreeNode)child);
    }

    /**
     * Renames the folder of the path to the given name.
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        DefaultFolder folder = (DefaultFolder)path.getLastPathComponent();
        try
        {
            repository.renameFolder(folder, String.valueOf(newValue));
        }
        catch (RepositoryServerException e)
        {
            // TreeModel.valueForPathChanged declares no checked exceptions, so a server failure is
            // rethrown unchecked, keeping its cause.
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addTreeModelListener(TreeModelListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeTreeModelListener(TreeModelListener listener)
    {
        listeners.remove(listener);
    }

    private void fireStructureChanged(TreePath path)
    {
        // The listeners are copied under the lock and called outside it. A listener may then add
        // or remove listeners while it is being told, and a slow listener does not block
        // registration.
        TreeModelListener[] current;
        synchronized (this)
        {
            current = (TreeModelListener[])listeners.toArray(new TreeModelListener[listeners.size()]);
        }
        TreeModelEvent event = new TreeModelEvent(this, path);
        for (int i = 0; i < current.length; i++)
        {
            current[i].treeStructureChanged(event);
        }
    }
}
