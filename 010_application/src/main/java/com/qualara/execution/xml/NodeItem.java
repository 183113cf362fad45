package com.qualara.execution.xml;

/**
 * One item of a node: a simple value or a password.
 */
public class NodeItem
{
    /**
     * Nothing here requires exactly one of the two to be set; both may be null.
     */
    private Simple simple;
    private Password password;

    public Simple getSimple()
    {
        return simple;
    }

    public void setSimple(Simple simple)
    {
        this.simple = simple;
    }

    public Password getPassword()
    {
        return password;
    }

    public void setPassword(Password password)
    {
        this.password = password;
    }
}
