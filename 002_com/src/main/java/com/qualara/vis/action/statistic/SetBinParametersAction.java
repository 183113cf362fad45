/*
 * Sets bin count, width and start for one dimension of every bin statistic under each element the
 * action reaches. Each public constructor supplies either a count or a width, optionally with a
 * start. On each bin, modifyElement always runs all three setters, so a value the constructor did
 * not supply is reset: 0 for count, null for width and start. Each setter reads the bin's
 * per-dimension array, creates or grows it to hold the dimension, writes one slot and stores the
 * array back.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;

public class SetBinParametersAction extends SpecificationAction {

  /**
   * A 1-based dimension index: slot dimension - 1 is written. It is unboxed from Integer, so it
   * must be non-null, and values below 1 give a negative index.
   */
  private final int dimension;
  private final Integer binCount;
  private final DataValue binStart;
  private final DataValue binWidth;

  public SetBinParametersAction(Integer dimension, Integer binCount) {
    this(dimension, null, binCount, null);
  }

  public SetBinParametersAction(Integer dimension, Integer binCount, DataValue binStart) {
    this(dimension, binStart, binCount, null);
  }

  public SetBinParametersAction(Integer dimension, Double binWidth) {
    // A null Double width stays null instead of being wrapped, so it clears the width slot.
    this(dimension, null, null, binWidth == null ? null : new DataValue(binWidth.doubleValue()));
  }

  public SetBinParametersAction(Integer dimension, DataValue binWidth) {
    this(dimension, null, null, binWidth);
  }

  public SetBinParametersAction(Integer dimension, Double binWidth, DataValue binStart) {
    this(dimension, binStart, null, binWidth == null ? null : new DataValue(binWidth.doubleValue()));
  }

  public SetBinParametersAction(Integer dimension, DataValue binWidth, DataValue binStart) {
    this(dimension, binStart, null, binWidth);
  }

  /**
   * The argument order here is (dimension, start, count, width), unlike the public constructors,
   * which take count or width before start.
   */
  private SetBinParametersAction(Integer dimension, DataValue binStart, Integer binCount, DataValue binWidth) {
    super(ACTS_ON_MULTIPLE_ELEMENTS);
    this.dimension = dimension;
    this.binCount = binCount;
    this.binStart = binStart;
    this.binWidth = binWidth;
  }

  @Override
  public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
    // Every bin found under the element gets the same dimension slot rewritten; the first bin is
    // returned, or null when there are none.
    Specification[] bins = element.findDescendantsOfType(BinStatisticSpecification.class);
    for (int i = 0; i < bins.length; i++) {
      BinStatisticSpecification bin = (BinStatisticSpecification) bins[i];
      setBinCount(bin);
      setBinWidth(bin);
      setBinStart(bin);
    }
    return bins.length > 0 ? bins[0] : null;
  }

  /*
   * set the bin count for this dimension
   */
  private void setBinCount(BinStatisticSpecification bin) {
    // Example: dimension 2, stored counts {10}, binCount 5 gives {10} grown to {10, 0} and then
    // {10, 5}. A longer array keeps its length, and only slot 1 changes.
    int[] param = bin.getBinCount();
    if (param == null) {
      param = new int[dimension];
    }
    if (param.length < dimension) {
      int[] newParam = new int[dimension];
      System.arraycopy(param, 0, newParam, 0, param.length);
      param = newParam;
    }
    if (binCount != null) {
      // Without a count, as with the width constructors, the slot is reset to 0 rather than kept.
      param[dimension - 1] = binCount.intValue();
    } else {
      param[dimension - 1] = 0;
    }
    // The edited array is stored back through the setter, so the change holds whether or not the
    // getter returned the bin's own array.
    bin.setBinCount(param);
  }

  /*
   * set the bin start for this dimension
   */
  private void setBinStart(BinStatisticSpecification bin) {
    // Same grow-and-write pattern as setBinCount; a null binStart clears this dimension's start.
    DataValue[] param = bin.getBinStart();
    if (param == null) {
      param = new DataValue[dimension];
    }
    if (param.length < dimension) {
      DataValue[] newParam = new DataValue[dimension];
      System.arraycopy(param, 0, newParam, 0, param.length);
      param = newParam;
    }
    param[dimension - 1] = binStart;
    bin.setBinStart(param);
  }

  /*
   * set the bin width for this dimension
   */
  private void setBinWidth(BinStatisticSpecification bin) {
    // Earlier dimensions are copied unchanged when growing; this dimension's width is replaced, or
    // set to null when only a count was given.
    DataValue[] param = bin.getBinWidth();
    if (param == null) {
      param = new DataValue[dimension];
    }
    if (param.length < dimension) {
      DataValue[] newParam = new DataValue[dimension];
      System.arraycopy(param, 0, newParam, 0, param.length);
      param = newParam;
    }
    if (binWidth != null) {
      param[dimension - 1] = binWidth;
    } else {
      param[dimension - 1] = null;
    }
    bin.setBinWidth(param);
  }

}
