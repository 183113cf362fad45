/*
 * Holds one principal returned by the directory lookup: its ID, its display name and whether it is
 * a user or a group, all read and set through plain accessors.
 */
package com.qualara.security.schema;

/**
 * A user or a group that a security provider knows.
 */
public class PrincipalInfo
{
    private String id;
    /**
     * The two flags are set separately, so nothing here stops both being true or both false.
     */
    private boolean isUser;
    private boolean isGroup;
    private String displayName;

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public boolean getIsUser()
    {
        return isUser;
    }

    public void setIsUser(boolean isUser)
    {
        this.isUser = isUser;
    }

    public boolean getIsGroup()
    {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup)
    {
        this.isGroup = isGroup;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
}
