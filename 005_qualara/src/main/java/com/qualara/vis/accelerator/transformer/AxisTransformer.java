/*
 * Adjusts major-tick settings on axes when a dimension's inferred time unit differs between two
 * visualization specifications. Graphs are paired by position in both trees, then coordinate
 * systems, dimensions and axes are paired by index, and each pairing is asserted to have equal
 * lengths. For each dimension, the unit comes from the first element in that coordinate system
 * whose variable is a source variable. A date pattern containing h, H, m, s or S means SECOND, any
 * other pattern means DAY, and no pattern means CATEGORY or REAL. When the first unit is DAY or
 * SECOND and differs from the second, the tick label format is replaced with a date or time format
 * and any tick delta is rescaled by the number of seconds in a day.
 */
package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class AxisTransformer {
  /**
   * matches() needs the whole string, hence the surrounding ".*". For example, "yyyy-MM-dd"
   * contains none of the five letters and gives DAY, while "MM/dd/yyyy HH:mm" contains H and m and
   * gives SECOND.
   */
  private static final Pattern timePattern = Pattern.compile(".*[hHmsS].*");
  /**
   * 86400 seconds, used to convert tick deltas between day and second units.
   */
  private static final int secondsInDay = 24 * 60 * 60;

  static void transformAxes(final VisualizationSpecification target, final VisualizationSpecification source) {
    final GraphSpecification[] targetGraphs = target.findDescendantsOfType(GraphSpecification.class);
    final GraphSpecification[] sourceGraphs = source.findDescendantsOfType(GraphSpecification.class);
    // Graphs are matched purely by their position in the results of findDescendantsOfType, so both
    // trees must list their graphs in the same order.
    assert targetGraphs.length == sourceGraphs.length;
    for (int i = 0, upper = targetGraphs.length;  i < upper;  i++) {
      transformAxes(targetGraphs[i], sourceGraphs[i]);
    }
  }

  private static void transformAxes(final GraphSpecification target, final GraphSpecification source) {
    final ElementSpecification[] sourceElements = source.getElementSpecifications();
    final ElementSpecification[] targetElements = target.getElementSpecifications();

    final CoordinatesSpecification[] sourceCoordinates = source.getCoordinatesSpecifications();
    final CoordinatesSpecification[] targetCoordinates = target.getCoordinatesSpecifications();
    assert sourceCoordinates.length == targetCoordinates.length;
    for (int i = 0, upper = sourceCoordinates.length;  i < upper;  i++) {
      final DimensionSpecification[] sourceDimensionSpecs = sourceCoordinates[i].getDimensionSpecifications();
      final DimensionSpecification[] targetDimensionSpecs = targetCoordinates[i].getDimensionSpecifications();
      // Element membership depends only on the coordinate system, so it is computed once and
      // reused for every dimension.
      final List<Integer> coordinateElementIndices = getIndicesForCoordinateSystem(sourceElements, sourceCoordinates[i]);
      // Dimensions are numbered from 1 for Dimension.getDimension, while the spec arrays are
      // indexed from 0, hence the minus one below.
      for (int dimensionIndex = 1, dimensionUpper = sourceDimensionSpecs.length;  dimensionIndex <= dimensionUpper;  dimensionIndex++) {
        final Dimension dimension = Dimension.getDimension(dimensionIndex);
        final DimensionSpecification sourceDimension = sourceDimensionSpecs[dimensionIndex - 1];
        final DimensionSpecification targetDimension = targetDimensionSpecs[dimensionIndex - 1];

        // Get the elements for this coordinate system
        final List<ElementSpecification> targetElementSpecs = new ArrayList<>(coordinateElementIndices.size());
        final List<ElementSpecification> sourceElementSpecs = new ArrayList<>(coordinateElementIndices.size());
        // The same indices select elements from both trees, which assumes the two element arrays
        // are parallel.
        for (final int elementIndex : coordinateElementIndices) {
          targetElementSpecs.add(targetElements[elementIndex]);
          sourceElementSpecs.add(sourceElements[elementIndex]);
        }

        // The unit is inferred separately from each tree's elements, so the two can differ, for
        // example when one side's date pattern has time letters and the other's does not.
        transformDimension(targetDimension, sourceDimension, getUnit(targetElementSpecs, dimension), getUnit(sourceElementSpecs, dimension));
      }
    }
  }

  private static List<Integer> getIndicesForCoordinateSystem(final ElementSpecification[] sourceElements, final CoordinatesSpecification sourceCoordinateSystem) {
    final ArrayList<Integer> returnValue = new ArrayList<>(sourceElements.length);

    for (int i = 0, upper = sourceElements.length;  i < upper;  i++) {
      final CoordinatesSpecification targetCoordinateSystem = sourceElements[i].getCoordinates();
      // An element with no coordinates counts as part of every coordinate system, not just one.
      final boolean partOfCoordinateSystem = targetCoordinateSystem == null  ||  sourceCoordinateSystem.equals(targetCoordinateSystem);
      if (partOfCoordinateSystem) {
        returnValue.add(i);
      }
    }

    returnValue.trimToSize();
    return returnValue;
    }

  private static void transformDimension(final DimensionSpecification targetDimension, final DimensionSpecification sourceDimension, final Unit targetUnit, final Unit sourceUnit) {
    final AxisSpecification[] sourceAxes = sourceDimension.getAxisSpecifications();
    final AxisSpecification[] targetAxes = targetDimension.getAxisSpecifications();
    assert sourceAxes.length == targetAxes.length;
    // Axes are paired by index within the dimension.
    for (int i = 0, upper = sourceAxes.length;  i < upper;  i++) {
      transformAxisUnits(sourceAxes[i], targetAxes[i], targetUnit, sourceUnit);
    }
  }

  private static void transformAxisUnits(final AxisSpecification targetAxis, final AxisSpecification sourceAxis, final Unit targetUnit, final Unit sourceUnit) {
    // Nothing changes when there is no unit, a non-time unit, an unchanged unit, or no major ticks
    // on the first axis.
    if (targetUnit == null) {
      return;
    }
    if (! targetUnit.equals(Unit.DAY)  &&  ! targetUnit.equals(Unit.SECOND)) {
      return;
    }
    if (targetUnit.equals(sourceUnit)) {
      return;
    }
    final MajorTicksSpecification targetTicks = targetAxis.getMajorTickChild();
    if (targetTicks == null) {
      return;
    }
    final MajorTicksSpecification sourceTicks = sourceAxis.getMajorTickChild();
    // The label format is replaced outright, whatever the ticks had before.
    if (targetUnit.equals(Unit.SECOND)) {
      final FormatSpecification targetFormat = new FormatSpecification();
      targetFormat.setBaseFormat(DateTimeType.TIME);
      targetTicks.setLabelFormatChild(targetFormat);
    }
    else if (targetUnit.equals(Unit.DAY)) {
      final FormatSpecification targetFormat = new FormatSpecification();
      targetFormat.setBaseFormat(DateTimeType.DATE);
      targetTicks.setLabelFormatChild(targetFormat);
    }
    // Without a delta only the label format changes; with one, the two unit pairings below are
    // converted and any other source unit, such as REAL or CATEGORY, throws
    // UnsupportedOperationException.
    final Double sourceTicksDelta = sourceTicks.getDelta();
    if (sourceTicksDelta != null) {
      final DurationUnitType sourceTicksDeltaUnit = sourceTicks.getDeltaUnit();
      if (targetUnit.equals(Unit.DAY)  &&  sourceUnit.equals(Unit.SECOND)) {
        assert sourceTicksDeltaUnit == null  ||  sourceTicksDeltaUnit.equals(DurationUnitType.DAY) : "deltaUnit conversion not implemented";
        // A delta of 2 becomes 2 * 86400 = 172800 and is then tagged as seconds.
        targetTicks.setDelta(sourceTicksDelta * secondsInDay);
        targetTicks.setDeltaUnit(DurationUnitType.SECOND);
      }
      else if (targetUnit.equals(Unit.SECOND)  &&  sourceUnit.equals(Unit.DAY)) {
        assert sourceTicksDeltaUnit == null  ||  sourceTicksDeltaUnit.equals(DurationUnitType.SECOND) : "deltaUnit conversion not implemented";
        // A delta of 172800 becomes 172800 / 86400 = 2 and is then tagged as days.
        targetTicks.setDelta(sourceTicksDelta / secondsInDay);
        targetTicks.setDeltaUnit(DurationUnitType.DAY);
      }
      else {
        throw new UnsupportedOperationException("Not done yet -- converting " + targetUnit + " to " + sourceUnit);
      }
    }
  }

  /**
   * The first element that yields a non-null unit decides; null is returned when none does, which
   * makes transformAxisUnits do nothing.
   */
  private static Unit getUnit(final List<ElementSpecification> elementSpecs, final Dimension dimension) {
    for (final ElementSpecification elementSpec : elementSpecs) {
      final Unit unit = getUnit(elementSpec, dimension);
      if (unit != null) {
        return unit;
      }
    }
    return null;
  }

  /**
   * Only source variables give a unit. A null categorical flag counts as not categorical, so a
   * source variable without a date pattern defaults to REAL.
   */
  private static Unit getUnit(final ElementSpecification elementSpec, final Dimension dimension) {
    final VariableSpecification variableSpec = dimension.getDimensionSpecification(elementSpec);
    if (variableSpec instanceof SourceVariableSpecification) {
      final String inputDateFormatPattern = ((SourceVariableSpecification)variableSpec).getInputDateFormatPattern();
      if (inputDateFormatPattern == null) {
        final Boolean categorical = variableSpec.getCategorical();
        if (categorical != null  &&  categorical.booleanValue()) {
          return Unit.CATEGORY;
        }
        return Unit.REAL;
      }
      return timePattern.matcher(inputDateFormatPattern).matches() ? Unit.SECOND : Unit.DAY;
    }
    return null;
  }
}
