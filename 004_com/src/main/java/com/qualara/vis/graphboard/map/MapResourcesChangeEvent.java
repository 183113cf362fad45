package com.qualara.vis.graphboard.map;

import java.io.File;

/**
 * Tells the listeners of the map manager that a user map was imported, renamed or deleted.
 */
public class MapResourcesChangeEvent {

    /** What happened to the map. */
    public enum Type { IMPORT_MAP, RENAME_MAP, DELETE_MAP }

    /**
     * Either file may be null, as the constructor says, so listeners check before using them.
     */
    private final Type eventType;
    private final File oldFile;
    private final File newFile;

    /**
     * @param eventType what happened
     * @param oldFile the map file before the change; null for an import
     * @param newFile the map file after the change; null for a deletion
     */
    public MapResourcesChangeEvent(Type eventType, File oldFile, File newFile) {
        this.eventType = eventType;
        this.oldFile = oldFile;
        this.newFile = newFile;
    }

    public Type getEventType() {
        return eventType;
    }

    public File getOldFile() {
        return oldFile;
    }

    public File getNewFile() {
        return newFile;
    }
}
