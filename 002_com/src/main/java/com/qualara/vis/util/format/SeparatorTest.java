/*
 * Checks that a Format built with hidden separators writes dates with none of '.', '/', ':' or
 * '-'. testTimeStringConversions parses each sample string in every listed locale, reformats the
 * parsed Date and checks it, collecting per locale the strings that parsed. testISOString formats
 * ISO date and time strings directly. DumpResult prints such a per-locale map.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.DateTimeFormatSpecification;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import junit.framework.TestCase;

public class SeparatorTest extends TestCase
{

	Locale[] locales = {Locale.US,
						Locale.UK,
						Locale.CANADA,
						Locale.CANADA_FRENCH,
						Locale.CHINA,
						Locale.CHINESE,
						Locale.ENGLISH,
						Locale.FRANCE,
						Locale.FRENCH,
						Locale.GERMAN,
						Locale.GERMANY,
						Locale.ITALIAN,
						Locale.ITALY,
						Locale.JAPAN,
						Locale.JAPANESE,
						Locale.KOREA,
						Locale.KOREAN,
						Locale.PRC,
						Locale.SIMPLIFIED_CHINESE,
						Locale.TAIWAN,
						Locale.TRADITIONAL_CHINESE};

	/**
	 * Samples in several regional layouts; a locale that cannot parse one is not a test failure.
	 */
	String[] timeStrings = {"18-JAN-07",
							"18-JAN-2007",
							"1/18/07",
							"1/18/2007",
							"18.01.07",
							"18.01.2007",
							"07/01/18",
							"2007/01/18",
							"07018",
							"2007018",
							"2007-01-18"};
	
	String[] isotimeStrings = {"2007-01-18",
							   "08:41:38.012", 
							   "2007-01-18T08:41:38.011"};
	
	public SeparatorTest()
	{
	}
	
	public void testTimeStringConversions()
	{
		DateTimeFormatSpecification spec = new DateTimeFormatSpecification();
		spec.setHiddenSeparator(true);
		Locale locale;
		HashMap<Locale,ArrayList<String>> result = new HashMap<Locale,ArrayList<String>>();
		for(int i=0; i<locales.length; i++)
		{
			locale = locales[i];
			ArrayList<String> supported = new ArrayList<String>();
			// Each locale gets its own Format, but all share the one spec.
			Format format = new Format(spec, locale, new DateBaseSynchronization());
			for(int j=0; j<timeStrings.length; j++)
			{
				String string = timeStrings[j];
				
				try
				{
					// A ParseException here skips the string: it is neither checked nor added to
					// supported.
					Date date = format.toDate(string);
					if(spec.getHiddenSeparator())
					{
						assertNoSeparators(format.format(date).toString());
					}
					supported.add(string);
				}
				catch (ParseException e)
				{
				}
			}
			result.put(locale, supported);
		}
	}
	
	public void testISOString()
	{
		DateTimeFormatSpecification spec = new DateTimeFormatSpecification();
		spec.setHiddenSeparator(true);
		
		for(int i=0; i<locales.length; i++)
		{
			Locale locale = locales[i];
			Format format = new Format(spec, locale, new DateBaseSynchronization());
			for(int j=0; j<isotimeStrings.length; j++)
			{
				String string = isotimeStrings[j];
				if(spec.getHiddenSeparator())
				{
					// Formats the raw ISO string without first parsing it to a Date.
					assertNoSeparators(format.format(string).toString());
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void DumpResult(HashMap result)
	{
		String all;
		Set locales = result.keySet();
		Iterator iter = locales.iterator();
		
		while(iter.hasNext())
		{
			Locale locale = (Locale)iter.next();
			ArrayList supported = (ArrayList)result.get(locale);
			all = "";
			for(Object object:supported)
			{
	            String sample = (String) object;
	            all += "("+sample+")";
            }
			System.out.println("locale " + locale + " can parse : [" + all + "]");
		}
	}
	
	/**
	 * Fails on null or on any of the four separator characters; spaces, commas and other
	 * characters pass.
	 */
	private void assertNoSeparators(String s)
	{
		assertTrue(s != null);
		assertFalse(s.indexOf('.') >= 0);
		assertFalse(s.indexOf('/') >= 0);
		assertFalse(s.indexOf(':') >= 0);
		assertFalse(s.indexOf('-') >= 0);
	}
}
