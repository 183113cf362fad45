package com.qualara.vis.util.format;

import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Locale;

/**
 * A factory class to make calendar format objects.
 *
 * Holds a reference to a DateBaseSynchronization object to allow for consistent
 * date/time formatting when possible.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Products: Visualization Platform\r\n\r\n(C) Copyright Northwind Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\r\n\r\n")
public final class FormatBuilder {

  private final Locale locale;
  private final DateBaseSynchronization dateBaseSynch;
  private final ReferenceTracker referenceTracker;

  /**
   * A null locale falls back to the JVM default; the reference tracker is passed on to every
   * Format as given.
   */
  public FormatBuilder(Locale aLocale, ReferenceTracker aReferenceTracker) {
    referenceTracker = aReferenceTracker;
    // make sure we have a locale
    locale = aLocale == null ? Locale.getDefault() : aLocale;

    dateBaseSynch = new DateBaseSynchronization();
  }

  /**
   * Builds a Format if the input FormatSpecification is not null.
   * 
   * @param aFormatSpecification
   *          the FormatSpecification 
   */
  public Format buildIfPresent(FormatSpecification aFormatSpecification) {
    if (aFormatSpecification != null) {
      
      // Elapsed-time formats and specs with no base format are built without the date-base
      // synchronization, so only calendar types share it.
      if(aFormatSpecification.getBaseFormat() != null &&
          !aFormatSpecification.getBaseFormat().equals(DateTimeType.ELAPSEDTIME) && 
          dateBaseSynch != null) {
        return new Format(aFormatSpecification, locale, dateBaseSynch, referenceTracker);
      }
      else {
        return new Format(aFormatSpecification, locale, referenceTracker);
      }
    }

    return null;
  }

  /**
   * Makes a new empty Format object.
   */
  public Format makeFormat() {
    // Empty formats always share this builder's synchronization object, keeping date output
    // consistent across them.
    return new Format(dateBaseSynch, locale, referenceTracker);
  }

  /**
   * Makes a new empty Format object with a specified locale.
   */
  public Format makeFormat(Locale aLocale) {
    // A null locale here is passed on as is, unlike the constructor.
    return new Format(dateBaseSynch, aLocale, referenceTracker);
  }

  /**
   * Makes a new Format object with a default format of a particular type.
   */
  public Format makeDefaultFormat(String aDateTimeTypeString, boolean noStringsAsNumbers) {
    if(aDateTimeTypeString != null) {
      FormatSpecification spec = new FormatSpecification();
      spec.setBaseFormat(DateTimeTypeUtils.makeBaseFormat(aDateTimeTypeString));
      return new Format(spec, locale, dateBaseSynch, referenceTracker);
    }
    else {
      if (noStringsAsNumbers) {
        FormatSpecification spec = new FormatSpecification();
        spec.setTryStringsAsNumbers(false);
        return buildIfPresent(spec);
      }
      else {
        return buildIfPresent(new FormatSpecification());
      }
    }
  }

  /**
   * Makes a new basic Format object without any composed formats.
   */
  public Format makeBasicFormat() {
    return new Format(locale, referenceTracker);
  }

}
