/*
 * Parses date text by trying a list of DateFormat objects in order and returning the first
 * successful result, or null if every format throws ParseException. The no-argument constructor
 * fills the list with three fixed US patterns. The locale constructor puts locale-styled
 * date-time, time-only and date-only formats ahead of each matching fixed pattern. Both
 * constructors then switch every format to UTC, so input text is read as UTC.
 */
package com.qualara.vis.util.format;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VisDateParser {

	/**
	 * Order matters: DateFormat.parse(String) need not consume the whole text, so an earlier
	 * format that matches a prefix wins. For example, "2020-01-02T03:04:05.006" matches the first
	 * pattern in full, while "2020-01-02" fails it and falls through to "yyyy-MM-dd".
	 */
	private List formats;

	public VisDateParser() {
		this.formats = new LinkedList();

		// The full timestamp pattern comes first because "yyyy-MM-dd" would also accept its
		// leading date and drop the time.
		formats.add(new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS", Locale.US));
		formats.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US));
		formats.add(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US));

		// support UTC input only
		setUtcTimeZone();
	}

	public VisDateParser(Locale locale) {

		this.formats = new LinkedList();

		// A null locale falls back to the JVM default rather than failing in the style lookups.
		if (locale == null) {
			locale = Locale.getDefault();
		}

		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, locale));

		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale));

		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale));

		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale));
		formats.add(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale));

		// The fixed timestamp pattern follows the sixteen locale date-time styles and precedes the
		// time-only group.
		formats.add(new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS", Locale.US));

		formats.add(SimpleDateFormat.getTimeInstance(DateFormat.FULL, locale));
		formats.add(SimpleDateFormat.getTimeInstance(DateFormat.LONG, locale));
		formats.add(SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, locale));
		formats.add(SimpleDateFormat.getTimeInstance(DateFormat.SHORT, locale));
		formats.add(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US));

		formats.add(SimpleDateFormat.getDateInstance(DateFormat.FULL, locale));
		formats.add(SimpleDateFormat.getDateInstance(DateFormat.LONG, locale));
		formats.add(SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale));
		formats.add(SimpleDateFormat.getDateInstance(DateFormat.SHORT, locale));
		formats.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US));

		// support UTC input only
		setUtcTimeZone();
	}

	/**
	 * Must run after the list is filled, since it only touches formats present at that point.
	 */
	private void setUtcTimeZone() {

		DateFormat df = null;
		for (int i = 0; i < formats.size(); i++) {
			df = (DateFormat) formats.get(i);
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

	}

	public Date parse(String text) {

		Date parsed = null;
		DateFormat df = null;
		// Each format is tried in insertion order, and a ParseException moves on to the next
		// format.
		for (Iterator itr = formats.iterator(); itr.hasNext();) {
			try {
				df = (DateFormat) itr.next();
				parsed = df.parse(text);
			} catch (ParseException e) {
				continue;
			}
			if (parsed != null) {
				return parsed;
			}
		}
		return null;
	}

}
