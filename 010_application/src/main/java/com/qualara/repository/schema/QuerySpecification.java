package com.qualara.repository.schema;

import com.qualara.repository.schema.types.QueryType;

/**
 * A query of the repository: the kind of resources it returns.
 */
public class QuerySpecification
{
    /**
     * Null until set; QueryType has only one value.
     */
    private QueryType scope;

    public QueryType getScope()
    {
        return scope;
    }

    public void setScope(QueryType scope)
    {
        this.scope = scope;
    }
}
