package com.qualara.vis.specification;

import com.qualara.vis.engine.converter.Converter;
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
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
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
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The top level specification of a visualization.
 * A visualization can be created from VizML xml, read through an {@link XmlSerialization} object,
 * or built in code by instantiating a VisualizationSpecification and adding other specification
 * components to it. {@link #checkValid()} verifies the resulting specification tree.
 */
public class VisualizationSpecification extends ContainerFrameSpecification
        implements SpecificationPersistance {

    /**
     * The current xsd version required to produce or parse a specification.
     */
    public static final String CURRENT_VERSION = "2.4";
    
    /**
     * Attribute key for the version.
     */
    private static final String VERSION = "version";
    /** Attribute name declaring the XML schema instance namespace.*/
    private static final String SCHEMA_INSTANCE = "xmlns:xsi";
    /** Attribute name declaring the VizML namespace.*/
    private static final String SCHEMA_NAMESPACE = "xmlns";
    /** Attribute name giving the location of the VizML schema.*/
    private static final String SCHEMA_LOCATION = "xsi:schemaLocation";

    /**
     * The SpecificationListeners that listen for changes
     * to the VisualisaionSpecifications and subspecifications
     */
    private List<SpecificationListener> listeners = new LinkedList<SpecificationListener>();
    /** The managing object of undos and redos.*/
    private UndoManager undoManager;
    /**
     * Set to true for some operations like cloning. When true no automatic
     * adding of placeholder specifications will be done.
     */
    private boolean beingCreated;

    /**
     * Constructs an empty visualization of the current version.
     */
    public VisualizationSpecification() {
        setAttribute(VERSION, CURRENT_VERSION);
    }

    /**
     * Constructs the visualization from xml data in the stream.
     *
     * @param stream An input stream containing the xml.
     * @throws VisualizationException If the stream cannot be parsed or converted.
     */
    public VisualizationSpecification(InputStream stream) throws VisualizationException {
        this(new XmlSerialization().parse(stream));
    }
    
    /**
     * Builds a {@code VisualizationSpecification} from the root element of an XML document.
     * 
     * @param document the XML document to be parsed.
     * @throws VisualizationException if the parsing fails
     */
    public VisualizationSpecification (Document document) throws VisualizationException {
    	this(document.getDocumentElement());
    }
    
    public VisualizationSpecification (Element element) throws VisualizationException {
    	this();
    	String type = element.getNodeName();
    	if (type.startsWith("visualization")) {
    		// this is the supported version of the VizML
    		buildFromDocument (element);
    	}
    	else {   		
    		StringWriter sw = new StringWriter();
    		try {
    			new XmlSerialization().write(element, sw);
    		}
    		catch (IOException e) {
    			throw new VisualizationIOException(e);
    		}
    		
    		// other documents are handled through the old converter
    		
            ChartItem root = ChartParser.parse(new StringReader(sw.toString()));
            // The flag is set around the converter fill to stop automatic adding while the tree is
            // partly built. If the converter throws, the flag stays true.
            beingCreated = true;
            Converter.fillVisualizationSpecification(this, root);
            beingCreated = false;
    	}
    }

    /**
     * Reads the specifications from a {@link Reader}.
     * @param reader The Reader. The root element may be either a visualization or a graph element.
     * @throws IOException If reading failed
     * @throws MissingSpecificationException If the stream has zero length
     * @throws VisualizationException If the content cannot be parsed or converted
     */
    public VisualizationSpecification(Reader reader) throws IOException, VisualizationException {
        this();
        PushbackReader pReader = new PushbackReader(reader, 1024);
        // Peek at the start of the input to decide whether the root element is <visualization>
        // or <graph>, which has to go through the converter.
        char[] buffer = new char[128];
        int len = pReader.read(buffer);
        // A read of -1 means the reader was already at end of input. A read that returns 0 to 128
        // characters goes on to the tag check.
        if (len < 0) { throw new MissingSpecificationException(); }
        // The peeked characters are pushed back so that the parser sees the whole input. The 1024
        // pushback buffer is larger than the 128 characters read, so the unread cannot overflow
        // it.
        pReader.unread(buffer, 0, len);
        String top = new String(buffer, 0, len);
        int indexOfVis = top.indexOf("<visualization");
        int indexOfGraph = top.indexOf("<graph");
        // Neither tag found in the first 128 characters is treated as position 9999, so with
        // neither present the input is parsed as a visualization document. Only a <graph> that
        // comes before any <visualization> goes through the converter.
        if (indexOfGraph < 0) { indexOfGraph = 9999; }
        if (indexOfVis < 0) { indexOfVis = 9999; }
        if (indexOfVis > indexOfGraph) {
            buildUsingConverter(pReader);
        } else {
            buildFromDocument(new XmlSerialization().parse(pReader).getDocumentElement());
        }
    }


    /**
     * Gets an array of any data specifications.
     *
     * @return An array of data specifications.
     * @see #getFrameSpecifications()
     * @see #getVariableSpecifications()
     */
    public DataSpecification[] getDataSpecifications() {
        return (DataSpecification[]) getChildrenAsArray(DataSpecification.class);
    }


    /**
     * Gets an array of any domain specifications.
     *
     * @return An array of domain specifications.
     * @see #addDomain(DomainSpecification)
     */
    public DomainSpecification[] getDomainSpecifications() {
        return (DomainSpecification[]) getChildrenAsArray(DomainSpecification.class);
    }

    /**
     * Gets an array of frame specifications.
     *
     * @return An array of frame specifications.
     * @see #getDataSpecifications()
     */
    @Override
    public FrameSpecification[] getFrameSpecifications() {
        return (FrameSpecification[]) getChildrenAsArray(FrameSpecification.class);
    }

    /**
     * Gets an array of graph specifications.
     *
     * @return An array of graph specifications.
     */
    public GraphSpecification[] getGraphSpecifications() {
        return (GraphSpecification[]) getChildrenAsArray(GraphSpecification.class);
    }

    
    /**
     * Gets an array of {@link InteractionSpecification}s assigned to this visualization.
     *
     * @return An array of interaction specifications.
     * @see #addInteraction(InteractionSpecification)
     */
    public InteractionSpecification[] getInteractionSpecifications() {
        return (InteractionSpecification[]) getChildrenAsArray(InteractionSpecification.class);
    }

    /**
     * Gets an array of all legend specifications in a visualization.
     * @return An array of legend spcecifications.
     * @see #addLegend(LegendSpecification)
     */
    public LegendSpecification[] getLegendSpecifications() {
        return (LegendSpecification[]) getChildrenAsArray(LegendSpecification.class);
    }
    
    /**
     * Gets the locale of the visualization.
     *
     * @return The locale corresponding to the lang attribute.
     */
    public Locale getLocale() {
        return LocaleUtils.getLocale(getAttributeAsString("lang"));
    }
    
    /**
     * Sets the locale of the visualization.
     *
     * @param locale the locale for this visualization
     *
     */
    public void setLocale(Locale locale) {
        String lang = LocaleUtils.getLocaleName(locale);
        // A trailing "-" is removed from the locale name, so the lang attribute never ends with a
        // dash.
        if (lang != null && lang.endsWith("-")) {
            lang = lang.substring(0, lang.length() - 1);
        }
        setAttribute("lang", lang);
    }

    /**
     * Attempts to get the size of the visualization from the metadata. This only
     * works if the size is all fixed geometry.
     *
     * @return The defined size in pixels or null if that cannot be determined.
     */
    public Dimension getOutputSize() {
        LocationSpecification[] locations = getLocations();
        float width = Float.NaN;
        float height = Float.NaN;
        float left = Float.NaN;
        float right = Float.NaN;
        float top = Float.NaN;
        float bottom = Float.NaN;
        for (LocationSpecification location : locations) {
            if (location.getMethod() == LocationMethodType.FIXED) {
                LocationPartType part = location.getPart();
                if (part == LocationPartType.WIDTH) {
                    width = location.getFixedValue().getValueInPixels(Float.NaN);
                }
                if (part == LocationPartType.HEIGHT) {
                    height = location.getFixedValue().getValueInPixels(Float.NaN);
                }
                if (part == LocationPartType.LEFT) {
                    left = location.getFixedValue().getValueInPixels(Float.NaN);
                }
                if (part == LocationPartType.RIGHT) {
                    right = location.getFixedValue().getValueInPixels(Float.NaN);
                }
                if (part == LocationPartType.TOP) {
                    top = location.getFixedValue().getValueInPixels(Float.NaN);
                }
                if (part == LocationPartType.BOTTOM) {
                    bottom = location.getFixedValue().getValueInPixels(Float.NaN);
                }
            }
        }
        // When no fixed width is given, it falls back to right minus left. If either one is
        // missing the result is NaN, and the method returns null. For example, left 10 and right
        // 410 give a width of 400, and the left offset is then added for a total of 410.
        if (Float.isNaN(width)) {
            width = right - left;
        }
        if (Float.isNaN(height)) {
            height = bottom - top;
        }
        // The left and top offsets are added because the output has to reach from the origin to
        // the far edge of the content. For example, top 20 with height 300 gives 320.
        if (!Float.isNaN(left)) {
            width += left;
        }
        if (!Float.isNaN(top)) {
            height += top;
        }

        // A single NaN check on the sum catches a missing width or a missing height. The sizes are
        // rounded up so that fractional pixels are not clipped.
        if (Float.isNaN(width + height)) {

            return null;
        }
        return new Dimension((int) Math.ceil(width), (int) Math.ceil(height));
    }
    
    public StyleCycleSpecification[] getStyleCycleSpecifications() {
        return (StyleCycleSpecification[]) getChildrenAsArray(StyleCycleSpecification.class);
    }
    
    public StyleSpecification[] getStyleSpecifications() {
        return (StyleSpecification[]) getChildrenAsArray(StyleSpecification.class);
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    /**
     * Gets an array of all variable specifications in a visualization.
     *
     * @return an array of variable specifications.
     * @see #addVariable(VariableSpecification)
     */
    public VariableSpecification[] getVariableSpecifications() {
        return (VariableSpecification[]) getChildrenAsArray(VariableSpecification.class);

    }

    /**
     * The version of this VisualizationSpecification.
     *
     * @return A float representation of the version attribute.
     */
    public float getVersion() {
        // The version attribute is read as a number, so "2.4" comes back as 2.4f.
        return getAttributeAsDouble(VERSION).floatValue();
    }

    /**
     * Adds a new DataSpecification object for this visualization.
     *
     * @param spec the DataSpecification.
     * @see #addFrame(FrameSpecification)
     */
    public void addData(DataSpecification spec) {
        add(spec);
    }

    /**
     * Adds a new Domain object to create simple categories for use with a variable.
     *
     * @param spec the domain to add.
     */
    public void addDomain(DomainSpecification spec) {
        add(spec);
    }
    
    /**
     * Adds a new FrameSpecification object for this visualization.
     *
     * @param spec The FrameSpecification to add.
     * @see #addData(DataSpecification)
     */
    @Override
    public void addFrame(FrameSpecification spec) {
        add(spec);
    }
    
    /**
     * Adds a new InteractionSpecification object to this visualization.
     *
     * @param spec Interaction to add.
     * @see #getInteractionSpecifications()
     */
    public void addInteraction(InteractionSpecification spec) {
        add(spec);
    }
    
    /**
     * Adds a new legend spcification to a visualization
     * @param spec the LegendSpecification to add.
     * @see #getLegendSpecifications()
     */
    public void addLegend(LegendSpecification spec) {
        add(spec);
    }

    /**
     * Registers a specification change Listener.
     *
     * @param listener The listener for specification changes.
     */
    public void addListener(SpecificationListener listener) {
        listeners.add(listener);
    }
    
    public void addStyle(StyleSpecification spec) {
    	add(spec);
    }
    
    public void addStyleCycle(StyleCycleSpecification spec) {
    	add(spec);
    }
    
    /**
     * Adds a <code> VariableSpecification </code> to the list of variables.
     *
     * @param spec The VariableSpecification to be added.
     * @see #addDomain(DomainSpecification)
     * @see #getVariableSpecifications()
     */
    public void addVariable(VariableSpecification spec) {
        add(spec);
    }

    /**
     * Checks that the specification tree is consistent: referenced top level specifications
     * are added to this visualization and all references belong to it.
     *
     * @throws SpecificationException If a reference is null or owned by a different visualization.
     */
    public void checkReferentialIntegrity()  {
        autoAddReferencedSpecifications(this);
        checkReferencesForAllChildren(this);
    }

    /**
     * Checks referential integrity and
     * then writes out the specification and checks the validity using the xml schema.
     *
     * @throws ValidationException If the specification cannot be written or is invalid.
     */
    public void checkValid() throws ValidationException, VisualizationSystemException {
        checkReferentialIntegrity();


        // The specification is written as UTF-8 into memory and then validated against the schema.
        // The writer is closed before the bytes are taken so that buffered characters are flushed.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(os, Charset.forName("UTF-8"));
        try {
            writeXml(writer);
            writer.close();
        } catch (IOException e) {
            throw new ValidationException(e);
        }

        XmlSerialization validator = new XmlSerialization();
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        validator.validate(is);
    }

    /**
     * Clones specification and all child specifications, keeping the ids.
     * The cloned VisualisationSpecification has no listeners.
     * @return the cloned visualization specification
     */
    @Override
    public Object clone() {
        // Integrity is checked before cloning so that all references are attached, and checked
        // again afterwards on the clone, whose references have to point into its own tree.
        checkReferentialIntegrity();
        VisualizationSpecification visSpec = (VisualizationSpecification) clone(true);
        visSpec.checkReferentialIntegrity();
        return visSpec;
    }
    
    /**
     * Checks for equivalence after checking referential integrity of both specifications.
     * @param other Specification to compare to
     */
    public boolean equivalent(VisualizationSpecification other) {
        if (other == null) { return false; }
        checkReferentialIntegrity();
        other.checkReferentialIntegrity();
        return super.equivalent(other);
    }

    public void fireSpecificationChangedEvent(SpecificationChangeEvent event) {
        // Listeners are notified in the order they were registered.
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SpecificationListener listener = (SpecificationListener) iterator.next();
            listener.specificationChanged(event);
        }
    }
    
    /**
     * For an id find the corresponding specification belonging to this visualization.
     *
     * @param id The id of the required specification.
     * @return the specification described by id, or null if not match is found.
     */
    public Specification getSpecification(String id) {
        if (id == null) { return null; }
        return findChildSpecification(id);
    }

    /**
     * Adds this visualization as the root element of the document, with the schema attributes.
     *
     * @param d  the xml document to contain the visualization.
     */
    public void makeInDocument(Document d) {
        checkReferentialIntegrity();
        // The schema namespace and location attributes are added only here, on output.
        // buildFromDocument strips them again when reading, so they never remain as ordinary
        // attributes.
        Element element = addToParent(d, d);
        element.setAttribute(SCHEMA_INSTANCE, "http://www.w3.org/2001/XMLSchema-instance");
        element.setAttribute(SCHEMA_NAMESPACE, "http://xml.qualara.com/visualization");
        element.setAttribute(SCHEMA_LOCATION, "http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-"  
        + CURRENT_VERSION + ".xsd");
    }

    public void removeListener(SpecificationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the size of the output in pixel units. Unless the locations already
     * describe exactly this size, all locations are replaced by fixed ones.
     *
     * @param width  the requested size in pixels
     * @param height  the requested size in pixels
     */
    public void setOutputSize(float width, float height) {
        Length widthValue = new Length(width, UnitType.PX);
        Length heightValue = new Length(height, UnitType.PX);
        // The current locations count as the requested size only if all four of right = width,
        // bottom = height, left = 0 and top = 0 are matched. Any other part sets the count to
        // -999, so it can never reach 4 and all the locations get replaced.
        int foundCorrectCount = 0;
        LocationSpecification[] locations = getLocations();
        for (int i = 0; i < locations.length; i++) {
            if (locations[i].getPart() == LocationPartType.BOTTOM) {
                if (locations[i].getFixedValue().equals(heightValue)) {
                    foundCorrectCount++;
                }
            } else if (locations[i].getPart() == LocationPartType.RIGHT) {
                if (locations[i].getFixedValue().equals(widthValue)) {
                    foundCorrectCount++;
                }
            } else if (locations[i].getPart() == LocationPartType.LEFT) {
                if (locations[i].getFixedValue().equals(Length.ZERO)) {
                    foundCorrectCount++;
                }
            } else if (locations[i].getPart() == LocationPartType.TOP) {
                if (locations[i].getFixedValue().equals(Length.ZERO)) {
                    foundCorrectCount++;
                }
            } else {
                // Non default behavior detected
                foundCorrectCount = -999;
            }
        }
        // Returning early here leaves the locations alone when they already describe this size.
        // This avoids replacing equal specifications and firing the changes that would come with
        // that.
        if (foundCorrectCount == 4) { return; }
        for (int i = 0; i < locations.length; i++) {
            remove(locations[i]);
        }
        addLocation(new LocationSpecification(LocationPartType.RIGHT, widthValue));
        addLocation(new LocationSpecification(LocationPartType.BOTTOM, heightValue));
        addLocation(new LocationSpecification(LocationPartType.LEFT, Length.ZERO));
        addLocation(new LocationSpecification(LocationPartType.TOP, Length.ZERO));
    }

    /**
     * Writes out the specifications as an xml document to writer.
     *
     * @param writer to use for output.
     * @throws IOException If the write operation failed.
     */
    public void writeXml(Writer writer) throws IOException {
        checkReferentialIntegrity();
        XmlSerialization xmlSer = new XmlSerialization();
        xmlSer.write(this, writer);
    }

    /**
     * Adds the children of the Specification to the element.
     * @param element the element for which to add the children.
     * @param document the document the element belongs to.
     */
    @Override
    protected void addChildren(Element element, Document document) {
        // Newline text nodes, and section comments for non-empty groups, keep the written XML
        // readable. Child groups are written in a fixed order: extensions, size, data, variables,
        // domains, structure, styles, style cycles, then interactivity.
        element.appendChild(document.createTextNode("\n"));
        ExtensionSpecification[] extensions = getExtensionSpecifications();
        // Extensions are written only when the first entry is non-null.
        if (extensions != null && extensions.length > 0 && extensions[0] != null) { 
        	addChildSpecs(extensions, element, document, "Extension"); 
        }
        addChildSpecs(getLocations(), element, document, "Size");
        addChildSpecs(getDataSpecifications(), element, document, "Data");
        addChildSpecs(getVariableSpecifications(), element, document, null);
        addChildSpecs(getDomainSpecifications(), element, document, null);
        addChildSpecs(getFrameSpecifications(), element, document, "Structure");
        addChildSpecs(getStyleSpecifications(), element, document, "Styles");
        addChildSpecs(getStyleCycleSpecifications(), element, document, "Style Cycles");
        addChildSpecs(getInteractionSpecifications(), element, document, "Interactivity");
    }

    /**
     * Clones the specification, optionally reusing the same IDs
     *
     * @param sameID true if the original IDs should be used in the clone else false
     */
    @Override
    protected AbstractSpecification clone(boolean sameID) {
        // The flag stops the automatic adding of placeholders while the child tree is being
        // copied. The clone is given its own empty listener list, so listeners are never shared
        // with the original.
        beingCreated = true;
        VisualizationSpecification result = (VisualizationSpecification) super.clone(sameID);
        result.listeners = new LinkedList<SpecificationListener>();
        beingCreated = false;
        return result;
    }

    /**
     * Gets the current xsd version required to produce or parse a specification.
     *
     * @return the current xsd version required to produce or parse a specification.
     */
    public static String getCurrentVersion() {
        return CURRENT_VERSION;
    }

    /**
    * Gets the xml element name of this specification.
    *
    * @return the element name used within the XML file.
    */
    @Override
	protected String makeName() {
		return "visualization";
    }

    private void addChildSpecs(AbstractSpecification[] children, Element parent, Document document,
                               String comment) {
        // An empty group produces no output at all, including no section comment.
        if (children.length == 0) { return; }
        if (comment != null) {
            parent.appendChild(document.createComment(" " + comment + " "));
            parent.appendChild(document.createTextNode("\n"));
        }
        for (int i = 0; i < children.length; i++) {
            children[i].addToParent(parent, document);
            parent.appendChild(document.createTextNode("\n"));
        }
    }

    /**
     * Ensures all the top level specifications referenced by sub specifications
     * (eg a variableSpecification within an aesthetic spec) are actually added to this visualization,
     * replacing references by existing specifications with the same id.
     * @param specification the specification whose tree is checked
     */
    void autoAddReferencedSpecifications(AbstractSpecification specification) {
        // No references are added while cloning or parsing is in progress. At that point the
        // referenced top-level specifications may not be attached yet and would otherwise be added
        // twice.
        if (beingCreated) { return; }
        for (String name : specification.getAttributesStringified().keySet()) {
            Attribute a = specification.getAttribute(name);
            if (a != null && a.isSpecification()) {
                AbstractSpecification spec = (AbstractSpecification) a.asSpecification();
                // Only a reference with no parent is handled. If a specification with the same id
                // already belongs to this visualization, the reference is pointed at that one, so
                // each id maps to one specification. Otherwise only the data, variable, style,
                // domain and style cycle kinds are added at the top level.
                if (spec.getParent() == null) {
                    AbstractSpecification existing = (AbstractSpecification) getSpecification(spec
                            .getId());
                    if (existing != null) {
                        specification.setAttribute(name, existing);
                    } else {
                        if (spec instanceof VariableSpecification
                                || spec instanceof DataSpecification
                                || spec instanceof StyleSpecification
                                || spec instanceof DomainSpecification
                                || spec instanceof StyleCycleSpecification) {
                            add(spec);
                        }
                    }
                }
            }
        }

        // The check recurses over the children so that references anywhere in the tree are
        // resolved, not just those on the top-level specifications.
        Specification[] children = specification.getChildrenAsArray(AbstractSpecification.class);
        for (Specification aChildren : children) {
			AbstractSpecification child = (AbstractSpecification) aChildren;
			autoAddReferencedSpecifications(child);
		}
    }

    void autoAdd(AbstractSpecification reference) {
        if (reference instanceof VariableSpecification || reference instanceof DataSpecification
                || reference instanceof StyleSpecification || reference instanceof DomainSpecification
                || reference instanceof StyleCycleSpecification) {
            // The undo manager is detached for the duration of the add, so the automatic add is
            // not recorded as an undoable edit. The previous manager is always restored after a
            // normal return.
            if (undoManager != null) {
                UndoManager keep = undoManager;
                undoManager = null;
                add(reference);
                undoManager = keep;
            } else {
                add(reference);
            }
        }
    }
    
    private void buildFromDocument (Element element) throws VisualizationException {
        String versionString = element.getNodeName();
        if (versionString.startsWith("graph")) {
            // graph root element: use the converter
            StringWriter sw = new StringWriter();
            try {
                new XmlSerialization().write(element, sw);
            } catch (IOException e) {
                throw new VisualizationIOException(e);
            }
            ChartItem root = ChartParser.parse(new StringReader(sw.toString()));
            Converter.fillVisualizationSpecification(this, root);
        } else {
            // Placeholder adding is turned off while parsing. The schema attributes copied from
            // the root element are then removed so that they are not kept as specification
            // attributes.
            beingCreated = true;
            makeFromXml(element);
            removeAttribute(SCHEMA_INSTANCE);
            removeAttribute(SCHEMA_LOCATION);
            removeAttribute(SCHEMA_NAMESPACE);
            beingCreated = false;
        }
    }

    private void buildUsingConverter(Reader reader) throws VisualizationException {
        try {
            ChartItem root = ChartParser.parse(reader);
            beingCreated = true;
            Converter.fillVisualizationSpecification(this, root);
            beingCreated = false;
        } catch (VisualizationException e) {
            // VisualizationExceptions are rethrown unchanged. Any other failure during conversion
            // is wrapped as an internal exception.
            throw e;
        } catch (Exception e) {
            throw VisualizationInternalException.create(e);
        }
    }

    private void checkReferences(AbstractSpecification specification) {
      for (String name : specification.getAttributesStringified().keySet()) {
          if (specification.referenceAttributes.contains(name)) {
              Specification[] specs = specification.getAttributeAsSpecifications(name);
              for (Specification spec : specs) {
                  AbstractSpecification a = (AbstractSpecification) spec;
                  // A null entry in a reference attribute is reported as an internal error and is
                  // not skipped.
                  if (a == null) {
                      throw new SpecificationException("Internal error: Attribute " + name + " of " +
                          specification.getId() + " must not be null ");
                  }
                  // A reference whose top is another visualization is rejected. A reference with
                  // no top yet is allowed through.
                  if (a.getTop() != null && a.getTop() != this) {
                      throw new SpecificationException(" Attribute " + name + " of " +
                          specification.getId() +
                          " is owned by a different VisualizationSpecification to that of " +
                          specification.getId());
                  }
                  // Store the resolved specification in place of an attribute that does not hold one yet.
                  Attribute attribute = specification.getAttribute(name);
                  // An attribute that still holds a single unresolved value (for example an id) is
                  // replaced by the resolved specification object. Several references are kept as they are.
                  if (!attribute.isSpecification() && specs.length == 1) {
                      specification.setAttribute(name, new Attribute(a));
                  }
              }
          }
      }
        }

    private void checkReferencesForAllChildren(AbstractSpecification specification) {
        checkReferences(specification);
        AbstractSpecification[] children =
                (AbstractSpecification[]) specification.getChildrenAsArray(AbstractSpecification.class);
        for (AbstractSpecification aChildren : children) {
            checkReferencesForAllChildren(aChildren);
        }
    }

    /**
     * Gets the specifications that refer to the specification with the given id.
     *
     * @param id The id to search for
     * @return An array of specifications that refer to the object, or an empty array if no reference is found.
     */
    public Specification[] getReferencesTo(String id) {
        // References are resolved before the search so that attributes still holding ids are
        // compared as specification objects.
        checkReferentialIntegrity();
        List results = new LinkedList();
        addReferersToList(id, results);
        return (Specification[]) results.toArray(new Specification[results.size()]);
    }




}
