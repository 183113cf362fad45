package com.qualara.repository.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A version of a file: the marker the repository gave it and the labels set on it. Two are equal
 * when their markers and labels are.
 */
public class Version
{
    /**
     * Null when unknown; a null marker compares equal only to another null one.
     */
    private String marker;
    /**
     * Keeps the order of addition, and equals depends on that order.
     */
    private final List<String> labels = new ArrayList<String>();

    public String getMarker()
    {
        return marker;
    }

    public void setMarker(String marker)
    {
        this.marker = marker;
    }

    public void addLabel(String label)
    {
        labels.add(label);
    }

    public String getLabel(int index)
    {
        return labels.get(index);
    }

    /**
     * A fresh array on each call; writing into it leaves the labels unchanged.
     */
    public String[] getLabel()
    {
        return labels.toArray(new String[labels.size()]);
    }

    /**
     * Replaces every label. The list is cleared first, so a null array throws NullPointerException
     * and leaves no labels.
     */
    public void setLabel(String[] labels)
    {
        this.labels.clear();
        this.labels.addAll(Arrays.asList(labels));
    }

    public int getLabelCount()
    {
        return labels.size();
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof Version))
        {
            return false;
        }
        Version other = (Version)obj;
        // List.equals compares in order, so labels ["a","b"] and ["b","a"] are not equal.
        return String.valueOf(marker).equals(String.valueOf(other.marker)) && labels.equals(other.labels);
    }

    /**
     * Consistent with equals: equal markers and equal label lists give equal sums.
     */
    public int hashCode()
    {
        return String.valueOf(marker).hashCode() + labels.hashCode();
    }
}
