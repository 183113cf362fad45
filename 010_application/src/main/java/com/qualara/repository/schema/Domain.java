package com.qualara.repository.schema;

/**
 * A folder of the credential hierarchy that groups credential definitions.
 */
public class Domain extends Folder
{
}
