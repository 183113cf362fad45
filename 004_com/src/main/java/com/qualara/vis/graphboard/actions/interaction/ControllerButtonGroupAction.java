/*
 * Keeps a group of three controller toggle buttons (line guide, rectangle guide, brush) in step
 * with the graphboard model. The constructor subscribes to model events and caches the current
 * specification. setGroup must then be called, since events are ignored while no group is set. On
 * specification or edit-mode changes it records the group's selection, re-clicks that button when
 * leaving edit mode or when a new specification arrives outside edit mode, and recomputes which
 * guide controllers the current graph allows, disabling their actions and turning off their
 * controllers when not allowed.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.component.Controller;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.LineGuideController;
import com.qualara.vis.implementation.RectangleGuideController;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionModifierType;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ControllerButtonGroupAction implements NviznModelEventListener
{
	private final Graphboard graphboard;
	private ButtonGroup group;
	/**
	 * Last seen specification, compared by identity to tell a new specification from a change
	 * within the same one.
	 */
	private VisualizationSpecification visSpec;
	/**
	 * Model of the button selected in the group when last recorded; null if nothing was selected.
	 */
	private ButtonModel lastActive;
	/**
	 * Maps group selections, which ButtonGroup reports as ButtonModels, back to their buttons so
	 * they can be clicked; built only in setGroup.
	 */
	private Map<ButtonModel, AbstractButton> map;
	private AbstractButton lineGuideButton;
	private AbstractButton rectangleGuideButton;
	private AbstractButton brushButton;

	public ControllerButtonGroupAction(Graphboard graphboard)
	{
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
		visSpec = getVisSpec();
	}

	public void setGroup(ButtonGroup group, AbstractButton lineGuideButton, AbstractButton rectangleGuideButton,
		AbstractButton brushButton)
	{
		this.group = group;

		this.brushButton = brushButton;
		this.lineGuideButton = lineGuideButton;
		this.rectangleGuideButton = rectangleGuideButton;

		// Each change listener copies its button's enabled and selected state into the button's
		// action, so every button's action must be a StatefulAction or the cast fails.
		addStatusAction(brushButton);
		addStatusAction(lineGuideButton);
		addStatusAction(rectangleGuideButton);

		map = new HashMap<ButtonModel, AbstractButton>();
		map.put(lineGuideButton.getModel(), lineGuideButton);
		map.put(rectangleGuideButton.getModel(), rectangleGuideButton);
		map.put(brushButton.getModel(), brushButton);
	}

	private void addStatusAction(final AbstractButton button)
	{
		button.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				final StatefulAction action = (StatefulAction) button.getAction();
				action.setEnabled(button.isEnabled());
				action.setActive(button.isSelected());
			}
		});
	}

	public void modelChanged(NviznModelEvent event)
	{
		// Brushed changes never affect controller availability, and before setGroup there are no
		// buttons to update.
		if (group == null || event.getType() == NviznModelEvent.BRUSHED_CHANGED) return;

		NviznModelEvent.NviznModelEventType type = event.getType();
		if (type == NviznModelEvent.SPECIFICATION_CHANGED)
		{
			final VisualizationSpecification newVisSpec = getVisSpec();
			if (newVisSpec != visSpec)
			{
				visSpec = newVisSpec;
				setLastActive();

				// In edit mode the controllers stay off; otherwise clicking the remembered button
				// again runs its action against the new specification.
				if (!graphboard.isEditEnabled() && lastActive != null)
				{
					AbstractButton lastActiveButton = map.get(lastActive);
					lastActiveButton.doClick();
				}
			}
			else
			{
				setLastActive();
			}
			setEnabledOn2dGraphs();
		}
		else if (type == NviznModelEvent.EDIT_MODE_CHANGED)
		{
			if (graphboard.isEditEnabled())
			{
				setLastActive();
				turnControllersOff(brushButton);
				turnControllersOff(lineGuideButton);
				turnControllersOff(rectangleGuideButton);
			}
			else
			{
				// Leaving edit mode restores the controller that was selected when edit mode was
				// entered.
				if (lastActive != null)
				{
					AbstractButton lastActiveButton = map.get(lastActive);
					lastActiveButton.doClick();
				}
			}
			setEnabledOn2dGraphs();
		}
	}

	private void turnControllersOff(AbstractButton button)
	{
	}

	private void setEnabledOn2dGraphs()
	{
		if (visSpec == null) return;

		CoordinatesSpecification[] coords = visSpec.findDescendantsOfType(CoordinatesSpecification.class);

		VisualizationImplementation visualization = ((VisualizationImplementation) graphboard.getVisualizationComponent()
			.getVisualization());

		boolean twoD;
		if (coords.length > 0)
		{
			// Plain 2D means the first coordinates specification has exactly two dimensions and
			// contains no polar transform and no parallel coordinates.
			twoD = coords[0].getDimensionSpecifications().length == 2
				&& coords[0].findDescendantsOfType(PolarTransformSpecification.class).length == 0
				&& coords[0].findDescendantsOfType(ParallelCoordinatesSpecification.class).length == 0;
		}
		else
		{
			twoD = false;
		}

		// guide controllers only work on plain two-dimensional cartesian graphs
		modifyControllerActive(visualization, LineGuideController.class.getName(), twoD);
		lineGuideButton.getAction().setEnabled(twoD && !graphboard.isEditEnabled());

		// coords[0] is read only when twoD is true, which already guarantees at least one
		// coordinates specification.
		boolean rectangleGuide = twoD && isOkForRectangleGuideController(coords[0]);
		modifyControllerActive(visualization, RectangleGuideController.class.getName(), rectangleGuide);
		rectangleGuideButton.getAction().setEnabled(rectangleGuide && !graphboard.isEditEnabled());

		// Buttons take their enabled state from their actions; the brush action's state is not
		// changed here, only copied.
		setEnabledFromAction(lineGuideButton);
		setEnabledFromAction(rectangleGuideButton);
		setEnabledFromAction(brushButton);

	}

	private void setEnabledFromAction(AbstractButton button)
	{
		Action action = button.getAction();
		button.setEnabled(action.isEnabled());
	}

	/**
	 * Example: no element has a position modifier and one has a Y, giving true; any element with a
	 * modifier other than NONE gives false at once, and no element with a Y also gives false.
	 */
	private boolean isOkForRectangleGuideController(CoordinatesSpecification coords)
	{
		GraphSpecification graph = coords.findAncestorOfType(GraphSpecification.class);
		boolean needsCategoryVar = false;
		for (ElementSpecification element : graph.getElementSpecifications())
		{
			PositionModifierType positionModifier = element.getPositionModifier();
			if (positionModifier != null && positionModifier != PositionModifierType.NONE) return false;

			if (element.getY() != null) needsCategoryVar = true;
		}
		
		if (!needsCategoryVar) return false;
		
		return true;
	}

	private void modifyControllerActive(VisualizationImplementation visualization, String className, boolean canControl)
	{
		// Only switches controllers off; an allowed controller is left as it is, not activated.
		if (canControl) return;

		Controller controller = visualization.getSpecifiedController(className);
		if (controller != null)
		{
			controller.setActive(false);
		}
	}

	private void setLastActive()
	{
		lastActive = group.getSelection();
	}

	private VisualizationSpecification getVisSpec()
	{
		VisualizationSpecification result;
		try
		{
			result = graphboard.getModel().getVisualizationSpecification();
		}
		catch (NviznModelException e)
		{
			// A failed lookup counts as no specification, which makes setEnabledOn2dGraphs return
			// early.
			result = null;
		}
		return result;
	}
}
