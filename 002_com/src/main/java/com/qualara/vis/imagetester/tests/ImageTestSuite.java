package com.qualara.vis.imagetester.tests;

import com.qualara.vis.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A class the discovers a set of appropriate ImageTest resouces and governs
 * their processing.  Maintains a List of ImageTest instances and notifies
 * listeners of progress and changes.  Uses an ImageTestFactory
 * to generate the List of ImageTest instances and provides it with a TestEnvironment
 * object to support successful reference resolutions.
 */
public class ImageTestSuite {

	//Shared lock guarding the start of the working thread across
	// all testSuite instances.
	private static String lock = "";
	
	//All goes much more smoothly with a thread to guide the way.
	private Thread workingThread;
	
	//The List of ImageTest instances to be managed.
	private List tests;

	//Indicates whether test files are to be searched recursively.
	private boolean recursive;
	
	//the class that will actually load the files for testing.
	private ImageTestFactory factory;
	
	//contextual information about the environment tests take place in.
	private TestEnvironment testEnvironment;

	//The list of progress listeners.
	private List progressListeners;

	//The list of suite listeners.
	private List suiteChangeListeners;
	
	public ImageTestSuite(ImageTestFactory factory) {
		tests = new ArrayList();
		this.factory = factory;
		testEnvironment = new TestEnvironment();
		progressListeners = new LinkedList();
		suiteChangeListeners = new LinkedList();
		recursive = true;
	}

	public TestEnvironment getTestEnvironment() {
		return testEnvironment;
	}

	public void setRecursive(boolean b) {
		recursive = b;
	}

	public void addProgressListener(ProgressListener pl) {
		progressListeners.add(pl);
	}

	public void addSuiteChangeListener(SuiteChangeListener sl) {
		suiteChangeListeners.add(sl);
	}
	
	public int getChangeCount()	{
		int result = 0;
		// Counts results that are none of untested, pass, fail or GPL-only pass, which means the
		// error and mismatch kinds.
		for (int i = 0; i < getTestCount(); i++) {
			Test t = getTest(i);
			if (t.getResult() != Result.UNKNOWN_UNTESTED &&
				t.getResult() != Result.PASS &&
				t.getResult() != Result.FAIL &&
				t.getResult() != Result.PASS_GPL_ONLY)
				result++;
		}
		return result;
	}

	public int getFailureCount() {
		int result = 0;
		for (int i = 0; i < getTestCount(); i++) {
			Test t = getTest(i);
			// Anything run that neither passed nor was unsupported counts as a failure, and that
			// includes PASS_GPL_ONLY.
			if (t.getResult() != Result.UNKNOWN_UNTESTED && 
				t.getResult() != Result.PASS &&
				t.getResult() != Result.UNSUPPORTED)
					result++;
		}
		return result;
	}
	
	public int getValidCount() {
		int result = 0;
		for (int i = 0; i < getTestCount(); i++) {
			if (getTest(i).getResult() != Result.UNKNOWN_UNTESTED)
				result++;
		}
		return result;
	}
	
	public int indexOf(Test t) {
		for (int i = 0; i < getTestCount(); i++) {
			if (getTest(i) == t)
				return i;
		}
		return -1;
	}
	
	public void removeProgressListener(ProgressListener pl) {
		progressListeners.remove(pl);
	}

	public void removeSuiteChangeListener(SuiteChangeListener sl) {
		suiteChangeListeners.remove(sl);
	}
	
	/**
	 * Descents into the List of Tests and executes them.
	 */
	public void runAllTests() {
		// The previous run is only interrupted, not joined, so two runs can briefly overlap on the
		// same tests.
		if (workingThread != null &&
				workingThread.isAlive())
			workingThread.interrupt();

			//Lock the object, then create the thread
			//and return ...
		synchronized(lock) {
			Runnable r = new Runnable() {
				public void run() {
					long time = 0;
					String message = null;
					Thread.currentThread().setPriority(4);
					// reset runs on the worker thread, so the results are cleared before the first
					// test is run.
					reset();
					try {
						Test t;
						time = System.currentTimeMillis();
						for (int i = 0; i < getTestCount(); i++) {
							t = getTest(i);
							message = getTest(i).getTestName();
							Log.info(message);
							fireUpdateProgress(message);
							t.run();
							// The sleep gives an interrupt a point to end the loop; t.run itself
							// is not interrupted.
							Thread.sleep(1);
						}
						time = System.currentTimeMillis() - time;
						System.out.println("Time taken to run "+
							getTestCount() + " tests: " + (time / 100) / 10.0 + " seconds");
					}
					catch (InterruptedException e) {}
					// The empty message tells listeners the run is over, whether it completed or
					// was interrupted.
					fireUpdateProgress("");
				}
			};
			workingThread = new Thread(r);
			workingThread.start();
		}
	}

	/**
	 * Resets all the run tests to an unexecuted state.
	 */
	public void reset() {
		for (int i = 0; i < getTestCount(); i++)
			getTest(i).reset();
	}
	
	public int getTestCount() {
		return tests.size();
	}

	public Test getTest(int i) {
		return (Test)tests.get(i);
	}
	
	protected void fireUpdateProgress(String s) {
		ProgressEvent pe = new ProgressEvent(this, s);
		for (Iterator iter = progressListeners.iterator(); iter.hasNext(); ) 
			((ProgressListener)iter.next()).updateProgress(pe);
	}

	/**
	 * Given a File resource, populates the available tests for this suite instance.
	 * File objects of directories descent into those directories and add any supported
	 * files contained within.
	 * @param f the File resource to search for supported input types.
	 */
	public void setTarget(File f, File root) 
		throws IOException, ClassNotFoundException {
		setTarget(f, false, root);			
	}

	/**
	 * Given a File resource, populates the available tests for this suite instance.
	 * File objects of directories descent into those directories and add any supported
	 * files contained within.
	 * @param f the File resource to search for supported input types.
	 * @param onlyFileInDir if true then f is the file in directory for which the tests will
	 * be run.
	 */
	public void setTarget(File f, boolean onlyFileInDir, File root) 
		throws IOException, ClassNotFoundException {
		if (onlyFileInDir) {
			// The source and result directories are set only once; later targets keep the first
			// ones.
			if (testEnvironment.getSourceDirectory() == null) {
				getTestEnvironment().setSourceDirectory(f.getParentFile());
				getTestEnvironment().setKnown(null);
			}
			if (testEnvironment.getResultDirectory() == null)
				getTestEnvironment().setResultDirectory(f.getParentFile());
		}
		else {
			if (testEnvironment.getSourceDirectory() == null) {
				getTestEnvironment().setSourceDirectory(f);
				getTestEnvironment().setKnown(null);
			}
			if (testEnvironment.getResultDirectory() == null)
				getTestEnvironment().setResultDirectory(f);
		}
		// The factory runs before the old tests are cleared, so if it throws, the current list
		// stays unchanged.
		List result = factory.getResultList(f, onlyFileInDir, recursive, testEnvironment, root);
		fireTestsCleared();
		tests.clear();
		for (Iterator iter = result.iterator(); iter.hasNext();  ) {
			Test t = (Test)iter.next();
			tests.add(t);
			fireTestAdded(t);
		}			
	}

	private void fireTestsCleared() {
		for (Iterator iter = suiteChangeListeners.iterator(); iter.hasNext(); ) 
			((SuiteChangeListener)iter.next()).testsCleared();
	}
	
	protected void fireTestAdded(Test t) {
		SuiteChangedEvent sce = new SuiteChangedEvent(this, t);
		for (Iterator iter = suiteChangeListeners.iterator(); iter.hasNext(); ) 
			((SuiteChangeListener)iter.next()).testAdded(sce);
	}
	
}
