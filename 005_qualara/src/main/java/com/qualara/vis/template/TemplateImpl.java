/*
 * Wraps one parsed template XML document and turns it, together with caller-supplied variables,
 * into a visualization specification. The constructor parses the stream under the shared
 * serializer lock, then buildTemplate reads the version, name, description, slot variables,
 * aesthetics, localized strings, map statistics and summary, letting non-null constructor
 * arguments win over XML attributes. Each makeSpecification call rebuilds a fresh specification
 * from the stored document, binds each map entry to its slot (a single variable, or several by
 * nesting, positions or facets), attaches unreferenced domains, runs the template's actions,
 * checks planes and refreshes titles. The preview image is decoded lazily from encoded text and
 * held only through a weak reference, so it is decoded again if it has been collected.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.exception.DataNotCategoricalException;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringToBytes;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class TemplateImpl implements Template{
	
	/**
	 * Shared by every instance: the constructor's parse and write both lock on it, so no two
	 * templates parse or write at the same time.
	 */
	private static final XmlSerialization serialization = new XmlSerialization();
	
	/**
	 * Width and height in pixels of the placeholder image drawn when the preview cannot be
	 * decoded; also used as the placeholder's font size.
	 */
	private static final int IMAGE_SIZE = 100;
	
	/**
	 * Kept after construction because each makeSpecification call builds a new specification from
	 * it and write serializes it again.
	 */
	private final Document document;
		
	private final String location;
	private String name, description;
	private String id;
	/**
	 * Null when the template has no summary attribute; otherwise one entry per semicolon-separated
	 * token.
	 */
	private SummaryType[] summary;
	private String[] aesthetics;
	private String version;
	
	/**
	 * Slots declared in the XML first, then the constructor's extra slots; checkType, getParameter
	 * and getMethod search it by id and take the first match.
	 */
	private TemplateVariableImpl[] vars;
	private SpecificationAction[] actions;
	private String codedImage;
	private LocalizedString localizedName, localizedDescription;
	private MapStatistic[] mapStatistics;
	private boolean panelAndAnimationAllowed;
	private String aestheticTarget;
	
	/**
	 * Starts empty so the first getImage call decodes; once the garbage collector clears it,
	 * getImage decodes again.
	 */
	private WeakReference<Image> imageRef = new WeakReference<Image>(null);

	
	
	public TemplateImpl(InputStream is,
						String location,
						String name,
						String description,
						String coded,
						SpecificationAction[] actions,
						String version,
						TemplateVariableImpl[] vars) throws VisualizationException {
		synchronized (serialization) {
			document = serialization.parse(is);
		}
		this.location = location;
				
		// location is assigned before this call because buildTemplate's error message includes it.
		buildTemplate(name, description, actions, vars, coded, version, document);
	}
	
	
	private void buildTemplate(String name, 
							   String description, 
							   SpecificationAction[] actions, 
							   TemplateVariableImpl[] vars, 
							   String coded,
							   String version,
							   Document document) {
				
		NodeList templateNodes = document.getElementsByTagName("template");
		// Zero or several template elements both end construction with IllegalStateException.
		if (templateNodes.getLength() != 1){
			throw new IllegalStateException("Bad Template '" + name + " @ " + location + " does not have exactly one template element");
		}
		
		NodeList versionNodes = document.getElementsByTagName("version");
		// Precedence: a non-null argument wins; otherwise the attribute of the single version
		// element; otherwise, including when there are two or more version elements, the root
		// element's version attribute, which DOM returns as an empty string when absent.
		this.version = version;
		if (version == null && versionNodes.getLength() == 1){
			this.version = ((Element)versionNodes.item(0)).getAttribute("version");
		} else if (version == null){
			Element templatesElement = document.getDocumentElement();
			this.version = templatesElement.getAttribute("version");
		}
		
		Element myTemplate = (Element)templateNodes.item(0);
		
		// A null argument falls back to the XML attribute, which is an empty string when the
		// attribute is missing.
		this.name        = name        == null ? myTemplate.getAttribute("name") : name;
		this.description = description == null ? myTemplate.getAttribute("description") : description;
		
		//Get variables from XML
		TemplateVariableImpl[] xmlVars = ResourceTemplateFactory.makeVars(myTemplate);
		
		// Must come before extractMapStatistics below, which is given the combined slots.
		this.vars = combine(xmlVars, vars);
		this.aesthetics = makeAesthetics(myTemplate);
		// Built after name and description are resolved, so the fallback passed in is the final
		// value rather than the raw argument.
		this.localizedName = LocalizedString.getLocalizedString(myTemplate.getElementsByTagName("name"), this.name, myTemplate);
		this.localizedDescription = LocalizedString.getLocalizedString(myTemplate.getElementsByTagName("description"), this.description, myTemplate);
		this.mapStatistics = MapStatistic.extractMapStatistics(document, this.vars);
		// Panels and animation are allowed unless the template says "false".
		this.panelAndAnimationAllowed = !"false".equals(myTemplate.getAttribute("panelAndAnimationAllowed"));
		this.aestheticTarget = TemplateFactory.getAttribute(myTemplate, myTemplate.getAttributes(), "aestheticTarget");
		
		this.actions = actions;
		// The id is derived from the resolved name, so an XML-only name still yields an id such as
		// "Bar_3".
		this.id = getNextID(this.name);
		
		if (coded == null){
			this.codedImage = ResourceTemplateFactory.extractImage(myTemplate);
		}
		else{
			this.codedImage = coded;
		}
		
		String summaryAttribute = myTemplate.getAttribute("summary");
		if (summaryAttribute.length() > 0){
			// A separator at index 0 or absent takes the single-value branch. For "A; B" the
			// tokenizer yields "A" and " B", trimmed to two entries; a single value is passed to
			// SummaryType.get without trimming.
			if (summaryAttribute.indexOf(";") > 0){
				StringTokenizer st = new StringTokenizer(summaryAttribute, ";");
				summary = new SummaryType[st.countTokens()];
				int i = 0;
				while (st.hasMoreTokens()){
					summary[i++] = SummaryType.get(st.nextToken().trim());
				}
			} else {
				summary = new SummaryType[1];
				summary[0] = SummaryType.get(summaryAttribute);
			}
		} else {
			summary = null;
		}
	}
	
	

	/**
	 * Collects every aesthetics element below the template, splits its text on ';', trims each
	 * token and turns inner spaces into underscores, so "a; b c" gives "a" and "b_c".
	 */
	private String[] makeAesthetics(Element currentTemplate) {
		List<String> list = new ArrayList<String>();
		NodeList nodes = currentTemplate.getElementsByTagName("aesthetics");
		for (int i=0;i<nodes.getLength();i++){
			Element currentAes = (Element)nodes.item(i);
			StringTokenizer st = new StringTokenizer(currentAes.getTextContent(), ";");
			while (st.hasMoreTokens()){
				list.add(st.nextToken().trim().replace(' ', '_'));
			}
		}
		return list.toArray(new String[list.size()]);
	}


	/**
	 * Neither array may be null, since both lengths are read; the XML slots occupy the front of
	 * the result.
	 */
	private TemplateVariableImpl[] combine(TemplateVariableImpl[] xmlVars, TemplateVariableImpl[] vars) {
		TemplateVariableImpl[] combined = new TemplateVariableImpl[xmlVars.length + vars.length];
		System.arraycopy(xmlVars, 0, combined, 0, xmlVars.length);
		System.arraycopy(vars, 0, combined, xmlVars.length, vars.length);
		return combined;
	}
	
	public Image getImage() {
		Image image = imageRef.get();
		if (image == null){
			try{
				// On success the image is cached weakly; the placeholder made in the catch
				// branches is not cached, so the next call tries to decode again.
				image = extractImage(codedImage);
				imageRef = new WeakReference<Image>(image);
			}catch (IllegalStateException ise){
				Log.warning("Template " + name + " has corrupted image");
				image = makeFailedImage("?");
			}catch (NullPointerException ise){
				Log.warning("Template " + name + " has corrupted image");
				image = makeFailedImage("?");
			}
		}
		return image;
	}
	
	
	public String getName() {
		return name;
	}
	
	public String getVersion() {
		return version;
	}

	public String getInternationalizedName(Locale locale) {
		// The lookup key is the lower-cased name, so the name's case does not matter for finding
		// its translations.
		return BaseTemplateInternationalization.getString(BaseTemplateInternationalization.templates.get(name.toLowerCase()), locale);
	}
	
	
	public VisualizationSpecification makeSpecification(Map<String, ?> variables) throws VisualizationException {
		// The public entry point always checks variable types against the slots.
		return makeSpecification(variables, true);
	}

	/**
	 * As {@link #makeSpecification(Map)}; when checkTypes is false, the variables are not checked
	 * against the categorical and continuous constraints of the template variables.
	 */
	VisualizationSpecification makeSpecification(Map<String, ?> variables, boolean checkTypes) throws VisualizationException {
		VisualizationSpecification spec;
		try {
			// A new specification is parsed from the stored document on every call, so changes
			// made here never reach the template itself; parse failures are wrapped with the
			// template name.
			spec = new VisualizationSpecification(document);
		}catch(VisualizationException ve){
			throw new VisualizationTemplateException(name, ve);
		}
		
		// Added before the empty-map check, so even a specification with no variables records
		// which template created it.
		ExtensionSpecification extension = new ExtensionSpecification();
		extension.put("creator", "vistemplate");
		extension.put("template", name);
		spec.addExtension(extension);
		
		
		// A null or empty map returns the bare specification: no actions, plane check or title
		// update run.
		if (variables == null || variables.size() == 0){
			return spec;
		}
		
		Set<?> keys = variables.entrySet();
		for (Object ob :keys){
			// The entry keys are assumed to be Strings; they serve as slot ids.
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object> cur = (Map.Entry<String, Object>)ob;
			
			String key = cur.getKey();
			Object value = cur.getValue();
			
			if (value instanceof VariableSpecification){
				VariableSpecification varSpec = (VariableSpecification)value;
				if (checkTypes){
					checkType(key, varSpec);
				}
				
				// The variable takes the slot key as its id, so expressions in the template that
				// name the slot refer to it.
				SpecificationConverter.setId(varSpec, key);
				addIfNotPresent(spec, varSpec);
				spec.addData(varSpec.getSource());
			} else if (value instanceof VariableSpecification[]){
				VariableSpecification[] varSpecs = (VariableSpecification[])value;
				
				for (VariableSpecification curVar:varSpecs){
					if (checkTypes){
						checkType(key, curVar);
					}
				}
				// Only the first variable's source is registered as data; an empty array fails
				// here with ArrayIndexOutOfBoundsException.
				spec.addData(varSpecs[0].getSource());
				
				// getMethod throws for a key that is not a slot; a method other than the three
				// tested leaves the variables unadded.
				MultiSlotMethod method = getMethod(key);
				if (method == MultiSlotMethod.nestBlended){
					buildNested(varSpecs, spec, key);
				} else if (method == MultiSlotMethod.position){
					buildPosition(varSpecs, spec);
				} else if (method == MultiSlotMethod.facet){
					buildFacet(varSpecs, spec);
				}
			} else if (value instanceof ExtensionSpecification){
				spec.addExtension((ExtensionSpecification)value);
			} else {
				// Any other value, including null, is rejected here.
				throw new IllegalArgumentException("Value in Map must be a VariableSpecification");
			}
		}
		
		// Domains are attached before the template's actions run, and titles are updated last,
		// after every other change.
		attachFloatingDomains(spec);
		
		for (SpecificationAction action:actions){
			action.modify(spec);
		}
		
		ActionHelper.checkPlanes(spec);
		
		// update titles
		new AutoTitleAction(false, true).modify(spec);
				
		return spec;
	}
	
	
	private void checkType(String id, VariableSpecification varSpec) throws DataNotNumericException,
																			DataNotCategoricalException {
		// A null categorical flag counts as continuous.
		boolean categorical = Boolean.TRUE.equals(varSpec.getCategorical());
		TemplateVariableImpl param = getParameter(id);
		// A key that is not a slot, or a permissive slot, accepts any variable.
		if (param == null || param.isPermissive()){
			return;
		}
		
		if (categorical){
			if (!param.mayBeCategorical()){
				// The error names the source column for source variables and the slot id
				// otherwise.
				String name = varSpec instanceof SourceVariableSpecification ? ((SourceVariableSpecification)varSpec).getSourceName() : id;
				throw new DataNotNumericException(name, null);
			}
		} else {
			if (!param.mayBeContinuous()){
				String name = varSpec instanceof SourceVariableSpecification ? ((SourceVariableSpecification)varSpec).getSourceName() : id;
				throw new DataNotCategoricalException(name, id);
			}
			
		}
	}


	/**
	 * Linear search for the first slot whose id matches; null when none does.
	 */
	private TemplateVariableImpl getParameter(String id){
		for (TemplateVariableImpl tvars : vars){
			if (tvars.getId().equals(id)){
				return tvars;
			}
		}
		return null;
	}

	/**
	 * Finds domains with no references to them and attaches
	 * them to the variable specification to which they are related.
	 */
	private void attachFloatingDomains(VisualizationSpecification spec) {
		VariableSpecification[] vs = spec.getVariableSpecifications();
		DomainSpecification[] ds = spec.getDomainSpecifications();
		// A domain with references is left alone; an unreferenced domain is attached only when it
		// points to exactly one variable and that same object is one of the specification's
		// variables.
		for (DomainSpecification curDS:ds){
			if (spec.getReferencesTo(curDS.getId()).length == 0){
				for (VariableSpecification curVS:vs){
					VariableSpecification[] refs = curDS.getVariableReferences();
					if (refs.length == 1){
						if (refs[0] == curVS) {
							curVS.setDomain(curDS);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Builds an expression nesting each variable in its label; for ids a and b the definition is
	 * "a/label(a)+b/label(b)". Labels and variables are added before the expression, which then
	 * takes the slot key as its id.
	 */
	private void buildNested(VariableSpecification[] varSpecs, VisualizationSpecification spec, String key) {
		StringBuilder definition = new StringBuilder();
		for (int i=0;i<varSpecs.length;i++){
			DerivedVariableSpecification label = makeLabelVariable(varSpecs[i]);
						
			if (i != 0){
				definition.append('+');
			}
			
			definition.append(varSpecs[i].getId());
			definition.append('/');
			definition.append(label.getId());
			
			addIfNotPresent(spec, label);
			addIfNotPresent(spec, varSpecs[i]);
		}
		ExpressionVariableSpecification evs = new ExpressionVariableSpecification(definition.toString(), Boolean.FALSE);
		
		addIfNotPresent(spec, evs);
		
		SpecificationConverter.setId(evs, key);
	}
	
	
	private void buildPosition(VariableSpecification[] varSpecs, VisualizationSpecification spec) {
		ElementSpecification[] eSpecs = spec.findDescendantsOfType(ElementSpecification.class);
		// Exactly one element must exist; its parent is taken as the graph and the graph's first
		// coordinates are used.
		if (eSpecs.length != 1){
			throw new IllegalStateException("Can only use multi slot position template for one element");
		}
		
		ElementSpecification eSpec = eSpecs[0];
		GraphSpecification gSpec = (GraphSpecification)eSpec.getParent();
		CoordinatesSpecification[] cSpecs = gSpec.getCoordinatesSpecifications();
		CoordinatesSpecification cSpec = cSpecs[0];
		
		// Axes are created only when the coordinates have no dimensions yet: three variables on
		// empty coordinates give three dimensions, each with one axis.
		boolean makeCoordinates = cSpec.getDimensionSpecifications().length == 0;
		
		for (VariableSpecification curVar : varSpecs){
			addIfNotPresent(spec, curVar);
			PositionSpecification pos = new PositionSpecification(curVar);
			eSpec.addPosition(pos);
			
			if (makeCoordinates){
				DimensionSpecification curDim = new DimensionSpecification();
				curDim.addAxis(new AxisSpecification(true));
				cSpec.addDimension(curDim);
			}
		}
	}
	
	/**
	 * Each variable is added, then paneled in array order, so the first variable forms the first
	 * paneling.
	 */
	private void buildFacet(VariableSpecification[] varSpecs, VisualizationSpecification spec) throws VisualizationException {
		
		for (VariableSpecification curVar : varSpecs){
			addIfNotPresent(spec, curVar);
			
			SpecificationAction action = new PanelByVariableAction(curVar.getId());
			action.modify(spec);
		}
	}
	

	/**
	 * Unlike getParameter, an unknown id throws IllegalStateException instead of returning null.
	 */
	private MultiSlotMethod getMethod(String id) {
		for (TemplateVariableImpl tvars : vars){
			if (tvars.getId().equals(id)){
				return tvars.getMultiMethod();
			}
		}
		
		throw new IllegalStateException("No variable found with ID " + id);
	}

	private void addIfNotPresent(VisualizationSpecification spec,
			VariableSpecification ds) {
		
		// Identity check on the parent: a variable owned by another specification is still added
		// here.
		if (ds.getParent() == spec){
			return;
		}
		
		spec.addVariable(ds);
	}

	private static DerivedVariableSpecification makeLabelVariable(VariableSpecification vs) {
		// The derived id wraps the variable's id, so a variable with id x gets the label id
		// "label(x)".
		return new DerivedVariableSpecification("label(" + vs.getId() + ")", true);
	}
	

	
	
	/* Template interface */

	
	public TemplateVariable[] getRequiredVariables() {
		// Returns the internal combined array itself, XML slots first.
		return vars;
	}


	public SummaryType[] getSummaryStatistic() {
		return summary;
	}


	static Image extractImage(String code) {
		try {
			// The encoded text is read as a byte stream; an IOException becomes
			// IllegalStateException, which getImage catches.
			return ImageIO.read(new StringToBytes(code));
		} catch (IOException e) {
			throw new IllegalStateException("StringToBytes should not fail");
		}
	}


	public String[] getAestheticTypes() {
		return aesthetics;
	}


	public String getDescription() {
		return description;
	}


	public String getUniqueID() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public LocalizedString getLocalizedName() {
		return localizedName;
	}

	public LocalizedString getLocalizedDescription() {
		return localizedDescription;
	}

	public MapStatistic[] getMapStatistics() {
		return mapStatistics;
	}

	public boolean isPanelAndAnnimationAllowed() {
		return panelAndAnimationAllowed;
	}

	public String getAestheticTarget() {
		return aestheticTarget;
	}

	/* ------------------- */

	
	
	private static Image makeFailedImage(String corruptedDisclaimer) {
		// Draws the given text in black, at font size IMAGE_SIZE, 20 pixels from the left with its
		// baseline 5 pixels above the bottom of a white square.
		BufferedImage bi = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE,
		BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D bg = bi.createGraphics();
		
		bg.setPaint(Color.white);
		bg.fillRect(0, 0, IMAGE_SIZE, IMAGE_SIZE);

		Font f = new Font("Arial", Font.PLAIN, IMAGE_SIZE);
		bg.setFont(f);
		bg.setPaint(Color.black);
		
		bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		bg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		bg.drawString(corruptedDisclaimer, 20, IMAGE_SIZE - 5);
		bg.dispose();
		
		return bi;
	}

	
	/**
	 * Also used by TemplateOldImpl, so both kinds of template draw ids from one sequence.
	 */
	static long Counter = 0;
	public static String getNextID(String name) {
		// With Counter at 4, the name "Bar" gives "Bar_5"; a null name throws
		// NullPointerException.
		return name.concat("_").concat(String.valueOf(++Counter));
	}
	
	/**
	 * The document is written as UTF-8 under the shared serializer lock; the writer is flushed
	 * but not closed here.
	 */
	public void write(OutputStream output) throws VisualizationException{
		synchronized (serialization){
			try {
				OutputStreamWriter writer = new OutputStreamWriter(output, "utf-8");
				serialization.write(document, writer);
				writer.flush();
			} catch (IOException e) {
				// An unsupported encoding is also an IOException and ends up wrapped here.
				throw new VisualizationIOException(e);
			}
		}
	}

}
