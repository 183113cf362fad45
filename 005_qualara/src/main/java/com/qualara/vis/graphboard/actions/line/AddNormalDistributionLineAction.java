/*
 * Adds a normal distribution curve to the current graph, and keeps itself enabled only while the
 * model's hit item lies in a graph that can take one. It registers as a model listener and starts
 * disabled; each model change other than a brushing change re-checks the graph through
 * isGraphOkForDistribution. Firing applies an AddDistributionAction with DistributionType.NORMAL,
 * and model failures are passed to the error handler.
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

public class AddNormalDistributionLineAction extends AbstractAction implements NviznModelEventListener {

	private final Graphboard graphboard;

	public AddNormalDistributionLineAction(final Graphboard graphboard, final Icon icon) {
		super(AddNormalDistributionLineAction.getName(), icon);
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
		this.setEnabled(false);
	}

	private static String getName() {
		return ActionInternationalization.UiBundle.getString("normalLine");
	}

	public void actionPerformed(final ActionEvent e) {
		try {
			final AddDistributionAction addDistributionAction = new AddDistributionAction(DistributionType.NORMAL);
			this.graphboard.getModel().apply(addDistributionAction);

		} catch (final NviznModelException nex) {
			this.graphboard.getErrorHandler().handleThrowable(nex);
		}
	}

	/**
	 * Handle events from the model
	 * 
	 * @param mev
	 *            the event
	 */
	public void modelChanged(final NviznModelEvent mev) {
		// Brushing changes are ignored, so the enabled state stays as set by the last other event.
		if (mev.getType() == NviznModelEvent.BRUSHED_CHANGED) {
			return;
		}
		this.setEnabled(this.isGraphOkForDistribution(this.graphboard.getModel().getHitItem()));
	}

	/**
	 * The graph qualifies only if it has at least one element, every coordinate system has one or
	 * two dimensions and none of them has a cluster variable, and a bin statistic appears
	 * somewhere under it; for example, a graph with one dimension per coordinate system and a bin
	 * statistic passes, while a third dimension or any cluster variable fails it.
	 */
	private boolean isGraphOkForDistribution(final HitInfo hitInfo) {

		if (hitInfo == null) {
			return false;
		}

		final GraphSpecification container = hitInfo.getContainingGraph();
		if (container == null) {
			return false;
		}

		if (container.getElementSpecifications().length < 1) {
			return false;
		}

		final CoordinatesSpecification[] coordinates = container.getCoordinatesSpecifications();
		for (int i = 0; i < coordinates.length; i++) {
			final DimensionSpecification[] dimensions = coordinates[i].getDimensionSpecifications();
			final int length = dimensions.length;
			if ((length < 1) || (length > 2)) {
				return false;
			}

			for (int d = 0; d < dimensions.length; d++) {
				if (dimensions[d].getClusterVariable() != null) {
					return false;
				}
			}
		}

		if (container.findDescendantsOfType(BinStatisticSpecification.class).length > 0) {
			return true;
		}

		return false;
	}
}
