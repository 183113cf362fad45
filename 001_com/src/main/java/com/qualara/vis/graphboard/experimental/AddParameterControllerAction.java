/*
 * Swing action that adds a toolbar controller for one numeric parameter of the specification under
 * the mouse. On every model change it rereads the hit item, searches it for a controllable
 * specification and enables itself only if one was found. The checks run in a fixed order
 * (binning, power scale, smoother, density estimator), and the first match wins because each later
 * check runs only while specification is still null. The matching check fills the parameter name,
 * range, step, default and title, and actionPerformed passes those values to a new
 * ParameterController.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.FixedWindowDensityStatisticSpecification;
import com.qualara.vis.specification.statistic.NearestNeighborDensityStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddParameterControllerAction extends AbstractAction implements NviznModelEventListener {

	private final Graphboard graphboard;
	/**
	 * A null specification means nothing can be controlled. The fields below are set only when a
	 * check matches, so they are meaningful only while specification is non-null.
	 */
	private Specification specification;
	private String parameter;
	private String title;
	private double low;
	private double high;
	private double step;
	private double defaultValue;
	private HitInfo item;
	
	public AddParameterControllerAction(Graphboard graphboard) {
		super("Add Parameter Controller");
		this.graphboard = graphboard;
    	// AbstractAction starts enabled, so until the first model event the action can fire with
    	// specification still null; actionPerformed guards against that.
    	graphboard.getModel().addListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (specification==null) return;
		
		// Create Controller
		ParameterController controller = new ParameterController(graphboard, specification, parameter, low, high, step, defaultValue, title);
		graphboard.addToolBar(controller);
		// Revalidates the graphboard so its layout picks up the newly added toolbar.
		graphboard.revalidate();
	}

	// Called whenever the model changes
	public void modelChanged(NviznModelEvent e) {
		setParams();
		setEnabled(specification!=null);
	}

	// Find the controllable specification and its parameter settings for the item under the mouse
	// specification stays null if there is no item or nothing to control
	public void setParams() {
		// Clears the previous match first, so a target found for an earlier hit item does not
		// survive when the mouse is over something else.
		specification = null;
		item = graphboard.getModel().getHitItem();
		if (item==null) return;
		
		// Order sets priority: if an item has both a bin statistic and a smoother, only the bin
		// count gets a controller.
		if (specification==null) checkForBinning();
		if (specification==null) checkForPowerScale();
		if (specification==null) checkForSmooth();
		if (specification==null) checkForDensity();
	}
	
	// Find power scalings
	private void checkForPowerScale() {
		// Unlike the other checks, this one searches upward to the enclosing dimension and then
		// down for scales, not down from the hit specification.
		Specification dimension = item.getSpecification().findAncestorOfType(DimensionSpecification.class);
		if (dimension==null) return;
		Specification[] scales = dimension.findDescendantsOfType(ScaleSpecification.class);
		if (scales.length>0) {
			// Only the first scale found is examined; if it is not a power scale, later scales are
			// not checked.
			ScaleSpecification scaleSpec = (ScaleSpecification) scales[0];
			if (scaleSpec.getMethod()==ScaleMethodType.POWER || scaleSpec.getMethod()==ScaleMethodType.POWER_SAFE) {
				specification = scaleSpec;
				parameter = "base";
				low = 0;
				defaultValue = 0.5;
				high = 2;
				step = 0.05;
				title = "Power Transform";
			}
		}			
	}
	
	// Find binning 
	private void checkForBinning() {
		Specification[] statistics = item.getSpecification().findDescendantsOfType(BinStatisticSpecification.class);
		if (statistics.length>0) {
			BinStatisticSpecification statSpec = (BinStatisticSpecification) statistics[0];
			// Only allow controllers for bin specifications with single value bins
			// Bins described by breaks have no default controller
			if (statSpec.getBinCount()==null || statSpec.getBinCount().length==1) {
				specification = statSpec;
				parameter = "binCount";
				low = 0;
				if (statSpec.getBinCount()!=null) defaultValue = statSpec.getBinCount()[0];
				else defaultValue = 12;
				high = 5*defaultValue;
				step = 1;
				title = "Bin Count";
			}
		}
	}
	
	// Find smoothers
	private void checkForSmooth() {
		Specification[] statistics = item.getSpecification().findDescendantsOfType(SmoothStatisticSpecification.class);
		if (statistics.length>0) {
			// Takes the last smoother found, whereas the bin and density checks take the first.
			SmoothStatisticSpecification statSpec = (SmoothStatisticSpecification) statistics[statistics.length-1];
			specification = statSpec;
			// A set degree takes precedence. With neither degree nor neighbors the window
			// proportion is controlled, and otherwise the neighbor count, e.g. 10 neighbors gives
			// a range of 0 to 50.
			if (statSpec.getDegree()!=null) {
				parameter = "degree";
				low = 1;
				defaultValue = statSpec.getDegree();
				high = 9;
				step = 1;
				title = "Polynomial Degree";
			} else if (statSpec.getNeighbors()==null) {
				parameter = "proportion";
				low = 0;
				defaultValue = 0.25;
				high = 0.5;
				step = .025;
				title = "Smooth Window";
			} else {
				parameter = "neighbors";
				low = 0;
				defaultValue = statSpec.getNeighbors();
				high = 5*defaultValue;
				step = 1;
				title = "Smooth Neighbors";
			}
		}		
	}
	
	// Find density estimators
	private void checkForDensity() {
		Specification[] statistics = item.getSpecification().findDescendantsOfType(FixedWindowDensityStatisticSpecification.class);
		if (statistics.length>0) {
			FixedWindowDensityStatisticSpecification statSpec = (FixedWindowDensityStatisticSpecification) statistics[0];
			specification = statSpec;
			parameter = "proportion";
			low = 0;
			// The default falls back to 0.5, the top of the 0 to 0.5 range.
			if (statSpec.getProportion()==null) defaultValue = 0.5;
			else defaultValue = statSpec.getProportion();
			high = 0.5;
			step = .025;
			title = "Smooth Window";
			// Returns so a nearest-neighbor estimator is looked for only when no fixed-window
			// estimator exists.
			return;
		}
		statistics = item.getSpecification().findDescendantsOfType(NearestNeighborDensityStatisticSpecification.class);
		if (statistics.length>0) {
			NearestNeighborDensityStatisticSpecification statSpec = (NearestNeighborDensityStatisticSpecification) statistics[0];
			specification = statSpec;
			parameter = "neighbors";
			low = 0;
			step = 1;
			title = "Smooth Neighbors";
			if (statSpec.getNeighbors()==null) defaultValue = 0.5;
			else defaultValue = statSpec.getNeighbors();
			// The upper bound is five times the default, e.g. 6 neighbors gives a range of 0 to
			// 30.
			high = 5*defaultValue;
		}
	}
}
