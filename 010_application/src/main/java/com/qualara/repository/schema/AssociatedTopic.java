package com.qualara.repository.schema;

/**
 * Names, by its resource ID, a topic that a file is associated with.
 */
public class AssociatedTopic extends Identifier
{
}
