/*
 * JUnit tests that read two scatter XML resources into strings before each test, parse them with
 * VizMl.getInstance, and check the version string and the per-position version numbers that each
 * parsed document reports. setUp fills the two string fields the tests read, so the tests rely on
 * the framework calling setUp before each test method.
 */
package com.qualara.vis.support.vizml;

import java.io.InputStream;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * class which defines a VizMlTest.
 */ 
public class VizMlTest extends TestCase {

	/**
	 * Without a leading slash, these paths resolve relative to this class's package.
	 */
	private static final String VERSION_ONE_RESOURCE = "resource/scatter1.xml";
	private static final String VERSION_TWO_RESOURCE = "resource/scatter2.xml";
	private String versionOneX;
	private String versionTwoX;

	// constructor
	public VizMlTest(final String name) {
		super(name);
	}

	/**
	 * The suite collects every public test method of this class by reflection.
	 */
	public static TestSuite suite() {
		return new TestSuite(VizMlTest.class);
	}

	static public void main(String[] args) {
		TestRunner.run(VizMlTest.suite());
	}

	public void setUp() throws Exception {
		// get version one string.
		InputStream inStream = this.getClass().getResourceAsStream(VERSION_ONE_RESOURCE);
		byte[] bytes0_99 = new byte[inStream.available()];
		inStream.read(bytes0_99);
		inStream.close();
		// The bytes are decoded with the platform default charset.
		this.versionOneX = new String(bytes0_99);

		// get version two string.
		inStream = this.getClass().getResourceAsStream(VERSION_TWO_RESOURCE);
		byte[] bytes1_0 = new byte[inStream.available()];
		inStream.read(bytes1_0);
		inStream.close();
		this.versionTwoX = new String(bytes1_0);
	}

	public void testVersion1() throws Exception {
		
		VizMl versionOne = VizMl.getInstance(this.versionOneX);
		assertEquals("Version not correct.", versionOne.getVersion(), "1.3");
	}

	public void testVersion2() throws Exception {
		
		VizMl versionTwo = VizMl.getInstance(this.versionTwoX);
		assertEquals("Version not correct.", versionTwo.getVersion(), "2.0");
	}
	
	public void testGetVersionNumber() throws Exception {
		
		VizMl versionOne = VizMl.getInstance(this.versionOneX);
		// Index 0 is the leading part, so for "1.3" index 0 gives 1 and index 1 gives 3.
		assertTrue("Version significance 1 not correct", versionOne.getVersionNumber(0).intValue() == 1);
		assertTrue("Version significance 2 not correct", versionOne.getVersionNumber(1).intValue() == 3);
		// Indexes outside the parts, here 3 and -1, must give null rather than throw.
		assertTrue("Should have gotten null for invalid significance 3", versionOne.getVersionNumber(3) == null);
		assertTrue("Should have gotten null for invalid significance -1", versionOne.getVersionNumber(-1) == null);
	}
}
