package com.qualara.repository.schema;

/**
 * Names a resource by the ID the repository gave it.
 */
public class ResourceID extends Identifier
{
}
