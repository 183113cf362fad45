/*
 * Orders visible categories by the most frequent value in each category rather than by a median.
 * Its own getSortedCategories adds a string path beside the inherited date and number paths.
 * Values are first grouped per category by the shared addValuesToList, then getMode picks one
 * representative value per category. That value is parsed as a date or a number, or kept as text,
 * and the categories are sorted ascending by it. A date parse failure propagates to the caller
 * here instead of falling back to numbers as the base class does.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class ColumnModeSorter extends ColumnSorter
{
    /**
     * Overloads rather than overrides the base method because of the extra isDouble flag; callers
     * using the five-argument form get the inherited median-style flow with this class's
     * mode-based sorts.
     */
    public List<String> getSortedCategories(String[] values, DateTimeType formatType, String[] categoryArray,
            Collection<String> categories, boolean[] isVisible, boolean isDouble) throws ParseException
    {
        Map<String, List<String>> categoryToValuesMap = addValuesToList(categoryArray, values, categories,
                isVisible);
        DateFormat df = getDateFormat(formatType);
        // A null format means the column type is not DATE, DATETIME or TIME, so isDouble alone
        // chooses between numeric and text ordering.
        if (df == null)
        {
            if (isDouble)
            {
                // sort as numbers
                return sortAsNumbers(categoryToValuesMap);
            }
            else
            {
                // sort as strings
                return sortAsStrings(categoryToValuesMap);
            }
        }
        else
        {
            // No try here: a ParseException from the shared parser reaches the caller of this
            // method.
            return sortAsDates(categoryToValuesMap, df);
        }
    }

    /**
     * Compares the modal strings themselves, so no parsing happens and no exception can arise from
     * the values.
     */
    private List<String> sortAsStrings(Map<String, List<String>> categoryToValuesMap)
    {
        // find the mode from each category
        List<CategoryAndString> list = new ArrayList<CategoryAndString>();
        for (String category : categoryToValuesMap.keySet())
        {
            list.add(new CategoryAndString(category, getMode(categoryToValuesMap.get(category))));
        }
        CategoryAndString[] cats = list.toArray(new CategoryAndString[list.size()]);
        // Stable sort, so categories whose modes compare equal keep the HashMap iteration order.
        Arrays.sort(cats, new CategoryAndStringSorter());

        List<String> sortedCategories = new ArrayList<String>();
        for (CategoryAndString cd : cats)
        {
            sortedCategories.add(cd.getCategory());
        }

        return sortedCategories;
    }

    /**
     * Returns the mode of the values
     * 
     * @return the <code>String</code> most represented in the list of values
     */
    private String getMode(List<String> values)
    {
        // Skips building the count map for the common single-value case; lists are never empty
        // because addValuesToList only creates a list when it adds a value.
        if (values.size() == 1)
        {
            return values.get(0);
        }

        Map<String, Integer> map = new HashMap<String, Integer>();
        String mostCommon = null;
        int amount = 0;
        for (String str : values)
        {
            // Only the first element sees amount at zero; it seeds the leader with a count of one
            // before any comparison.
            if (amount == 0)
            {
                mostCommon = str;
                amount = 1;
                map.put(str, 1);
            }
            else
            {
                Integer count = map.get(str);
                if (count == null)
                {
                    count = 0;
                }
                count = count + 1;
                map.put(str, count);
                // Strictly greater, so on a tie the value that reached the count first stays the
                // mode; for a, b, b, a the counts go a1, b1, b2, a2 and the result is b.
                if (count.intValue() > amount)
                {
                    mostCommon = str;
                    amount = count.intValue();
                }
            }
        }
        return mostCommon;
    }

    @Override
    List<String> sortAsDates(Map<String, List<String>> categoryToValuesMap, DateFormat df) throws ParseException
    {
        // find the mode from each category
        List<CategoryAndDates> list = new ArrayList<CategoryAndDates>();
        for (String category : categoryToValuesMap.keySet())
        {
            list.add(new CategoryAndDates(category, calculateMode(categoryToValuesMap.get(category), df)));
        }
        CategoryAndDates[] cats = list.toArray(new CategoryAndDates[list.size()]);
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
            list.add(new CategoryAndNumbers(category, calculateMode(categoryToValuesMap.get(category))));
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

    private long calculateMode(List<String> values, DateFormat df) throws ParseException
    {
        // The parser is a shared static DateFormat, which is not thread-safe, so each parse holds
        // its lock.
        synchronized (df)
        {
            return df.parse(getMode(values)).getTime();
        }
    }

    private double calculateMode(List<String> values)
    {
        // Throws NumberFormatException if the mode is not a valid double.
        return Double.parseDouble(getMode(values));
    }
}
