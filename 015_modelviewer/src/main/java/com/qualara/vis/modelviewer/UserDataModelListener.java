package com.qualara.vis.modelviewer;

import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;

/**
 * Listener notified when user operations alter the contents of the VIZML model
 * operating behind the scenes.
 */
public interface UserDataModelListener {

    /**
     * Called after a user operation changes the model, with the kind of change made.
     */
    public void dataModelChanged(DataModelChangeType changeType);
}
