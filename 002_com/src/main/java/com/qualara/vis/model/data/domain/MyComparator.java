/*
 * Orders two objects by whichever one the sorter's current category list reaches first. Equal
 * objects give 0, and so do two objects that are both absent from the list.
 */
package com.qualara.vis.model.data.domain;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Orders objects by their first appearance in the sorter's category list.
 */
class MyComparator implements Comparator {
    private CategorySorter sorter;

    MyComparator(CategorySorter sorter) {
        this.sorter = sorter;
    }

    public int compare(Object o1, Object o2) {
        if (o1.equals(o2)) return 0;
        List categories = sorter.getCategories();
        for (Iterator iterator = categories.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            if (obj.equals(o1)) return -1;
            if (obj.equals(o2)) return 1;
        }
        return 0;
    }
}
