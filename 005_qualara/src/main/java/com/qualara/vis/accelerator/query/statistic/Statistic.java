/*
 * Holds one statistic applied to a list of input data columns, together with the output field that
 * statistic produces. The constructor checks the column count against the statistic type's minimum
 * and optional maximum. It then keeps a read-only copy of the inputs and builds the output field
 * once. The output unit comes from the type applied to the input units, and the name comes from a
 * stem built from the type name and the inputs. Equality and hashing use only the type and the
 * inputs, because the output field is computed from them.
 */
package com.qualara.vis.accelerator.query.statistic;

import com.qualara.vis.accelerator.StatisticType;
import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Statistic {
  private final StatisticType statisticType;
  private final List<Data> input;
  private final Field outputField;

  public Statistic(final StatisticType statisticType, final List<? extends Data> input) {
    if (statisticType == null) {
      throw new NullPointerException("\"statisticType\" is null");
    }
    this.statisticType = statisticType;
    if (input == null) {
      throw new NullPointerException("\"input\" is null");
    }
    // The minimum is always enforced, so a type whose minimum is 2 rejects a single column; a null
    // maximum means there is no upper bound.
    if (input.size() < statisticType.getMin()) {
      throw new IllegalArgumentException("Too few data columns for statistic " + statisticType);
    }
    if (statisticType.getMax() != null  &&  input.size() > statisticType.getMax()) {
      throw new IllegalArgumentException("Too many data columns for statistic " + statisticType);
    }
    // The list is copied before it is wrapped, so later changes to the caller's list cannot alter
    // this statistic's inputs, its hash or its equality.
    this.input = Collections.unmodifiableList(new ArrayList<>(input));
    outputField = buildOutputField(statisticType, input);
  }

  public Statistic(final StatisticType statisticType, final Data... input) {
    this(statisticType, Arrays.asList(input));
  }

  public final StatisticType getStatisticType() {
    return statisticType;
  }

  public List<? extends Data> getInputs() {
    return input;
  }

  public Field getOutputField() {
    return outputField;
  }

  @Override
  public int hashCode() {
    // Combines the same two parts that equals compares, so equal statistics always hash alike.
    return statisticType.hashCode() * 3  +  input.hashCode() + 103;
  }

  @Override
  public boolean equals(final Object obj) {
    if (! (obj instanceof Statistic)) {
      return false;
    }
    final Statistic other = (Statistic)obj;
    if (! statisticType.equals(other.statisticType)) {
      return false;
    }
    return input.equals(other.input);
  }

  @Override
  public String toString() {
    String inputString = input.toString();
    // Strips the brackets that List.toString adds: inputs [a, b] under a type printing as T give
    // "T(a, b)", and an empty list gives "T()".
    inputString = inputString.substring(1, inputString.length() - 1);
    return getStatisticType() + "(" + inputString + ")";
  }

  private static Field buildOutputField(final StatisticType statisticType, final List<? extends Data> input) {
    final Unit[] units = new Unit[input.size()];
    for (int index = 0, upper = input.size();  index < upper;  index++) {
      units[index] = input.get(index).getUnit();
    }
    // Units are passed in input order, so the type can tell each column's unit apart by position.
    final Unit outputUnit = statisticType.getOutputUnit(units);
    final FieldName name = new FieldName(Utilities.getShaderStem(statisticType.toString(), input));
    final Field.Builder builder = new Field.Builder(name);
    builder.setUnit(outputUnit);
    // Only time-valued outputs get a date format, and a time zone on the first time-valued input
    // is rejected with UnsupportedOperationException.
    if (outputUnit.isTime()) {
      builder.setInputDateFormatPattern(getOutputDateFormat(input, outputUnit));
      final String timeZone = getOutputTimeZone(input);
      if (timeZone != null) {
        throw new UnsupportedOperationException("No time zone support yet");
      }
    }
    return builder.getInstance();
  }

  /**
   * Only the first time-valued input matters. Its own pattern is kept when its unit equals the
   * output unit; otherwise, or when no input is time-valued, the output unit's default pattern is
   * used.
   */
  private static String getOutputDateFormat(final List<? extends Data> input, final Unit outputUnit) {
    assert outputUnit.isTime();
    Data timeInput = null;
    for (final Data datum : input) {
      if (datum.getUnit().isTime()) {
        timeInput = datum;
        break;
      }
    }
    if (timeInput == null) {
      return outputUnit.getInputDateFormatPattern();
    }
    if (timeInput.getUnit().equals(outputUnit)) {
      return timeInput.getInputDateFormatPattern();
    }
    return outputUnit.getInputDateFormatPattern();
  }

  /**
   * Returns the zone of the first time-valued input, even when that zone is null, and returns null
   * when no input is time-valued.
   */
  private static String getOutputTimeZone(final List<? extends Data> input) {
    for (final Data datum : input) {
      if (datum.getUnit().isTime()) {
        return datum.getInputTimeZone();
      }
    }
    return null;
  }
}
