package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.modelviewer.pmml.PMMLReadException;
import com.qualara.vis.modelviewer.util.FormatUtil;

/**
 * <p> An Array is a sequence of items, delimited by white space. It can be of type int, real or string. It appears in 
 * many element. </p>
 * <p> The attribute is stated below. </p>
 * <table><caption/>
 *      <tr><td>type</td><td> specifies the type of the array. The type can be only int, real or string.</td></tr>
 *      <tr><td>n</td><td>specifies the number of items (without white space).</td></tr>
 * </table>
 */
public class Array
{

    /**
     * This enumeration represents the attributes within an Array node.
     * <table><caption/>
     *     <tr><td>type</td><td></td></tr>
     *     <tr><td>n</td><td></td></tr>
     * </table>
     */
    public enum ArrayAttribute
    {
        /**
         * <p> This attribute specifies the type of the array. </p>
         */
        type,
        /**
         * <p> This attribute specifies the number of elements. </p>
         */
        n;
    }

    /**
     * <p> This is an enumeration type to represent the actual type of the Array. </p>
     * <table><caption/>
     *     <tr><td>INT</td><td> represents the integer array. </td></tr>
     *     <tr><td>REAL</td><td> represents the real number array. </td></tr>
     *     <tr><td>STRING</td><td> represents the string array. </td></tr>
     * </table>
     */
    public enum ArrayType
    {
        /**
         * Integer Array type.
         */
        INT,
        /**
         * Real array type.
         */
        REAL,
        /**
         * String array type.
         */
        STRING;
    }

    /**
     * Array type of the current element.
     */
    private final ArrayType type;


    /**
     * Array's content.
     */
    private char[] array;

    /**
     * <p> Creates a new element of Array. An Array is a sequence of items, delimited by white space. It can be of type int, real or string.
     * It appears in many element. The value for the type must be int, real or string.</p>
     * @param value this parameter can be "int", "real" or "string".
     */
    public Array(final String value)
    {
        // Matching is exact and case-sensitive, so "INT" or " int" are rejected with
        // IllegalArgumentException.
        if("int".equals(value))
        {
            type = ArrayType.INT;
        }
        else if("real".equals(value))
        {
            type = ArrayType.REAL;
        }
        else if("string".equals(value))
        {
            type = ArrayType.STRING;
        }
        else
        {
            throw new IllegalArgumentException("Wrong type: "+value+" (Type can only be: int, real, string)");
        }

    }

    /**.
     * @return the type
     */
    public String getTypeAsString()
    {
        if(ArrayType.INT == type)
        {
            return "int";
        }
        else if(ArrayType.REAL == type)
        {
            return "real";
        }
        else if(ArrayType.STRING == type)
        {
            return "string";
        }
        // Unreachable while the constructor accepts only the three known types. A new ArrayType
        // constant must be added to both this method and the constructor.
        throw new IllegalStateException("This state should not be reached.");
    }

    /**.
     * @return the type
     */
    public ArrayType getType()
    {
        return type;
    }

    /**
     * <p> Conversion content to string array. </p>
     * @return array after conversion.
     */
    public String[] toStringArray()
    {
        return FormatUtil.getArrayFromSpaceSeparatedString(new String(this.array));
    }
    
    /**
     * <p> Set the array's content. </p>
     * @param toSet a String representing this array.
     */
    public void setArrayContent(final String toSet)
    {
        // Content is trimmed before it is stored. Until this is called the array is null, and
        // toStringArray, getNumberOfElements and the conversions throw NullPointerException.
        this.array = toSet.trim().toCharArray();
    }
    
    /**
     * @return number of elements within this array.
     */
    public int getNumberOfElements()
    {
        // The content is re-split on every call, so the count always reflects the current content
        // rather than the declared n attribute.
        return FormatUtil.getArrayFromSpaceSeparatedString(new String(this.array)).length;
    }

    /**
     * Conversion content to integer array.
     * @return array after conversion.
     */
    public int[] toIntArray()
    {
        if(ArrayType.INT == this.type)
        {
    		String[] arr = this.toStringArray();
    		int[] result = new int[arr.length];
    		for(int i=0; i<result.length; i++)
    		{
    			// The missing marker becomes 0 in an int array, so a missing item cannot be told
    			// apart from a real zero. Any other non-numeric token throws
    			// NumberFormatException.
    			if("__MISSING__".equals(arr[i]))
    				result[i] = 0;
    			else
    				result[i] = Integer.parseInt(arr[i]);
    		}
    		return result;
        }

        // Only INT arrays convert. A REAL array is not narrowed here; it throws instead.
        throw new IllegalStateException("Try to get a Int Array from an Array which type is not"+ArrayType.INT.name()+".");
    }

    /**
     * Conversion content to Double array.
     * @return array after conversion.
     */
    public double[] toDoubleArray() throws PMMLReadException
    {
        if(ArrayType.REAL == this.type)
        {
    		String[] arr = this.toStringArray();
    		double[] result = new double[arr.length];
    		for(int i=0; i<result.length; i++)
    		{
    			// The missing marker becomes NaN, so callers summing these values must skip NaN.
    			if("__MISSING__".equals(arr[i]))
    				result[i] = Double.NaN;
    			else
    			result[i] = Double.parseDouble(arr[i]);
    		}
    		return result;
        }

    	// A wrong type is reported as a read failure here, unlike toIntArray, which throws
    	// IllegalStateException.
    	throw new PMMLReadException();
    }
}
