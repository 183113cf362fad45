package com.qualara.repository.schema;

/**
 * Names a resource, and for a file optionally one of its versions (by marker or by label). Two are
 * equal when their identifiers and versions are.
 */
public class IdentificationSpecifier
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

    /**
     * Uses instanceof, so an instance of a subclass can equal a plain IdentificationSpecifier. Two
     * with null identifier and null version are equal.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof IdentificationSpecifier))
        {
            return false;
        }
        IdentificationSpecifier other = (IdentificationSpecifier)obj;
        return (identifier == null ? other.identifier == null : identifier.equals(other.identifier))
            && (version == null ? other.version == null : version.equals(other.version));
    }

    /**
     * Sum of the parts' hashes, with 0 for each null part. Both null gives 0, matching equals.
     */
    public int hashCode()
    {
        return (identifier == null ? 0 : identifier.hashCode()) + (version == null ? 0 : version.hashCode());
    }
}
