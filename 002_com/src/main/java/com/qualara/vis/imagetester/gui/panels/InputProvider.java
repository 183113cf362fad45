/*
 * Supplies a Reader on request and reports failure with an IOException.
 */
package com.qualara.vis.imagetester.gui.panels;

import java.io.IOException;
import java.io.Reader;

public interface InputProvider {

	public abstract Reader getReader() throws IOException;

}
