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
import com.qualara.vis.util.StringToBytes;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An instance of a template created in case the action parameters are known up-front
 */
public final class TemplateImpl implements Template
{
	private final String name;
	private final String location;
	private final SummaryType summary;
	private TemplateVariableImpl[] vars;
	private final SpecificationAction[] actions;
	private final String codedImage;
	/**
	 * The decoded image is held weakly, so it can be reclaimed under memory pressure and is
	 * decoded again from codedImage on the next call.
	 */
	private WeakReference<Image> imageRef = new WeakReference<Image>(null);
	
	public Image getImage() {
		Image image = imageRef.get();
		if (image != null) {
			return image;
		}
		image = extractImage(codedImage);
		imageRef = new WeakReference<Image>(image);
		return image;
	}
	
	/**
	 * Constructs a template based on a location of its xml description and 
	 * a filter to apply to the template before it is returned
	 * @param name Display name of the template
	 * @param location the location of the actual XML template description
	 * @param actions Further actions to apply
     * @param actionVariables variables inserted by actions and needed by this template
	 */
	public TemplateImpl(
			String name, String location, SpecificationAction[] actions, 
			TemplateVariableImpl[] actionVariables, String codedImage) throws VisualizationException
	{
		this.name = name;
		this.location = location;
		// The XML is parsed once here only to read variables, image and summary; makeSpecification
		// parses it again each time so every call gets a fresh specification.
		Document document = new XmlSerialization().parse(getXmlStream());
		NodeList list = document.getElementsByTagName("template");
		// A template resource must hold exactly one template element; anything else is rejected
		// immediately.
		if (list.getLength() != 1) {
			throw new IllegalStateException("Bad Template '" + name + " @ " + location + " does not have exactly one template element");
		}
		Element element = (Element) list.item(0);
		// Template variables come first and action variables after them, so the required variable
		// order is the XML order followed by the given actionVariables.
		vars = combine(TemplateFactoryImpl.makeVars(element), actionVariables);
		this.actions = actions;
		// Use the pre-computed image when given, otherwise extract it from the element
		if (codedImage == null) {
			this.codedImage = TemplateFactoryImpl.extractImage(element);
		} else {
			this.codedImage = codedImage;
		}
		String s = element.getAttribute("summary");
		if (s.length() > 0) {
			// only the first summary statistic is used
			if (s.indexOf(";") > 0) {
				String sub = s.substring(0, s.indexOf(";"));
				summary = SummaryType.get(sub);
			} else summary = SummaryType.get(s);
		} else {
			summary = null;
		}
	}
	
	/**
	 * Combines the two variable arrays (physically) into one
	 */
	private TemplateVariableImpl[] combine(TemplateVariableImpl[] first, TemplateVariableImpl[] second)
	{
		TemplateVariableImpl[] result = new TemplateVariableImpl[first.length + second.length];
		for (int i = 0 ; i < first.length ; i ++) {
			result[i] = first[i];
		}
		for (int i = 0 ; i < second.length ; i ++) {
			result[i + first.length] = second[i];
		}
		return result;
	}
	
	/**
	 * @see Template#getName
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @see Template
	 */
	public VisualizationSpecification makeSpecification(Map variables) throws VisualizationException {
		VisualizationSpecification spec = null;
		try {
			spec = new VisualizationSpecification(new XmlSerialization().parse(getXmlStream()));
		}
		catch(VisualizationException e) {
			// A parse failure is rethrown carrying only the template name.
			throw new VisualizationTemplateException(name);
		}
		// A null or empty map gives the template as written, with no actions applied.
		if (variables == null || variables.size() == 0) {
			return spec;
		}

		Set set = variables.keySet();
		for (Iterator iterator = set.iterator() ; iterator.hasNext() ; ) {
			Object key = iterator.next();
			Object value = variables.get(key);
			if (! (key instanceof String)) {
				throw new IllegalArgumentException("Key in Map must be a String and should be a valid ID for the template");
			}

			// just collapse the contents if there is only one variable
			String id = (String) key;
			if (value instanceof VariableSpecification) {
				VariableSpecification varSpec = (VariableSpecification) value;
				// The id is set before the variable is added, so the template's references to that
				// slot id resolve to the supplied variable.
				SpecificationConverter.setId(varSpec, id);
				addIfNotPresent(spec, varSpec);
				spec.addData(varSpec.getSource());

			// handle multiple variables for one slot
			} else if (value instanceof VariableSpecification[]) {
				VariableSpecification[] variableArray = (VariableSpecification[]) value;
				// Only the first variable's source is added; the other variables in the array are
				// assumed to use the same data.
				spec.addData(variableArray[0].getSource());
				// getMethod throws when the id is not a known slot; a slot with no multi-method
				// ignores the array apart from adding its source.
				MultiSlotMethod method = getMethod(id);
				if (method == MultiSlotMethod.nestBlended) {
					buildNested(variableArray, spec, id);
				} else if (method == MultiSlotMethod.position) {
					buildPosition(variableArray, spec);
				} else if (method == MultiSlotMethod.facet) {
					buildFacet(variableArray, spec);
				}
			} else {
				throw new IllegalArgumentException("Value in Map must be a VariableSpecification");
			}
		}
		
		// Actions run after all variables are bound, so they see the filled-in specification.
		for (int i=0; i<actions.length; i++) {
			actions[i].modify(spec);
		}
		return spec;
	}
	
	/**
	 * Builds a nested variable from the given array, and inserts it into the spec.
	 * @param variableArray the array to build the nested variable specification from
	 * @param spec the visualization specification to work on 
	 * @param id the ID with which to register the nested variable
	 */
	private void buildNested(VariableSpecification[] variableArray, VisualizationSpecification spec, String id)
	{
		StringBuilder expression = new StringBuilder();
		for (int i=0; i<variableArray.length; i++) {
			DerivedVariableSpecification labelVariable = makeLabelVariable(variableArray[i]);
			// For variables a and b the expression becomes "a/label(a)+b/label(b)", blending the
			// nested variables.
			if (i != 0) {
				expression.append('+');
			}
			expression.append(variableArray[i].getId());
			expression.append('/');
			expression.append(labelVariable.getId());
			addIfNotPresent(spec, labelVariable);
			VariableSpecification vs = variableArray[i];  
			addIfNotPresent(spec, vs);
		}
		ExpressionVariableSpecification varSpec =
			new ExpressionVariableSpecification(expression.toString(), Boolean.FALSE);
		addIfNotPresent(spec, varSpec);
		// The id is set after the expression variable is added, unlike the single-variable case
		// above.
		SpecificationConverter.setId(varSpec, id);
	}
	
	/**
	 * Builds a spec slotting each of the given specifications into an element
	 */
	private void buildPosition(VariableSpecification[] variableArray,
			VisualizationSpecification spec) {
		ElementSpecification[] elements = (ElementSpecification[]) spec.findDescendantsOfType(ElementSpecification.class);
		// Exactly one element is required because each variable becomes another position on that
		// element, with a new dimension and axis added to the first coordinate system of the
		// element's graph.
		if (elements.length != 1) {
			throw new IllegalStateException("Can only use multi slot position template for one element");
		}
		ElementSpecification element = elements[0];
		CoordinatesSpecification coords = 
			((GraphSpecification)element.getParent()).getCoordinatesSpecifications()[0];
		
		for (int i=0; i<variableArray.length; i++) {
			addIfNotPresent(spec, variableArray[i]);
			element.addPosition(new PositionSpecification(variableArray[i]));
			DimensionSpecification dim = new DimensionSpecification();
			dim.addAxis(new AxisSpecification());
			coords.addDimension(dim);
		}
		
	}
	
	/**
	 * Builds a spec of the facet type for each spec in the array
	 * @throws VisualizationException when one of the actions does
	 */
	private void buildFacet(VariableSpecification[] variableArray,
			VisualizationSpecification spec) throws VisualizationException {
		for (VariableSpecification v : variableArray) {
			addIfNotPresent(spec, v);
			// One panel action is applied per variable, in array order.
			new PanelByVariableAction(v.getId()).modify(spec);
		}
	}


	/** Return the defined MultiSlotMethod for a given variable ID */
	private MultiSlotMethod getMethod(String id) {
		for (TemplateVariableImpl var : vars) {
			if (var.getId().equals(id)) {
				return var.getMultiMethod();
			}
		}
		throw new IllegalStateException("No variable found with ID " + id);
	}
	
	/** Adds the given variable to the visualization specification if it is not already a child */
	private void addIfNotPresent(VisualizationSpecification vis, VariableSpecification variable) {
		// Comparing parents avoids adding the same variable twice when it fills several slots or
		// was already added as part of a nested expression.
		if (variable.getParent() == vis) {
			return;
		} 
		vis.addVariable(variable);
		
		
	}
	
	/**
	 * Returns a new DerivedVariableSpecification based on the passed in variable specification
	 * @param baseVariable the variable for which to return a label
	 * @return the new variable with the label expression 
	 */
	private DerivedVariableSpecification makeLabelVariable(VariableSpecification baseVariable)
	{
		// The label variable's id contains parentheses, so it is used only inside the expression
		// string built in buildNested.
		return new DerivedVariableSpecification("label(" + baseVariable.getId() + ")", true); // NB: the id is not a valid identifier
	}
	
	/**
	 * @see com.qualara.vis.template.Template#getRequiredVariables
	 */
	public TemplateVariable[] getRequiredVariables()
	{
		return vars;
	}
	

	/**
	 * @see com.qualara.vis.template.Template#getSummaryStatistic
	 */
	public SummaryType getSummaryStatistic()
	{
		return summary;
	}
	
	/**
	 * @return the class resource for the XML backing
	 */
	private InputStream getXmlStream()
	{
		return TemplateImpl.class.getResourceAsStream(location);
	}

	/**
	 * Extracts the encoded image from the given string
	 */
	static Image extractImage(String content)
	{
		try {
			return ImageIO.read(new StringToBytes(content));
		} catch (IOException e) {
			// Read failures from the in-memory stream are treated as impossible and reported as an
			// unchecked error; ImageIO.read may still return null for an unrecognised format.
			throw new IllegalStateException("StringToBytes should not fail");
		}
	}
}
