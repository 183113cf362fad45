package com.qualara.vis.imagetester.tests;

/**
 * A enum like class for featuring the return signals from an ImageTest instance.
 */
public class Result
{
	//The test is not executed
	public static final Result UNKNOWN_UNTESTED = new Result("Untested");

	//the XML is invalid.
	public static final Result UNKNOWN_INVALID_CHARTXML =
		new Result("Invalid XML");

	//the engine failed.
	public static final Result UNKNOWN_VISUALIZATION_ENGINE_EXCEPTION =
		new Result("Engine failed");

	public static final Result UNKNOWN_NEEDS_USER_INSPECTION =
		new Result("Needs User Inspection");

	// The generated XML had a different specification.
	public static final Result MISMATCHED_VISUALIZATION_SPECIFICATION = new Result("Generated XML had different Specification");

	// This Result is the same as PASS, but the graph was only specified in GPL, not chartxml.
	public static final Result PASS_GPL_ONLY = new Result("Pass GPL Only");
	// A general failure.
	public static final Result ERROR = new Result("Error");
	// Indicates a successful test case.
	public static final Result PASS = new Result("Pass");
	// Indicates a failed test case.
	public static final Result FAIL = new Result("Fail");
	// Indicates the test is not supported.
	public static final Result UNSUPPORTED = new Result("Unsupported");
	
	/**
	 * The name strings are for display only; two results with equal names are still distinct
	 * constants.
	 */
	public static final Result VISUALIZATION_ENGINE_GENERATED = new Result("Engine detected error");
	public static final Result UNTRANSLATEABLE_GPL = new Result("Error translating GPL");
	public static final Result UNPARSEABLE_GPL = new Result("GPL did not parse");
	public static final Result UNKNOWN_XML_SAME_IMAGE_CHANGED = new Result("XML same, Image changed"); 

	private final String name;
	
	private Result(String name) {
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
}
