package com.qualara.repository.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics, by resource ID, that a file is associated with.
 */
public class AssociatedTopicList
{
    /**
     * Holds the Identifier supertype, so a ResourcePath is accepted as well as an AssociatedTopic.
     */
    private final List<Identifier> topicIdentifiers = new ArrayList<Identifier>();

    public void addTopicIdentifier(Identifier topicIdentifier)
    {
        topicIdentifiers.add(topicIdentifier);
    }

    /**
     * Valid indexes run from 0 to getTopicIdentifierCount() - 1.
     */
    public Identifier getTopicIdentifier(int index)
    {
        return topicIdentifiers.get(index);
    }

    public int getTopicIdentifierCount()
    {
        return topicIdentifiers.size();
    }
}
