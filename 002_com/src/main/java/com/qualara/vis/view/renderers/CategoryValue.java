/*
 * Pairs a category name with a numeric value and turns that value into an integer slot on an
 * evenly spaced grid. sortAndAdjustIndices orders entries by fractional slot and pushes apart
 * neighbours that rounded to the same slot. setIndex must run first, because sorting and adjusting
 * both read indexValue and index.
 */
package com.qualara.vis.view.renderers;

import java.util.Arrays;

final class CategoryValue implements Comparable {
    private String category;
    private double value;
    private double indexValue;
    private int index;

    CategoryValue(String category, double value) {
        this.category = category;
        this.value = value;
    }

    /**
     * Example: value 0.6, lowValue 0 and delta 0.25 give indexValue 2.4, which rounds to index 2.
     */
    void setIndex(double lowValue, double delta) {
        indexValue = (value - lowValue) / delta;
        index = (int) Math.round(indexValue);
    }

    public String getCategory() {
        return category;
    }

    int getIndex() {
        return index;
    }

    static void sortAndAdjustIndices(CategoryValue[] categoryValues) {
        Arrays.sort(categoryValues);
        for (int i = 0; i < categoryValues.length - 1; i++) {
            adjustIndices(categoryValues[i], categoryValues[i + 1]);
        }
    }

    /**
     * Only adjacent pairs with equal slots change. High moves up if it was rounded down; otherwise
     * low moves down if it was rounded up and stays non-negative. For example, 1.8 and 2.3 both
     * round to 2, and high becomes 3.
     */
    private static void adjustIndices(CategoryValue low, CategoryValue high) {
        if (low.index != high.index) {
            return;
        }
        if (high.indexValue > high.index) {
            high.index++;
        } else if (low.indexValue < low.index && low.index > 0) {
            low.index--;
        }
    }

    public int compareTo(Object o) {
        int result = -1;
        if (o instanceof CategoryValue) {
            double delta = indexValue - ((CategoryValue) o).indexValue;
            if (delta == 0.0) {
                result = 0;
            } else {
                result = (delta < 0.0) ? -1 : 1;
            }
        }
        return result;
    }
}
