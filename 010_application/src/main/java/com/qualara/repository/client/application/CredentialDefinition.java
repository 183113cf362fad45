/*
 * A plain mutable holder for one credential definition; RepositoryDomain creates repository
 * entries from it, and RepositoryCredentialDefinition hands it back.
 */
package com.qualara.repository.client.application;

/**
 * The data of a credential definition: its name and the user name and password it holds.
 */
public class CredentialDefinition
{
    /**
     * All three fields stay null until they are set.
     */
    private String definitionName = null;
    private String userName = null;
    private String password = null;

    public String getDefinitionName()
    {
        return definitionName;
    }

    public void setDefinitionName(String definitionName)
    {
        this.definitionName = definitionName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String toString()
    {
        // Returns the name, so a list or combo box that renders items by toString shows it; null
        // while no name is set.
        return getDefinitionName();
    }
}
