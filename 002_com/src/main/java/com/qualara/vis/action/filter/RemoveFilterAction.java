package com.qualara.vis.action.filter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.TextSpecification;

/**
 * The <tt>RemoveFilterAction</tt> is an action wherein a filter is removed
 * from a data source. All of its descendant domain and category information
 * must be removed as well. 
 *
 */
public class RemoveFilterAction extends SpecificationAction {
	//the name of variable that will have its filter removed
	private final String sourceName;
    
	/**
	 * Constructs a new <tt>RemoveFilterAction</tt> with the given source variable.
	 * 
	 * @param sourceName	the given source variable whose filter will be removed.
	 */
	public RemoveFilterAction(String sourceName) {
		super(ACTS_ON_TARGET);
		// Rejects a null name up front because modifyTarget calls equals on each filter's name.
		if(sourceName == null) throw new NullPointerException("variable");
		this.sourceName = sourceName;
	}
	
    /**
	 * Modifies a data specification to remove the filter, its descendant 
	 * nodes, and the related description components if any.
	 * 
	 * @param target	             the data specification to be modified.	 
	 * @param spec	             the visualization specification of this action.
	 * @throws VisualizationException
	 */
	public com.qualara.vis.specification.Specification modifyTarget(
			AbstractSpecification target, VisualizationSpecification spec)
		throws VisualizationException {  
		if (target == null || spec == null)  return null;
        // Only a data specification inside the whole spec can be the target.
        if (target == spec)  return null;
        if (!(target instanceof DataSpecification)) return null;
		FilterSpecification[] filters = 
			(FilterSpecification[])target.findDescendantsOfType(FilterSpecification.class);
		if (filters.length == 0)  return null;
		for (int i = 0; i < filters.length; i++) {
			if (sourceName.equals(filters[i].getSourceName())) {
				// The domain is removed from the whole spec before its filter is removed from the
				// target.
				spec.remove(filters[i].getDomain());
				target.remove(filters[i]);
			}
		}
		// Searches again to see if any filters remain on this data source after the removals.
		filters = 
			(FilterSpecification[])target.findDescendantsOfType(FilterSpecification.class);
		//remove filter components when the last filter is removed
		if (filters.length == 0) {
			LayerControllerSpecification[] filterControllers = 
			    (LayerControllerSpecification[])spec.findDescendantsOfType(LayerControllerSpecification.class);
			// When no filters remain, every layer controller in the spec is removed.
			if (filterControllers.length != 0) {
				for (int i = 0; i < filterControllers.length; i++)  spec.remove(filterControllers[i]);
			}
			DescriptionSpecification[] descriptions = 
				(DescriptionSpecification[])spec.findDescendantsOfType(DescriptionSpecification.class);
			//remove the description component group if it becomes empty
			for (DescriptionSpecification description : descriptions) {
				// These names must match the names of the filter description entries exactly.
				if (description.getName().equals("filterVarialbe") || 
					description.getName().equals("filterDomain")) {
					DescriptionGroupSpecification descriptionGroup = 
						(DescriptionGroupSpecification)description.findAncestorOfType(DescriptionGroupSpecification.class);
					// The group's parent is kept so it can be removed as well once it has no text
					// left.
					Specification descripGroupParent = descriptionGroup.getParent();
					descripGroupParent.remove(descriptionGroup);
					TextSpecification[] texts = 
				       (TextSpecification[])descripGroupParent.findDescendantsOfType(TextSpecification.class);
					if (texts.length == 0) 
						descripGroupParent.getParent().remove(descripGroupParent);
				}
			}
		}
		return spec;
	}  
}
