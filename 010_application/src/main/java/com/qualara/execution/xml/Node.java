/*
 * A named, typed node keeps its items in insertion order; ScheduleParameters holds a list of these
 * nodes, and the array getter and setter read or replace the whole item list at once.
 */
package com.qualara.execution.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named, typed group of parameter items.
 */
public class Node
{
    private String name;
    private String objectType;
    private final List<NodeItem> items = new ArrayList<NodeItem>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getObjectType()
    {
        return objectType;
    }

    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    public void addNodeItem(NodeItem item)
    {
        items.add(item);
    }

    public NodeItem[] getNodeItem()
    {
        // Returns a new array on each call, so changing it leaves the node's own list untouched.
        return items.toArray(new NodeItem[items.size()]);
    }

    public void setNodeItem(NodeItem[] items)
    {
        // Clearing first makes this a replacement rather than an append.
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
    }
}
