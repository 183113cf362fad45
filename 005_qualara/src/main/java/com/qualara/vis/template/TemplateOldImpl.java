/*
 * A template backed by an older XML resource at a classpath location; all of its metadata comes
 * from constructor arguments. makeSpecification parses the resource again on every call, binds
 * String keys to slots for single and multi-slot variables in the same way TemplateImpl does, and
 * then runs its actions in order. Unlike TemplateImpl, it does no type checking, attaches no
 * floating domains, runs no plane check or title update, and adds no extension. getLocation,
 * getVersion, getImage, getAestheticTypes and getMapStatistics return null.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Image;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class TemplateOldImpl implements Template{
	
	private final String name, id, location, description, helpUrl;
	private final SummaryType[] summary;
	private TemplateVariableImpl[] vars;
	private final SpecificationAction[] actions;



	public TemplateOldImpl(String name,
						String location,
						String description,
						String helpUrl,
						String summary,
						TemplateVariableImpl[] vars,
						SpecificationAction[] actions) {
		
		this.name = name;
		// Draws from the counter shared with TemplateImpl, so ids keep counting across both kinds
		// of template.
		this.id = TemplateImpl.getNextID(name);
		this.location = location;
		this.description = description;
		this.helpUrl = helpUrl;
		this.vars = vars;
		this.actions = actions;
		// The summary is always a single-entry array, whatever the argument holds.
		this.summary = new SummaryType[]{SummaryType.get(summary)};
	}
	
	
	
	/* Class Interface */
	
	public String getName() {
		return name;
	}
	
	public String getInternationalizedName(Locale locale) {
		return name;
	}
	
	public String getDescription() {
		return description;
	}

	public String getVersion() {
		return null;
	}
	
	public String getHelpUrl() {
		return helpUrl;
	}
	
	public String getLocation() {
		return null;
	}
	
	public VisualizationSpecification makeSpecification(Map variables) throws VisualizationException {
		
		VisualizationSpecification vSpec;
		// A new serializer is made for each call, so parsing here does not take TemplateImpl's
		// shared lock.
		final XmlSerialization serialization = new XmlSerialization();
		try {
			vSpec = new VisualizationSpecification(serialization.parse(getXmlStream()));
		}catch(VisualizationException ve){
			throw new VisualizationTemplateException(name, ve);
		}
		
		
		// A null or empty map returns the parsed specification without running any actions.
		if (variables == null || variables.size() == 0){
			return vSpec;
		}
		
		// Values are fetched by key, and any non-String key makes the call fail with
		// IllegalArgumentException.
		Set keys = variables.keySet();
		for (Object keyRaw : keys){
			Object value = variables.get(keyRaw);
			String key;
			if (keyRaw instanceof String){
				key = (String)keyRaw;
			} else {
				throw new IllegalArgumentException("Key in Map must be a String and should be a valid ID for the template");
			}
			
			if (value instanceof VariableSpecification){
				VariableSpecification varSpec = (VariableSpecification)value;
				SpecificationConverter.setId(varSpec, key);
				addIfNotPresent(vSpec, varSpec);
				vSpec.addData(varSpec.getSource());
			} else if (value instanceof VariableSpecification[]){
				VariableSpecification[] varSpecs = (VariableSpecification[])value;
				// Only the first variable's source is registered as data; an empty array fails
				// with ArrayIndexOutOfBoundsException.
				vSpec.addData(varSpecs[0].getSource());
				
				MultiSlotMethod method = getMethod(key);
				if (method == MultiSlotMethod.nestBlended){
					buildNested(varSpecs, vSpec, key);
				} else if (method == MultiSlotMethod.position){
					buildPosition(varSpecs, vSpec);
				} else if (method == MultiSlotMethod.facet){
					buildFacet(varSpecs, vSpec);
				}
			} else {
				throw new IllegalArgumentException("Value in Map must be a VariableSpecification");
			}
		}
		
		// Actions run after all variables are bound, in array order.
		for (int i =0;i<actions.length;i++){
			actions[i].modify(vSpec);
		}
		
		return vSpec;
	}
	
	
	
	/**
	 * For ids a and b the expression is "a/label(a)+b/label(b)"; it is added before it takes the
	 * slot key as its id.
	 */
	private void buildNested(VariableSpecification[] varSpecs, VisualizationSpecification vSpec, String key) {
		StringBuilder definition = new StringBuilder();
		for (int i=0;i<varSpecs.length;i++){
			DerivedVariableSpecification label = makeLabelVariable(varSpecs[i]);
						
			if (i != 0){
				definition.append('+');
			}
			
			definition.append(varSpecs[i].getId());
			definition.append('/');
			definition.append(label.getId());
			
			addIfNotPresent(vSpec, label);
			addIfNotPresent(vSpec, varSpecs[i]);
		}
		ExpressionVariableSpecification evs = new ExpressionVariableSpecification(definition.toString(), Boolean.FALSE);
		
		addIfNotPresent(vSpec, evs);
		
		SpecificationConverter.setId(evs, key);
	}
	
	
	private void buildPosition(VariableSpecification[] varSpecs, VisualizationSpecification vSpec) {
		ElementSpecification[] eSpecs = vSpec.findDescendantsOfType(ElementSpecification.class);
		// Exactly one element must exist; the first coordinates of its parent graph receive the
		// new dimensions.
		if (eSpecs.length != 1){
			throw new IllegalStateException("Can only use multi slot position template for one element");
		}
		
		ElementSpecification eSpec = eSpecs[0];
		GraphSpecification gSpec = (GraphSpecification)eSpec.getParent();
		CoordinatesSpecification[] cSpecs = gSpec.getCoordinatesSpecifications();
		CoordinatesSpecification cSpec = cSpecs[0];
		
		
		for (int i =0;i<varSpecs.length;i++){
			VariableSpecification curVar = varSpecs[i];
			
			addIfNotPresent(vSpec, curVar);
			PositionSpecification pos = new PositionSpecification(curVar);
			eSpec.addPosition(pos);
			
			// Unlike TemplateImpl, a new dimension with a default axis is added for every
			// variable, even when the coordinates already have dimensions.
			DimensionSpecification curDim = new DimensionSpecification();
			AxisSpecification aSpec = new AxisSpecification();
			curDim.addAxis(aSpec);
			cSpec.addDimension(curDim);
		}
	}
	
	private void buildFacet(VariableSpecification[] varSpecs, VisualizationSpecification vSpec) throws VisualizationException {
		
		for (int i =0;i<varSpecs.length;i++){
			VariableSpecification curVar = varSpecs[i];
			addIfNotPresent(vSpec, curVar);
			
			SpecificationAction action = new PanelByVariableAction(curVar.getId());
			action.modify(vSpec);
		}
	}
	

	/**
	 * An id that matches no slot throws IllegalStateException.
	 */
	private MultiSlotMethod getMethod(String id) {
		for (TemplateVariableImpl tvars : vars){
			if (tvars.getId().equals(id)){
				return tvars.getMultiMethod();
			}
		}
		
		throw new IllegalStateException("No variable found with ID " + id);
	}

	private void addIfNotPresent(VisualizationSpecification vSpec,
			VariableSpecification ds) {
		
		// Compares parents by identity, so a variable owned by another specification is added
		// again.
		if (ds.getParent() == vSpec){
			return;
		}
		
		vSpec.addVariable(ds);
	}

	private DerivedVariableSpecification makeLabelVariable(VariableSpecification vs) {
		return new DerivedVariableSpecification("label(" + vs.getId() + ")", true);
	}
	

	

	private InputStream getXmlStream() {
		// The location is resolved through this class, so a path without a leading slash is
		// relative to this package.
		return TemplateOldImpl.class.getResourceAsStream(location);
	}

	
	
	/* Template interface */

	
	public TemplateVariable[] getRequiredVariables() {
		return vars;
	}


	public SummaryType[] getSummaryStatistic() {
		return summary;
	}


	public Image getImage() {
		return null;
	}


	public String[] getAestheticTypes() {
		return null;
	}



	public String getUniqueID() {
		return id;
	}

	public LocalizedString getLocalizedName() {
		// A new object is built on each call, with only the default set to the plain name; the
		// description below works the same way.
		LocalizedString localizedName = new LocalizedString();
		localizedName.setDefault(name);
		return localizedName;
	}

	public LocalizedString getLocalizedDescription() {
		LocalizedString localizedDescription = new LocalizedString();
		localizedDescription.setDefault(description);
		return localizedDescription;
	}

	/**
	 * The old format has no maps.
	 */
	public MapStatistic[] getMapStatistics() {
		return null;
	}

	public boolean isPanelAndAnnimationAllowed() {
		// Old templates always allow paneling and animation.
		return true;
	}

	/**
	 * The old format has no aesthetic target, so aesthetics apply to all elements.
	 */
	public String getAestheticTarget() {
		return null;
	}
	
	/* ------------------- */
}
