package com.qualara.repository.schema;

/**
 * The folder that a move puts a resource into.
 */
public class TargetParent
{
    /**
     * The folder, by ID or by path.
     */
    private Identifier identifier;

    public Identifier getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(Identifier identifier)
    {
        this.identifier = identifier;
    }
}
