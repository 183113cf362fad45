package com.qualara.vis.util;

import javax.swing.SwingUtilities;

/**
 * Does a piece of work on a background thread of its own and then hands on to the event dispatch
 * thread: construct does the work off the event thread, and finished runs on the event thread
 * once construct has returned or thrown.
 */
public abstract class SwingWorker {

	private final String name;

	/**
	 * @param name the name of the background thread
	 */
	public SwingWorker(String name) {
		this.name = name;
	}

	/**
	 * Does the work; called on the background thread.
	 * @return the result of the work
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct; does nothing unless overridden.
	 */
	public void finished() {
	}

	/**
	 * Starts the background thread that calls construct.
	 */
	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// The result of construct is dropped; subclasses that need it keep it
					// themselves.
					construct();
				} finally {
					// In finally, so finished runs on the event thread even when construct throws,
					// though the exception still ends the background thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		}, name);
		thread.start();
	}
}
