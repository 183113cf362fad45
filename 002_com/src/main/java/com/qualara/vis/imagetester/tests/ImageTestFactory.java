package com.qualara.vis.imagetester.tests;

import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.ExtensionFilter;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.RecursiveFileIterator;
import com.qualara.vis.util.Utilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Factory class that takes in raw Input data and produces a List of
 * ImageTest instances to test the supplied set.  Is <em>not</em>
 * design for concurrent access or safety.
 */
public class ImageTestFactory
{
	//stylesheet action; not used by this class.
	private StyleSheetAction action;
	
	//Used for tracking the routines that make individual Tests objects..
	private HashMap typeMap = new HashMap();

	//List of known extensions to be searched for.
	private String[] extensions = null;

	//"Specialized" extension that signals that a file must provide
	// more than one test.
	private String specialExtension = null;

	//The testProviders for files with the special extension.
	private ImageTestProvider[] multipleTestProviders = null;
	
	/**
	 * Returns a List of ImageTest instances for the supplied source directory.
	 * If <code>ignoreDirs</code> is true, this method makes Tests
	 * for the single file in the supplied File.
	 * @param dir a well-defined File pointing to a real file or directiory.
	 * If <code>dir</code> is a directory, Tests will be made for the files
	 * stored within, either recursively or not.
	 * @param ignoreDirs true if only the file <code>dir</code> itself is to be tested.
	 * @param recursive Recursively descend into <code>dir</code> seeking supported file types for
	 * which appropriate tests will be made. Ignored if <code>ignoreDirs</code> is true.
	 * @param env context information about the paths to the supplied data.
	 * @param root the base directory handed to the recursive file search.
	 * @return a List of Test objects for processing.
	 * @throws ClassNotFoundException if this method can't find the class specified
	 * in the supplied java file.
	 * @throws IOException if the information in <code>dir</code> or <code>root</code> can't be
	 * accessed for some reason.
	 */	
	public List getResultList(File dir, boolean ignoreDirs, boolean recursive, TestEnvironment env, File root) throws ClassNotFoundException, IOException {
		// With ignoreDirs set, dir is handed straight to the file-only path, so recursive and root
		// are never consulted.
		if (ignoreDirs)
			return getFileOnlyTests(dir, env);
				
		List result = new ArrayList();
		// Results are grouped by extension in the order of the extensions array, not by file;
		// extensions must be set before this call.
		for (String ext : extensions)
			result.addAll(getAllTestsOfType(dir, ext, recursive, env, root));
		return result;		
	}

	/**
	 * Factory method that produces a List of the ImageTests packaged within the supplied
	 * <code>dir</code>.  Does not descend into sub directories.  This method presumes that the
	 * <code>dir</code> instance is a File referencing the real file of the supported type. 
	 * @param dir a well-defined File pointing to a real file.
	 * @return a List of Tests from the supplied file.
	 */
	protected List getFileOnlyTests(File dir, TestEnvironment env) {
		// Files ending in the special extension go to every multiple provider instead of the
		// per-extension map, and their results are concatenated in array order.
		if (!(specialExtension == null) &&
			dir.getName().toLowerCase(Locale.US).endsWith(specialExtension)) {
			List result = new ArrayList();
			for (ImageTestProvider multipleTestProvider : multipleTestProviders) {
				result.addAll(multipleTestProvider.getTests(dir, env));
			}
			return result;
		}
		else
			return makeTests(dir, env);
	}
	
	/**
	 * Collects the Tests for all files with the supplied extension in <code>dir</code>,
	 * searching recursively if requested.  Files for which no test can be made are
	 * skipped and a warning is logged.
	 * @return a Collection of Test objects created by the factory.
	 */
	protected List getAllTestsOfType(File dir, String ext, boolean recursive, TestEnvironment env, File root) {
		// A failure on one file is logged and skipped, so the returned list holds the tests of
		// every file that did succeed.
		List result = new LinkedList();
		Iterator fileIter = null;
		if (recursive)
			fileIter = new RecursiveFileIterator(dir, new ExtensionFilter(ext), root);
		else {
			// listFiles returns null when dir is not a readable directory, and Arrays.asList would
			// then throw a NullPointerException.
			File[] dirContents = dir.listFiles(new ExtensionFilter(ext));
			fileIter = Arrays.asList(dirContents).iterator();
		}
		File f;
		while (fileIter.hasNext()) {
			f = (File)fileIter.next();
			try {
				// The extension comparison lowercases only the file name, so specialExtension must
				// itself be given in lower case to match.
				if (!(specialExtension == null)&&
					f.getName().toLowerCase(Locale.US).endsWith(specialExtension)) {
					for (int j = 0; j < multipleTestProviders.length; ++j) 
						result.addAll(multipleTestProviders[j].getTests(f, env));
				}
				else 
					result.addAll(makeTests(f, env));
			}
			catch(Exception e) {
				Logger.getLogger("com.qualara.vis").log(Level.WARNING, "Could not make acceptance test for "+ f);
				e.printStackTrace();
			}	
		}
		return result;
	}

	/**
	 * Sets the valid extensions available to this TestFactory.
	 */
	public void setExtensions(String[] extensions) {
		this.extensions = extensions;		
	}

	/**
	 * Provides a special IMageTestProvider for a particular file extenion.
	 */
	public void setMultipleImageTestProviders(String specialExtension,
		ImageTestProvider[] multipleTestProviders) {
        this.specialExtension = specialExtension;
        this.multipleTestProviders = multipleTestProviders;
    }

	/**
	 * Stores the type of Test object to use for a particular file extension.
	 */
	private void addTestType(String ext, ImageTestProvider tp) {
		typeMap.put(ext, tp);
	}

	/**
	 * Maintains a list of the testProviders to actually create the tests.
	 * Each extension has a routine that knows how to configure the test.
	 * Some are very simple, others require actual strategy funcationality.
	 */
	public void addTest()	{
		// Only ".xml" and ".gpl" get providers; any other extension stays out of typeMap, and
		// makeTests would then dereference a null provider for it.
		for (int i = 0; i < extensions.length; i++) {
			if (extensions[i].equals(".xml")) {
				addTestType(".xml",  new ImageTestProvider() {
					public List getTests(File dir, TestEnvironment env) {						
						try {
							List result = new ArrayList();
							// The XmlTest is always added first, and the table tests receive it,
							// so they depend on that same instance.
							XmlTest xmlTest = new XmlTest(dir, env);							
							result.add(xmlTest);
							
							String text = Utilities.readFileContents(dir);
							// Text, CSV, tabbed and HTML table tests are added only for files that
							// hold a single table.
							if (isSingleTable(text)) {
								result.add(new TableTextTest(dir, env, xmlTest));
								result.add(new TableCsvTest(dir, env, xmlTest));
								result.add(new TableTabbedTest(dir, env, xmlTest));
								result.add(new TableHtmlTest(dir, env, xmlTest));
							}
							
							return result;
						}
						catch(IOException ioe) {							
							// If the file cannot be read, the whole file yields no tests,
							// including the XmlTest that was already built.
							return Collections.EMPTY_LIST;
						}
					}
				});
			}
			else if (extensions[i].equals(".gpl"))
				addTestType(".gpl", new ImageTestProvider() {
					public List getTests(File dir, TestEnvironment env) {
						try {
							return Collections.singletonList(new GplTest(dir, env));
						}
						catch (IOException e) {
							return Collections.EMPTY_LIST;
						}
					}
				});	
		}		
	}
		
	/**
	 * Returns true if the supplied String contains a "&lt;tableLayout" and at most
	 * one "&lt;graph" and at most one "&lt;interval".
	 */
	private boolean isSingleTable(String text) {
		// indexOf equals lastIndexOf when the tag occurs once or not at all; for example, two
		// "<graph" tags at 10 and 50 give 10 != 50, which returns false.
		return text.indexOf("<tableLayout") != -1 &&
		    text.indexOf("<graph") == text.lastIndexOf("<graph") &&
		    text.indexOf("<interval") == text.lastIndexOf("<interval");
	}

	/**
	 * Used to dispatch files to the routines for the purpose of producing
	 * ChartXML tests.
	 * @param dir the resource for the test.  Must be a real file.
	 * @param env context information for the test.
	 * @return a List of ImageTest objects for the supplied input.  Can't be null.
	 */
	public List makeTests(File dir, TestEnvironment env) {
		// A ".java" name is matched before the extension table, so it is handled by reflection
		// even if ".java" is also listed.
		if (dir.getName().toLowerCase(Locale.US).endsWith(".java"))
			return getAPITests(dir, env);
				
		for (int j = 0; j < extensions.length; j++) {
			if (extensions[j].equals(".java"))
				continue;
				
			// The first listed extension that ends the name wins, so the order of the extensions
			// array decides which rule applies when two of them overlap.
			if (dir.getName().toLowerCase(Locale.US).endsWith(extensions[j]))
				return ((ImageTestProvider)typeMap.get(extensions[j])).getTests(dir, env);
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Makes ApiTest objects to facilitate java code based testing.
	 * @param dir the File resource to use to facilitate the test.
	 * @param env context information for the test instance.
	 * @return a List of ApiTests for the supplied input.
	 */
	private List getAPITests(File dir, TestEnvironment env)
	{
		String className = getClassNameFromFileName(dir);
		Class testSuiteClass = null;
		Class vizTestSuiteClass = null;
		Object testSuiteInst = null;
		Object vizTestSuiteInst = null;
		// If loading, instantiating or running globalSetUp fails, the file is dropped quietly with
		// an empty list.
		try {
			testSuiteClass = getTestSuiteClass(className);
			testSuiteInst = getTestSuiteInstance(testSuiteClass);
			runGlobalSetup(testSuiteClass, testSuiteInst);
		}
		catch (Exception e) {
			return Collections.EMPTY_LIST;
		}
		// setUp may be null; each ApiTest is given the same Method, or null, for it.
		Method setUp = getSetupMethod(testSuiteClass);
		List imageTestMethods = getImageTestMethods(testSuiteClass);
		List result = new LinkedList();
		for (Method m : (List<Method>)imageTestMethods) {
			try {
				result.add(new ApiTest(dir, m, setUp, env));
			} catch (IOException ioe) {
				Log.warning("Could not make test for method "+ m);
			}
		}
		return result;
	}

	/**
	 * returns a File name sans the java extension - which is .java.
	 */
	private static String getClassNameFromFileName(File dir) {
		String testName = dir.getName();
		// Assumes the name ends in ".java": "ChartTest.java" gives "ChartTest"; a name shorter
		// than five characters throws.
		return testName.substring(0, testName.length() - ".java".length());
	}
	
	/**
	 * Returns a loaded Class object for the supplied class name, loaded
	 * using the FileClassLoader.
	 * @param className well formed classname.
	 * @return a loaded Class instance for the supplied String.
	 */
	private Class getTestSuiteClass(String className) throws ClassNotFoundException
	{
		Class testSuiteClass;
		try {
			// Basically, we have class files on disk. We use FileClassLoader to load them.
			ClassLoader cl = new FileClassLoader(".");
			testSuiteClass = cl.loadClass(className);
		}
		catch (ClassNotFoundException e) {
			Log.warning("Exception ocurred attempting to load "+ className);
			throw e;
		}		
		
		return testSuiteClass;
	}

	/**
	 * Returns the new instance of the supplied class.  Logs and rethrows
	 * any exception.
	 */
	private Object getTestSuiteInstance(Class testSuiteClass) throws Exception {
		Object testSuiteInst;
		try {
			// newInstance needs an accessible no-argument constructor; without one the exception
			// is logged and rethrown.
			testSuiteInst = testSuiteClass.newInstance();
		}
		catch (Exception ie) {
			Log.warning("Exception occurred attempting to create a test suite instance for" + testSuiteClass);
			throw ie;
		}
		return testSuiteInst;
	}

	/**
	 * Executes the globalSetUp method of an instance of the supplied class.
	 * This method eats any NoSuchMethodExpection (if such occurs) but
	 * rethrows any other type.
	 * @param testSuiteClass a valid Class object that implements the
	 * globalSetUp method.
	 * @param testSuiteInst an instance of the implementing class.
	 */
	private void runGlobalSetup(Class testSuiteClass, Object testSuiteInst) throws Exception {
		try {
			// A class with no public no-argument globalSetUp is allowed; any other failure aborts
			// the whole file.
			Method m = testSuiteClass.getMethod("globalSetUp");
			m.invoke(testSuiteInst);
		}
		catch (NoSuchMethodException nsme) {} //eat this one since it is OK!
		catch (Exception ie) {
			Log.warning("Exception occurred attemping to call the globalSetUp method for " + testSuiteClass);
			throw ie;
		}
	}

	/**
	 * Returns the setUp method for the supplied class.  Should the
	 * setUp method not exist, or the implementing class lack access
	 * to the setUp routine this method will return null.
	 */
	private Method getSetupMethod(Class testSuiteClass)
	{
		Method setUp = null;
		try {
			// Setup is OK to be null
			setUp = testSuiteClass.getMethod("setUp", (Class[])null);
		}
		catch (NoSuchMethodException nsme) {}
		catch (SecurityException se) {}
		
		return setUp;
	}

	/**
	 * Returns a List of test methods for the supplied class.
	 * <em>N.B.</em> this List can be empty, but it can't be null!
	 */
	private static List getImageTestMethods(Class testSuiteClass)
	{
		ArrayList result = new ArrayList();
		Method[] m = testSuiteClass.getMethods();
		for (int i = 0; i < m.length; i++) {
			// Only public methods count, including inherited ones, that start with "test", take no
			// arguments and return exactly VisualizationSpecification, not a subtype.
			if (m[i].getName().startsWith("test") && m[i].getParameterTypes().length == 0) {
				if (m[i].getReturnType().equals(VisualizationSpecification.class))
					result.add(m[i]);
			}
		}
		return result;
	}
	
	public static class FileClassLoader extends ClassLoader {
			
		//the root directory for the class
		private String root;

		public FileClassLoader(String root) {
			if (root == null)
				throw new IllegalArgumentException("Null root directory");
			this.root = root;		
		}

		/**
		 * Loads the class object for the supplied java qualified name ( packageNames And Dots!).
		 * @param name the name to load.
		 */
		protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException
		{
			// Loaded and system classes take precedence, so a class file under root never shadows
			// a class already on the classpath.
			Class c = findLoadedClass(name);	
			if (c == null) {
				try {
					c = findSystemClass(name);
				}
				catch (Exception e) {}
			}

			if (c == null) { 
				// "a.b.C" maps to "a/b/C.class" under root, using the platform separator.
				String cfName = name.replace('.', File.separatorChar) + ".class";
				try {
					byte[] data = loadClassData(cfName);
					c = defineClass(name, data, 0, data.length);
					if (c == null)
						throw new ClassNotFoundException(name);
				}
				catch (IOException ioe) {								
					throw new ClassNotFoundException("Error reading file: "+ cfName);
				}
			}
			
			if (resolve)
				resolveClass(c);
		
			return c;
		}

		/**
		 * Returns a byte array populated with the bytes from the specific class file.
		 * @param name the path of the class file, relative to the root directory.
		 */
		private byte[] loadClassData(String name) throws IOException {
			File f = new File(root, name);
			// The file length is truncated to int; readFully throws if fewer bytes arrive.
			byte[] data = new byte[(int)f.length()];
			FileInputStream fis = new FileInputStream(f);
			DataInputStream dis = new DataInputStream(fis);
			dis.readFully(data);
			dis.close();
			return data;
		}
	}
}
