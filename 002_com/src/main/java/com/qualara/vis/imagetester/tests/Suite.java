package com.qualara.vis.imagetester.tests;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Suite
{
	private String className;
	private Object testSuiteInst;
	private File testFile;
	private File imageDir;
	private ArrayList tests;
	
	public static Suite makeTestSuite(File testFile) {
		try {
			Suite ts = new Suite(testFile);
			// A null return covers a load failure, an instantiation failure, a missing image
			// directory and a class with no test methods.
			if (ts.populateTests())
				return ts;
			else
				return null;
		}
		catch (Exception e) {
			return null;
		}
	}

	private boolean populateTests() throws Exception {
		Class testSuiteClass = null;
		try {
			System.out.println("className = "+ className);
			testSuiteClass = Class.forName(className);
		}
		catch (ClassNotFoundException cnf) {
			System.out.println("Exception ocurred attempting to load testSuiteClass.");
			cnf.printStackTrace();
			throw cnf;			
		}
		
		try {
			testSuiteInst = testSuiteClass.newInstance();
		}
		catch (Exception ie) {
			System.out.println("Excpetion occurred attempting to create testSuiteInst.");
			ie.printStackTrace();
			throw ie;
		}
		
		try {
			// Unlike the factory, a failing globalSetUp here is only printed, and the population
			// goes on.
			Method m = testSuiteClass.getMethod("globalSetUp", (Class[])null);
			m.invoke(testSuiteInst, (Object[])null);
		}
		catch (NoSuchMethodException nsme) {} //eat this one!
		catch (Exception ie) {
			System.out.println("Exception occurred attemping to call the globalSetUp method for " + testSuiteClass);
			ie.printStackTrace();
		}

		Method [] imageTestMethods = getImageTestMethods(testSuiteClass);
		if (imageTestMethods.length == 0) {//we got no tests, so bomb the Suite here.		
			return false;
		}
		ImageTestFactory factory = new ImageTestFactory();
		for (int i = 0; i < imageTestMethods.length; i++) 
			tests.addAll(factory.makeTests(new File(imageTestMethods[i].getName()), new TestEnvironment()));
		return true;
	}

	/** 
	 * Returns the Methods from the test suite that generate visualization xml.
	 * Only public methods whose name starts with "test", that take no parameters
	 * and return a visualization specification are included.
	 */
	public static Method[] getImageTestMethods(Class testSuiteClass) {
		ArrayList result = new ArrayList();

		Method [] m = testSuiteClass.getMethods();
		for (int i = 0; i < m.length; i++) {
			if (m[i].getName().startsWith("test") && m[i].getParameterTypes().length == 0) {
				// Matches on the return type name, not the Class, so a copy loaded by another
				// loader still matches.
				if (m[i].getReturnType().getName().equals("com.qualara.vis.specification.VisualizationSpecification"))
					result.add(m[i]);
			}
		}
		return (Method[])result.toArray(new Method[0]);
	}
	
	// Derives the className and image directory from the supplied test file.
	private Suite(File testFile) throws Exception {
		tests = new ArrayList();
		this.testFile = testFile;
		parseTestFile();
	}
	
	/**
	 * Populates the instance variables with the correct values for the supplied testFile.
	 * Presumes a path that contains the strings com and testcase.
	 */
	private void parseTestFile() throws Exception {
		String testPath = testFile.getPath();
		int strIndex = (File.separator + testPath).indexOf(File.separator + "com" + File.separator);
		// Takes everything from the first "com" directory and drops six characters, which fits a ".class"
		// ending: "x/com/a/C.class" gives "com/a/C".
		className = testPath.substring(strIndex, testPath.length()-6);
		// Both backslashes and forward slashes are turned into dots.
		className = className.replace('\\', '.').replace('/', '.');
		strIndex = className.indexOf("testcase");
		// Skips "testcase" plus one separator; if either index is -1 this throws.
		String relativeName = className.substring(strIndex+9);
		strIndex = relativeName.lastIndexOf('.');
		String imageDirStr = relativeName.substring(0, strIndex);
		imageDir = new File("results/"+imageDirStr);
		if (!imageDir.exists() &&
			!imageDir.mkdirs()) 
			throw new Exception("No image directory and unable to create one");
	}	
}
