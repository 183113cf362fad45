package com.qualara.repository.schema;

/**
 * A topic of the topic hierarchy that files can be associated with.
 */
public class Topic extends Resource
{
}
