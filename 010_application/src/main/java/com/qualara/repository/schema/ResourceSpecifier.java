package com.qualara.repository.schema;

/**
 * Carries a resource to or from the repository.
 */
public class ResourceSpecifier
{
    /**
     * Null until set; may hold any Resource subclass.
     */
    private Resource resource;

    public Resource getResource()
    {
        return resource;
    }

    public void setResource(Resource resource)
    {
        this.resource = resource;
    }
}
