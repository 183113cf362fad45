/*
 * Collects scale information from several registered graphics and combines it into one ScaleSystem
 * per cell key. build drives the work: it checks that the graphics agree on nested dimensions,
 * lets them contribute areas and then scales through this manager's add methods, and finally
 * merges each dimension with other managers that own the same ScaleModel. Scales that leaf cells
 * mark as shared are merged into sharedScales, which get then lays over every cell's scales. build
 * clears the cell state each time, so graphics must be added before it runs.
 */
package com.qualara.vis.model.scales.scaleSystem;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.IncompatibleNestingException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleCanonical;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.util.Range;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is used when there will be more than one different source of scale
 * information that can determine the final scales for particular cells.
 */
public class ScaleSystemManager {
	/**
	 * Registered ScaleSystemModifier instances, visited in insertion order on every pass of build.
	 */
	private List graphics = new LinkedList();
	private Map cellCoordinateSystems = new HashMap(); //Cell key -> ScaleSystem
	
	private final ScaleModel[] scaleSpecs;
	private ScaleCanonical[] sharedScales;
	private Identifier identifier;
	
	public ScaleSystemManager(ScaleModel[] scaleSpecs) {
		this.scaleSpecs = scaleSpecs;
		for(int i=0;i<scaleSpecs.length;i++){
			// Registering as an owner lets build find the other managers holding the same
			// ScaleModel and merge scales with them.
			scaleSpecs[i].addOwner(this);
		}	
	}
	
	public void build() throws VisualizationException {
		cellCoordinateSystems.clear();
		sharedScales = null;
		setSharedScaleStatus();
		boolean needsAreas = false;
		ScaleSystemModifier it;
		{
			for(Iterator it_1 = graphics.iterator();it_1.hasNext();) {
				it = (ScaleSystemModifier)it_1.next();
				needsAreas |= it.needsAreas();
			}
		}
		// Graphics that do not need areas contribute first; the ones needing areas add theirs only
		// if the total is still null afterwards.
		if(needsAreas) {
			{
				for(Iterator it_1 = graphics.iterator();it_1.hasNext();) {
					it = (ScaleSystemModifier)it_1.next();
					if(!it.needsAreas()) {
						it.addAreasTo();
					}
				}
			}
			if(getAreaUnderCurve() == null) {
				{
					for(Iterator it_1 = graphics.iterator();it_1.hasNext();) {
						it = (ScaleSystemModifier)it_1.next();
						if(it.needsAreas()) {
							it.addAreasTo();
						}
					}
				}
			}
		}
		{
			for(Iterator it_1 = graphics.iterator();it_1.hasNext();) {
				it = (ScaleSystemModifier)it_1.next();
				it.addScalesTo();
			}
		}
		// Dimension i is merged with every other owner of scaleSpecs[i]; cells the other manager
		// has not created are skipped.
		for (int i=0; i < scaleSpecs.length; i++){
			for (Iterator owners = scaleSpecs[i].getOwners().iterator(); owners.hasNext();) {
				ScaleSystemManager of = (ScaleSystemManager)owners.next();
				if (of != this){
					mergeScaleWithOther(of, i);
				}
			}
		}
	}
	
	private void mergeScaleWithOther(ScaleSystemManager of, int dim) throws VisualizationException {
		for (Iterator it = cellCoordinateSystems.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			ScaleSystem ss = (ScaleSystem)cellCoordinateSystems.get(key);
			ScaleSystem otherSS = (ScaleSystem)of.cellCoordinateSystems.get(key);			
			if (otherSS != null){
				ScaleCanonical thisScale = ss.getScales()[dim];
				ScaleCanonical otherScale = otherSS.getScales()[dim];
				// Both managers then hold the same merged object for this cell and dimension.
				ScaleCanonical mergedScale = otherScale.merge(thisScale);
				ss.getScales()[dim] = mergedScale;
				otherSS.getScales()[dim] = mergedScale;				
			}
		}
	}
	
	/** If there are multiple graphics, they must agree about which
	    dimensions are nested.
	    @throws VisualizationException */
	private void setSharedScaleStatus() throws VisualizationException {
		ScaleSystemModifier it;
		boolean prev[] = null;
		{
			for(Iterator it_1 = graphics.iterator();it_1.hasNext();) {
				it = (ScaleSystemModifier)it_1.next();
				boolean[] next = it.getCoordinateDimensionNested();
		        if (prev == null){
		        	prev = next;
		        } else {
		        	if(!Arrays.equals(prev, next))
		        	{
		        		throw new IncompatibleNestingException();
		        	}
		        }
			}
		}
		// A dimension gets a shared scale exactly when it is not nested, so prev needs at least
		// scaleSpecs.length entries; with no graphics the flags are left as they were.
		if (prev != null) {
	        for(int i=0; i < scaleSpecs.length; i++) {
	            scaleSpecs[i].setSharedScale(!prev[i]);
            }
        }
    }
	
	/**
	 * Creates the cell's ScaleSystem on first lookup, keyed by getCellKey, so every lookup method
	 * also registers the cell. When sharedScales exists, each non-null entry replaces that
	 * dimension in the cell's array: shared {null, s1} leaves dimension 0 alone and sets dimension
	 * 1 to s1.
	 */
	public ScaleSystem get(Cell key) {
		ScaleSystem coordSystem = (ScaleSystem)cellCoordinateSystems.get(key.getCellKey());
		if(coordSystem == null) {
			coordSystem = new ScaleSystem();
			cellCoordinateSystems.put(key.getCellKey(), coordSystem);
		}
		if (sharedScales != null) {
			ScaleCanonical[] scales = coordSystem.getScales();
			if (scales == null){
				scales = sharedScales;
				try {
					coordSystem.addScales(sharedScales, true);
				} catch (VisualizationException e) {}
			} 
			for (int i = 0; i < sharedScales.length; i++) {
				if (sharedScales[i] != null){
					scales[i] = sharedScales[i];
				}
            }			
		}
		return coordSystem;
	}
	
	public void addScales(Cell key, ScaleCanonical[] scales, boolean[] shared) throws VisualizationException {
		addScales(key, scales);
		assert shared.length == scales.length;
		// Only leaf cells feed the shared scales; other cells keep just their own.
		if (key.isLeaf()){
			shareScales(scales, shared);
		}		
	}

	private void addScales(Cell key, ScaleCanonical[] scales) throws VisualizationException {
		ScaleSystem coordSystem = get(key);
		coordSystem.addScales(scales, false);		
	}


	private void shareScales(ScaleCanonical[] scales, boolean[] shared) throws VisualizationException {
		// The first call copies only the dimensions flagged shared and leaves the rest null; later
		// calls merge into the existing entry of each flagged dimension.
		if (sharedScales == null){
			sharedScales = new ScaleCanonical[scales.length];
			for (int i = 0; i < shared.length; i++) {
				if(shared[i])
					sharedScales[i] = scales[i];
            }
		} else {
			assert sharedScales.length == scales.length;
			for (int i = 0; i < shared.length; i++) {
				if(shared[i])
					sharedScales[i] = scales[i].merge(sharedScales[i]);
            }
		}
    }

	public void addGraphic(ScaleSystemModifier graphic){
		graphics.add(graphic);
	}


	public void addArea(Cell key, Double area) {
		ScaleSystem coordSystem = get(key);
		coordSystem.addAreaUnderCurve(area);
	}


	public ScaleModel[] getScaleSpecs() {
		return scaleSpecs;
	}


	public ScaleCanonical[] getScales(Cell key) {
		ScaleSystem coordSystem = get(key);
		return coordSystem.getScales();
	}
	
	public Range[] getDataRanges(Cell cell) {
		ScaleSystem coordSystem = get(cell);
		return coordSystem.getDataRanges();
	}

	/**
	 * Sums the average area of each cell and skips nulls, so averages 2.0, null and 3.0 give 5.0;
	 * the result is null only when no cell has an area.
	 */
	public Double getAreaUnderCurve() {
		Double result = null;
		ScaleSystem coordSystem ;
		for (Iterator it = cellCoordinateSystems.values().iterator(); it.hasNext();) {
	        coordSystem = (ScaleSystem)it.next();
			Double areaUnderCurve = coordSystem.getAverageAreaUnderCurve();
			if(result == null) {
				result = areaUnderCurve;
			} else {
				if(areaUnderCurve != null) {
					result = new Double(result.doubleValue()+areaUnderCurve.doubleValue());
                }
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
