package com.qualara.vis.accelerator;

import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.util.Copyright;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public final class NameStandardizer
{
	/**
	 * Shared by all callers; names are numbered F1, F2 and so on in order of first lookup.
	 */
	private static int counter = 1;
	private static final Map<String, String> names = new HashMap<String, String>(20);	
	private static final Pattern validId = Pattern.compile("\\w+");
	/**
	 * The form of a generated name; an id of this form gets a generated name as well.
	 */
	private static final Pattern generatedForm = Pattern.compile("F\\d+");



	private NameStandardizer()
	{
		// disallowed
	}


	public static final class StaticDebugger
	{
		public static String getNextName()
		{
			return NameStandardizer.getNextName();
		}


		/**
		 * Returns the generated name for an id, or null if it has not been mapped.
		 */
		public static String peek(String s)
		{
			return names.get(s);
		}


		/**
		 * Clears the shared mapping, so names handed out earlier may later be reused for different
		 * ids.
		 */
		public static void reset()
		{
			counter = 1;
			names.clear();
		}
	}


	public static FieldName standardize(FieldName f)
	{
		assert f != null;
		return new FieldName(standardize(f.getId()));
	}


	private static String standardize(String s)
	{
		assert s != null;
		// Ids made only of word characters are returned unchanged, unless they have the form of a
		// generated name; any other id gets a generated name.
		if (validId.matcher(s).matches() && !generatedForm.matcher(s).matches())
			return s;
		return lookup(s);
	}


	private static String getNextName()
	{
		return "F" + String.valueOf(counter);
	}


	/**
	 * Synchronized so that two threads cannot assign different names to the same id. The same id
	 * always yields the same name until reset.
	 */
	private static synchronized String lookup(String s)
	{
		assert s != null;
		String name = names.get(s);
		if (name == null)
		{
			name = makeName();
			names.put(s, name);
		}
		assert (name != null) && validId.matcher(name).matches() : "Problem with new name: " + name;
		return name;
	}


	private static synchronized String makeName()
	{
		// Read and increment happen under the same lock so that no name is issued twice.
		final String result = getNextName();
		counter++;
		return result;
	}
}
