package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.Range;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class VisibilityRenderer extends Renderer
{
	private boolean low;
	private boolean high;
	private final Boolean missing;

	/**
	 * Constructor for <code>VisibilityRenderer</code> objects.
	 * <br/><br/>
	 * @param name The name of this Renderer *instance*.
	 * @param peg If <code>true</code> the renderer pegs the extreme values.
	 */
	public VisibilityRenderer(final String name, Boolean low, Boolean high, Boolean missing,  boolean peg)
	{
		super(name,  peg, null, false);
		this.missing = missing;
		// An unset low hides the lower end; an unset high shows the upper end.
		this.low  = low == null? false:low.booleanValue();
		this.high = high == null? true:high.booleanValue();
	}

	/**
	 * When every user mapping has the same visibility, low and high are both set to its opposite,
	 * so unmapped values get the other state.
	 */
	public void setUserAssignedMappings(final Map m)
	{
		super.setUserAssignedMappings(m);
		if (m == null)
		{
			return;
		}

		// Duplicate visibility values collapse in the set, so size 1 means all mappings agree; an
		// empty map leaves low and high unchanged.
		final Set userColors = new HashSet(m.values());
		if (userColors.size() == 1)
		{
			final Boolean v = (Boolean) userColors.iterator().next();
			low =  !(v.booleanValue());
			high = !(v.booleanValue());
		}
	}

	/**
	 * Visibility renderers set the visibility to the value of their
	 * <code>missing</code> field by default.
	 *
	 * @param context The <code>RendererContext</code> object representing the
	 *                current state of the draw.
	 */
	protected void applyDefault(final RendererContext context)
	{
		// The missing value may be null, which is passed to the context unchanged.
		context.setVisible(this.missing);
	}

	/**
	 * This renderer needs the string value for categorical scales.
	 * @return <code>true</code> if the scale is categorical
	 * @see com.qualara.vis.view.renderers.Renderer#needsValueAsString()
	 */
	boolean needsValueAsString()
	{
		return this.getScale().isCategorical();
	}

	/**
	 * Visibility renderers use no category map.
	 * @see com.qualara.vis.view.renderers.Renderer#makeCategoriesMap()
	 */
	Map makeCategoriesMap()
	{
		return Collections.EMPTY_MAP;
	}


	/**
	 * VisibilityRenderers set the visibility field of the RendererContext to
	 * either <code>true</code> or <code>false</code> depending on the real
	 * number value of the case.
	 *
	 * @param fieldValue The value of this case as a real number.
	 * @param stringValue The value of this case as a string.
	 * @param cyr The <code>RendererContext</code> object that will be
	 *            on the renderers chain when all renderers have done their
	 *            work.
	 */
	public void apply(final double fieldValue, final String stringValue, final RendererContext cyr)
	{
		final Scale cy = this.getScale();
		float dnCal = cy.toCanonical(fieldValue, stringValue);
		// With pegging, out-of-range canonical values are clamped into 0..1 and so count as valid.
		if (this.peg && dnCal < 0)
		{
			dnCal = 0f;
		}
		if (this.peg && dnCal > 1)
		{
			dnCal = 1f;
		}

		// Values outside 0..1 after optional pegging are treated like missing ones.
		if (Range.UNIT.contains(dnCal))
		{
			// Let's check if we got a categorical scale and used the user set mappings for this cat. value.
			if (this.getScale().isCategorical() && this.getUserAssignedMappings().containsKey(stringValue))
			{
				cyr.setVisible((Boolean) this.getUserAssignedMappings().get(stringValue));
			} else
			{
				// Canonical values within 1e-6 of zero count as the low end; anything larger uses
				// high.
				cyr.setVisible(new Boolean(dnCal > 1e-6 ? this.high : this.low));
			}
		}
		else
		{
			applyDefault(cyr);
		}
	}
}
