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

/**
 * Utility class that helps manage the transformation of axis from ORIGINAL to
 * ACC visualizations.
 */
final class AxisTransformer {

    /**
     * Pattern to match date patterns that indicate a time component of day.
     * I.e., to match date formats that can be second-specified rather than day-specified.
     */
    private static final Pattern datetimePattern = Pattern.compile( ".*[hHmsS].*" );

    /** Number of seconds in a day -- used for day/second conversions */
    private static final int secondsInDay = 86400;


//------------------------------------------------------------------------------------------------
//          Methods:
//------------------------------------------------------------------------------------------------

    /**
     * Updates the axes in the visualization accVisSpec.
     *
     * @param sourceTree visSpec kept as the source for axis specification scale values
     *
     * @param destinationTree visSpec where the axes are updated
     */
    static void transformAxes( final VisualizationSpecification sourceTree,
                               final VisualizationSpecification destinationTree ) {

        final GraphSpecification[] sourceSpecs;
        sourceSpecs = sourceTree.findDescendantsOfType( GraphSpecification.class );
        final GraphSpecification[] destinationSpecs;
        destinationSpecs = destinationTree.findDescendantsOfType( GraphSpecification.class );
        // Source and destination graphs are paired by position, so both trees must list their
        // graphs in the same order.
        assert sourceSpecs.length == destinationSpecs.length;
        for ( int iS = 0, n = sourceSpecs.length; iS < n; iS++ )
            transformAxes( sourceSpecs[ iS ], destinationSpecs[ iS ] );
    }


    /** Transforms the axes of the given destination graphSpec according to the
     * given source graphSpec. */
    private static void transformAxes( final GraphSpecification sourceSpec,
                                       final GraphSpecification destinationSpec ) {
        final ElementSpecification[] destinationElements = destinationSpec.getElementSpecifications();
        final ElementSpecification[] sourceElements      = sourceSpec.getElementSpecifications();
        final CoordinatesSpecification[] destinationCoordinates = destinationSpec.getCoordinatesSpecifications();
        final CoordinatesSpecification[] sourceCoordinates      = sourceSpec.getCoordinatesSpecifications();
        // Coordinates are paired by index as well; a shorter source array would throw an
        // ArrayIndexOutOfBoundsException when assertions are disabled.
        assert destinationCoordinates.length == sourceCoordinates.length;
        for ( int j = 0, nCoords = destinationCoordinates.length; j < nCoords; j++ ) {
            final DimensionSpecification[] destinationDimensions = destinationCoordinates[ j ].getDimensionSpecifications();
            final DimensionSpecification[] sourceDimensions      = sourceCoordinates[ j ].getDimensionSpecifications();
            // Restrict elements to only those that are applicable to this coordinate
            // system:
            final List<Integer> elementIndices;
            // The indices are taken from the destination elements and then used to index the
            // source elements too, so both arrays must be aligned element by element.
            elementIndices = getIndicesForCoordinateSystem( destinationElements,
                                                            destinationCoordinates[ j ] );
            // Dimensions are numbered from 1 while the arrays are indexed from 0, hence the k-1.
            for ( int k = 1, nDim = destinationDimensions.length; k <= nDim; k++ ) {
                final Dimension dim = Dimension.getDimension( k );
                final DimensionSpecification destinationDim = destinationDimensions[ k-1 ];
                final DimensionSpecification sourceDim      = sourceDimensions     [ k-1 ];
                final List<ElementSpecification> sourceElts = new ArrayList<ElementSpecification>( elementIndices.size() );
                final List<ElementSpecification> destinationElts = new ArrayList<ElementSpecification>( elementIndices.size() );
                for ( final int iElt : elementIndices ) {
                    sourceElts.add     ( sourceElements     [ iElt ] );
                    destinationElts.add( destinationElements[ iElt ] );
                }
                final Unit sourceUnit = getUnit( sourceElts, dim );
                final Unit destinationUnit = getUnit( destinationElts, dim );
                transformDimension( sourceDim, destinationDim, sourceUnit, destinationUnit );
            }
        }
    }

    /** Returns the indices of the given elements that are for the indicated
     * coordinates specification.
     */
    private static List<Integer> getIndicesForCoordinateSystem( final ElementSpecification[] elements,
                                                                final CoordinatesSpecification coordinates ) {
        final ArrayList<Integer> result = new ArrayList<Integer>( elements.length );
        for ( int iElt = 0, nElts = elements.length; iElt < nElts; iElt++ ) {
            final CoordinatesSpecification eltCoords = elements[ iElt ].getCoordinates();
            // An element with no coordinates of its own counts as belonging to every coordinate
            // system.
            final boolean coordinatesMatch = ( eltCoords == null ) ||
                                             coordinates.equals( eltCoords );
            if ( coordinatesMatch )
                result.add( iElt );
        }
        result.trimToSize();
        return result;
    }

    /** Transforms each the axes in the given dimension */
    private static void transformDimension( final DimensionSpecification sourceDim,
                                            final DimensionSpecification destinationDim,
                                            final Unit sourceUnit,
                                            final Unit destinationUnit ) {
        final AxisSpecification[] destinationAxes = destinationDim.getAxisSpecifications();
        final AxisSpecification[] sourceAxes = sourceDim.getAxisSpecifications();
        assert destinationAxes.length == sourceAxes.length;
        for ( int iAxis = 0, nAxes = destinationAxes.length; iAxis < nAxes; iAxis++ ) {
            transformAxisUnits( destinationAxes[ iAxis ], sourceAxes[ iAxis ],
                                sourceUnit, destinationUnit );
        }
    }

    /**
     * Translates units on the destination axis for conversions from day to seconds, or seconds to day.
     * It also updates the format for datetime variables
     */
    private static void transformAxisUnits( final AxisSpecification destinationAxis,
                                            final AxisSpecification sourceAxis,
                                            final Unit sourceUnit,
                                            final Unit destinationUnit ) {
        if ( sourceUnit == null )
            return; // No dimension entries
        if ( !( sourceUnit.equals( Unit.DAY ) || sourceUnit.equals( Unit.SECOND ) ) )
            return; // Not a time axis
        // When the units already match, nothing is converted and the tick format is left
        // untouched.
        if ( sourceUnit.equals( destinationUnit ) )
            return; // nothing to do: units already match

        // Convert units on major tick marks:
        final MajorTicksSpecification destinationTicks = destinationAxis.getMajorTickChild();
        // With no destination major ticks there is neither a label format nor a delta to adjust;
        // source ticks are assumed present whenever destination ticks are.
        if ( destinationTicks == null )
            return;
        final MajorTicksSpecification sourceTicks = sourceAxis.getMajorTickChild();

        // Set the destination ticks formatting to match the source units
        if ( sourceUnit.equals( Unit.SECOND ) ) {
            FormatSpecification destinationFormat = new FormatSpecification();
            destinationFormat.setBaseFormat( DateTimeType.TIME );
            destinationTicks.setLabelFormatChild( destinationFormat );

        } else if ( sourceUnit.equals( Unit.DAY ) ) {
            FormatSpecification destinationFormat = new FormatSpecification();
            destinationFormat.setBaseFormat( DateTimeType.DATE );
            destinationTicks.setLabelFormatChild( destinationFormat );
        }

        final Double sourceDelta = sourceTicks.getDelta();
        if ( sourceDelta == null ) {
            // Nothing left to do

        } else {
            final DurationUnitType sourceDeltaUnit = sourceTicks.getDeltaUnit();

            // A tick every 2 days becomes 2 * 86400 = 172800 seconds, and the delta unit is
            // switched to match.
            if ( sourceUnit.equals( Unit.DAY ) && destinationUnit.equals( Unit.SECOND ) ) {
                assert sourceDeltaUnit == null || sourceDeltaUnit.equals( DurationUnitType.DAY ) : "deltaUnit conversion not implemented" ;
                destinationTicks.setDelta( sourceDelta * secondsInDay );
                destinationTicks.setDeltaUnit( DurationUnitType.SECOND );

            } else if ( sourceUnit.equals( Unit.SECOND ) && destinationUnit.equals( Unit.DAY ) ) {
                assert sourceDeltaUnit == null || sourceDeltaUnit.equals( DurationUnitType.SECOND ) : "deltaUnit conversion not implemented" ;
                // Floating division, so 43200 seconds becomes a delta of 0.5 day.
                destinationTicks.setDelta( sourceDelta / secondsInDay );
                destinationTicks.setDeltaUnit( DurationUnitType.DAY );
            } else {
                // Reached when the destination unit is neither DAY nor SECOND, for example REAL.
                throw new UnsupportedOperationException( "Not done yet -- converting " + sourceUnit + " to " + destinationUnit );
            }
        }
    }

    /** Returns the unit of the indicated eltSpecs for the given dim.
     * The method assumes that all of the eltSpecs have the same
     * field / unit for the given dim. */
    private static Unit getUnit( final List<ElementSpecification> eltSpecs,
                                 final Dimension dimension ) {
        // The first element with a source variable decides the unit; the elements are assumed to
        // agree.
        for ( final ElementSpecification eltSpec : eltSpecs ) {
            final Unit result = getUnit( eltSpec, dimension );
            if ( result != null )
                return result;
        }
        return null;
    }

    /** Returns the unit of the variable used by this eltSpec for the given
     * dimension: SECOND or DAY for date variables, depending on whether the date
     * pattern has a time component, otherwise CATEGORY or REAL. Returns null if
     * the variable is not a source variable.
     */
    private static Unit getUnit( final ElementSpecification eltSpec,
                                 final Dimension dim ) {
        final VariableSpecification dimVar = dim.getDimensionSpecification( eltSpec );
        if ( dimVar instanceof SourceVariableSpecification ) {
            final SourceVariableSpecification sourceVar = (SourceVariableSpecification) dimVar;
            final String pattern = sourceVar.getInputDateFormatPattern();
            if ( pattern == null ) {
                final Boolean categorical = dimVar.getCategorical();
                if ( ( categorical != null ) && categorical.booleanValue() ) {
                    return Unit.CATEGORY;
                }
                return Unit.REAL;
            }
            // Any hour, minute, second or millisecond letter marks a pattern as time of day:
            // "yyyy-MM-dd HH:mm" gives SECOND, "yyyy-MM-dd" gives DAY.
            return datetimePattern.matcher( pattern ).matches() ? Unit.SECOND : Unit.DAY;
        }
        else {
            return null;
        }
    }
}
