package com.qualara.pes.ui.dialog;

import com.qualara.repository.client.application.jaxws.RepositoryFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the host program keeps its files: locally, or in a repository folder (with the label of
 * the versions to use and the file last chosen there).
 */
public class RepositoryPathInfo
{
    /**
     * The info starts as local, and the repository fields stay null until they are set.
     */
    private boolean local = true;
    private String selectFolderPath;
    private String specifiedLabel;
    private RepositoryFolder remoteFolder;
    private String selectedFileName;
    /**
     * This list is guarded by this object's lock; duplicates are kept out by addListener.
     */
    private final List listeners = new ArrayList();

    public boolean isLocal()
    {
        return local;
    }

    /**
     * None of the setters notify anyone, so call notifyListener once all the changes are made.
     */
    public void setLocal(boolean local)
    {
        this.local = local;
    }

    /**
     * @return the path of the repository folder, as shown to the user.
     */
    public String getSelectFolderPath()
    {
        return selectFolderPath;
    }

    public void setSelectFolderPath(String selectFolderPath)
    {
        this.selectFolderPath = selectFolderPath;
    }

    /**
     * @return the label of the versions to use, or null for the latest ones.
     */
    public String getSpecifiedLabel()
    {
        return specifiedLabel;
    }

    public void setSpecifiedLabel(String specifiedLabel)
    {
        this.specifiedLabel = specifiedLabel;
    }

    public RepositoryFolder getRemoteFolder()
    {
        return remoteFolder;
    }

    public void setRemoteFolder(RepositoryFolder remoteFolder)
    {
        this.remoteFolder = remoteFolder;
    }

    /**
     * @return the name of the file last chosen in the folder, or null.
     */
    public String getSelectedFileName()
    {
        return selectedFileName;
    }

    public void setSelectedFileName(String selectedFileName)
    {
        this.selectedFileName = selectedFileName;
    }

    public synchronized void addListener(RepositoryPathInfoListener listener)
    {
        // Duplicates are ignored, so each listener is told only once per notification.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(RepositoryPathInfoListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that the place changed.
     */
    public void notifyListener()
    {
        RepositoryPathInfoListener[] current;
        synchronized (this)
        {
            // The listeners are copied under the lock and called outside it, so a listener can add
            // or remove listeners while being told without breaking the loop, and no lock is held
            // while it runs.
            current = (RepositoryPathInfoListener[])listeners.toArray(new RepositoryPathInfoListener[listeners.size()]);
        }
        for (int i = 0; i < current.length; i++)
        {
            current[i].repositoryInfoChanged();
        }
    }

    public String toString()
    {
        // String.valueOf gives "null" for a path that was never set, instead of returning null.
        return local ? "local" : String.valueOf(selectFolderPath);
    }
}
