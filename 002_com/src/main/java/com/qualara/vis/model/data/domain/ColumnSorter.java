/*
 * Base for strategies that order the visible categories of a column by a statistic of each
 * category's values. getSortedCategories groups values by category with addValuesToList, picks a
 * parser with getDateFormat, and then calls the subclass's sortAsDates or sortAsNumbers. The
 * static helpers compute medians over parsed dates or doubles, and the nested holder and
 * comparator classes pair each category with its statistic and order them ascending. Date parsing
 * goes through parsers held in Format, so every parse is synchronized on the parser. The values,
 * category and visibility arrays are parallel, indexed by row.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.format.Format;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
abstract class ColumnSorter
{
    abstract List<String> sortAsDates(Map<String, List<String>> categoryToValuesMap, DateFormat df)
            throws ParseException;

    abstract List<String> sortAsNumbers(Map<String, List<String>> categoryToValuesMap);

    /**
     * A null format sends the work straight to the numeric sort; otherwise dates are tried first.
     */
    public List<String> getSortedCategories(String[] values, DateTimeType formatType, String[] categoryArray,
            Collection<String> categories, boolean[] isVisible)
    {
        Map<String, List<String>> categoryToValuesMap = addValuesToList(categoryArray, values, categories,
                isVisible);
        DateFormat df = getDateFormat(formatType);
        if (df == null)
        {
            // sort as numbers
            return sortAsNumbers(categoryToValuesMap);
        }
        else
        {
            // sort as dates
            try
            {
                return sortAsDates(categoryToValuesMap, df);
            }
            catch (ParseException e)
            {
                // Retrying as numbers parses the same raw strings with Double.parseDouble, so it
                // succeeds only if they are numeric.
                Log.warning("Counld not parse date for sorting");
                // fall back and sort as numbers
                return sortAsNumbers(categoryToValuesMap);
            }
        }
    }

    /**
     * Walks the parallel arrays by row index, so values and isVisible must be at least as long as
     * categories; a category missing from the result is absent from the sorted output.
     */
    static Map<String, List<String>> addValuesToList(String[] categories, String[] values,
            Collection<String> visibleCategories, boolean[] isVisible)
    {
        Map<String, List<String>> categoryToValuesMap = new HashMap<String, List<String>>();
        for (int i = 0; i < categories.length; i++)
        {
            // A row counts only if its category is in the visible set and its own flag is true.
            if (visibleCategories.contains(categories[i]) && isVisible[i])
            {
                List<String> list = categoryToValuesMap.get(categories[i]);
                if (list == null)
                {
                    list = new ArrayList<String>();
                    categoryToValuesMap.put(categories[i], list);
                }
                list.add(values[i]);
            }
        }
        return categoryToValuesMap;
    }

    /**
     * Calls on the shared parser are synchronized on the parser.
     */
    static long calculateMedian(List<String> values, DateFormat df) throws ParseException
    {
        // A single value needs no sorting and is returned as parsed.
        if (values.size() == 1)
        {
            synchronized (df)
            {
                return df.parse(values.get(0)).getTime();
            }
        }
        else
        {
            long[] valueArray = new long[values.size()];
            for (int i = 0; i < valueArray.length; i++)
            {
                // Locks per parse rather than around the loop, so other threads can use the parser
                // between values.
                synchronized (df)
                {
                    valueArray[i] = df.parse(values.get(i)).getTime();
                }
            }
            Arrays.sort(valueArray);
            // For an even count the median is the mean of the two middle values; for 1000, 2000,
            // 4000, 9000 ms midVal is 2 and the result is (4000 + 2000) / 2 = 3000.
            if (valueArray.length % 2 == 0)
            {
                int midVal = valueArray.length / 2;
                // Long division truncates, so 1001 and 1002 give 1001.
                return (valueArray[midVal] + valueArray[midVal - 1]) / 2;
            }
            else
            {
                // For an odd count such as 3, midVal is 1, the exact middle after sorting.
                int midVal = (valueArray.length - 1) / 2;
                return valueArray[midVal];
            }
        }
    }

    static double calculateMedian(List<String> values)
    {
        if (values.size() == 1)
        {
            return Double.parseDouble(values.get(0));
        }
        else
        {
            double[] valueArray = new double[values.size()];
            for (int i = 0; i < valueArray.length; i++)
            {
                valueArray[i] = Double.parseDouble(values.get(i));
            }
            Arrays.sort(valueArray);
            if (valueArray.length % 2 == 0)
            {
                int midVal = valueArray.length / 2;
                // Divides by a double literal to keep the fraction: 1, 2, 3, 5 gives (3 + 2) / 2.
                // = 2.5.
                return (valueArray[midVal] + valueArray[midVal - 1]) / 2.;
            }
            else
            {
                int midVal = (valueArray.length - 1) / 2;
                return valueArray[midVal];
            }
        }
    }

    /**
     * Maps the three date-like types to their shared parsers; any other type, including null,
     * yields null, which callers treat as not a date.
     */
    static DateFormat getDateFormat(DateTimeType dateTimeType)
    {
        if (dateTimeType == DateTimeType.DATE)
        {
            return Format.DATE_PARSER;
        }
        else if (dateTimeType == DateTimeType.DATETIME)
        {
            return Format.DATETIME_PARSER;
        }
        else if (dateTimeType == DateTimeType.TIME)
        {
            return Format.TIME_PARSER;
        }
        // else it is not a date
        else
        {
            return null;
        }
    }

    /**
     * Pairs a category with its representative text value; the private getter is still reachable
     * from the comparator because both are nested in this class.
     */
    static class CategoryAndString
    {
        private final String category;
        private final String value;

        CategoryAndString(String cat, String value)
        {
            this.category = cat;
            this.value = value;
        }

        private String getValue()
        {
            return this.value;
        }

        public String getCategory()
        {
            return this.category;
        }
    }

    /**
     * Pairs a category with a numeric statistic used as its sort key.
     */
    static class CategoryAndNumbers
    {
        private final String category;
        private final double value;

        CategoryAndNumbers(String cat, double value)
        {
            this.category = cat;
            this.value = value;
        }

        public String getCategory()
        {
            return this.category;
        }

        public double getValue()
        {
            return this.value;
        }
    }

    /**
     * Pairs a category with a date statistic in epoch milliseconds.
     */
    static class CategoryAndDates
    {
        private final String category;
        private final long value;

        CategoryAndDates(String cat, long value)
        {
            this.category = cat;
            this.value = value;
        }

        private long getValue()
        {
            return this.value;
        }

        public String getCategory()
        {
            return this.category;
        }
    }

    static class CategoryAndStringSorter implements Comparator<CategoryAndString>
    {
        /**
         * Ordering of the representative strings is delegated entirely to
         * StringComparator.ASCENDING.
         */
        final Comparator<String> comparator = StringComparator.ASCENDING;

        public int compare(CategoryAndString value1, CategoryAndString value2)
        {
            return comparator.compare(value1.getValue(), value2.getValue());
        }
    }

    static class CategoryAndDatesSorter implements Comparator<CategoryAndDates>
    {
        public int compare(CategoryAndDates value1, CategoryAndDates value2)
        {
            // Reduces the difference to its sign so the result is always -1, 0 or 1.
            long difference = value1.getValue() - value2.getValue();
            if (difference < 0)
            {
                return -1;
            }
            else if (difference > 0)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }

    static class CategoryAndNumberSorter implements Comparator<CategoryAndNumbers>
    {
        public int compare(CategoryAndNumbers value1, CategoryAndNumbers value2)
        {
            // A NaN difference fails both tests and is reported as equal.
            double difference = value1.getValue() - value2.getValue();
            if (difference < 0)
            {
                return -1;
            }
            else if (difference > 0)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }
}
