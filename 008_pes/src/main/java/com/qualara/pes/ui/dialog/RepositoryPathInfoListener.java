package com.qualara.pes.ui.dialog;

/**
 * Is told when the place where the host program keeps its files changes.
 */
public interface RepositoryPathInfoListener
{
    /**
     * This is called on the thread that calls notifyListener, without its lock held.
     */
    public void repositoryInfoChanged();
}
