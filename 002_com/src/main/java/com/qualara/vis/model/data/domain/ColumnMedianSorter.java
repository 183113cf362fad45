/*
 * Orders visible categories by the median of each category's values, building on the shared
 * grouping, parsing and median helpers inherited from ColumnSorter. Each category becomes one
 * holder pairing its name with its median, as epoch milliseconds for dates or a double for
 * numbers. The holders are sorted ascending by that median and only the names are returned. The
 * inherited getSortedCategories decides which of the two paths runs and falls back from dates to
 * numbers when parsing fails.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.util.Copyright;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class ColumnMedianSorter extends ColumnSorter
{
    @Override
    List<String> sortAsDates(Map<String, List<String>> categoryToValuesMap, DateFormat df) throws ParseException
    {
        // find the median from each category
        List<CategoryAndDates> list = new ArrayList<CategoryAndDates>();
        for (String category : categoryToValuesMap.keySet())
        {
            // Each list from the grouping map has at least one element, so the median is always
            // defined here.
            list.add(new CategoryAndDates(category, calculateMedian(categoryToValuesMap.get(category), df)));
        }
        CategoryAndDates[] cats = list.toArray(new CategoryAndDates[list.size()]);
        // Arrays.sort on objects is stable, so categories with equal medians keep the HashMap key
        // order, which is unspecified.
        Arrays.sort(cats, new CategoryAndDatesSorter());

        List<String> sortedCategories = new ArrayList<String>();
        for (CategoryAndDates cd : cats)
        {
            sortedCategories.add(cd.getCategory());
        }

        return sortedCategories;
    }

    @Override
    List<String> sortAsNumbers(Map<String, List<String>> categoryToValuesMap)
    {
        List<CategoryAndNumbers> list = new ArrayList<CategoryAndNumbers>();
        for (String category : categoryToValuesMap.keySet())
        {
            // A value that is not a valid double makes Double.parseDouble throw
            // NumberFormatException, which this method does not catch.
            list.add(new CategoryAndNumbers(category, calculateMedian(categoryToValuesMap.get(category))));
        }
        CategoryAndNumbers[] cats = list.toArray(new CategoryAndNumbers[list.size()]);
        Arrays.sort(cats, new CategoryAndNumberSorter());

        List<String> sortedCategories = new ArrayList<String>();
        for (CategoryAndNumbers cd : cats)
        {
            sortedCategories.add(cd.getCategory());
        }

        return sortedCategories;
    }
}
