package com.qualara.charteditor.util;

import com.qualara.charteditor.UILocale;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * A collection of static utility functions for parsing, shuffling and 
 * converting string types. 
 */
public class XmlStringUtil
{
    /**
     * Returns the trimmed part of the trimmed input string between the first
     * occurrence of start and the last occurrence of end. 
     * If start is null, the part begins at the beginning of the string.
     * If end is null, the part runs to the end of the string.
     * If a keyword does not occur or the part is empty, null is returned. 
     * If the input string is null, then null is returned. 
     *  
     * @param start the keyword that marks the start of the remaining substring
     * @return a string containing a substring of the input string
     */
    static public String subString(String input, String start, String end)
    {
        int beginIndex, endIndex;
        String subString = null;
        
        
        if ( input != null )
        {
            input = input.trim();
        }
        
        if ( input != null )
        {   
            if ( start != null )
            {
                // With a start marker that is not found, beginIndex stays negative and the result
                // is null.
                beginIndex = input.indexOf(start);
                if ( beginIndex >= 0 )
                    beginIndex = beginIndex + start.length();
            }
            else
            {
                beginIndex = 0;
            }
            
            if ( end != null )
            {
                endIndex = input.lastIndexOf(end);
            }
            else
            {
                endIndex = input.length();
            }
            
            // endIndex must be strictly greater, so an empty part gives null, and so does an end
            // marker that occurs before the start marker.
            if ( (beginIndex >= 0) && (endIndex > beginIndex) ) 
            {
                subString = input.substring(beginIndex, endIndex);
            }
            
            if ( subString != null )
            {
                subString = subString.trim();
            }
        }
        
        return subString;
    }

    
    static public String subStringBy(String input, String start, String end, 
            boolean includeStarting)
{
        int beginIndex = -1, endIndex = -1;
        String subString = null;
        
        
        if ( input != null )
        {
            input = input.trim();
        }
        
        if ( input != null )
        {   
            if ( start != null )
            {
                beginIndex = input.indexOf(start);
                // With includeStarting set, the start marker itself is kept at the front of the
                // result.
                if ( beginIndex >= 0 && !includeStarting )
                beginIndex = beginIndex + start.length();
            }
            else
            {
                beginIndex = 0;
            }
            
            if ( end != null )
            {
                endIndex = input.lastIndexOf(end);
                // An end marker at or before the start falls back to the end of the string instead
                // of giving null.
                if ( endIndex <= beginIndex )
                    endIndex = input.length();
            }
            else
            {
                endIndex = input.length();
            }
            
            if ( beginIndex >= 0) 
            {
                subString = input.substring(beginIndex, endIndex);
            }
            
            if ( subString != null )
            {
                subString = subString.trim();
            }
        }
        
        return subString;
    }
   /**
     * Returns the part of the input string before the last occurrence of 
     * substring. If there is no such part, the original input string is 
     * returned.
     *  
     * @param substring the keyword that marks the end of the remaining substring
     * @return a string containing a substring of the input string
     */
    static public String fromStartToSubstring(String input, String substring)
    {
        String result = subString(input, null, substring);
        
        if ( result == null )
        {
            result = input;
        }
        
        return result;
    }
    
    static public String fromSubstringToEnd(String input, String substring)
    {
        String result = subString(input, substring, null);
        
        if ( result == null )
        {
            result = input;
        }
        
        return result;
    }

    static public String getStrippedNumber(String input)
    {
        StringBuffer number = new StringBuffer();
        StringBuffer unit = new StringBuffer();        
        if ( input != null )
        {
            stripUnit(input, number, unit);
        }
        
        return number.toString();
        
    }
    
    static public String getUnit(String input)
    {
        StringBuffer number = new StringBuffer();
        StringBuffer unit = new StringBuffer();
        if ( input != null )
        {
            // trim's result is discarded here, but stripUnit trims again.
            input.trim();
            stripUnit(input, number, unit);
        }
        return unit.toString();
    }
    

    static private void stripUnit(String input, StringBuffer numbers, StringBuffer unit)
    {
        if ( numbers != null && unit != null )
        {
            input = input.trim();
            
            char[] charArray = input.toCharArray();
            int numberEnd = -1;
            DecimalFormatSymbols frmt = new DecimalFormatSymbols( UILocale.getLocale());
            
            for (int i=0; i<charArray.length; i++)
            {
                // Both the locale decimal separator and '.' count as part of the number, so
                // "12,5cm" in a comma locale splits as "12,5" and "cm".
                if ( Character.isDigit(charArray[i]) 
                    || charArray[i] == frmt.getDecimalSeparator()
                    || charArray[i] == '.')
                {
                    continue;
                } 
                else
                {
                    numberEnd = i;
                    break;
                }
            }
            
            // numberEnd of 0 means a leading non-digit, and -1 means all digits; in both cases the
            // whole input is treated as the number and the unit stays empty.
            if ( numberEnd > 0 )
            {
                numbers.append(input.substring(0, numberEnd));
                unit.append(input.substring(numberEnd));
            }
            else
            {
                numbers.append(input);
            }
        }
    }
    
    static public String getStrippedDashNumbers(String input)
    {
        StringBuffer results = new StringBuffer("");
        StringTokenizer tokenizer = new StringTokenizer(input, ",");
        String token;
        
        while ( tokenizer.hasMoreTokens() )
        {
            token = tokenizer.nextToken();
            if (results.length() == 0)
                results.append(XmlStringUtil.getStrippedNumber(token));
            else
                results.append(",").append(XmlStringUtil.getStrippedNumber(token)); 
        }
        
        return results.toString();
    }
    
    
    static public Number toNumber(String input) throws NumberFormatException 
    {
        Number value = null;
        
        try
        {
            // Integer is tried first so "12" gives an Integer and "12.5" a Double; any other text
            // throws NumberFormatException from Double.valueOf.
            value = Integer.valueOf(input);
        }
        catch(NumberFormatException e)
        {
            value = Double.valueOf(input);
        }
        
        return value;
    }
    
    static public double formatDoubleValue(double doubleValue) throws ParseException
    {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(2);
        // Formatting and parsing again with the default locale rounds to two decimals, e.g.
        // 3.14159 becomes 3.14.
        return nf.parse(nf.format(doubleValue)).doubleValue();      
    }
    
    static public Number toNumberBy(String xmlString, String delimeter)
    {
        return toNumber(XmlStringUtil.fromStartToSubstring(xmlString, delimeter) );
    }
    
    static public double toDoubleBy(String xmlString, String delimeter)
    {
        double value = 0;
        Number num = toNumberBy(xmlString, delimeter);
        if (num instanceof Double)
            value = num.doubleValue();
        else
            value = num.intValue();
        
        return value;
    }
    
    static public int toIntBy(String xmlString, String delimeter)
    {
        int value = 0;
        Number num = toNumberBy(xmlString, delimeter);
        if (num instanceof Integer)
            value = num.intValue();
        else
            value = (int) num.doubleValue();
        
        return value;
    }
    
    static public String replacePartialWith(String xmlString, String delimeter, String newPartialString)
    {
        String prefix = XmlStringUtil.subString(xmlString, null, delimeter);
        String suffix = null;
        if ( xmlString != null && delimeter != null )
        {
            String input = xmlString.trim();
            int index = input.lastIndexOf(delimeter);
            if ( index >= 0 )
                suffix = XmlStringUtil.subString(input.substring(index + delimeter.length()), null, null);
        }
        
        // A part that is missing or empty is left out of the result.
        return (prefix != null ? prefix : "") + newPartialString + (suffix != null ? suffix : "");
    }    
}
