/*
 * Creates Format objects for one locale from format specifications. All date and time formats it
 * makes share a single DateBaseSynchronization. It passes itself to each Format as the
 * ReferenceTracker, and referencesUsed stores every reported reference in the pool's REFERENCES
 * section, with the reference as both key and value.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.DateFormatterHelper;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.ReferenceTracker;

import java.util.List;
import java.util.Locale;

public class FormatBuilder implements ReferenceTracker {

  private final DateBaseSynchronization dateBaseSynch;
  private final Locale locale;
  private final Pool pool;

  /**
   * A null locale is replaced by the JVM default locale at construction, so getLocale never
   * returns null.
   */
  public FormatBuilder(Locale locale, Pool pool) {
    this.pool = pool;
    if (locale == null) {
      locale = Locale.getDefault();
    }
    this.locale = locale;
    dateBaseSynch = new DateBaseSynchronization();
  }

  public DateBaseSynchronization getDateBaseSynch() {
    return dateBaseSynch;
  }

  public Locale getLocale() {
    return locale;
  }

  public Format buildIfPresent(FormatSpecification spec, Boolean useAll) {
    return buildIfPresent(spec);
  }

  /**
   * A null spec gives null. Date/time base formats other than ELAPSEDTIME receive the shared
   * date-base synchronization. Elapsed time and specs without a base format are built without it.
   */
  public Format buildIfPresent(FormatSpecification spec) {
    if (spec == null) {
      return null;
    }
    DateTimeType base = spec.getBaseFormat();
    if ((base != null) && (!base.equals(DateTimeType.ELAPSEDTIME))
      && (dateBaseSynch != null)) {
      return new Format(spec, locale, dateBaseSynch, this);
    } else {
      return new Format(spec, locale, this);
    }
  }

  private Format makeDefaultDateTime(String formatName) throws BadParameterException {
    FormatSpecification spec = new FormatSpecification();
    spec.setBaseFormat(DateFormatterHelper.makeBaseFormat(formatName));
    return new Format(spec, locale, dateBaseSynch, this);
  }

  public void referencesUsed(List<String> refs) {
    for (String ref : refs) {
      pool.put(Pool.REFERENCES, ref, ref);
    }
  }

  public void referencesUsed(String ref) {
    pool.put(Pool.REFERENCES, ref, ref);
  }

  /**
   * A non-null defaultFormat is taken as a date/time format name, and makeBaseFormat may reject it
   * with BadParameterException. Otherwise a format is built from an empty specification.
   */
  public Format makeDefaultFormat(String defaultFormat, boolean tryNumbers)
    throws VisualizationException {
    if (defaultFormat != null) {
      return makeDefaultDateTime(defaultFormat);
    } else if (tryNumbers) {
      FormatSpecification formatSpec = new FormatSpecification();
      formatSpec.setTryStringsAsNumbers(false);
      return buildIfPresent(formatSpec);
    } else {
      return buildIfPresent(new FormatSpecification());
    }
  }
}
