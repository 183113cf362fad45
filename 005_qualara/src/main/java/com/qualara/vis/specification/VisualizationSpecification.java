package com.qualara.vis.specification;

import com.qualara.vis.engine.converter.Converter;
import com.qualara.vis.engine.converter.Converter2;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.engine.converter.parser.ChartParser;
import com.qualara.vis.exception.MissingSpecificationException;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.ValidationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationSystemException;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainModifierSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.resources.ResourcesSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.LocaleUtils;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This <code>Specification</code> represents a visualization to the VisualizationService.
 * <p>
 * It is a direct representation of the XML structures required as input to the VisualizationService.
 * The class contains convenience methods for accessing the various contained sub-Specification types.
 * <p>
 * To define a visualization, create an empty VisualizationSpecification instance and then add variables,
 * data connections and frames to it.
 * <p>
 * There are some checks you should make for your VisualisationSpecification before it is considered valid:
 * <ul>
 * <li>Data specifications must point to variables that exist and are specified in the VisualizationSpecification, or in one of its contained SpecificaionGroups.</li>
 * <li>Frame specifications must have styles, either locally or inherited, which are appropriate for their structure types (i.e. using ChartStructure instances with ChartStyle indirectly, TableStructures with TableStyles etc). A 'nub' chart with no children frames does not count.</li>
 * <li>Frame specifications must have DimensionSpecifications or MapperSpecifications that make sense for their structure types (i.e. specification of X, Y and Color for a ChartStructure and Rows and Columns for a TableStructure).</li>
 * </ul>
 */
public final class VisualizationSpecification extends ContainerFrameSpecification implements SpecificationPersistance {
	public static final String CURRENT_VERSION = "2.7";
	
	/**
	 * Numeric form of CURRENT_VERSION (2.7), used to decide whether a loaded document needs
	 * conversion.
	 */
	private static final double CURRENT_VERSION_NUM = Double.valueOf(CURRENT_VERSION).doubleValue();
	private static final String VERSION = "version";
	private static final String SCHEMA_INSTANCE = "xmlns:xsi";
	private static final String SCHEMA_NAMESPACE = "xmlns";
	private static final String SCHEMA_LOCATION = "xsi:schemaLocation";

	private List<WeakReference<SpecificationListener>> listeners = new LinkedList<WeakReference<SpecificationListener>>();

	private UndoManager undoManager;

	private boolean beingCreated;

	public final Debugger debugger = new Debugger();

	/**
	 * Initialize an empty <code>Specification</code> representing a VisualizationSpecification document
	 */
	public VisualizationSpecification() {
		super();
		setAttribute(VERSION, CURRENT_VERSION);
	}

	/**
	 * Parses and builds a new <code>Specification</code> representing a visualization specification.
	 * <p>
	 * Note: The content must be the entire XML document, including the <code>visualization</code> element.
	 * <p>
	 *
	 * @param content the visualization XML as an {@link InputStream}.
	 * @throws VisualizationIOException       If there is an IO error whilst reading or parsing the <code>InputStream</code>.
	 * @throws MissingSpecificationException  If the content is null or an empty string.
	 * @throws VisualizationInternalException If an unexpected fatal internal error occurs.
	 * @throws VisualizationException         If there are issues interpreting/creating the visualization with the contents of this stream. A sub-class will be instantiated if a specific kind of problem occurs (see it's documentation).
	 */
	public VisualizationSpecification(InputStream content) throws VisualizationException {
		this(new XmlSerialization().parse(content));
	}

	/**
	 * Parses and builds a new <code>Specification</code> representing a visualization specification.
	 *
	 * @param document the visualization XML as parsed by DOM.
	 * @throws VisualizationIOException       If there is an IO error whilst reading or parsing the <code>Document</code>.
	 * @throws MissingSpecificationException  If the content is null or an empty string.
	 * @throws VisualizationInternalException If an unexpected fatal internal error occurs.
	 * @throws VisualizationException         If there are issues interpreting/creating the visualization with the contents of this stream. A sub-class will be instantiated if a specific kind of problem occurs (see it's documentation).
	 */
	public VisualizationSpecification(Document document) throws VisualizationException {
		this(document.getDocumentElement());
	}

	/**
	 * Parses and builds a new <code>Specification</code> representing a visualization specification.
	 *
	 * @param element the visualization or graph XML as parsed by DOM.
	 * @throws VisualizationIOException       If there is an IO error whilst reading or parsing the <code>Element</code>.
	 * @throws MissingSpecificationException  If the content is null or an empty string.
	 * @throws VisualizationInternalException If an unexpected fatal internal error occurs.
	 * @throws VisualizationException         If there are issues interpreting/creating the visualization with the contents of this stream. A sub-class will be instantiated if a specific kind of problem occurs (see it's documentation).
	 */
	public VisualizationSpecification(Element element) throws VisualizationException {
		this();
		final String rootName = element.getNodeName();
		// The check uses startsWith, so any root whose name begins with "visualization" takes the
		// direct path. Every other root is serialised back to text and fed to the chart parser.
		if (rootName.startsWith("visualization")) {
			buildFromDocument(element);
		}
		else {
			final StringWriter writer = new StringWriter();
			try {
				new XmlSerialization().write(element, writer);
			}
			catch (IOException ex) {
				throw new VisualizationIOException(ex);
			}
			final Reader reader = new StringReader(writer.toString());
			final ChartItem topItem = ChartParser.parse(reader);
			// The flag suppresses automatic resolution of references while the converter fills
			// this object piece by piece.
			beingCreated = true;
			Converter.fillVisualizationSpecification(this, topItem);
			beingCreated = false;
		}
	}

	/**
	 * Parses and builds a new <code>Specification</code> representing a visualization specification. If a <code>graph</code> element appears
	 * before any <code>visualization</code> element at the start of the content, it is treated as legacy graph XML.
	 *
	 * @param reader An input stream of the visualization or graph xml
	 * @throws MissingSpecificationException  If the content is null or an empty string.
	 * @throws VisualizationIOException       If there is an IO error at any point whilst reading or parsing the <code>InputStream</code>.
	 * @throws VisualizationInternalException If an unexpected fatal internal error occurs.
	 * @throws VisualizationException         If there are issues interpreting/creating the visualization with the contents of this stream. A sub-class will be instantiated if a specific kind of problem occurs (see it's documentation).
	 */
	public VisualizationSpecification(Reader reader) throws IOException, VisualizationException {
		this();
		setContent(reader);
	}

	/**
	 * Fill this <code>Specification</code> representing a visualization specification.
	 *
	 * @param reader the visualization or graph XML in a reader.
	 * @throws VisualizationIOException       If there is an IO error whilst reading or parsing the <code>InputStream</code>.
	 * @throws MissingSpecificationException  If the content is null or an empty string.
	 * @throws VisualizationInternalException If an unexpected fatal internal error occurs.
	 * @throws VisualizationException         If there are issues interpreting/creating the visualization with the contents of this stream. A sub-class will be instantiated if a specific kind of problem occurs (see it's documentation).
	 */
	void setContent(Reader reader) throws IOException, VisualizationException {
		// Reloading keeps this object's id, but it drops every other attribute and all children
		// before the new content is built. The version is reset to the current one.
		final String id = getId();
		this.attributes.clear();
		this.childrenAsList = null;
		this.childrenAsArray = NO_CHILDREN;
		setAttribute(VERSION, CURRENT_VERSION);
		setId(id);
		final PushbackReader pb = new PushbackReader(reader, 1024);
		char[] buf = new char[128];
		int read = pb.read(buf);
		// A stream that is empty at its first read (-1) is treated as a missing specification
		// rather than as a parse error.
		if (read < 0) {
			throw new MissingSpecificationException();
		}
		pb.unread(buf, 0, read);
		String prefix = new String(buf, 0, read);
		// Only the first read is inspected, so the tag check sees at most 128 characters, possibly
		// fewer. The 1024-character pushback buffer is larger than that, so all of it can be
		// unread and the parser still gets the whole stream.
		int vizTagPosn = prefix.indexOf("<visualization");
		int graphTagPosn = prefix.indexOf("<graph");
		// Stands for "not found". It is larger than any index inside a 128-character prefix, so a
		// missing tag never wins the comparison below.
		final int MAX = 9999;
		if (graphTagPosn < 0) {
			graphTagPosn = MAX;
		}
		if (vizTagPosn < 0) {
			vizTagPosn = MAX;
		}
		// The converter is used only when "<graph" appears strictly before "<visualization". If
		// neither tag appears, both positions equal MAX and the content goes to the XML parser.
		// For example, "<?xml ...?><graph" gives a graph position of about 20 against MAX, so it
		// takes the converter path.
		if (vizTagPosn > graphTagPosn) {
			buildUsingConverter(pb);  // Don't close the stream yet
		}
		else {
			final XmlSerialization xmlSerializer = new XmlSerialization();
			final Document doc = xmlSerializer.parse(pb);
			final Element root = doc.getDocumentElement();
			buildFromDocument(root);
		}
	}

	/**
	 * Get the DataSnecifications in this VisualizationSpecification.
	 *
	 * @return An array containing any DataSpecifications in this VisualizationSpecification. Required for chart generation.
	 */
	public DataSpecification[] getDataSpecifications() {
		return getChildrenAsArray(DataSpecification.class);
	}

	/**
	 * Get the DomainSpecifications in this VisualizationSpecification.
	 *
	 * @return An array containing any DomainSpecifications in this VisualizationSpecification. Required for chart generation.
	 */
	public DomainSpecification[] getDomainSpecifications() {
		return getChildrenAsArray(DomainSpecification.class);
	}

	public DomainModifierSpecification[] getDomainModifierSpecifications() {
		return getChildrenAsArray(DomainModifierSpecification.class);
	}
	public FrameSpecification[] getFrameSpecifications() {
		return getChildrenAsArray(FrameSpecification.class);
	}

	/**
	 * Get the GraphSpecifications in this VisualizationSpecification.
	 *
	 * @return An array containing any GraphSpecifications in this VisualizationSpecification. Required for chart generation..
	 */
	public GraphSpecification[] getGraphSpecifications() {
		return getChildrenAsArray(GraphSpecification.class);
	}

	/**
	 * Get the InteractionSpecification array held by this specification.
	 *
	 * @return an array of InteractionSpecification instances held by this specification
	 */
	public InteractionSpecification[] getInteractionSpecifications() {
		return getChildrenAsArray(InteractionSpecification.class);
	}

	/**
	 * Get the LegendSpecifications in this VisualizationSpecification.
	 *
	 * @return An array containing any LegendSpecifications in this VisualizationSpecification. Required for chart generation.
	 */
	public LegendSpecification[] getLegendSpecifications() {
		return getChildrenAsArray(LegendSpecification.class);
	}

	public Locale getLocale() {
		return LocaleUtils.getLocale(getAttributeAsString("lang"));
	}

	public void setLocale(Locale loc) {
		String lang = LocaleUtils.getLocaleName(loc);
		// A locale name ending in "-" is trimmed, so "en-" is stored as "en".
		if(lang != null && lang.endsWith("-")) {
			lang = lang.substring(0, lang.length() - 1);
		}
		setAttribute("lang", lang);
	}

	/**
	 * Only locations with the FIXED method contribute. If a part appears more than once, the last
	 * one wins.
	 */
	public Dimension getOutputSize() {
		float w = Float.NaN;
		float h = Float.NaN;
		float l = Float.NaN;
		float r = Float.NaN;
		float t = Float.NaN;
		float b = Float.NaN;
		for (LocationSpecification loc : getLocations()) {
			if (loc.getMethod() == LocationMethodType.FIXED) {
				LocationPartType part = loc.getPart();
				if (part == LocationPartType.WIDTH) {
					w = (loc.getFixedValue().getValueInPixels(Float.NaN));
				}
				if (part == LocationPartType.HEIGHT) {
					h = (loc.getFixedValue().getValueInPixels(Float.NaN));
				}
				if (part == LocationPartType.LEFT) {
					l = (loc.getFixedValue().getValueInPixels(Float.NaN));
				}
				if (part == LocationPartType.RIGHT) {
					r = (loc.getFixedValue().getValueInPixels(Float.NaN));
				}
				if (part == LocationPartType.TOP) {
					t = (loc.getFixedValue().getValueInPixels(Float.NaN));
				}
				if (part == LocationPartType.BOTTOM) {
					b = (loc.getFixedValue().getValueInPixels(Float.NaN));
				}
			}
		}

		// With no fixed width, the width is derived as right minus left. It stays NaN if either
		// edge is missing.
		if (Float.isNaN(w)) {
			w = r - l;
		}
		if (Float.isNaN(h)) {
			h = b - t;
		}

		// The result is the far edge measured from the origin, not the box size. LEFT=10 and
		// RIGHT=110 give w=100, then 110. WIDTH=100 with LEFT=10 also gives 110.
		if (!Float.isNaN(l)) {
			w += l;
		}
		if (!Float.isNaN(t)) {
			h += t;
		}
		// Returns null unless both extents could be resolved from fixed locations. Fractional
		// pixels round up, so 110.2 becomes 111.
		return Float.isNaN(w + h) ? null : new Dimension((int)Math.ceil(w), (int)Math.ceil(h));
	}

	/**
	 * Get the StyleCycleSpecifications in this VisualizationSpecification.
	 *
	 * @return An array containing any StyleCycleSpecifications in this VisualizationSpecification. Required for chart generation.
	 */
	public StyleCycleSpecification[] getStyleCycleSpecifications() {
		return getChildrenAsArray(StyleCycleSpecification.class);
	}

	/**
	 * Get the StyleSpecifications in this VisualizationSpecification.
	 *
	 * @return An array containing any StyleSpecifications in this VisualizationSpecification. Required for chart generation.
	 */
	public ResourcesSpecification getResourceChild() {
		return getChild(ResourcesSpecification.class);
	}

	/**
	 * Replaces the resources embedded in this VisualizationSpecification.
	 *
	 * @param resources the embedded resources
	 */
	public void setResourcesChild(ResourcesSpecification resources) {
		remove(getResourceChild());
		add(resources);
	}

	public StyleSpecification[] getStyleSpecifications() {
		return getChildrenAsArray(StyleSpecification.class);
	}

	/**
	 * Get the UndoManager, un undo/redo stack, for this VisualizationSpecification. Not used for generating the chart or table.
	 */
	public UndoManager getUndoManager() {
		return this.undoManager;
	}

	/**
	 * Associate an UndoManager, un undo/redo stack, with this VisualizationSpecification. Not used for generating the chart or table.
	 *
	 * @param undoManager the UndoManager to be set for this VisualizationSpecification. Not used for chart generation.
	 */
	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
		// The manager must not be null. It is told its target immediately.
		undoManager.setTarget(this);
	}

	/**
	 * Get the VariableSpecifications in this VisualizationSpecification.
	 *
	 * @return An array containing any VariableSpecifications in this VisualizationSpecification. Required for chart generation.
	 */
	public VariableSpecification[] getVariableSpecifications() {
		return getChildrenAsArray(VariableSpecification.class);
	}

	public float getVersion() {
		// Reads the version attribute, which the constructors set to CURRENT_VERSION and reloads
		// reset to it.
		return getAttributeAsDouble(VERSION).floatValue();
	}

	public void addData(DataSpecification data) {
		add(data);
	}

	public void addDomain(DomainSpecification domain) {
		add(domain);
	}

	public void addFrame(FrameSpecification frame) {
		add(frame);
	}

	public void addInteraction(InteractionSpecification interaction) {
		add(interaction);
	}

	public void addLegend(LegendSpecification legend) {
		add(legend);
	}

	public void addListener(SpecificationListener listener) {
		// Listeners are held weakly, so the caller must keep its own strong reference. A listener
		// that is garbage collected silently stops receiving events.
		listeners.add(new WeakReference<SpecificationListener>(listener));
	}

	public void addStyle(StyleSpecification style) {
		add(style);
	}

	public void addStyleCycle(StyleCycleSpecification styleCycle) {
		add(styleCycle);
	}

	public void addVariable(VariableSpecification variable) {
		add(variable);
	}

	/**
	 * Check this VisualizationSpecification to see whether it is internally completely valid. This means that all variables and data specs must be referenced properly.
	 * <p>
	 * This method does not check for completeness. For example, non-existent domains and styles are ok. This check method is automatically called for writeXML.
	 */
	public void checkReferentialIntegrity() {
		autoAddReferencedSpecifications(this);
		checkReferencesForAllChildren(this);
	}

	/**
	 * Check this VisualizationSpecification for XML Schema compliance.
	 *
	 * @throws ValidationException         if validation fails for any reason
	 * @throws VisualizationSystemException if an underlying validation error occurs
	 */
	public void checkValid() throws ValidationException, VisualizationSystemException {
		checkReferentialIntegrity();
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final OutputStreamWriter writer = new OutputStreamWriter(baos, Charset.forName("UTF-8"));
		try {
			writeXml(writer);
			// The writer must be closed, which flushes it, before the bytes are taken. Otherwise
			// buffered output would be missing from the validated document.
			writer.close();
		}
		catch (IOException e) {
			throw new ValidationException(e);
		}

		// Validation runs on a UTF-8 round trip of the written XML, not on the in-memory tree.
		final InputStream in = new ByteArrayInputStream(baos.toByteArray());
		final XmlSerialization xmlSerializer = new XmlSerialization();
		xmlSerializer.validate(in);
	}

	/*
	 * Make a blind clone of this VisualizationSpecification and check any potential deep copy
	 */
	public VisualizationSpecification clone() {
		// References are resolved on both sides so the copy and the original share the same
		// structure of attached specifications.
		checkReferentialIntegrity();
		VisualizationSpecification clone = (VisualizationSpecification)clone(true);
		clone.checkReferentialIntegrity();
		return clone;
	}

	/*
	 * Is this Specification equivalent to another Specification. All syntactically identical attributes are compared, as are all children.
	 */
	public boolean equivalent(VisualizationSpecification aSpec) {
		if (aSpec == null) {
			return false;
		}
		// Both sides are normalised first, so a detached reference and an attached child with the
		// same id compare the same way.
		checkReferentialIntegrity();
		aSpec.checkReferentialIntegrity();
		return super.equivalent(aSpec);
	}

	public void fireSpecificationChangedEvent(SpecificationChangeEvent event) {
		// Cleared references are skipped, not removed.
		for (WeakReference<SpecificationListener> l : listeners) {
			final SpecificationListener listener = l.get();
			if (listener != null) {
				listener.specificationChanged(event);
			}
		}
	}

	public Specification getSpecification(String id) {
		// A null id always gives null, without searching.
		if (id == null) {
			return null;
		}
		return findChildSpecification(id);
	}

	/*
	 * Adds this VisualizationSpecification as a child Element of a parent Document.
	 */
	public void makeInDocument(Document targetDoc) {
		// Referenced specifications are attached before serialising, so the written document
		// includes them.
		checkReferentialIntegrity();
		final Element root = addToParent(targetDoc, targetDoc);
		root.setAttribute(SCHEMA_INSTANCE, "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute(SCHEMA_NAMESPACE, "http://xml.qualara.com/visualization");
		root.setAttribute(SCHEMA_LOCATION, "http://xml.qualara.com/visualization " + "http://xml.qualara.com/visualization/vizml-2.7.xsd");
	}

	public void removeListener(SpecificationListener listener) {
		final ListIterator<WeakReference<SpecificationListener>> it = listeners.listIterator();
		while (it.hasNext()) {
			// The comparison calls equals on the argument, so the listener must not be null.
			// Cleared references never match and stay in the list.
			if (listener.equals(it.next().get())) {
				it.remove();
			}
		}
	}

	/**
	 * Describes the output as a box with its top-left corner at 0,0 and its right and bottom edges
	 * at the requested pixel size. Existing locations are left untouched when they already
	 * describe exactly that box.
	 */
	public void setOutputSize(final float width, final float height) {
		final Length widthLength = new Length(width, UnitType.PX);
		final Length heightLength = new Length(height, UnitType.PX);
		int nOCorrect = 0;
		LocationSpecification[] locs = getLocations();
		for (LocationSpecification l : locs) {
			if (l.getPart() == LocationPartType.BOTTOM) {
				if (l.getFixedValue().equals(heightLength)) {
					nOCorrect++;
				}
			}
			else if (l.getPart() == LocationPartType.RIGHT) {
				if (l.getFixedValue().equals(widthLength)) {
					nOCorrect++;
				}
			}
			else if (l.getPart() == LocationPartType.LEFT) {
				if (l.getFixedValue().equals(Length.ZERO)) {
					nOCorrect++;
				}
			}
			else if (l.getPart() == LocationPartType.TOP) {
				if (l.getFixedValue().equals(Length.ZERO)) {
					nOCorrect++;
				}
			}
			else {
				// Any location other than the four box edges forces a mismatch. No number of
				// matching edges can then bring the count back to 4, so the locations are rebuilt.
				nOCorrect = -999;
			}
		}
		if (nOCorrect == 4) {
			return;  // There were exactly 4 'size' LocationSpecifications, each in line with what we want.
		}
		// Otherwise, replace all locations with a fresh box of the requested size.
		for (LocationSpecification l : locs) {
			remove(l);
		}
		addLocation(new LocationSpecification(LocationPartType.RIGHT, widthLength));
		addLocation(new LocationSpecification(LocationPartType.BOTTOM, heightLength));
		addLocation(new LocationSpecification(LocationPartType.LEFT, Length.ZERO));
		addLocation(new LocationSpecification(LocationPartType.TOP, Length.ZERO));
	}

	/**
	 * Writes out the top specification <code>Frame</code> as XML to the supplied <code>Writer</code>. Note that the writer is not closed.
	 *
	 * @param writer the <code>Writer</code> to write the XML to.
	 * @throws IOException If there is a problem when trying to use the supplied <code>Writer</code> to serialize this <code>Specification</code>.
	 */
	public void writeXml(Writer writer) throws IOException {
		checkReferentialIntegrity();
		new XmlSerialization().write(this, writer);
	}

	/**
	 * Adds all the Specification children to the target parent Element.
	 *
	 * @param parent    The parent Element this Specification sub-tree will be added to
	 * @param targetDoc The target document of the serialized Specification
	 */
	protected void addChildren(Element parent, Document targetDoc) {
		// The children are written in this fixed group order, and the order here is the element
		// order of the output. Each non-empty group gets a label comment. Groups passed a null
		// label get none.
		parent.appendChild(targetDoc.createTextNode("\n"));
		addChildSpecs(getExtensionSpecifications(), parent, targetDoc, "Extensions");
		addChildSpecs(getLocations(), parent, targetDoc, "Size");
		addChildSpecs(getDataSpecifications(), parent, targetDoc, "Data");
		addChildSpecs(getVariableSpecifications(), parent, targetDoc, null);
		addChildSpecs(getDomainSpecifications(), parent, targetDoc, null);
		addChildSpecs(getDomainModifierSpecifications(), parent, targetDoc, null);
		addChildSpecs(getFrameSpecifications(), parent, targetDoc, "Structure");
		addChildSpecs(getStyleSpecifications(), parent, targetDoc, "Styles");
		addChildSpecs(getStyleCycleSpecifications(), parent, targetDoc, "Style Cycles");
		addChildSpecs(getInteractionSpecifications(), parent, targetDoc, "Interactivity");
	}

	/**
	 * Clones this specification with reference checks suspended; the clone starts with no listeners.
	 */
	protected AbstractSpecification clone(boolean deep) {
		// The flag is set on this instance for the duration of the copy. That keeps reference
		// resolution from running during it.
		beingCreated = true;
		VisualizationSpecification clone = (VisualizationSpecification)super.clone(deep);
		// The clone gets an empty listener list, so events on the copy never reach listeners of
		// the original.
		clone.listeners = new LinkedList<WeakReference<SpecificationListener>>();
		beingCreated = false;
		return clone;
	}

	public static String getCurrentVersion() {
		return CURRENT_VERSION;
	}

	/**
	 * Gives the name of the XML element that represents the specification. In this case, "visualization".
	 *
	 * @return The XML element name.
	 */
	protected String makeName() {
		return "visualization";
	}

	private void addChildSpecs(AbstractSpecification[] childSpecs, Element parent, Document targetDoc, String comment) {
		// Empty groups produce neither their label comment nor any text nodes.
		if (childSpecs.length == 0) {
			return;
		}
		if (comment != null) {
			parent.appendChild(targetDoc.createComment(" " + comment + " "));
			parent.appendChild(targetDoc.createTextNode("\n"));
		}
		for (AbstractSpecification child : childSpecs) {
			child.addToParent(parent, targetDoc);
			parent.appendChild(targetDoc.createTextNode("\n"));
		}
	}

	/*
	 * Resolves specification attributes that are not yet attached to this VisualizationSpecification, either to an existing child with the same id
	 * or by adding the referenced data, variable, style, style cycle, domain or domain modifier specification.
	 */
	void autoAddReferencedSpecifications(final AbstractSpecification specification) {
		// Skip while the specification is being built or cloned
		if (this.beingCreated) {
			return;
		}

		for (String key : specification.getAttributesStringified().keySet()) {
			final Attribute attr = specification.getAttribute(key);
			if (attr != null && attr.isSpecification()) {
				AbstractSpecification spec = (AbstractSpecification)attr.asSpecification();
				// Only references with no parent are resolved. A child with the same id replaces
				// the reference. Otherwise, only the listed types are adopted as children of this
				// specification. Detached references of any other type stay as they are.
				if (spec.getParent() == null) {
					// Prefer an existing child with the same id, otherwise add the referenced specification to this VisualizationSpecification
					AbstractSpecification existingSpecification = (AbstractSpecification)getSpecification(spec.getId());
					if (existingSpecification != null) {
						specification.setAttribute(key, existingSpecification);
					}
					else if (spec instanceof VariableSpecification || spec instanceof DataSpecification || spec instanceof StyleSpecification || spec instanceof DomainSpecification || spec instanceof DomainModifierSpecification || spec instanceof StyleCycleSpecification) {
						add(spec);
					}
				}
			}
		}

		// Check through all children of this Specification, recursively, as there might be variables lurking in the depths of those too (e.g. a parent frame specification)
		AbstractSpecification[] children = specification.getChildrenAsArray(AbstractSpecification.class);
		for (AbstractSpecification child : children) {
			autoAddReferencedSpecifications(child);
		}
	}

	/*
	 * Add this spec to the visualization iff it is one of a select few types.
	 */
	void autoAdd(AbstractSpecification child) {
		// Only these five types are adopted. Any other child is ignored.
		if (child instanceof VariableSpecification || child instanceof DataSpecification || child instanceof StyleSpecification || child instanceof DomainSpecification || child instanceof StyleCycleSpecification) {
			// Suspend the undo manager while adding
			if (undoManager != null) {
				UndoManager temp = undoManager;
				undoManager = null;
				add(child);
				undoManager = temp;
			}
			else {
				add(child);
			}
		}

	}

	private void buildFromDocument(Element root) throws VisualizationException {
		final String rootName = root.getNodeName();
		final String versionStr = root.getAttribute(VERSION);
		if (rootName.startsWith("graph")) {
			// Legacy graph XML: convert it through the chart parser
			final StringWriter writer = new StringWriter();
			try {
				new XmlSerialization().write(root, writer);
			}
			catch (IOException ex) {
				throw new VisualizationIOException(ex);
			}
			final Reader reader = new StringReader(writer.toString());
			final ChartItem topItem = ChartParser.parse(reader);
			Converter.fillVisualizationSpecification(this, topItem);
		}
		else {
			// Reference resolution is suspended while makeFromXml fills the tree. Older documents
			// are converted in place before reading. A version that is not numeric makes
			// Double.valueOf throw NumberFormatException.
			beingCreated = true;
			if (versionStr != null && versionStr.length() > 0 && Double.valueOf(versionStr) < CURRENT_VERSION_NUM) {
				Converter2.convert(root);
			}
			makeFromXml(root);
			// The schema and namespace attributes are added again by makeInDocument on output.
			// They are removed here so they are not held as ordinary attributes.
			removeAttribute(SCHEMA_INSTANCE);
			removeAttribute(SCHEMA_LOCATION);
			removeAttribute(SCHEMA_NAMESPACE);
			beingCreated = false;
		}
	}

	private void buildUsingConverter(Reader reader) throws VisualizationException {
		try {
			final ChartItem topItem = ChartParser.parse(reader);
			beingCreated = true;
			Converter.fillVisualizationSpecification(this, topItem);
			beingCreated = false;
		}
		catch (VisualizationException e) {
			throw e;
		}
		catch (Exception e) {
			// Checked visualization errors pass through unchanged. Anything else from parsing or
			// conversion is wrapped as an internal error.
			throw VisualizationInternalException.create(e);
		}
	}

	/*
	 * Check that any Specification attributes are of that type, and have not been replaced by basic Attributes somewhere else. Also check that
	 * referenced specifications are not owned by a different VisualizationSpecification.
	 */
	private void checkReferences(AbstractSpecification currentSpec) {
		for (String key : currentSpec.getAttributesStringified().keySet()) {
			// Only attributes registered as references are checked. Each must be non-null and may
			// not belong to another VisualizationSpecification. A single reference stored as a
			// plain attribute is wrapped back into a specification attribute.
			if (currentSpec.referenceAttributes.contains(key)) {
				// These are the currently referenced Specification and should be an instance of Specification
				Specification[] objs = currentSpec.getAttributeAsSpecifications(key);
				for (int j = 0, n = objs.length; j < n; j++) {
					AbstractSpecification obj = (AbstractSpecification)objs[j];
					if (obj == null) {
						throw new SpecificationException("Internal error: Attribute " + key + " of " + currentSpec.getId() + " must not be null ");
					}
					// A reference with no top yet is accepted here.
					if (obj.getTop() != null && obj.getTop() != this) {
						throw new SpecificationException(" Attribute " + key + " of " + currentSpec.getId() + " is owned by a different VisualizationSpecification to that of " + currentSpec.getId());
					}
					// Only a single reference is stored as a specification; several stay as their ids.
					if (!currentSpec.getAttribute(key).isSpecification() && n == 1) {
						currentSpec.setAttribute(key, new Attribute(obj));
					}
				}
			}
		}
	}

	private void checkReferencesForAllChildren(final AbstractSpecification currentSpec) {
		checkReferences(currentSpec);
		AbstractSpecification[] children = currentSpec.getChildrenAsArray(AbstractSpecification.class);
		for (AbstractSpecification child : children) {
			checkReferencesForAllChildren(child);
		}
	}

	public final Specification[] getReferencesTo(String specId) {
		// References are resolved first, so referrers created through detached references are
		// found too.
		checkReferentialIntegrity();
		List<? extends Specification> temp = getReferrers(specId);
		return temp.toArray(new Specification[temp.size()]);
	}

	public final class Debugger {

		/**
		 * Gives direct access to the listener list of the enclosing specification.
		 *
		 * @return The list of listeners.
		 */
		public List<WeakReference<SpecificationListener>> getListeners() {
			return listeners;
		}
	}

}
