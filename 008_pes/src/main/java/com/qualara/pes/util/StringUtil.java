package com.qualara.pes.util;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>StringUtil</code> is the class used for doing string manipulation
 */
public class StringUtil {
	
    public static final char KEYWORD_DELIMITER_CHAR = ';';
    public static final String KEYWORD_DELIMITER = ";"; 
	
    /**
     * Each element must be a String; a non-String element throws ClassCastException. Elements are
     * trimmed but empty ones are kept, so ["a ", " ", "b"] with ", " gives "a, , b". An empty list
     * gives "".
     */
    public static String formatKeywords(List stringList, String spacer) {
        StringBuffer buffer = new StringBuffer();
        boolean first = true;

        for(Iterator it = stringList.iterator(); it.hasNext();) {
            if (!first) {
                buffer.append(spacer);
            }
            else {
                first = false;
            }
            buffer.append(((String)it.next()).trim().toString());
        }
        return buffer.toString();
    }
    
    /**
     * StringTokenizer skips empty tokens and does not trim, so "a;;b " yields ["a", "b "]. A null
     * argument throws.
     */
    public static Vector getKeywordsAsVector(String keywordsAsString)
    {
        Vector rc = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(keywordsAsString, KEYWORD_DELIMITER);
        while (tokenizer.hasMoreTokens()) {
            String word = tokenizer.nextToken();
            rc.add(word);
        }
        
        return rc;
    }

    /**
     * Convert a String into another String with char length specified by parameter maxLength
     * @param orgStr
     * @return
     */
    public static String getControlledLengthString(String orgStr, int maxLength) {
    	String rc = orgStr;
        if (orgStr != null && orgStr.length() > maxLength) {
        	rc = orgStr.substring(0, maxLength) + "...";
        }
        return rc;
    }
    
	/**
	 * Form the full mime type by combining baseMimeType and codepage
	 * @param baseMimeType
	 * @param codePage
	 * @return
	 */
	public static String formFullMimeTypeString(String baseMimeType, String codePage) {
		return baseMimeType + ";" + (codePage != null && codePage.length() > 0 ? "codepage=" + codePage : "");
	}
	
	/**
	 * Change the string presentation to the form that the application expect,  and return it.
	 * The first "///" becomes "//" and "%20" becomes a space.
	 * @param uriStr
	 * @return
	 */
	public static String processURIStrToEndUserStr(String uriStr) {
		String rc = null;
		if (uriStr != null && uriStr.length() > 0) {
			rc = uriStr.replaceFirst("///", "//");
			rc = rc.replaceAll("%20", " ");
		}
		return rc;
	}
	
	/**
	 * Change the string presentation to the form that URI class expect,  and return it.
	 * The first "//" becomes "/" and spaces become "%20".
	 * @param userStr
	 * @return
	 */
	public static String processEndUserStrToValidURIStr(String userStr) {
		String rc = null;
		if (userStr != null && userStr.length() > 0) {
			rc = userStr.replaceFirst("//", "/");
			rc = rc.replaceAll(" ", "%20");
		}
		return rc;
	}
}
