package com.qualara.vis;

/**
 * Receives reports on how far a visualization build or run has got, and tells the visualization
 * whether to stop.
 *
 * @see Visualization#setProgress(Progress)
 */
public interface Progress {

	/**
	 * The stage of the work being reported.
	 */
	public enum ProgressType {
		/**
		 * These constant names are the text of name() and valueOf(), so renaming one changes that
		 * text.
		 */
		ReadingData,
		ProcessingData,
		Building,
		GettingResults
	}

	/**
	 * Asked during the work; returning true stops it.
	 *
	 * @return true when the work in progress should be abandoned
	 */
	public boolean abort();

	/**
	 * Reports the fraction of the work done so far.
	 *
	 * @param type the stage of the work
	 * @param fractionCompleted from 0 (just started) to 1 (done)
	 */
	public void report(ProgressType type, double fractionCompleted);
}
