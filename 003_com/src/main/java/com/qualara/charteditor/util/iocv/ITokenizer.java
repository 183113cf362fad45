/*
 * Yields tokens one at a time, and hasMoreElements tells whether any remain.
 */
package com.qualara.charteditor.util.iocv;

public interface ITokenizer {
    public IToken nextElement();
    public boolean hasMoreElements();
}
