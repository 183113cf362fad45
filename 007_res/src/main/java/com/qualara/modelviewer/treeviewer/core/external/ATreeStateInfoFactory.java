package com.qualara.modelviewer.treeviewer.core.external;

import com.qualara.modelviewer.treeviewer.core.internal.TreeStateInfo;

/**
 * Creates tree states.
 */
public abstract class ATreeStateInfoFactory {

    /**
     * @return a state with no active, selected or collapsed node
     */
    public static ITreeStateInfo createTreeStateInfo() {
        // Each call gives a new state. Views stay in step only if they share one instance.
        return new TreeStateInfo();
    }
}
