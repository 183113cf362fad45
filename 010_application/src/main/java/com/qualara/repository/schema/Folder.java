package com.qualara.repository.schema;

/**
 * A folder of the repository.
 */
public class Folder extends ControlledResource
{
}
