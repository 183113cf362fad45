package com.qualara.repository.schema.types;

/**
 * The hierarchy that a resource path names: the content folders, the server definitions, the
 * credential definitions or the topics.
 */
public enum HierarchyType
{
    /**
     * Reordering these constants changes their ordinal values and compareTo.
     */
    FOLDER, SERVER, CREDENTIAL, TOPIC
}
