/*
 * Orders categories by the most frequent value seen in each one. getSortedCategories groups the
 * column values by category through the inherited addValuesToList, then picks a date, numeric or
 * string path from the date format and number flag. Each path reduces a category's values to their
 * mode with getMode, turns that mode into milliseconds, a double or keeps it as text, sorts the
 * pairs with a comparator and returns just the category names in that order.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.specification.format.DateTimeType;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnModeSorter extends ColumnSorter {

    /**
     * Sorts categories by the mode for each category.
     */
    public List<String> getSortedCategories(String[] rawValues, DateTimeType type, String[] values, Collection<String> categoriesList, boolean[] ignoreAt, boolean isNumber) throws ParseException {
        // First, add all of the values in the data to a list for each category.
        var valueToCategory = addValuesToList(values, rawValues, categoriesList, ignoreAt);

        // A non-null result from getDateFormat selects the date path, where every mode is parsed
        // with this format.
        var format = getDateFormat(type);

        // Dates are compared as milliseconds, numbers as doubles, the rest as strings.
        if (format == null) {
            if (isNumber) {
                return sortAsNumbers(valueToCategory);
            } else {
                return sortAsStrings(valueToCategory);
            }
        } else {
            return sortAsDates(valueToCategory, format);
        }
    }

    /**
     * Sorts based on the mode of the values
     */
    private List<String> sortAsStrings(Map<String, List<String>> valueToCategory) {
        List<CategoryAndString> categoryAndStringList = new ArrayList<CategoryAndString>();

        for (var category: valueToCategory.keySet()) {
            var list = valueToCategory.get(category);
            var modeString = getMode(list);
            categoryAndStringList.add(new CategoryAndString(category, modeString));
        }

        var catAndStr = categoryAndStringList.toArray(new CategoryAndString[categoryAndStringList.size()]);
        // Arrays.sort on objects is stable, so categories whose modes compare equal keep the order
        // in which the map's key set produced them.
        Arrays.sort(catAndStr, new CategoryAndStringSorter());

        var categories = new ArrayList<String>();

        for (var un : catAndStr) {
            categories.add(un.getCategory());
        }
        return categories;
    }

    /**
     * Sorts based on the mode of the values
     */
    @Override
    List<String> sortAsDates(Map<String, List<String>> valueToCategory, DateFormat format) throws ParseException {
        List<CategoryAndDates> categoryAndDatesList = new ArrayList<CategoryAndDates>();

        for (var category : valueToCategory.keySet()) {
            var list = valueToCategory.get(category);
            var modeString = getMode(list);
            // The mode string must parse with this format; a ParseException here aborts the whole
            // sort and reaches the caller.
            var mode = format.parse(modeString);
            categoryAndDatesList.add(new CategoryAndDates(category, mode.getTime()));
        }

        var catAndDate = categoryAndDatesList.toArray(new CategoryAndDates[categoryAndDatesList.size()]);
        Arrays.sort(catAndDate, new CategoryAndDatesSorter());

        var categories = new ArrayList<String>();

        for (var un : catAndDate) {
            categories.add(un.getCategory());
        }
        return categories;
    }

    /**
     * Sorts based on the mode of the values
     */
    @Override
    List<String> sortAsNumbers(Map<String, List<String>> valueToCategory) {
        List<CategoryAndNumbers> categoryAndNumberList = new ArrayList<CategoryAndNumbers>();

        for (var category : valueToCategory.keySet()) {
            var list = valueToCategory.get(category);
            // A mode that is not numeric makes Double.parseDouble throw NumberFormatException,
            // which ends the sort.
            var mode = calculateMode(list);
            categoryAndNumberList.add(new CategoryAndNumbers(category, mode));
        }

        var categoryAndNumbers = categoryAndNumberList.toArray(new CategoryAndNumbers[categoryAndNumberList.size()]);
        Arrays.sort(categoryAndNumbers, new CategoryAndNumberSorter());

        var categories = new ArrayList<String>();

        for (var un : categoryAndNumbers) {
            categories.add(un.getCategory());
        }
        return categories;
    }

    /**
     * Returns the most frequent string in the list; on a tie the value that first reaches the top
     * count wins. For a, b, b, a: a counts 1, b reaches 2 and becomes the mode, and the last a
     * only ties at 2, so b is returned. An empty list returns null.
     */
    private String getMode(List<String> list) {
        if (list.size() == 1) {
            return list.get(0);
        }

        var counter = new HashMap<String, Integer>();
        var maxReps = 0;
        var mode = (String) null;

        for (var trial : list) {
            // Only the first element enters here, seeding the count and the mode before any
            // comparison.
            if (maxReps == 0) {
                counter.put(trial, 1);
                maxReps = 1;
                mode = trial;
            } else {
                var trialCount = counter.get(trial);
                if (trialCount == null) {
                    trialCount = 0;
                }
                counter.put(trial, trialCount + 1);

                // The strict comparison keeps the earlier mode when a later value only equals the
                // best count.
                if (trialCount + 1 > maxReps) {
                    maxReps = trialCount + 1;
                    mode = trial;
                }
            }
        }

        return mode;
    }

    private long calculateMode(List<String> list, DateFormat format) throws ParseException {
        var modeString = getMode(list);
        var mode = format.parse(modeString);
        return mode.getTime();
    }

    /**
     * The mode is found on the raw text before parsing, so 1 and 1.0 are counted as different
     * values.
     */
    private double calculateMode(List<String> list) {
        return Double.parseDouble(getMode(list));
    }
}
