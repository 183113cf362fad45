package com.qualara.repository.schema.types;

/**
 * What a query looks for.
 */
public enum QueryType
{
    /**
     * The only scope a QuerySpecification can hold.
     */
    TOPIC
}
