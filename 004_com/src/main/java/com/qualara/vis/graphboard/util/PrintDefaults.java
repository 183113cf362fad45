package com.qualara.vis.graphboard.util;

import java.awt.print.PrinterJob;

/**
 * Holds the one printer job that page setup and printing share, so the printer chosen in one
 * dialog is the one the other uses.
 */
public class PrintDefaults {

	private static PrinterJob printerJob;

	private PrintDefaults() {
	}

	/**
	 * Get the shared printer job, made on the first call.
	 * @return the printer job
	 */
	public static synchronized PrinterJob getPrinterJob() {
		// Synchronized so two first calls cannot make two jobs.
		if (null == printerJob) {
			printerJob = PrinterJob.getPrinterJob();
		}
		return printerJob;
	}
}
