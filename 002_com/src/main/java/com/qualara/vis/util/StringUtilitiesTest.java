/*
 * JUnit 3 tests for StringUtilities. They cover splitting with trimming and other separators,
 * escape handling in toArray, and readString over a 5000-byte stream.
 */
package com.qualara.vis.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * 
 * Function tests for the StringUtilities class
 */
public class StringUtilitiesTest extends TestCase {
    /**
     * Builds the suite by reflection from every public test method.
     */
    private static TestSuite suite() {
        return new TestSuite(StringUtilitiesTest.class);
    }

    /**
     * Main method to run the test case
     */
    public static void main(String args[]) {
        TestRunner.run(suite());
    }

    public void testToArray() {
        String[] results = StringUtilities.toArray("foo,goo,blue,new", ',', false);
        assertEquals(4, results.length);
        assertEquals("foo", results[0]);
        assertEquals("new", results[3]);

        // With trimming on, spaces around each field are removed, as in " foo " giving "foo".
        results = StringUtilities.toArray(" foo , blue,new,goo , hue", ',', true);
        assertEquals(5, results.length);
        assertEquals("foo", results[0]);
        assertEquals("blue", results[1]);
        assertEquals("new", results[2]);
        assertEquals("goo", results[3]);
        assertEquals("hue", results[4]);

        // Check a different separator character
        results = StringUtilities.toArray("frank;dank", ';', false);
        assertEquals("frank",results[0]);
        assertEquals("dank", results[1]);
    }
    
    public void testToArrayEscapes() {
        // Make sure it understands escapes
        String [] results=StringUtilities.toArray("foo,\"foo\\,bar\" ,lo\\\\u,nou \\\"camp\\\" ",',',true);        
        assertEquals(4, results.length);
        assertEquals("\"foo,bar\"",results[1]);	// just preserves the quotes
        assertEquals("lo\\u",results[2]);		
        assertEquals("nou \"camp\"",results[3]);
    }
    
    public void testReadString() throws IOException {
    	byte [] inputChars=new byte[5000];
    	Arrays.fill(inputChars,(byte) 'A');
    	ByteArrayInputStream bais=new ByteArrayInputStream(inputChars);
    	// 5000 bytes of 'A' decoded as UTF-8 must come back as exactly 5000 characters.
    	String results=StringUtilities.readString(bais, Charset.forName("UTF-8"));
        assertEquals(5000, results.length());
        // Also checks the character at index 255.
        assertEquals(results.charAt(255),'A');
    }
}
