/*
 * Builds domain modifiers from their specifications. getDomainModifier sends categorical
 * specifications to CategoricalDomainModifierBuilder and treats every other specification as an
 * interval one. An interval modifier is assembled from up to three lists (replace, intersect,
 * union). In each list the first entry creates the modifier and the later entries are merged into
 * it in order. Each entry's bounds come either from literal range values or from the interval of a
 * source variable's domain in the pool, shifted to absolute time when the variable has a date
 * input pattern. Subclasses implement modify, and the date-time type is shared through the
 * protected type field.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.AbstractModifierSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainModifierSpecification;
import com.qualara.vis.specification.domain.DomainModifierSpecification;
import com.qualara.vis.specification.domain.IntervalDomainModifierSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.DateFormatterHelper;

public abstract class DomainModifier {

  public abstract AbstractDataDomain modify(AbstractDataDomain domain) throws VisualizationException;

  /**
   * Taken from the specification. isDate counts only DATE and DATETIME, not TIME.
   */
  protected DateTimeType type;

  DomainModifier(DateTimeType type) {
    this.type = type;
  }

  protected boolean isDate() {
    return this.type == DateTimeType.DATE || this.type == DateTimeType.DATETIME;
  }

  public static DomainModifier getDomainModifier(DomainModifierSpecification spec, Pool pool, DataPool dataPool) throws VisualizationException {
    // A missing specification gives no modifier. A specification of any other class is cast to an
    // interval specification, so it must be one.
    if(spec == null) {
      return null;
    } else if(spec instanceof CategoricalDomainModifierSpecification) {
      return CategoricalDomainModifierBuilder.getCategoricalDomainModifier((CategoricalDomainModifierSpecification) spec, pool, dataPool);
    } else {
      return getIntervalDomainModifier((IntervalDomainModifierSpecification) spec, pool);
    }
  }

  /**
   * Null-tolerant, so a modifier kind that has no entries stays absent.
   */
  static AbstractIntervalModifier forceToDate(AbstractIntervalModifier mod) {
    if(mod == null) {
      return null;
    }
    return mod.forceToDate();
  }

  private static IntervalDomainModifier getIntervalDomainModifier(IntervalDomainModifierSpecification spec, Pool pool) throws VisualizationException {
    final Specification[] replaceSpecs = getModifiers(spec.getReplace());
    final Specification[] intersectSpecs = getModifiers(spec.getIntersect());
    final Specification[] unionSpecs = getModifiers(spec.getUnion());

    ReplaceIntervalModifier r = null;
    // A missing or empty list leaves this modifier null, and IntervalDomainModifier receives null
    // for it.
    if(replaceSpecs != null && replaceSpecs.length > 0) {
      DataValue[] values = getDataValues(replaceSpecs[0], pool);
      // Either value may be null, which stands for an unbounded side.
      r = new ReplaceIntervalModifier(values[0], values[1]);
      // The casts rely on merge returning a modifier of the same subclass.
      r = (ReplaceIntervalModifier) mergeModifier(r, replaceSpecs, pool);
    }

    IntersectIntervalModifier i = null;
    if(intersectSpecs != null && intersectSpecs.length > 0) {
      DataValue[] values = getDataValues(intersectSpecs[0], pool);
      i = new IntersectIntervalModifier(values[0], values[1]);
      i = (IntersectIntervalModifier) mergeModifier(i, intersectSpecs, pool);
    }

    UnionIntervalModifier u = null;
    if(unionSpecs != null && unionSpecs.length > 0) {
      DataValue[] values = getDataValues(unionSpecs[0], pool);
      u = new UnionIntervalModifier(values[0], values[1]);
      u = (UnionIntervalModifier) mergeModifier(u, unionSpecs, pool);
    }

    final DateTimeType type = spec.getDateTimeType();

    // Only DATE forces the modifiers to dates; DATETIME and TIME leave them unchanged.
    if(type == DateTimeType.DATE) {
      r = (ReplaceIntervalModifier) forceToDate(r);
      u = (UnionIntervalModifier) forceToDate(u);
      i = (IntersectIntervalModifier) forceToDate(i);
    }

    return new IntervalDomainModifier(r, u, i, type);

  }

  private static AbstractIntervalModifier mergeModifier(AbstractIntervalModifier modifier, Specification[] specs, Pool pool) throws VisualizationException {
    // Starts at 1 because specs[0] already built the initial modifier. Each merge result replaces
    // the current modifier.
    for(int i = 1; i < specs.length; i++) {
      DataValue[] values = getDataValues(specs[i], pool);
      modifier = modifier.merge(values[0], values[1]);
    }
    return modifier;
  }

  private static DataValue[] getDataValues(Specification spec, Pool pool) throws VisualizationException {
    DataValue[] dataValues = new DataValue[2];
    if(spec instanceof SourceVariableSpecification) {
      if(pool == null) {
        throw new NullPointerException("\"pool\" is required and is not specified");
      }
      Range r = getRange((SourceVariableSpecification) spec, pool);
      double min = r.getMin();
      double max = r.getMax();
      // A NaN bound becomes null, so a source variable with no data yields an open bound on that
      // side.
      dataValues[0] = Double.isNaN(min) ? null : new DataValue(min);
      dataValues[1] = Double.isNaN(max) ? null : new DataValue(max);
    } else if(spec instanceof RangeSpecification) {
      RangeSpecification r = (RangeSpecification) spec;
      DataValue min = r.getMin();
      dataValues[0] = min == null ? null : min;
      DataValue max = r.getMax();
      dataValues[1] = max == null ? null : max;
    } else {
      // Any specification other than a source variable or a literal range is rejected.
      throw new SpecificationException("Specification " + spec.getId() + " incompatable with interval domain modifier");
    }
    return dataValues;
  }

  private static Range getRange(SourceVariableSpecification spec, Pool pool) throws VisualizationException {
    if(pool == null) {
      throw new NullPointerException("\"pool\" is null");
    }
    Boolean categorical = spec.getCategorical();
    // Only an explicit true is rejected; a null flag counts as continuous.
    if(categorical != null && categorical) {
      throw new BadParameterException("varSpec", spec.getId() + " is categorical");
    }
    // The variable is looked up in the general pool by the specification id, and its domain
    // supplies the interval.
    Variable v = (Variable) pool.get(Pool.GENERAL, spec.getId());
    DataDomain dataDomain = v.getDomain(pool);
    DateTimeType t = getDateTimeType(spec);
    Range r = dataDomain.getInterval();
    // The stored interval is an offset from the format's zero date. For DATE or DATETIME, the zero
    // date's epoch milliseconds are added to both ends: a zero of Z and a minimum of 86400000
    // gives Z + 86400000. For TIME, the zero time is added and the sum is divided by 1000. None of
    // this happens without an input pattern or when the minimum is NaN.
    if(t != null && !Double.isNaN(r.getMin())) {
      if(t == DateTimeType.DATE || t == DateTimeType.DATETIME) {
        long zero = dataDomain.getFormat().getDateBaseSynchronization().getZeroDate().getTime();
        return new Range(zero + r.getMin(), zero + r.getMax());
      } else if(t == DateTimeType.TIME) {
        long zero = dataDomain.getFormat().getDateBaseSynchronization().getZeroTime().getTime();
        return new Range((zero + r.getMin()) / 1000.0, (zero + r.getMax()) / 1000.0);
      }
    }
    return r;
  }

  private static DateTimeType getDateTimeType(SourceVariableSpecification spec) {
    String pattern = spec.getInputDateFormatPattern();
    // With no input date pattern the domain interval is returned unshifted.
    if(pattern == null) {
      return null;
    }
    return DateFormatterHelper.makeBaseFormat(pattern);
  }

  private static Specification[] getModifiers(AbstractModifierSpecification spec) {
    if(spec == null) {
      return null;
    }
    return spec.getModifiers();
  }

}
