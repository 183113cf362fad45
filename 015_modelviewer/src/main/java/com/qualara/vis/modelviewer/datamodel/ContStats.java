package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> This type specifies statistical information about a numeric values. Each item appear as attributes. The items are 
 * stated below. </p>
 * <table><caption/>
 *      <tr><td>totalValueSum</td><td></td></tr>
 *      <tr><td>totalSquaresSum</td><td></td></tr>
 * </table>
 * <p> The sub-element is stated below. </p>
 * <table><caption/>
 *      <tr><td>Timestamp</td><td></td></tr>
 *      <tr><td>Discretized</td><td></td></tr>
 *      <tr><td>IntArray</td><td></td></tr>
 *      <tr><td>StringArray</td><td></td></tr>
 *      <tr><td>Counts</td><td></td></tr>
 * </table>
 */
public class ContStats
{
    /**
     * This enumeration represents other attributes within a TypeDescriptionType.<br>
     * 
     */
    public enum ContStatsAttribute
    {
        /**
         * This attribute represents the  sum of all values of the current field.
         */
        totalValuesSum,
        /**
         * This attribute represents the sum of all squared values of the current field.
         */
        totalSquaresSum;
    }
    
    /**
     * This attribute represents the sum of all values of the current field. 
     */
    private double totalValueSum;
    /**
     * This attribute represents the sum of all squared values of the current field.
     */
    private double totalSquaresSum;
    /**
     * This attribute represents list of sub-elements for this element. We will see IntArray and StringArray as 
     * sub-element.
     */
    private List<Array> arrays = new ArrayList<Array>();

    /**
     * @return the totalValueSum
     */
    public double getTotalValueSum()
    {
        return totalValueSum;
    }

    /**
     * @param totalValueSum the totalValueSum to set
     */
    public void setTotalValueSum(double totalValueSum)
    {
        this.totalValueSum = totalValueSum;
    }

    /**
     * @return the totalSquaresSum
     */
    public double getTotalSquaresSum()
    {
        return totalSquaresSum;
    }

    /**
     * @param totalSquareSum the totalSquaresSum to set
     */
    public void setTotalSquaresSum(double totalSquareSum)
    {
        this.totalSquaresSum = totalSquareSum;
    }

    /**
     * .
     * @return the arrays
     */
    public List<Array> getArrays()
    {
        return arrays;
    }

    /**
     * @param array the array to set
     */
    public void addArray(Array array)
    {
        this.arrays.add(array);
    }

    /**
     * @param arrayType the type of array to search within all "IntArray" and "StringArray" within this element.
     * @return list of Array that has the indicated type.
     */
    public List<Array> getArraysOfType(Array.ArrayType arrayType)
    {
        // Returns a new list, empty when no array has the type, and the input order is kept.
        List<Array> result = new ArrayList<Array>();
        for(Array a : this.arrays)
        {
            if(a.getType() == arrayType)
            {
                result.add(a);
            }
        }
        return result;
    }
}
