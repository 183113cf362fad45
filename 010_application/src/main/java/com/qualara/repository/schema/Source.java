package com.qualara.repository.schema;

/**
 * The resource that a move takes, optionally at one version.
 */
public class Source
{
    private Identifier identifier;
    private Version version;

    public Identifier getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(Identifier identifier)
    {
        this.identifier = identifier;
    }

    public Version getVersion()
    {
        return version;
    }

    public void setVersion(Version version)
    {
        this.version = version;
    }
}
