package com.qualara.vis.imagetester.tests;

import java.io.File;
import java.util.List;

/**
 * An interface for classes that produce ImageTest instances.
 */
public interface ImageTestProvider {
	/**
	 * Returns the tests built from f; it may be empty.
	 */
	public List getTests(File f, TestEnvironment env);
}
