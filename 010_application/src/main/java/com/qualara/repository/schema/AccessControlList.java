package com.qualara.repository.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Who owns a resource, where its permissions are enforced, and the rights granted on it.
 */
public class AccessControlList
{
    /**
     * Null until set.
     */
    private Principal owner;
    /**
     * Kept as sent; this class neither parses nor checks the value.
     */
    private String poe;
    /**
     * Keeps the order of addition and accepts duplicates and nulls; nothing is ever removed.
     */
    private final List<AccessControlEntry> entries = new ArrayList<AccessControlEntry>();

    public Principal getOwner()
    {
        return owner;
    }

    public void setOwner(Principal owner)
    {
        this.owner = owner;
    }

    /**
     * @return the point of enforcement of the permissions.
     */
    public String getPoe()
    {
        return poe;
    }

    public void setPoe(String poe)
    {
        this.poe = poe;
    }

    public void addAccessControlEntry(AccessControlEntry entry)
    {
        entries.add(entry);
    }

    /**
     * Indexes run from 0 to getAccessControlEntryCount() - 1; any other index throws
     * IndexOutOfBoundsException.
     */
    public AccessControlEntry getAccessControlEntry(int index)
    {
        return entries.get(index);
    }

    public int getAccessControlEntryCount()
    {
        return entries.size();
    }
}
