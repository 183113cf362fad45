package com.qualara.repository.schema;

/**
 * A user or a group of the security system, as an access control list names it.
 */
public class Principal
{
    /**
     * Null until set.
     */
    private String id;
    /**
     * False until set, so an entry that does not say otherwise names a user.
     */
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
