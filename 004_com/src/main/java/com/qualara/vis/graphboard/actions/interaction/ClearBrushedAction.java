/*
 * Clears the selection on each brushing source of the graphboard's visualization, then refreshes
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
 * An {@link Action} to clear all ´brushed´ items in the {@link Graphboard}.
 * 
 */
public class ClearBrushedAction extends AbstractAction
{

	private Graphboard graphboard;

	public ClearBrushedAction(Graphboard graphboard)
	{
		this.graphboard = graphboard;
	}

	public void actionPerformed(ActionEvent e)
	{
		// With no graphboard the action does nothing.
		if (graphboard == null) return;

		boolean changed = false;
		VisualizationComponent visualizationComponent = graphboard.getVisualizationComponent();
		Source[] sources = ((VisualizationImplementation) visualizationComponent.getVisualization()).getSources();
		for (Source source : sources)
		{
			if (source instanceof BrushingSource)
			{
				BrushingSource brushingSource = (BrushingSource) source;
				brushingSource.clearSelected();
				// Set as soon as any brushing source is found, even one with nothing selected, so
				// the refresh and event follow whenever a brushing source exists.
				changed = true;
			}
		}
		if (changed)
		{
			visualizationComponent.refresh();
			graphboard.getModel().fireBrushedChanged();
		}
	}
}
