/*
 * Builds and tracks one ScaleSystem per facet cell, keyed by the cell's key, for graphics
 * registered through addGraphic. build() resets the per-cell systems and picks which dimensions
 * share one scale from the graphics' nesting flags. It then has the graphics add areas and scales
 * back into this manager, and finally merges each dimension's scales with every other manager that
 * owns the same ScaleModel. Scales from leaf cells flagged as shared are folded into one
 * sharedScales array, which get() copies into each cell's system.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.IncompatibleNestingException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.util.Range;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScaleSystemManager {
    /**
     * Keyed by Cell.getCellKey(), so cells with equal keys share one system; entries are created
     * lazily by get() and dropped at the start of each build().
     */
    private Map cellCoordinateSystems = new HashMap();

    /**
     * Holds ScaleSystemModifier instances in insertion order, and build() calls them in that
     * order.
     */
    private List graphics = new LinkedList();

    /**
     * One slot per dimension; null until a leaf cell first adds scales, and slots for unshared
     * dimensions stay null.
     */
    private Scale[] sharedScales;

    private final ScaleModel[] scaleSpecs;

    private Identifier identifier;

    /**
     * Registering as owner on each ScaleModel is how build() later finds the other managers to
     * merge with.
     */
    public ScaleSystemManager(ScaleModel[] scaleSpecs) {
        this.scaleSpecs = scaleSpecs;
        for(int i = 0;i<scaleSpecs.length; i++) {
            scaleSpecs[i].addOwner(this);
        }
    }

    /**
     * Call after all graphics are added. The order matters: nesting status first, then areas, then
     * scales, and cross-manager merging last, because merging reads the per-cell systems that
     * addScalesTo fills.
     */
    public void build() throws VisualizationException {
        cellCoordinateSystems.clear();
        sharedScales = null;
        setSharedScaleStatus();
        boolean needsAreas = false;
        for (Iterator it = graphics.iterator(); it.hasNext();) {
            ScaleSystemModifier graphic = (ScaleSystemModifier) it.next();
            needsAreas |= graphic.needsAreas();
        }
        if( needsAreas ) {
            for (Iterator it = graphics.iterator(); it.hasNext();) {
                ScaleSystemModifier graphic = (ScaleSystemModifier) it.next();
                if( !graphic.needsAreas() ) { // areas need to be added *before* scales
                    graphic.addAreasTo();
                }
            }
            // Graphics that need areas add their own only when the others supplied none, that is,
            // when the summed area is still null.
            if( getAreaUnderCurve() == null ) {
                for (Iterator it = graphics.iterator(); it.hasNext();) {
                    ScaleSystemModifier graphic = (ScaleSystemModifier) it.next();
                    if( graphic.needsAreas() ) {
                        graphic.addAreasTo();
                    }
                }
            }
        }
        for (Iterator it = graphics.iterator(); it.hasNext();) {
            ScaleSystemModifier graphic = (ScaleSystemModifier) it.next();
            graphic.addScalesTo();
        }
        
        // The index i is both the ScaleModel position and the scale dimension merged across
        // managers.
        for (int i = 0; i < scaleSpecs.length; i++) {
            ScaleModel scaleSpec = scaleSpecs[i];
            List owners = scaleSpec.getOwners();
            for( Iterator it = owners.iterator(); it.hasNext(); ) {
                ScaleSystemManager manager = (ScaleSystemManager)it.next();
                if( manager != this ) {
                    mergeScaleWithOther( manager, i );
                }
            }
        }
    }
    /**
     * Only cell keys present in both managers are merged, and the merged scale replaces the
     * dimension's entry in both systems.
     */
    private void mergeScaleWithOther(ScaleSystemManager manager, int dim)
        throws VisualizationException {
        Set set = cellCoordinateSystems.keySet();
        for (Iterator iterator = set.iterator(); iterator.hasNext();) {
            Object key = iterator.next();
            ScaleSystem ours = (ScaleSystem)cellCoordinateSystems.get(key);
            ScaleSystem others = 
                (ScaleSystem)manager.cellCoordinateSystems.get(key);
            if( others != null ) { // merge scales
                Scale ourScale = ours.getScales()[dim];
                Scale[] otherScales = others.getScales();
                Scale otherScale = otherScales[dim];
                Scale merged = otherScale.merge(ourScale);
                ours.getScales()[dim] = merged;
                others.getScales()[dim] = merged;
            }
        }
    }

    /**
     * The first non-null nesting array becomes the reference, later non-null arrays must equal it,
     * and null arrays are ignored. A nested dimension gets no shared scale, so nesting
     * {true,false} leaves the first ScaleModel unshared and makes the second shared.
     */
    private void setSharedScaleStatus() throws VisualizationException {
        boolean[] nestedStatus = null;
        for (Iterator it = graphics.iterator(); it.hasNext();) {
            ScaleSystemModifier graphic = (ScaleSystemModifier) it.next();
            boolean[] nesting = graphic.getCoordinateDimensionNested();
            if (nestedStatus == null) {
                nestedStatus = nesting;
            } else if (nesting == null) {
                // skip
            } else if (!Arrays.equals(nestedStatus, nesting)) {
                throw new IncompatibleNestingException();
            }
        }
        if( nestedStatus != null ) {
            for (int  i = 0; i < scaleSpecs.length; i++) {
                scaleSpecs[i].setSharedScale( !nestedStatus[i] );
            }
        }
    }

    /**
     * Creates an empty system the first time a cell key is seen. Once shared scales exist, a
     * system without scales receives the shared array, and each non-null shared slot overrides the
     * cell's scale at that index.
     */
    public ScaleSystem get(Cell cell) {
        ScaleSystem coordinateSystem = (ScaleSystem) cellCoordinateSystems.get(cell.getCellKey());
        if( coordinateSystem == null ) {
            coordinateSystem = new ScaleSystem();
            cellCoordinateSystems.put(cell.getCellKey(), coordinateSystem);
        }
        if (sharedScales != null) {
            Scale[] scales = coordinateSystem.getScales();
            if( scales == null ) {
                scales = sharedScales;
                try {
                    coordinateSystem.addScales(sharedScales,true);
                } catch (VisualizationException e) {
                }
            }
            for( int i = 0; i < sharedScales.length; i++ ) {
                if( sharedScales[i] != null ) {
                    scales[i] = sharedScales[i];
                }
            }
        }
        return coordinateSystem;
    }

    /**
     * Only leaf cells feed the shared scales, and shared must hold one flag per scale.
     */
    public void addScales(Cell cell, Scale[] scales, boolean[] shared )
            throws VisualizationException {
        addScales( cell, scales );
        assert( shared.length == scales.length );
        if( cell.isLeaf() ) {
            shareScales( scales, shared );
        }
    }

    private void addScales(Cell cell, Scale[] scales)
            throws VisualizationException {
        ScaleSystem coordinateSystem = get(cell);
        coordinateSystem.addScales(scales,false);
    }

    /**
     * The first call copies the flagged scales into a new array; later calls merge each flagged
     * scale into the slot already held. Unflagged slots stay null.
     */
    private void shareScales(Scale[] scales, boolean[] shared)
            throws VisualizationException {
        if (sharedScales == null) {
            sharedScales = new Scale[scales.length];
            for (int i = 0; i < shared.length; i++) {
                if( shared[i] ) {
                    sharedScales[i] = scales[i];
                }
            }
        } else {
            assert (sharedScales.length == scales.length);
            for (int i = 0; i < shared.length; i++) {
                if( shared[i] ) {
                    sharedScales[i] = scales[i].merge(sharedScales[i]);
                }
            }
        }
    }

    public void addGraphic(ScaleSystemModifier graphic) {
        graphics.add(graphic);
    }

    public void addArea(Cell cell, Double area) {
        ScaleSystem coordinateSystem = get(cell);
        coordinateSystem.addAreaUnderCurve(area);
    }

    public ScaleModel[] getScaleSpecs() {
        return scaleSpecs;
    }

    public Scale[] getScales(Cell cell) {
        return get(cell).getScales();
    }

    /**
     * Return the ranges of all of the data in the data cell.
     *
     * @param cell
     *            The data cell for which to retrieve data ranges.
     * @return The ranges for the data in the supplied data cell.
     */
    public Range[] getDataRanges(Cell cell) {
        return get(cell).getDataRanges();
    }

    /**
     * Sums each cell's average area and skips cells without one, returning null when no cell has
     * an area. For cell averages 2.0, none and 3.0 the result is 5.0.
     */
    public Double getAreaUnderCurve() {
        Double result = null;
        Collection values = cellCoordinateSystems.values();
        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
            ScaleSystem scaleSystem = (ScaleSystem) iterator.next();
            Double newValue = scaleSystem.getAverageAreaUnderCurve();
            if( result == null ) {
                result = newValue;
            } else if( newValue != null ) {
                result = new Double( result.doubleValue() + newValue.doubleValue() );
            }
        }
        return result;
    }
    
    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }
    
}
