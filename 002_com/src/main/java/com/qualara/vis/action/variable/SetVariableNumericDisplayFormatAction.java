package com.qualara.vis.action.variable;

import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;

/**
 * Puts a number display format on a variable, built from the fields below; every field left unset
 * is written as null into the new format.
 */
public class SetVariableNumericDisplayFormatAction extends SetVariableAttributesAction
{
	private Integer maximumFractionDigits;
	private Integer minimumFractionDigits;
	private Integer maximumIntegerDigits;
	private Integer minimumIntegerDigits;
	private Boolean negativesInParentheses;
	private Boolean useGrouping;
	private Boolean useScientific;
	private String prefix;
	private String suffix;

	public SetVariableNumericDisplayFormatAction()
	{
		super();
	}

	public SetVariableNumericDisplayFormatAction(String variableId)
	{
		super(variableId);
	}

	/**
	 * Sets no variable id, so the target variable comes from the parent class default.
	 */
	public SetVariableNumericDisplayFormatAction(String prefix, String suffix, Integer maximumFractionDigits, Integer minimumFractionDigits)
	{
		this.prefix = prefix;
		this.suffix = suffix;
		this.maximumFractionDigits = maximumFractionDigits;
		this.minimumFractionDigits = minimumFractionDigits;
	}

	/**
	 * The fraction digit arguments come minimum first, then maximum, the reverse of the
	 * constructor without a variable id.
	 */
	public SetVariableNumericDisplayFormatAction(String variableId, String prefix, String suffix, Integer minimumFractionDigits,
			Integer maximumFractionDigits)
	{
		super(variableId);
		this.prefix = prefix;
		this.suffix = suffix;
		this.maximumFractionDigits = maximumFractionDigits;
		this.minimumFractionDigits = minimumFractionDigits;
	}

	/**
	 * @param maximumFractionDigits the maximumFractionDigits to set
	 */
	public void setMaximumFractionDigits(Integer maximumFractionDigits)
	{
		this.maximumFractionDigits = maximumFractionDigits;
	}

	/**
	 * @param minimumFractionDigits the minimumFractionDigits to set
	 */
	public void setMinimumFractionDigits(Integer minimumFractionDigits)
	{
		this.minimumFractionDigits = minimumFractionDigits;
	}

	/**
	 * @param maximumIntegerDigits the maximumIntegerDigits to set
	 */
	public void setMaximumIntegerDigits(Integer maximumIntegerDigits)
	{
		this.maximumIntegerDigits = maximumIntegerDigits;
	}

	/**
	 * @param minimumIntegerDigits the minimumIntegerDigits to set
	 */
	public void setMinimumIntegerDigits(Integer minimumIntegerDigits)
	{
		this.minimumIntegerDigits = minimumIntegerDigits;
	}

	/**
	 * @param negativesInParentheses the negativesInParentheses to set
	 */
	public void setNegativesInParentheses(Boolean negativesInParentheses)
	{
		this.negativesInParentheses = negativesInParentheses;
	}

	/**
	 * @param useGrouping the useGrouping to set
	 */
	public void setUseGrouping(Boolean useGrouping)
	{
		this.useGrouping = useGrouping;
	}

	/**
	 * @param useScientific the useScientific to set
	 */
	public void setUseScientific(Boolean useScientific)
	{
		this.useScientific = useScientific;
	}

	/**
	 * @param prefix the prefix to set
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	/**
	 * @param suffix the suffix to set
	 */
	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}

	/**
	 * Sets a number display format on the variable, unless it is categorical
	 * or a source variable read with a date input pattern.
	 * 
	 * @param varSpec the specification for the variable to be modified.
	 * @return <code>true</code> if the variable was modified;
	 *         <code>false</code> if the variable was not modified.
	 */
	@Override
	protected boolean modifyVariable(VariableSpecification varSpec)
	{
	    // Compared by identity with Boolean.TRUE, so only that cached instance counts as
	    // categorical; null, meaning unknown, falls through and gets a format.
	    if (varSpec.getCategorical() == Boolean.TRUE) return false;
	    
        if (varSpec instanceof SourceVariableSpecification)
        {
			final SourceVariableSpecification sourceSpec = (SourceVariableSpecification) varSpec;
			// A source variable read with a date input pattern holds dates, so a number format is
			// not applied to it.
			final String inPattern = sourceSpec.getInputDateFormatPattern();
			if (inPattern != null) return false;
		}
	    
		// A fresh format replaces any earlier one in full, so values set by a previous action are
		// not kept.
		NumberFormatSpecification spec = new NumberFormatSpecification();
		spec.setMaximumFractionDigits(maximumFractionDigits);
		spec.setMinimumFractionDigits(minimumFractionDigits);
		spec.setMaximumIntegerDigits(maximumIntegerDigits);
		spec.setMinimumIntegerDigits(minimumIntegerDigits);
		spec.setNegativesInParentheses(negativesInParentheses);
		spec.setUseGrouping(useGrouping);
		spec.setUseScientific(useScientific);
		spec.setPrefix(prefix);
		spec.setSuffix(suffix);
		varSpec.setDisplayFormatChild(spec);
		return true;
	}
}
