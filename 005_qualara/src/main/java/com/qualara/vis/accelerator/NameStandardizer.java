package com.qualara.vis.accelerator;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * NameStandardizer is used to mainly provide an alias to a field name.
 * It always assumes that the field passed in is constant from one call
 * to the next. Only fields that contain non-"word" characters, or that are
 * named like an alias, are aliased, so no alias equals a field name that
 * passes through unchanged.
 *
 */
public final class NameStandardizer {

	/**
	 * Always initialize to one; see {@link StaticDebugger#reset()}.
	 */
	private static int counter = 1;
	/**
	 * Prefix of every generated alias.
	 */
	private static final String BASE_NAME = "F";
	/**
	 * Maps each original field id to its generated alias; shared by all callers and cleared only
	 * by StaticDebugger.reset().
	 */
	private static final Map<String,String> names = new HashMap<String,String>(20);
	/**
	 * This represents the validity criteria of an ID in XML.
	 */
	private static final Pattern validId = Pattern.compile("\\w+");
	/**
	 * The form of a generated alias; an id of this form is aliased as well.
	 */
	private static final Pattern aliasForm = Pattern.compile(BASE_NAME + "\\d+");

	private NameStandardizer() {
		//cannot be instantiated
	}

	/**
	 * Word-character ids pass through unchanged, unless named like an alias such as "F3"; any
	 * other id gets a stable alias for the process lifetime.
	 */
	public static String standardize(String id) {
		assert id != null;
		if(validId.matcher(id).matches() && !aliasForm.matcher(id).matches()) {
			return id;
		} else {
			return lookup(id);
		}
	}

	/**
	 * Test hook that exposes and resets the static alias state; reset restarts numbering at F1, so
	 * earlier aliases can be handed out again.
	 */
	public static final class StaticDebugger {
		public static String getNextName() {
			return NameStandardizer.getNextName();
		}
		public static String peek(String id) {
			return names.get(id);
		}
		public static void reset() {
			counter = 1;
			names.clear();
		}
	}

	/**
	 * @return name based on the internal counter
	 */
	private static String getNextName() {
		// With counter at 3 this yields "F3"; reading does not advance the counter.
		return BASE_NAME + String.valueOf(counter);
	}

	/**
	 * Synchronized so that two threads asking for the same new id get one alias and no alias is
	 * issued twice.
	 */
	private static synchronized String lookup(String id) {
		assert id != null;
		String safeName = names.get(id);
		if(safeName == null) {
			safeName = makeName();
			names.put(id, safeName);
		}
		assert safeName != null && validId.matcher(safeName).matches() : "Problem with new name: "+safeName;
		return safeName;
	}

	/**
	 * Reads, then increments, so the first alias issued is F1, then F2, and so on.
	 */
	private static synchronized String makeName() {
		String safeName = getNextName();
		counter++;
		return safeName;
	}
}
