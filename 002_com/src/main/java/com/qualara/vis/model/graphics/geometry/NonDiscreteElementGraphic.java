package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.LabelingRenderer;
import com.qualara.vis.view.renderers.Renderer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Base for elements whose points form a continuous run; it merges points that share independent
 * values and splits runs where piecing aesthetic values change.
 */
public abstract class NonDiscreteElementGraphic extends ElementGraphic {

    NonDiscreteElementGraphic(VarSet variables, ScaleSystemManager scaleManager, String facetID) {
        super(variables, scaleManager, facetID);
    }


    /** Return unique independent variable values (if the same for 2 or more
     * data elements), and average dependent values for those elements)
     * @param points Sorted points, that have the same independent variable values
     * @param sortOrder Indices into "points", such that they are sorted in ascending
     *                  order by independentVariables, then remaining variables succeeding
     *                  dependentVariables
     * @return Data with duplicate independentVariables averaged
     */
    protected PointArray applyOrderAndMerge(PointArray points, int[] sortOrder) {

        // Each run of points equal in every dimension but 1 collapses to one output point, so the
        // result is sized to the count of distinct runs.
        int len = uniqueIndependentVariablePointCount(points, sortOrder);
        PointArray data = new PointArray(points.dimensionCount(), len);

        // Output starts at slot 0 and steps by one point per run.
        merge(points, sortOrder, data, 0, 1);

        return data;
    }

    /** Return the number of unique data points, based on independent variable values
     * @param data including non-unique array
     * @param sortOrder indexes into data in order
     * @return Number of points in data with unique independent variable values
     */
    int uniqueIndependentVariablePointCount(PointArray data, int[] sortOrder) {
        // Starts from the full length and subtracts one for each point equal to its sorted
        // predecessor; e.g. x values 1,1,2,3,3 give 5 - 2 = 3.
        int tally = data.length();
        for (int index = 1; index < sortOrder.length; index++) {
            // Only neighbours in sort order are compared, so equal points are counted once only if
            // the sort put them next to each other.
            if (sameAsPrevious(data, sortOrder, index, 1))
                tally--;
        }
        return tally;
    }

    /** Merge points that share their independent values into result, averaging dimension 1
     * @param data Points
     * @param fromStart Index into data where to begin
     */
    void merge(PointArray data, int[] sortOrder, PointArray result, int fromStart, int startResultAt) {
        int putHere = fromStart;
        // The index advances inside the loop body by the size of the run just consumed.
        for (int index = fromStart; index < data.length();) {
            // Find out how many sets on the same x are here
            double sum = data.get(1, sortOrder[index]);
            int count = 1;
            // Extends the run while the next sorted point matches the one before it in every
            // dimension except 1, summing dimension 1.
            while (index + count * startResultAt < data.length()
                    && sameAsPrevious(data, sortOrder, index + count * startResultAt, startResultAt)) {
                sum += data.get(1, sortOrder[index + count*startResultAt]);
                count++;
            }

            for (int dim = 0; dim < data.dimensionCount(); dim++) {
                float value ;
                // Dimension 1 is averaged over the run; e.g. values 2, 4 and 9 at the same x give
                // 5. All other dimensions are taken from the first point of the run.
                if (dim == 1)
                    value = (float) (sum / count);
                else
                    value = data.get(dim, sortOrder[index]);
                result.set(dim, putHere, value);
            }
            // Skips past every point in the run so that each one feeds exactly one output slot.
            index += count * startResultAt;
            putHere += startResultAt;
        }
    }

    /** Obtain the sort order for independentVariables
     */
    protected int[] getSortOrder(PointArray data) {
            // Indices are boxed because Arrays.sort with a Comparator needs objects; the
            // comparator orders the indices by the point values in data.
            Integer[] sort = new Integer[data.length()];
            for (int i = 0; i < sort.length; i++)
                sort[i] = new Integer(i);

            // Arrays.sort on objects is a stable sort, so points that compare equal keep their
            // original relative order.
            Arrays.sort(sort, new PointArray.PointComparator(data, true));
            int[] sortOrder = new int[sort.length];
            for (int j = 0; j < sort.length; j++) {
                sortOrder[j] = sort[j].intValue();
            }
            return sortOrder;
    }


    /* Split the points into pieces wherever the values of the piecing
       aesthetics change, so that each piece results in only one Primitive. */
    Collection makeGraphicPieces( CasedPointArray points,
                                                  Renderer[] renderers,
                                                  GeometryTable vs )
    throws VisualizationException {

        // Get only those renderers which are "piecing" renderers otherwise calling
        // this routine will return a capricious value depending on the current data and
        // scales, and can cause two theoretically identical charts to render quite differently
        Renderer[] piecingRenderers = getPiecingRenderers( renderers );

        // Indices are taken from the full renderer array, so they match the aesthetic columns in
        // the geometry table. Labeling renderers get no index here.
        int[] piecingAestheticIndices = getPiecingAestheticIndices(renderers);

        // We have pieces to build. So figure out how many.
        if ( piecingRenderers.length == 0 )
            return Collections.singleton( points );

        List separablePieces = new LinkedList();
        double[] previousValues  = new double[piecingRenderers.length];
        double[] currentValues   = new double[piecingRenderers.length];
        int startIndex   = 0;
        final int endIndex = points.getPoints().length();

        // We assume that wherever there is an aesthetic value it is set for all points.
        if ( points.getCases().getItemCount() == 0) { // we have a missing value -> reuse the points
            return Collections.singleton(points);
        }
        else if ( points.getCases().getItemCount() < 1 ) {
            // this is not a valid state to be in, so don't return anything
            return Collections.EMPTY_LIST;
        }


        // since we know we are going to have at least one SeparablePiece, generate it
        setRendererValues( previousValues, 0, vs, piecingAestheticIndices );

        // Each point is compared with the values of the current piece, which were read from the
        // piece's first point.
        for ( int index = 1;  // note start at 1 for comparison
              index < endIndex;
              index++ ) {

            // get the new state - assume that we are continuing to use the current piece
            setRendererValues( currentValues, index, vs, piecingAestheticIndices );

            // if the current state is different from the previous state
            if ( !Arrays.equals( previousValues, currentValues ) ) {
                // then add the current points into a SeparablePiece
                separablePieces.add( makePiece( points, startIndex, index, true ) );
                // switch to using the currentState
                startIndex = index;
                // make a new array to hold the values so we only have to switch
                // references instead of writing values over and over
                previousValues  = currentValues;
                // The arrays are swapped rather than copied, so a fresh buffer is needed for the
                // next read.
                currentValues   = new double[piecingRenderers.length];
            }
        }

        // and close us off with a final SeparablePiece if there are any points left
        if ( startIndex != endIndex )
            separablePieces.add( makePiece( points, startIndex, endIndex, false ) );
        else
            return Collections.singleton( points );

        return separablePieces;
    }


    // keep only the renderers that are neither splitting nor labeling
    private Renderer[] getPiecingRenderers( Renderer[] originals ) {
        // Keeps renderers that are neither splitting nor labeling; only the length of the result
        // is used for the value arrays.
        List f = new LinkedList();
        for (int index = 0; index < originals.length; index++) {
            Renderer r = originals[ index ];
            if ( isPiecing( r ) )
                f.add( r );
        }
        return (Renderer[]) f.toArray( new Renderer[ f.size() ] );
    }


    // given a set of renderers provide a set of indices that indicate which
    // addititonalAesthetics add to the piecing
    private int[] getPiecingAestheticIndices( Renderer[] renderers ) {
        // Two passes, one to size the array and one to fill it, keep the indices in renderer
        // order.
        int pieceCount = 0;
        for ( int index = 0; index < renderers.length; index++) {
            if ( isPiecing( renderers[index] ) )
                pieceCount++;
        }

        int[] indices = new int[ pieceCount ];
        int j = 0;
        for ( int k = 0; k < renderers.length; k++) {
            if ( isPiecing( renderers[ k ] ) )
                indices[ j++ ]= k;
        }

        return indices;
    }

    private static boolean isPiecing( Renderer r ) {
        return !r.isSplitting() && !(r instanceof LabelingRenderer);
    }


    /**
     * Fills valueDescriptors in place with one aesthetic value per piecing index for the given
     * point. The length of valueDescriptors must not exceed pieceIndices.length.
     */
    private void setRendererValues( double[] valueDescriptors,
                                            int pointIndex,
                                            GeometryTable vs, int[] pieceIndices )
    throws VisualizationException {

        // PROMISE: renderers have only one dimension each
        for ( int i = 0; i < valueDescriptors.length; i++ )
            valueDescriptors[i] = vs.getAestheticValue(pieceIndices[i], pointIndex);
    }


    /**
     * @param startIndex the startIndex of the piece (inclusive)
     * @param endIndex the endIndex of the piece (exclusive). This means that
     * points will be taking its data from point[ end - 1]
     * @param keepAsRegion if the region is defined by an interval set
     * keepAsRegion to  <CODE>true</CODE>, otherwise keepAsRegion should
     * <CODE>false</CODE>
     */
    private CasedPointArray makePiece( CasedPointArray points, int startIndex, int endIndex, boolean keepAsRegion ) {

        // An interior piece gets one extra point, taken from the first point of the next piece, so
        // adjacent pieces join without a gap; e.g. start 3, end 7 gives 5 points.
        int pointCount = endIndex - startIndex + (keepAsRegion ? 1 : 0);

        PointArray pieceArray = new PointArray(points.getPoints().dimensionCount(), pointCount);
        int[][] caseArray = new int[pointCount][];

        for (int i = 0; i < endIndex - startIndex; i++) {
            for (int j = 0; j < points.getPoints().dimensionCount(); j++) {
                pieceArray.set( j, i, points.getPoints().get(j, i + startIndex));
            }
            caseArray[i] = points.getCases().getCases(i + startIndex);
        }

        if (keepAsRegion) {
            for (int j = 0; j < points.getPoints().dimensionCount(); j++) {
                pieceArray.set( j, endIndex - startIndex, points.getPoints().get(j, endIndex));
            }
            // The borrowed boundary point reuses the cases of the piece's last own point, so it
            // does not claim the next piece's cases.
            caseArray[endIndex - startIndex] = caseArray[endIndex - startIndex - 1];
        }

        return new CasedPointArray( pieceArray, Cases.makeOneToManyCases(caseArray));
    }

    /**
     * Groups cases the same way merge groups points, so that merged point i carries the cases of
     * every point folded into it.
     */
    protected Cases sortAndMergeCases(Cases cases, PointArray data, int[] sortOrder) {
        int c = sortOrder.length;
        for ( int i = 1; i < sortOrder.length; i++ ) {
            if (sameAsPrevious(data, sortOrder, i,1)) {
                c--;
            }
        }

        // c counts the distinct runs and must equal the length of the merged PointArray for cases
        // to line up with points.
        int[][] cs = new int[c][];
        int startIndex = 0;
        int nc = 0;

        while (startIndex < data.length()) {
            int index = startIndex;
            int[] baseCases = cases.getCases(sortOrder[index]);
            int k = 1;

            while ( index + k < data.length() && sameAsPrevious(data, sortOrder, index + k,1) ) {
                int[] caseAdditions = cases.getCases(sortOrder[index + k]);
                // Concatenates case arrays in sort order; duplicates across points are kept.
                int[] nca = new int[baseCases.length + caseAdditions.length];
                System.arraycopy(baseCases, 0, nca, 0, baseCases.length);
                System.arraycopy(caseAdditions, 0, nca, baseCases.length, caseAdditions.length);
                baseCases = nca;
                k++;
            }

            cs[nc++] = baseCases;
            startIndex += k;
        }

        assert nc == c;
        return Cases.makeOneToManyCases(cs);

    }

    /**
     * Determine if the current PointArray at position is the same as comparedTo as defined by
     * independentVariables
     * @param data
     * @param sort
     * @param position
     * @param comparedTo
     * @return true if data in both positions are the same (as defined by PointComparator)
     */
    private boolean sameAsPrevious(PointArray data, int[] sort, int position, int comparedTo) {
        // Dimension 1 is the averaged value, so it is ignored when deciding whether two points
        // share a position.
        boolean answer = true;
        for (int dim = 0 ; dim < data.dimensionCount(); dim++) {
            if (dim != 1) {
                // position minus comparedTo must be at least 0; callers pass index 1 or later with
                // a step of 1.
                if (PointArray.compareDoubles(data.get(dim, sort[position]), data.get(dim, sort[position-comparedTo]))
                        != 0) {
                    answer = false;
                    break;
                }
            }
        }
        return answer;
    }

}
