/*
 * Adds a normal distribution curve to the graph under the model's current hit item. The action
 * registers itself as a model listener and starts disabled. Every model event except brushing
 * re-checks whether the hit item's graph qualifies. A click applies AddDistributionAction with the
 * normal type, and model errors go to the graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.line;

import com.qualara.vis.action.element.AddDistributionAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class AddNormalDistributionLineAction extends AbstractAction
		implements NviznModelEventListener {

	private final Graphboard graphboard;

	public AddNormalDistributionLineAction(Graphboard graphboard, Icon icon) {
		super(getName(), icon);
		this.graphboard = graphboard;
		this.graphboard.getModel().addListener(this);
		setEnabled(false);
	}

	private static String getName() {
		return ActionInternationalization.getLocalizedMessage("normalLine");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			AddDistributionAction ada = new AddDistributionAction(
					DistributionType.NORMAL);
			graphboard.getModel().apply(ada);
		} catch (NviznModelException ex) {
			graphboard.getErrorHandler().handleThrowable(ex);
		}
	}

	public void modelChanged(NviznModelEvent mve) {
		// Brushing changes are skipped, so the enabled state stays as last computed.
		if (mve.getType() == NviznModelEvent.BRUSHED_CHANGED)
			return;
		HitInfo hitItem = graphboard.getModel().getHitItem();
		setEnabled(isGraphOkForDistribution(hitItem));

	}

	/**
	 * A graph qualifies only when it has at least one element, every coordinate system has one or
	 * two dimensions with no cluster variable, and some descendant is a bin statistic. For
	 * example, a coordinate with one unclustered dimension plus a bin statistic passes, while
	 * three dimensions or any cluster variable fails.
	 */
	private boolean isGraphOkForDistribution(HitInfo hitItem) {
		if (hitItem == null)
			return false;
		GraphSpecification gs = hitItem.getContainingGraph();
		if (gs == null)
			return false;
		if (gs.getElementSpecifications().length < 1)
			return false;
		CoordinatesSpecification[] coords = gs.getCoordinatesSpecifications();
		// A graph with no coordinates skips this loop and is judged only by the bin statistic
		// check.
		for (int i = 0; i < coords.length; i++) {
			DimensionSpecification[] dims = coords[i]
					.getDimensionSpecifications();
			// Only one or two dimensions, none of them clustered
			int rowOrCol = 2;
			if (dims.length < 1 || dims.length > rowOrCol)
				return false;
			for (int j = 0; j < dims.length; j++) {
				if (dims[j].getClusterVariable() != null)
					return false;
			}
		}

		BinStatisticSpecification[] binStats = (BinStatisticSpecification[]) gs
				.findDescendantsOfType(BinStatisticSpecification.class);

		return binStats.length > 0;
	}
}
