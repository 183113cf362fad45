/*
 * Carries a user name and password for a data source login; the setters store whatever they are
 * given, null included, and the getters hand it back unchanged.
 */
package com.qualara.reporting.ws.schema;

/**
 * A user name and password.
 */
public class Credential
{
    private String username;
    private String password;

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
