package com.qualara.vis.accelerator.query.statistic;

import com.qualara.vis.accelerator.StatisticType;
import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.FieldLabel;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A (value-wise) transformation on one or more data items.
 * 
 * All transformations have a {@link StatisticType}, which defines the kind of transformation
 * performed.
 */
public final class Statistic {
  
  /** Type of this statistic. */
  private final StatisticType statisticType;
  
  /** Data to which statistic is applied. */
  private final List<Data> input;
  
  private final Field outputField;
  
  /** Creates a statistic of the indicated type applied to the indicated data. */
  public Statistic( final StatisticType statisticType, 
                    final List<? extends Data> input ) {
    // Pre:
    if ( statisticType == null )
      throw new NullPointerException( "\"statisticType\" is null" );
    // The type is stored before the input checks because those checks read its min and max column
    // counts.
    this.statisticType = statisticType;
    // Pre:
    if ( input == null )
      throw new NullPointerException( "\"input\" is null" );
    // A null getMax() means the statistic has no upper limit on input count.
    if ( input.size() < statisticType.getMin() )
      throw new IllegalArgumentException( "Too few data columns for statistic " + 
                                           statisticType );
    if ( ( statisticType.getMax() != null ) && 
         ( input.size() > statisticType.getMax() ) )
      throw new IllegalArgumentException( "Too many data columns for statistic " + 
                                           statisticType );
    // Unmodifiable data list:
    this.input = Collections.unmodifiableList( new ArrayList<Data>( input ) );
    
    // The output field is derived once here from the checked inputs, so getOutputField returns the
    // same instance on every call.
    this.outputField = buildOutputField( statisticType, input );
  }
  
  /** Creates a statistic of the indicated type on the indicated data, in order. */
  public Statistic( final StatisticType statisticType, 
                    final Data... input ) {
    // Arrays.asList fails on a null array, and the delegated constructor enforces the same null
    // and count rules.
    this( statisticType, Arrays.asList( input ) );
  }
  
  /** Returns the type of statistic. */
  public final StatisticType getStatisticType() { return statisticType; }
  
  /** Returns the inputs to this statistic. */
  public List<? extends Data> getInputs() { return input; }
  
  /** Returns the output field of this statistic. */
  public Field getOutputField() {
    return outputField;
  }

  @Override
  public int hashCode() {
    // Uses the same two members as equals, so equal statistics always hash alike; the constant
    // term only shifts every hash by the same amount.
    return ( this.statisticType.hashCode() * 3 ) + this.input.hashCode() + Integer.valueOf( 103 ).hashCode();
  }

  @Override
  public boolean equals( final Object that ) {
    if ( !( that instanceof Statistic ) )
      return false;
    final Statistic om = (Statistic) that;
    if ( !this.statisticType.equals( om.statisticType ) )
      return false;
    return this.input.equals( om.input );
  }
  
  @Override
  public String toString() {
    String s = this.input.toString();
    // Drops the enclosing brackets from the list text, so inputs [a, b] print as TYPE(a, b).
    s = s.substring( 1, s.length() - 1 );
    return this.getStatisticType() + "(" + s + ")";
  }
  
  
//------------------------------------------------------------------------------------------------
//Utilities:
//------------------------------------------------------------------------------------------------
  
  /** Builds the appropriate {@link Field} output for the given statisticType and inputs. */
  private static Field buildOutputField( final StatisticType statisticType,
                                         final List<? extends Data> inputs ) {
    // Build output unit -- deduce using function:
    final Unit[] inputUnits = new Unit[ inputs.size() ];
    for ( int i = 0, n = inputs.size(); i < n; i++ )
      inputUnits[ i ] = inputs.get( i ).getUnit();
    // The statistic's type works out the output unit from the input units, taken in input order.
    final Unit outputUnit = statisticType.getOutputUnit( inputUnits );
    
    // Create output field aspects:
    final FieldName outputName = new FieldName( statisticType, inputs );

    // Create output Field builder:
    final Field.Builder outputFieldBuilder;
    outputFieldBuilder = new Field.Builder( outputName );
    outputFieldBuilder.setUnit( outputUnit );
    // Only time outputs need a date pattern; a time zone on the first time input is rejected
    // rather than silently dropped.
    if ( outputUnit.isTime() ) {
      outputFieldBuilder.setInputDateFormatPattern( getOutputDateFormat( inputs, outputUnit ) );
      if ( getOutputTimeZone( inputs ) != null )
        throw new UnsupportedOperationException( "No time zone support yet" );
    }
    outputFieldBuilder.setLabel( new FieldLabel( statisticType, inputs ) );
    return outputFieldBuilder.getInstance();
  }
  
  /** Returns the appropriate date format of the data for the given inputs and
   * output unit. */
  private static String getOutputDateFormat( final List<? extends Data> inputs,
                                             final Unit outputUnit ) {
    assert outputUnit.isTime();
    // Track down output date format -- use first time input:
    Data firstTimeInput = null;
    for ( final Data datum : inputs ) {
      if ( datum.getUnit().isTime() ) {
        firstTimeInput = datum;
        break;
      }
    }
    // With no time input, or with a time input whose unit differs from the output unit, the output
    // unit's own pattern applies, since the input's pattern may not fit that unit.
    if ( firstTimeInput == null )
      return outputUnit.getInputDateFormatPattern();
    if ( firstTimeInput.getUnit().equals( outputUnit ) )
      return firstTimeInput.getInputDateFormatPattern();
    return outputUnit.getInputDateFormatPattern();
  }

  /** Returns the time zone of the first time input, or null if there is no
   * time input. */
  private static String getOutputTimeZone( final List<? extends Data> inputs ) {
    for ( final Data datum : inputs ) {
      if ( datum.getUnit().isTime() )
        return datum.getInputTimeZone();
    }
    return null;
  }

  /** Helper class that allows package-access methods to make calls to private
   * methods of this class. The methods provided by this class should be used only 
   * for debugging. */
  public static final class StaticDebugger {
    
    /**
     * Exposes the private builder without duplicating it, so debug output matches what the
     * constructor builds.
     */
    public static Field buildOutputField( final StatisticType statisticType,
                                          final List<? extends Data> inputs ) {
      return Statistic.buildOutputField( statisticType, inputs );
    }

  }
  

}
