/*
 * Flips the selection of each brushing source in the graphboard's visualization, then refreshes
 * the view and fires a brushed-changed model event.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.Source;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.model.data.source.BrushingSource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An {@link Action} to toggle the selection state of every {@link BrushingSource} in the visualization.
 * 
 */
public class ToggleBrushedAction extends AbstractAction
{
	Graphboard graphboard;

	public ToggleBrushedAction(Graphboard graphboard)
	{
		this.graphboard = graphboard;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Without a graphboard nothing happens.
		if (graphboard == null) return;

		boolean changed = false;
		VisualizationComponent visualizationComponent = graphboard.getVisualizationComponent();
		// Sources are read from the visualization implementation, so the component's visualization
		// must be one.
		VisualizationImplementation visualization = (VisualizationImplementation) visualizationComponent.getVisualization();
		Source[] sources = visualization.getSources();
		for (Source source : sources)
		{
			if (source instanceof BrushingSource)
			{
				BrushingSource brushingSource = (BrushingSource) source;
				brushingSource.toggleSelected();
				changed = true;
			}
		}
		// Refresh and the event run only when at least one brushing source was found; with none
		// the action is silent.
		if (changed)
		{
			visualizationComponent.refresh();
			graphboard.getModel().fireBrushedChanged();
		}
	}
}
