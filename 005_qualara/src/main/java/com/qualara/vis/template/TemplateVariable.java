package com.qualara.vis.template;

import com.qualara.vis.specification.data.MeasurementLevel;

/**
 * Describes one slot a template needs filled and what data it will accept.
 */
public interface TemplateVariable {
	public String getId();
	
	public String getName();
	
	public boolean mayBeCategorical();
	
	public boolean mayBeContinuous();
	
	public MultiSlotMethod getMultiMethod();
	
	public MeasurementLevel getMinimumMeasurementLevel();
	

}
