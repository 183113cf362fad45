package com.qualara.security.schema;

/**
 * A security provider (a directory of users and groups) that the server uses.
 */
public class ProviderInfo
{
    /**
     * Null until set; this is the key that DirectoryCriterion names a provider by.
     */
    private String providerKey;

    public String getProviderKey()
    {
        return providerKey;
    }

    public void setProviderKey(String providerKey)
    {
        this.providerKey = providerKey;
    }
}
