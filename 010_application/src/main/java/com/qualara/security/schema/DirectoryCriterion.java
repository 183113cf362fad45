package com.qualara.security.schema;

/**
 * Selects principals of one security provider by a part of their names.
 */
public class DirectoryCriterion
{
    /**
     * The part of the name to look for, kept as given.
     */
    private String partialName;
    /**
     * Names the provider, as a ProviderInfo gives it.
     */
    private String providerKey;

    public String getPartialName()
    {
        return partialName;
    }

    public void setPartialName(String partialName)
    {
        this.partialName = partialName;
    }

    public String getProviderKey()
    {
        return providerKey;
    }

    public void setProviderKey(String providerKey)
    {
        this.providerKey = providerKey;
    }
}
