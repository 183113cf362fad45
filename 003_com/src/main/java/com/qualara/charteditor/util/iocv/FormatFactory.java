/*
 * Holds one factory instance whose single anonymous worker parses a format string such as "F8.2"
 * into a Format. The worker matches the trimmed string against a table of format names, and the
 * index of the matching name becomes the format code. It then reads the width and the optional
 * decimals that follow the name.
 */
package com.qualara.charteditor.util.iocv;

import com.qualara.charteditor.util.iocvfactory.AbstractWorker;
import com.qualara.charteditor.util.iocvfactory.Factory;
import com.qualara.charteditor.util.iocvfactory.IWorker;

public class FormatFactory extends Factory {

	public static IWorker getInstance() {
		return singleton;
	}

	private FormatFactory() {

		new AbstractWorker(this) {
			/**
			 * Return the specification class loaded by the factory
			 * to produce this custom worker.
			 * @return the specification class.
			 */
			public Class getSpec() throws ClassNotFoundException {
				return Class.forName("java.lang.String");
			}


			/**
			 * Returns a parsed format object.
			 */
			public Object create(Object spec) throws Exception {
				Format format = null;
				int decimals = -1;
				int width = -1;
				int delim = -1;
				String sKey = ((String) spec).trim();

				int keyLen = sKey.length();
				delim = sKey.indexOf('.', 0);

				if (keyLen > 0) {
					for (int i = 0; i < formats.length && format == null; ++i) {

						int formatLen = formats[i].length();

						// Names are tried in table order, and empty slots are skipped. A name must
						// be shorter than the key so that digits follow it. If the numbers fail to
						// parse, the search moves on, so "DATETIME20" first fails under "DATE" and
						// then matches "DATETIME".
						if (formatLen > 0 && formatLen < keyLen && sKey.startsWith(formats[i])) {
							try {
								if (delim != -1) {
									// For "F8.2", delim is 2, so the width is parsed from "8" and
									// the decimals from "2".
									width = Integer.parseInt(sKey.substring(formatLen, delim));
									decimals = Integer.parseInt(sKey.substring(delim+1));
								} else {
									width = Integer.parseInt(sKey.substring(formatLen));
									decimals = 0;
								}
								format = new Format(i, width, decimals);
							} catch (NumberFormatException ex) {}
						}
					}
					// A non-empty string that matches no name returns null; only an empty string
					// throws.
					return format;
				}
				throw new IOCVException(this, "invalid format - " + "(null)" );
			}

			private String[] formats = {
					"",
					"A", "AHEX", "COMMA", "DOLLAR", "F",
					"", "PIBHEX", "", "", "",
					"", "RBHEX", "", "", "Z",
					"N", "E", "", "", "DATE",
					"TIME", "DATETIME", "ADATE", "JDATE", "DTIME",
					"WKDAY", "MONTH", "MOYR", "QYR", "WKYR",
					"PCT", "DOT", "cca", "ccb", "ccc",
					"ccd", "cce", "EDATE", "SDATE"
			};

		};
	}

	/*----------------------(private data members)---------------------------*/
	private final String packageName = "com.qualara.charteditor.util.iocv.";
	private static FormatFactory singleton = new FormatFactory();
}
