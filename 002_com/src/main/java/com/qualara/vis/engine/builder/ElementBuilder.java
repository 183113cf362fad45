/*
 * Turns chart frame specifications into element graphics and their guides, storing the results in
 * a shared Pool. build walks the frame tree and, for each visible graph frame, buildGraph runs
 * three passes over its element specifications. The first pass (createElement) makes the varset,
 * aesthetics, scale system and ElementGraphic and registers it in the pool under SGRAPH. The
 * second pass reads each graphic back by its spec id, adds position, locations, layout, styles and
 * root cell, then initializes it. The last pass creates guide graphics that reuse the element's
 * scale system, root cell, cell style and aesthetics.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Identifier;
import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.engine.builder.frame.ChartFrameType;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.elementTable.PositionModifier;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.geometry.AreaGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.geometry.FacetStyle;
import com.qualara.vis.model.graphics.geometry.IntervalGraphic;
import com.qualara.vis.model.graphics.geometry.LineGraphic;
import com.qualara.vis.model.graphics.geometry.LinkGraphic;
import com.qualara.vis.model.graphics.geometry.PathGraphic;
import com.qualara.vis.model.graphics.geometry.PointGraphic;
import com.qualara.vis.model.graphics.geometry.PolygonGraphic;
import com.qualara.vis.model.graphics.geometry.SchemaGraphic;
import com.qualara.vis.model.graphics.geometry.TableElementGraphic;
import com.qualara.vis.model.graphics.guides.Guide;
import com.qualara.vis.model.layout.Layout;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.ClipType;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.view.styles.Style;

import java.util.List;

/**
 * Builds the element layers: from the element layer add renderers to the variable set
 * and make an ElementGraphic for each element.
 */
class ElementBuilder {

	private final Pool pool;
	private final FormatBuilder formatBuilder;
	private final LayoutBuilder layoutBuilder;
	private final float schemaVersion;

	/**
	 * Built in the constructor from the same pool and format builder as this class, so guides see
	 * the same pooled objects and locale.
	 */
	private final GuideSpecificationBuilder guideSpecificationBuilder;

	ElementBuilder(Pool pool, FormatBuilder formatBuilder, LayoutBuilder layoutBuilder, float schemaVersion) {
		this.pool = pool;
		this.formatBuilder = formatBuilder;
		this.layoutBuilder = layoutBuilder;
		this.schemaVersion = schemaVersion;
		guideSpecificationBuilder = new GuideSpecificationBuilder(pool, formatBuilder);
	}

	/**
	 * Frames whose style explicitly sets visible to false are skipped along with all their
	 * children. Other frames either recurse into each child or build one graph; any other frame
	 * type adds nothing. The interrupt check runs after the subtree is done.
	 */
	public void build(ChartFrame chartFrame, Integer cellLimit) throws VisualizationException {
		Log.finer("ElementBuilder", "build", "Building elements");
		if (isHidden(chartFrame.getSpecification())) {
			return;
		}
		if (chartFrame.getType() == ChartFrameType.CONTAINS_SUBFRAMES) {
			for (ChartFrame frame : chartFrame.getChildren()) {
				build(frame, cellLimit);
			}
		} else if (chartFrame.getType() == ChartFrameType.CONTAINS_GRAPH) {
			buildGraph(chartFrame, cellLimit);
		}
		Utilities.checkInterrupted("ElementBuilder.build (building elements)", Utilities.MINOR);
	}

	private void buildGraph(ChartFrame graphFrame, Integer cellLimit) throws VisualizationException {
		Log.fine("ElementBuilder", "buildGraph", "Schema version " + schemaVersion);
		// The cast relies on frames of type CONTAINS_GRAPH carrying a GraphSpecification.
		GraphSpecification graph = (GraphSpecification)graphFrame.getSpecification();
		if (isHidden(graph)) {
			return;
		}
		ElementSpecification[] elementSpec = graph.getElementSpecifications();
		// A graph with no elements still gets one implicit point element, so every later pass
		// works on a non-empty array.
		if (elementSpec.length == 0) {
			elementSpec = new ElementSpecification[] {makeDefaultElement(graph)};
		}
		ElementGraphic element = null;
		for (int i = 0; i < elementSpec.length; i++) {
			Log.fine("ElementBuilder", "buildGraph", "Building element #" + i);
			element = createElement(elementSpec[i]);
			Log.fine("ElementBuilder", "buildGraph", "Done building element #" + i);
		}

		// Each graphic is read back from the pool by spec id, so createElement must have stored
		// every one before this pass starts. Data-dependent features come before initialize(), and
		// this pass sets the root cell that createGuides reads.
		for (int i = 0; i < elementSpec.length; i++) {
			ElementGraphic graphic = (ElementGraphic)pool.get(Pool.SGRAPH, elementSpec[i].getId());
			buildDataDependentFeatures(graphic, elementSpec[i], cellLimit, graphFrame);
			Log.fine("ElementBuilder", "buildGraph", "Initializing Graphic #" + i);
			graphic.initialize();
			Log.fine("ElementBuilder", "buildGraph", "Done initializing Graphic #" + i);
		}
		for (int i = 0; i < elementSpec.length; i++) {
			Log.fine("ElementBuilder", "buildGraph", "Creating guides");
			createGuides(graphFrame, element);
		}
		Log.fine("ElementBuilder", "buildGraph", "Built graph " + graph.getId());
	}

	/**
	 * Only an explicit Boolean.FALSE hides a frame; a missing style or a null visible flag counts
	 * as shown.
	 */
	private boolean isHidden(FrameSpecification spec) {
		return spec.getStyle() != null && Boolean.FALSE.equals(spec.getStyle().getVisible());
	}

	/**
	 * The default element gets a derived id and points to the graph as its parent without being
	 * added to the graph's element list, so the specification itself stays unchanged.
	 */
	private static ElementSpecification makeDefaultElement(GraphSpecification graph) {
		PointSpecification e = new PointSpecification();
		SpecificationConverter.setId(e,  getDefaultElementID(graph));
		SpecificationConverter.setParentWithoutAdding(e, graph);
		return e;
	}

	/**
	 * Makes id for implicit element
	 */
	public static String getDefaultElementID(GraphSpecification graph) {
		// For a graph with id "g1" this yields "#g1_defaultElement".
		return "#" + graph.getId() + "_defaultElement";
	}
	
	/**
	 * The element's scale system is the default; a guide that supplies its own coordinates uses
	 * that system for itself only.
	 */
	private void createGuides(ChartFrame graphFrame, ElementGraphic graphic) throws VisualizationException {
		// The guide count and facet dimension count come from the element's varset, so guides are
		// laid out against the same facets as the element.
		ScaleSystemManager coordinateSystem = graphic.getScaleSystemManager();
		int dimensionCount = graphic.getVarset().getInfo().getDimensionCount(Purpose.FACET, true);
		List<Guide> guides = guideSpecificationBuilder.build(graphFrame, formatBuilder.getLocale(), dimensionCount);
		for (Guide g : guides) {
			// A guide with its own coordinates draws in that system; otherwise it falls back to
			// the element's.
			ScaleSystemManager tmp = getGuideScaleSystemManager(g);
			if (tmp == null) {
				tmp = coordinateSystem;
			}
			Graphic guide = g.createGraphic(tmp, graphic.getRootCell(), graphic.getCellStyle());
			guide.setAesthetics(graphic.getAesthetics());
			// Guides go into the same SGRAPH table as elements, keyed by the guide identifier's
			// id.
			pool.put(Pool.SGRAPH, guide.getIdentifier().getId(), guide);
		}
	}
	
	/**
	 * Returns null for a null guide, for identifiers that are not one of the four listed guide
	 * specification types, or when the spec has no coordinates. Otherwise it looks up the
	 * coordinates id in the GENERAL table, which may itself return null.
	 */
	private ScaleSystemManager getGuideScaleSystemManager(Guide g) {
		if (g == null) {
			return null;
		}
		ScaleSystemManager coordinateSystem = null;
		Identifier id = g.getIdentifier();
		if (id instanceof LineGuideSpecification || id instanceof PointGuideSpecification
				|| id instanceof FunctionGuideSpecification || id instanceof RectangleGuideSpecification) {
			GuideSpecification guideSpec = (GuideSpecification)id;
			CoordinatesSpecification coordinates = guideSpec.getCoordinates();
			if (coordinates != null) {
				coordinateSystem = (ScaleSystemManager) pool.get(Pool.GENERAL, coordinates.getId());
			}
		}
		return coordinateSystem;
	}
	
	private ElementGraphic createElement(ElementSpecification spec) throws VisualizationException {
		Log.finer("ElementBuilder", "createElement", "Starting element " + spec.getId());

		Log.finer("ElementBuilder", "createElement", "Creating VarSet");
		Utilities.checkInterrupted("ElementBuilder.createElement (making position varset)", Utilities.MAJOR);
		// Each step below replaces the varset: adding aesthetics and weight return a new varset,
		// and later code must use the returned one.
		VarSet varset = VarSetBuilder.makeElementVarset(spec, pool);

		Log.finer("ElementBuilder", "createElement", "Creating Aesthetics");
		Aesthetics aesthetics = new Aesthetics();
		Log.finer("ElementBuilder", "createElement", "Adding renderers");
		Utilities.checkInterrupted("ElementBuilder.createElement (making aesthetic)", Utilities.MINOR);
		RendererBuilder rendererBuilder = new RendererBuilder(pool, formatBuilder);
		varset = rendererBuilder.addAesthetics(varset, aesthetics, spec);
		varset = VarSetBuilder.addWeight(varset, pool);
		// The scale system is resolved from the pool through the specification; the assert
		// documents that a graphic is never built without one.
		ScaleSystemManager coordinateSystem = PositionBuilder.getScaleSystem(spec, pool);
		assert coordinateSystem != null;

		Log.finer("ElementBuilder", "createElement", "Creating ElementGraphic");
		String name = spec.getName();
		ElementGraphic graphic = makeElementGraphic(varset, coordinateSystem, spec, name);
		graphic.setAesthetics(aesthetics);
		// Only boundary specifications carry break representation and discontinuity settings; a
		// null showDiscontinuity becomes false rather than staying unset.
		if (spec instanceof BoundarySpecification) {
			graphic.setBreakRepresentation(((BoundarySpecification)spec).getBreakRepresentation());
			Boolean respectDiscontinuity = ((BoundarySpecification)spec).getShowDiscontinuity();
			if (respectDiscontinuity != null) {
				graphic.setRespectDiscontinuity(respectDiscontinuity);
			} else {
				graphic.setRespectDiscontinuity(false);
			}
		}
		graphic.setZDrawOrder(spec.getZOrder());
		LabelCollisionHandlingType labelCollisionHandling = spec.getLabelCollisionHandling();
		// Points and schemas default to NORMAL collision handling; other element types pass a null
		// handling type on when the spec leaves it out.
		if (labelCollisionHandling == null && (spec instanceof PointSpecification || spec instanceof SchemaSpecification)) {
			labelCollisionHandling = LabelCollisionHandlingType.NORMAL;
		}
		graphic.setLabelCollisionHandling(labelCollisionHandling, spec.getShowCollidingLabels());
		// A missing clip value counts as CELL. CELL clips to the cell, and DOMAIN also turns on
		// domain clipping; any other value leaves both flags untouched.
		ClipType clipType = (ClipType)ParameterUtil.get(spec.getClip(), ClipType.CELL);
		if (clipType == ClipType.CELL) {
			graphic.setClip(true);
		} else if (clipType == ClipType.DOMAIN) {
			graphic.setClip(true);
			graphic.setDomainClip(true);
		}
		// The facet count is read from the final varset, after aesthetics and weight have been
		// added.
		int facetCount = varset.getInfo().getDimensionCount(Purpose.FACET, true);
		DateBaseSynchronization dateBaseSynch = formatBuilder.getDateBaseSynch();
		setConditionalStyles(spec, graphic, facetCount, dateBaseSynch);
		Log.finer("ElementBuilder", "createElement", "Setting modifier");
		PositionModifierType modifierName = spec.getPositionModifier();
		graphic.setModifier(PositionModifier.getModifierInstance(modifierName));

		graphic.setIdentifier(spec);
		// Registering under the spec id is what lets buildGraph's second pass find this graphic.
		pool.put(Pool.SGRAPH, spec.getId(), graphic);
		return graphic;
	}

	/**
	 * Position is built first because both defineLocations and the aesthetics need it. The layout
	 * uses the varset's nested coordinate dimensions and facet count, capped by cellLimit. The
	 * FrameInfo records layout, frame and graphic under the spec id in the FRAMEINFO table.
	 */
	public void buildDataDependentFeatures(ElementGraphic graphic, ElementSpecification spec, Integer cellLimit, ChartFrame frame) throws VisualizationException {
		PositionBuilder positionBuilder = new PositionBuilder(pool);
		VarSetInfo varsetInfo = graphic.getVarset().getInfo();
		// Nesting in the varset changes how the position aesthetic is built.
		boolean containsNesting = varsetInfo.containsNest();
		PositionAesthetic position = positionBuilder.build(spec, containsNesting);
		graphic.getAesthetics().setPosition(position);
		defineLocations(graphic, spec, position);
		Layout layout;

		Log.finest("ElementBuilder", "buildDataDependentFeatures", "Creating Layout and building cell tree");
		Utilities.checkInterrupted("ElementBuilder.buildDataDependentFeatures (making layout)", Utilities.MINOR);
		
		layout = layoutBuilder.build(frame, spec,
				varsetInfo.getCoordinateDimensionsNested(), varsetInfo.getDimensionCount(Purpose.FACET, true), cellLimit);
		
		Log.finest("ElementBuilder", "buildDataDependentFeatures", "adding styles");
		// Styles go on in this order: label style, then main style, then part styles.
		setLabelingStyles(spec, graphic);
		// No parent style is passed here, so the main style comes from the spec alone.
		setMainStyle(spec, null, graphic);
		setPartStyles(spec, graphic);


		Log.finest("ElementBuilder", "buildDataDependentFeatures", "building cells");
		Cell rootCell = layout.getRootCell();
		pool.put(Pool.FRAMEINFO, spec.getId(), new FrameInfo(layout, frame, graphic));
		graphic.setRootCell(rootCell);
	
		Log.finer("ElementBuilder", "createElement", "Finished element " + spec.getId());
	}

	private void setConditionalStyles(ElementSpecification spec, ElementGraphic graphic, int facetCount, DateBaseSynchronization synch) throws BadParameterException {
		ConditionalStyleSpecification[] facetStyles = spec.getFacetStyles();
		// Each rule gets its style from the pool by id, falling back to the default style, and is
		// compiled against the element's facet count and the format builder's date base.
		for (ConditionalStyleSpecification conditionalStyle : facetStyles) {
			String styleID = conditionalStyle.getStyle().getId();
			String rule = conditionalStyle.getWhen();
			Style style = pool.getStyle(styleID, Style.getDefaultStyle());
			FacetStyle facetStyleRule = new FacetStyle(rule, style, facetCount, synch);
			graphic.addFacetStyle(facetStyleRule);
		}	
	}

	/**
	 * Only the first labeling specification is used; the loop returns right after it, even when no
	 * style could be made.
	 */
	private void setLabelingStyles(ElementSpecification spec, ElementGraphic graphic) {
		for (AestheticSpecification aestheticSpec : spec.getAestheticSpecifications()) {
			if (aestheticSpec instanceof LabelingSpecification) {
				   LabelingSpecification labelingSpecification = (LabelingSpecification) aestheticSpec;
		       	   Style style = StyleBuilder.attachFrameToTextStyle(labelingSpecification.getStyle(), labelingSpecification.getTextFrameStyle(), pool);
		       	   if (style != null) {
		       		   graphic.setLabelStyle(style);
		       	   }
		       	   return;
			}	
		}
	}
	
	/**
	 * A part named "x" is stored on the graphic as "xStyle". Parts without a substyle are skipped.
	 */
	private void setPartStyles(ElementSpecification spec, ElementGraphic graphic) {
		for (String part : spec.getStyleParts()) {
			StyleSpecification substyle = spec.getStyle(part);
			if (substyle != null) {
				String subStyleID = substyle.getId();
				Style style = pool.getStyle(subStyleID, Style.getDefaultStyle());
				if (style != null) {
					graphic.setPartStyle(part + "Style", style);
				}
			}
		}
	}

	/**
	 * With a parent style, the result keeps the parent and applies only the overrides of the
	 * pooled style. With no main style spec, the parent (if any) is used as is, and with neither,
	 * the graphic's style is left unchanged.
	 */
	private void setMainStyle(ElementSpecification spec, Style parentStyle, ElementGraphic graphic) {
		StyleSpecification styleSpec = spec.getMainStyle();
		if (styleSpec != null) {
			Style combinedStyle = pool.getStyle(styleSpec.getId(), Style.getDefaultStyle());
			if (parentStyle != null) {
				combinedStyle = new Style(parentStyle, combinedStyle.getOverrides());
			}
			graphic.setStyle(combinedStyle);
		} else if (parentStyle != null) {
			graphic.setStyle(parentStyle);
		}
	}

	/**
	 * Process the location settings from an element specification,
	 * set the corresponding locations in the given ElementGraphic.
	 */
	private void defineLocations(ElementGraphic graphic, ElementSpecification spec, PositionAesthetic position) {
		// Locations fill the output dimensions not already covered by the statistic's added
		// dimensions, explicit x/y/z variables, or extra positions. Each free slot gets the spec's
		// own location, or else the modifier's default location, which may be null.
		int addedDimensions = position.getStatistic().getAddedDimensionCount();
		int outputDimensions = position.getOutputDimensions();
		PositionModifierType modifier = position.getModifier();
		Double defaultLocation = modifier == null ? null : modifier.getDefaultLocation();
		// At least two output dimensions are always assumed. For example, one output dimension, no
		// added dimensions, x set and no positions gives 2 - 0 - 1 = 1 needed. z is skipped
		// because there are only 2 dimensions, so y (index 1) gets the only location.
		if (outputDimensions < 2) outputDimensions = 2;
		int locationsNeeded = outputDimensions - addedDimensions;
		if (spec.getX() != null) locationsNeeded--;
		if (spec.getY() != null) locationsNeeded--;
		if (spec.getZ() != null) locationsNeeded--;
		locationsNeeded -= spec.getPositions().length;
		// Slots are filled from z down to x, so when fewer locations are needed than free axes,
		// the higher axes get them first.
		if (outputDimensions > 2 && spec.getZ() == null && locationsNeeded > 0) {
			Double loc = spec.getZLocation();
			graphic.setLocation(2, loc == null ? defaultLocation : loc);
			locationsNeeded--;
		}
		if (outputDimensions > 1 && spec.getY() == null && locationsNeeded > 0) {
			Double loc = spec.getYLocation();
			graphic.setLocation(1, loc == null ? defaultLocation : loc);
			locationsNeeded--;
		}
			
		// No decrement follows because x is the last slot considered.
		if (outputDimensions > 0 && spec.getX() == null && locationsNeeded > 0) {
			Double loc = spec.getXLocation();
			graphic.setLocation(0, loc == null ? defaultLocation : loc);
		}
	}

	/**
	 * Each specification type maps to one graphic class. Null closed or preserve-straight-lines
	 * flags count as false through Boolean.TRUE.equals. Any other type fails with
	 * IllegalArgumentException.
	 */
	private ElementGraphic makeElementGraphic(VarSet varset, ScaleSystemManager coordinateSystem, ElementSpecification elementSpec, String name) {
		if (elementSpec instanceof PointSpecification) {
			return new PointGraphic(varset, coordinateSystem, name);
		} else if (elementSpec instanceof LineSpecification) {
			BoundarySpecification path = (BoundarySpecification)elementSpec;
			Boolean closed = path.getClosed();
			Boolean preserveStraightLines = path.getPreserveStraightLines();
			return new LineGraphic(varset, coordinateSystem, name, Boolean.TRUE.equals(closed), Boolean.TRUE.equals(preserveStraightLines));
		} else if (elementSpec instanceof IntervalSpecification) {
			IntervalSpecification spec = (IntervalSpecification)elementSpec;
			if (isSuitableForTable(spec, coordinateSystem)) {
				return new TableElementGraphic(varset, coordinateSystem, name);
			} else {
				// When the spec leaves centerIn3D unset, it depends on the schema version: true
				// above 1.3 and false at 1.3 or below.
				boolean centerIn3D = spec.getCenterIn3D() == null ? schemaVersion > 1.3f : spec.getCenterIn3D();
				return new IntervalGraphic(varset, coordinateSystem, name, centerIn3D);
			}
			
		} else if (elementSpec instanceof AreaSpecification) {

			BoundarySpecification path = (BoundarySpecification)elementSpec;
			Boolean closed = path.getClosed();
			Boolean preserveStraightLines = path.getPreserveStraightLines();
			return new AreaGraphic(varset, coordinateSystem, name, Boolean.TRUE.equals(closed), Boolean.TRUE.equals(preserveStraightLines));
		} else if (elementSpec instanceof EdgeSpecification) {
			EdgeSpecification edge = (EdgeSpecification)elementSpec;
			Boolean preserveStraightLines = edge.getPreserveStraightLines();
			return new LinkGraphic(varset, coordinateSystem, name, Boolean.TRUE.equals(preserveStraightLines));
		} else if (elementSpec instanceof PathSpecification) {
			BoundarySpecification path = (BoundarySpecification)elementSpec;
			Boolean closed = path.getClosed();
			Boolean preserveStraightLines = path.getPreserveStraightLines();
			return new PathGraphic(varset, coordinateSystem, name, Boolean.TRUE.equals(closed), Boolean.TRUE.equals(preserveStraightLines));
		} else if (elementSpec instanceof PolygonSpecification) {
			PolygonSpecification path = (PolygonSpecification)elementSpec;
			Boolean preserveStraightLines = path.getPreserveStraightLines();
			return new PolygonGraphic(varset, coordinateSystem, name, Boolean.TRUE.equals(preserveStraightLines));
		} else if (elementSpec instanceof SchemaSpecification) {
			return new SchemaGraphic(varset, coordinateSystem, name);
		} else {
			throw new IllegalArgumentException("Cannot process element " + elementSpec);
		}
	}
	
	/**
	 * @param spec the element specification
	 * @return true if conditions met for building a table
	 */
	private boolean isSuitableForTable(IntervalSpecification spec, ScaleSystemManager coordinateSystem) {
		// A table is chosen only when the coordinate system has no scale specs, the element has no
		// statistics, and every aesthetic is a labeling spec without a summary child. An element
		// with no aesthetics at all therefore qualifies.
		if (coordinateSystem.getScaleSpecs().length > 0) {
			return false;
		}
		if (spec.getStatistics().length > 0) {
			return false;
		}
		AestheticSpecification[] aestheticSpecifications = spec.getAestheticSpecifications();
		for (AestheticSpecification aes: aestheticSpecifications) {
			if (!(aes instanceof LabelingSpecification)) {
				return false;
			} else if (aes.getSummaryChild() != null){
				return false;
			}
		}
		return true;
	}
}
