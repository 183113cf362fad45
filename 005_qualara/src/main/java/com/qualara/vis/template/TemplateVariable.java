package com.qualara.vis.template;

import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.support.xml.LocalizedString;

/**
 * Describes one slot a template needs filled and what data it will accept.
 */
public interface TemplateVariable {
	public String getId();
	
	public String getName();
	
	/**
	 * The name of the slot in every language the template gives; its default is the name.
	 */
	public LocalizedString getLocalizedName();
	
	/**
	 * A human readable description of the slot, such as "the dependent variable in the model".
	 */
	public LocalizedString getDescription();
	
	public boolean mayBeCategorical();
	
	public boolean mayBeContinuous();
	
	public MultiSlotMethod getMultiMethod();
	
	public MeasurementLevel getMinimumMeasurementLevel();
	

}
