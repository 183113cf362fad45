package com.qualara.vis.action.filter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This action is applied to a data set to add a filter on a source variable
 * that keeps the specified values.
 */
public class AddFilterAction extends SpecificationAction {
	/**
	 * Source variable name.
	 */
	private final String SourceName;

	/**
	 * Domain values to be included in the specified variable.
	 */
	private final String[] domainValues;
	
	/**
	 * Map for converting data values to relabel. 
	 */
	private Map relabels;
		
	/**
	 * Construct an action for adding a filter to a data Specification.
	 * @param sourceName source variable name. If null, the action does nothing.
	 * @param domainValues must be a valid category from the specified sourceName.
	 * @param relabels recorded values to be relabeled to new values.
	 * 
	 */
	public AddFilterAction(String sourceName, String[] domainValues, Map relabels) {
		// The target kind tells the base class to hand this action the spec set with
		// setTargetSpec, as the tests do.
		super(SpecificationAction.ACTS_ON_TARGET); //this is the type of target this action applies to	
		this.SourceName = sourceName;		
		this.domainValues = domainValues;
		this.relabels = relabels;
	}
	/**
	 * Construct an AddFilterAction for adding a filter to a data Specification.
	 * @param sourceName source variable name. If null, the action does nothing.
	 * @param domainValues must be a valid category from the specified sourceName.
	 * 
	 */
	public AddFilterAction(String sourceName, String[] domainValues) {
		super(SpecificationAction.ACTS_ON_TARGET); //this is the type of target this action applies to	
		this.SourceName = sourceName;		
		this.domainValues = domainValues;
	}
	
	@Override
	public Specification modifyTarget(AbstractSpecification target, VisualizationSpecification spec) throws VisualizationException {	
		
		// Returning null signals that no specification was modified.
		if(target == null || spec == null) return null; //Input violates request for get/set type of action. No spec modified.			
		if(SourceName == null ) return null; //the source variable name must be supplied.
		
		//Only a data specification other than the visualization itself can be filtered.
		if(target instanceof DataSpecification == false) return null;
		// The visualization itself is never filtered, even if it is a DataSpecification.
		if(target == spec) return null;
		
	
		DataSpecification dataSpecification = (DataSpecification) target;
		
		FilterSpecification filter = new FilterSpecification();		
		filter.setSourceName(this.SourceName);	
		//Use fixed category specification with categories.		
		filter.setDomain(getCategoricalDomainSpecification());	
		// FALSE makes the filter keep the listed categories instead of removing them.
		filter.setExclude(Boolean.FALSE); 
		
		// An empty map is treated like null, so no relabeling is built.
		if(relabels != null && relabels.isEmpty() == false){
			StringFormatSpecification formatSpec = new StringFormatSpecification();
			Set labelKeys = relabels.keySet();
			Iterator it = labelKeys.iterator();
			while(it.hasNext()){
				// Keys and values must be Strings, or the casts throw ClassCastException.
				String oneKey = (String)it.next();
				formatSpec.addRelabeling(new RelabelSpecification(oneKey, (String)relabels.get(oneKey)));
			}
			filter.getDomain().setDisplayFormatChild(formatSpec);
		}

		// Each call adds one more filter, so calling three times leaves three filters on the same
		// data.
		dataSpecification.addFilter(filter);	
		
		//Add the filter description to the visualization specification unless one already exists for this data
		if(!existFilterDescriptionGroup((DataSpecification)target, spec)){
			// The empty title gives addDescriptionGroup a sub-sub-title label to attach to.
			LabelPurposeType labelPurpose = LabelPurposeType.SUB_SUB_TITLE;			
			SetGraphTitleAction action = new SetGraphTitleAction("", labelPurpose);
			action.modify(spec);
			addDescriptionGroup((DataSpecification)target, spec);			
		}
		return spec;
	}

	/**
	 * Use fixed category specification with categories.
	 * @return a categorical domain holding one fixed category specification
	 */
	private DomainSpecification getCategoricalDomainSpecification() {
		CategoricalDomainSpecification domain = new CategoricalDomainSpecification();
		FixedCategorySpecification category = new FixedCategorySpecification();				
		// With null values the fixed category is still added, just with no categories.
		if(this.domainValues != null){
			category.setCategories(this.domainValues);	
		}
		domain.addDomainCategory(category);		
		return domain;
	}
	
	/**
	 * Check whether a filter description group targeting the data specification
	 * already exists. If yes, don't add another one.
	 * @param dataSpecification the filtered data
	 * @param spec the visualization specification to search
	 * @return true if such a description group exists
	 */
	private boolean existFilterDescriptionGroup(DataSpecification dataSpecification, VisualizationSpecification spec) {		
		DescriptionSpecification[] descriptions = spec.findDescendantsOfType(DescriptionSpecification.class);
		
		// A description counts only when its enclosing group targets this exact data object,
		// compared by identity.
		for(DescriptionSpecification description : descriptions) {
			if( description.getName().equals("filterVarialbe") || 
				description.getName().equals("filterDomain")){
				//Check whether the group's target is the data specification
				DescriptionGroupSpecification descriptionGroup = description
						.findAncestorOfType(DescriptionGroupSpecification.class);
				// A description outside any group cannot belong to this data, so it is skipped.
				if (descriptionGroup == null)
					continue;
				if (descriptionGroup.getTarget() == dataSpecification)
					return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Add a filter message to the sub-sub-title label.
	 * @param dataspecification defines the data filtered.
	 * @param spec the visualization Spec object to add. 
	 */
	private void addDescriptionGroup(DataSpecification dataspecification, VisualizationSpecification spec) {
		LabelSpecification labels[] = spec.findDescendantsOfType(LabelSpecification.class);
	
		for (LabelSpecification label : labels) {
			// Only the first sub-sub-title label is changed; the break below stops after it.
			if(label.getLabelPurpose() != LabelPurposeType.SUB_SUB_TITLE) continue;
    		//Change text color of title
    		FrameStyle frameStyleforlayer = new StyleSpecification();
    		// Black is set as the secondary color of a new frame style for the label text.
    		frameStyleforlayer.setSecondaryColor(Color.black);
    		label.setTextFrameStyle(frameStyleforlayer);
    		
    		TextSpecification texts[] = label.findDescendantsOfType(TextSpecification.class);
    		//Remove the text--the empty one.
    		label.remove(texts[0]);  		
    		
    		DescriptionGroupSpecification descriptionGroup = new DescriptionGroupSpecification();
    		descriptionGroup.setTarget(dataspecification);
    		descriptionGroup.setSeparator(",");  //set separator as comma
    
    		// The group reads as "variable=domain", and several groups are separated by commas.
    		descriptionGroup.addDescription(new DescriptionSpecification("filterVariable"));
    		descriptionGroup.addText(new TextSpecification("="));
    		descriptionGroup.addDescription(new DescriptionSpecification("filterDomain"));
    		
    		label.addDescriptionGroup(descriptionGroup);
    		
    		break;  //Only supports one Label Specification.
    	}
		
	}
}
