/*
 * Adds or removes tooltip popups across the whole visualization, based on two flags fixed at
 * construction. In edit mode it deletes popups that are active or have no active state. Outside
 * edit mode it hands the work to AddToolTipsAction. Either branch runs only when hasActivePopups
 * is false; otherwise nothing changes and null is returned.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.util.Copyright;

/**
 * This action adds or removes tooltips ({@link PopupSpecification}s) when
 * there are no active popups: outside edit mode tooltips are added, in edit
 * mode popups that are active or unset are removed.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AddRemoveTooltipsAction extends SpecificationAction
{
	private Boolean hasActivePopups;
	private Boolean isEditMode;
	
	/**
	 * Constructor
	 */
	public AddRemoveTooltipsAction(Boolean hasActivePopups, Boolean isEditMode)
	{
		super(SpecificationAction.ACTS_ON_WHOLE);
		this.hasActivePopups = hasActivePopups;
		this.isEditMode = isEditMode;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.qualara.vis.action.SpecificationAction#modifyWhole(com.qualara.vis.
	 * specification.VisualizationSpecification)
	 */
	@Override
	public Specification modifyWhole(VisualizationSpecification visualization) throws VisualizationException
	{
		PopupSpecification[] popups = visualization.findDescendantsOfType(PopupSpecification.class);
		// Both Boolean flags are unboxed here and below, so neither may be null.
		if (isEditMode)
		{
			if (!hasActivePopups)
			{
				for (PopupSpecification popup : popups)
				{
					// A null isActive() counts as active, so popups with no explicit state are
					// removed too.
					if (popup.isActive() == null || popup.isActive())
					{
						// The loop walks an array fetched before removal begins, so removals do
						// not disturb the iteration.
						visualization.remove(popup);
					}
					
				}
			}
		}
		else
		{
			if (!hasActivePopups)
			{
				AddToolTipsAction action = new AddToolTipsAction();
				if (visualization != null)
				{
					// The delegated action's primary specification becomes this action's result; a
					// null result falls through to return null.
					SpecificationActionResult result = action.modify(visualization);
					if (result != null)
					{
						return result.getPrimarySpecification();
					}
				}
			}
		}
		return null;
	}
}
