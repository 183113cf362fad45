package com.qualara.vis.modelviewer.view;

/**
 * How much of an existing specification is kept when a view is rebuilt.
 */
public enum RebuildMethod {
    /**
     * No need for rebuild.
     */
    NONE,

    /**
     * Regeneration without affecting customizations (i.e. keep existing spec).
     */
    NORMAL,

    /**
     * Regeneration after resetting all changes (i.e. throw away existing spec).
     */
    RESET,
}
