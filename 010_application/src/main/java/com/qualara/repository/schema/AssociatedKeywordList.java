/*
 * Keeps keywords in the order they were added, nulls and duplicates included; getKeyword takes an
 * index from 0 up to getKeywordCount() minus one.
 */
package com.qualara.repository.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords associated with a file.
 */
public class AssociatedKeywordList
{
    private final List<Keyword> keywords = new ArrayList<Keyword>();

    public void addKeyword(Keyword keyword)
    {
        keywords.add(keyword);
    }

    public Keyword getKeyword(int index)
    {
        return keywords.get(index);
    }

    public int getKeywordCount()
    {
        return keywords.size();
    }
}
