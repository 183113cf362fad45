package com.qualara.charteditor.util;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.palettes.VariablePaletteHelper;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.OffsetAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionType;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.FontWeightType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Helper for converting chart elements (element type, 2D/3D, shadows,
 * legends, axes).
 */
public class ElementConverter {

	protected ElementSpecification mSpec = null;
	protected ISelectedItem mItem = null;
	protected static final String MAIN_PART_ID = "";
	/** The default fill color for interval elements */
	public static final Color DEFAULT_FILL=ColorDecoder.getColor("#D3CE97");

	public ElementConverter(ElementSpecification spec, ISelectedItem item) {
		mSpec = spec;
		mItem = item;
	}

	public String transform(int styleSet) throws Exception {
		return null;
	}

	public static boolean isIllegalCDETChartType(EditorInfo editorInfo) {
		VisualizationSpecification vizSpec = editorInfo
				.getVisualizationSpecification();
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vizSpec);
		SelectionModel selection = (SelectionModel) editorInfo.getSelection();

		return (TrinityUtil.isSimpleHistogramChart(graphSpec)
				|| TrinityUtil.is3DChart(graphSpec)
				|| selection.hasIllegalCDETElementSelected() // CDET
																// specific
				|| TrinityUtil.hasSingleAxis(graphSpec)
				|| TrinityUtil.isScatterplotChart(graphSpec) || TrinityUtil
					.isBoxPlotChart(vizSpec));
	}

	/**
	 * Returns a list of selected elements that are eligible for element changes.
	 * 
	 * @param info the EditorInfo
	 * @return Vector
	 */
	public static Vector getSelectedElements(EditorInfo info,
			String excludedIdType, PositionModifierType exceptionClustered) {
		Vector selectedObjects = new Vector();

		int type = 0;
		String idType = "";
		ISelectedItem selectedObj = null;
		SelectionModel selection = (SelectionModel) info.getSelection();
		if (selection == null || selection.getSelectionAmount() == 0) {
			return selectedObjects;
		}
		VisualizationSpecification vizSpec = info.getVisualizationSpecification();

		Enumeration selectedEnum = selection.elements();
		while (selectedEnum.hasMoreElements()) {
			selectedObj = (ISelectedItem) selectedEnum.nextElement();
			type = selectedObj.getSelectionType();
			if (type != 1 && type != 2) {
				continue; // only selection types 1 and 2 are considered
			}

			Specification spec = vizSpec.getSpecification(selectedObj.getName());
			if (spec == null || !(spec instanceof ElementSpecification)) {
				continue; // an annotation or something else
			}
			ElementSpecification elem = (ElementSpecification) spec;

			// An interval without y selected with type 2 is treated as a drop line and not offered
			// for element changes.
			if (((elem instanceof IntervalSpecification)
					&& ((IntervalSpecification) elem).getY() == null)
					&& (type == 2)) {
				continue; // ignore drop lines
			}

			idType = elem.getIdType();
			boolean isClustered = TrinityUtil.isClusteredRole(elem, "x");
			// An element of the excluded id type is skipped when its position modifier equals
			// exceptionClustered, when exceptionClustered is null and the element is clustered on
			// x, or when it is an area with no position modifier.
			if ((excludedIdType != null) && excludedIdType.equals(idType)
					&& (exceptionClustered == elem.getPositionModifier() || exceptionClustered == null
							&& isClustered || "area".equals(idType)
							&& elem.getPositionModifier() == null))
				continue;

			if (TrinityUtil.isIntervalRangeElement(elem))
				continue;

			// A point that has an associated line is a line marker, not a standalone element, so
			// it is left out; a point without one is kept.
			boolean hasLineOrMarker = (getAssociatedLineOrMarker(elem) != null);
			boolean hasHisto = false;
			if (elem instanceof IntervalSpecification) {
				hasHisto = TrinityUtil.isHistogramElement((IntervalSpecification) elem);
			}
			// Histograms are never returned even though they are intervals.
			if (!hasHisto && (idType.equals("interval") || idType.equals("area")
					|| idType.equals("line") || (idType.equals("point") && !hasLineOrMarker)))
				selectedObjects.add(selectedObj);
		}
		return selectedObjects;
	}

	/**
	 * Checks whether the selected elements can morph with the specified
	 * groupType (grouped or stacked).
	 * 
	 * @param editorInfo the EditorInfo
	 * @param selectedItems list of selected elements
	 * @param isStacked flag of stacked
	 * @return boolean
	 */
	public static boolean canChangeTo(EditorInfo editorInfo, Vector selectedItems,
			boolean isStacked) {

		boolean canTransform = (selectedItems.size() > 0);
		Vector elements = new Vector(selectedItems.size());
		elements.setSize(selectedItems.size());
		VisualizationSpecification vizSpec = editorInfo.getVisualizationSpecification();

		// The loop stops at the first item that fails; each iteration overwrites canTransform, so
		// the result reflects the last item checked. An empty selection returns false.
		for (int i = 0; (i < selectedItems.size()) && canTransform; i++) {
			ISelectedItem selectedItem = (ISelectedItem) selectedItems.elementAt(i);
			int type = selectedItem.getSelectionType();

			Specification spec = vizSpec.getSpecification(selectedItem.getName());
			ElementSpecification elem = (ElementSpecification) spec;

			String itemPart = selectedItem.getItemPart();
			// Any selected sub-part other than the main part or "main" makes the whole selection
			// non-transformable.
			if (itemPart.length() > 0 && !itemPart.equals("main")) {
				canTransform = false;
				break;
			}

			elements.set(i, elem);
			if (elem instanceof LineSpecification) {
				canTransform = true; // Any selected line is transformable
			}
			else {
				// A non-line element qualifies when its stack state matches the requested one, or
				// when it was selected with type 1.
				canTransform = (isStacked == (elem.getPositionModifier() == PositionModifierType.STACK))
						|| (type == 1);

			}
		}
		return canTransform;
	}

	/**
	 * Get the line or marker element associated with the specified element.
	 * 
	 * @param element ElementSpecification
	 * @return line or marker
	 */
	public static ElementSpecification getAssociatedLineOrMarker(
			ElementSpecification element) {
		ElementSpecification marker = null;
		if (element != null
				&& ("line".equals(element.getIdType()) || "point".equals(element
						.getIdType()))) {
			// A line looks for a matching point and a point looks for a matching line among
			// siblings in the same parent; a match is one sharing child element variables.
			String markerIdType = element instanceof LineSpecification ? "point"
					: "line";
			VisSpecificationList list = TrinityUtil.getSpecsByName(
					(AbstractSpecification) element.getParent(), markerIdType);

			for (int i = 0; i < list.getLength(); i++) {
				ElementSpecification candidate = (ElementSpecification) list.item(i);
				if (TrinityUtil.sharesChildElementVariables(element, candidate)) {
					return candidate; // found line <-> marker/range
				}
			}
			// if not found, null is returned
		}
		return marker;
	}

	/**
	 * Trim out elements from the selection according to their grouping type.
	 * 
	 * @param vizSpec VisualizationSpecification
	 * @param selectedItems list of selected elements
	 * @param isGroupedOrStacked boolean
	 */
	public static void trimGroupTypes(VisualizationSpecification vizSpec,
			Vector selectedItems, boolean isGroupedOrStacked) {
		// Iterates backwards so removing an item does not shift the indices still to be visited.
		for (int i = selectedItems.size() - 1; i >= 0; i--) {
			int x = 0; // dummy
			ISelectedItem selectedItem = (ISelectedItem) selectedItems.elementAt(i);
			Specification spec = vizSpec.getSpecification(selectedItem.getName());

			ElementSpecification elem = (ElementSpecification) spec;
			boolean remove;
			if ((elem instanceof IntervalSpecification)
					&& ((IntervalSpecification) elem).getY() == null) {
				// Simple histograms and unclustered elements are kept only for grouped/stacked
				// changes; elements with a true grouping style are kept only for the opposite
				// case.
				remove = !isGroupedOrStacked; // simple histogram
			}
			else if (findTrueGroupedStyleBy(elem) == null) {
				remove = !isGroupedOrStacked; // not clustered, or using PopPyramid
			}
			else {
				remove = isGroupedOrStacked;
			}
			if (remove)
				selectedItems.remove(i);
		}
	}

	/**
	 * Find if element is grouped by styled variable.
	 * 
	 * @param element ElementSpecification
	 * @return style aesthetic specification
	 */
	public static AestheticSpecification findTrueGroupedStyleBy(
			ElementSpecification element) {
		AestheticSpecification foundStyleVar = null;
		VisSpecificationList styleVars = VariableUtil.getSubgroupAestheticSpecs(element);

		for (int i = 0; i < styleVars.getLength(); i++) {
			AestheticSpecification spec = (AestheticSpecification) styleVars.item(i);
			// Subgroup aesthetics used for population pyramids do not count as true grouping.
			if (spec != null && !TrinityUtil.isStyleAesForPopPyramid(spec)) {
				foundStyleVar = spec;
				break;
			}
		}

		return foundStyleVar;
	}

	/**
	 * turn off line markers related to the element
	 * 
	 * @param element
	 */
	public void turnOffLineMarkers(ElementSpecification element) {
		if (element == null) {
			return;
		}
		AbstractSpecification vizSpec = (AbstractSpecification) element
				.getParent();
		if (vizSpec == null)
			return;
		VisSpecificationList elements = TrinityUtil.getSpecsByName(vizSpec,
				"point");
		ElementSpecification elem;
		for (int i = 0; i < elements.getLength(); i++) {
			elem = (ElementSpecification) elements.item(i);
			if (TrinityUtil.sharesChildElementVariables(element, elem)) {
				TrinityUtil.deleteSpecWithStyles(elem);
			}
		}
	}

	/**
	 * Toggle a DVL element.
	 * 
	 * @param element ElementSpecification
	 * @param forward boolean
	 */
	protected void convertDVL(ElementSpecification element, boolean forward) {
		if (forward) {
			// Remove Labeling from the element, and put into a Point Element
			LabelingSpecification labeling = (LabelingSpecification) TrinityUtil
					.getFirstSpecByName(mSpec, "labeling");
			if (labeling == null)
				return;
			ElementSpecification newElement = ToggleDataUtil.getPointElementForLine(
					element, true);
			AbstractSpecification labelingParent = (AbstractSpecification) labeling
					.getParent();
			// The labeling is detached from its old parent before being added to the new element
			// so it belongs to only one parent.
			labelingParent.remove(labeling);
			newElement.addAesthetic(labeling);
			newElement.setX(element.getX());
			newElement.setY(element.getY());

			// add the new marker element to the parent if it is required
			if (newElement.getParent() == null) {
				((GraphSpecification) element.getParent()).addElement(newElement);
			}
		}
		else {
			// Get Labeling from the element if existing
			LabelingSpecification labeling = (LabelingSpecification) TrinityUtil
					.getFirstSpecByName((AbstractSpecification) element.getParent(),
							"labeling");
			if (labeling != null) {
				AbstractSpecification labelingParent = (AbstractSpecification) labeling
						.getParent();
				labelingParent.remove(labeling);
				// Add Labeling to the element
				element.addAesthetic(labeling);

				// Delete the former parent if it is a point element
				if (labelingParent instanceof PointSpecification) {
					TrinityUtil.deleteSpecWithStyles(labelingParent);
				}
			}
		}
	}

	/**
	 * Postdo the DVL toggle.
	 * 
	 * @param element ElementSpecification
	 */
	protected void postDVLProcess(ElementSpecification element) {
		LabelingSpecification labeling = (LabelingSpecification) TrinityUtil
				.getFirstSpecByName((AbstractSpecification) element.getParent(),
						"labeling");
		if (labeling == null)
			return;

		ElementSpecification spec = (ElementSpecification) labeling.getParent();
		// The labeling's element takes the same position modifier, then is removed and re-added so
		// it is last among the graph's elements.
		spec.setPositionModifier(element.getPositionModifier());
		GraphSpecification graphSpec = (GraphSpecification) spec.getParent();
		graphSpec.remove(spec);
		graphSpec.addElement(spec);
	}

	/**
	 * "un-implode" pie
	 */
	protected void implodePie() {
		Specification graph = mSpec.getParent();
		if (graph instanceof GraphSpecification) {
			// Removing both the inset transform and the offset aesthetic with its domain returns
			// the pie to an unexploded state.
			InsetTransformSpecification itSpec = (InsetTransformSpecification) TrinityUtil
					.getFirstSpecByName((GraphSpecification) graph, "insetTransform");
			if (itSpec != null)
				TrinityUtil.deleteSpecWithStyles(itSpec);
		}

		OffsetAestheticSpecification offsetSpec = (OffsetAestheticSpecification) TrinityUtil
				.getFirstSpecByName(mSpec, "offset");
		if (offsetSpec != null) {
			DomainSpecification domain = offsetSpec.getDomain();
			if (domain != null)
				TrinityUtil.deleteSpecWithStyles(domain);
			TrinityUtil.deleteSpecWithStyles(offsetSpec);
		}
	}

	/**
	 * Convert a 3D element to a 2D one.
	 * 
	 * @param element ElementSpecification
	 */
	public static boolean convert3Dto2D(ElementSpecification element) {
		return convert3Dto2D(element, true);
	}

	public static boolean convert3Dto2D(ElementSpecification element,
			boolean convertPolarSystem) {
		boolean processed = false;
		VisualizationSpecification visSpec = element.getTop();
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(visSpec);
		Specification tSpec = null;

		// A simple histogram is an interval with no y; it uses a rectangular transform in 3D,
		// while other 2D-with-3D-effect charts use an oblique one, so the transform to remove
		// depends on this test.
		boolean simpleHisto = (element instanceof IntervalSpecification
				&& ((IntervalSpecification) element).getY() == null);
		boolean is3DChart = TrinityUtil.is3DChart(graphSpec);
		// Remove oblique/rectangular coordinate system
		if (simpleHisto || is3DChart)
			tSpec = TrinityUtil.getFirstSpecByName(graphSpec, "rectangularTransform");
		else
			tSpec = TrinityUtil.getFirstSpecByName(graphSpec, "obliqueTransform");

		// Only when a 3D transform was found is the chart reported as processed; the guide and
		// border cleanup below runs either way.
		if (tSpec != null) {
			processed = true;
			if (element.getZ() != null) {
				element.setZ(null);
			}

			((AbstractSpecification) tSpec.getParent()).remove(tSpec);
			element.setZLocation(null);

			// Remove 3rd dimension specification
			DimensionSpecification dim = TrinityUtil.getDimensionSpecByRole(
					graphSpec, "z");
			if (dim != null) {
				TrinityUtil.deleteStyles(dim, true);
				((AbstractSpecification) dim.getParent()).remove(dim);
			}
		}

		// Convert guide to 2D
		convertGuides(element, "line", false);
		convertGuides(element, "point", false);

		// Simple histograms never receive a 3D border, so the border removal only applies to other
		// elements; their polar transform is dropped instead when convertPolarSystem is set.
		if (!simpleHisto)
			remove3DBorder(element);
		else if (convertPolarSystem) {
			TrinityUtil.deleteSpecWithStyles((PolarTransformSpecification) TrinityUtil
					.getFirstSpecByName(graphSpec, "polarTransform"));
		}

		return processed;
	}

	/**
	 * Convert the 3-D effect of a chart in "3-D structure" to 3-D coordinates
	 * 
	 * @param graph GraphSpecification
	 */
	public static void convert3DEffectToTrue3D(GraphSpecification graph) {

		// change specs
		ElementSpecification element = (graph.getElementSpecifications().length > 0) ? graph
				.getElementSpecifications()[0]
				: null;
		CoordinatesSpecification coord = (graph.getCoordinatesSpecifications().length > 0) ? graph
				.getCoordinatesSpecifications()[0] : null;

		if (coord == null) {
			return;
		}
		else if (element != null) {

			ObliqueCoordinateSpecification ocSpec = (ObliqueCoordinateSpecification) TrinityUtil
					.getFirstSpecByName(graph, "obliqueTransform");

			// add coordinates specification
			RectangularCoordinateSpecification rcSpec = new RectangularCoordinateSpecification();
			// Fixed 3D view angles: phi -35, theta 10, no z offset; scatterplots get a distance of
			// 1.1, other charts 1.3.
			rcSpec.setPhi(new Double(-35));
			rcSpec.setTheta(new Double(10));
			rcSpec.setZeta(new Double(0)); // z-offset

			// Change Z aspect according to element type
			double zAspect = TrinityUtil.isScatterplotChart(graph) ? 1.1 : 1.3;
			rcSpec.setDistance(new Double(zAspect));

			// add a depth to elements
			StyleSpecification elemStyle = element.getStyle(""); // main Style
			ElementUtil.setStyleAttribute(elemStyle, "depth", "25%");

			// remove oblique transform if exists
			if (ocSpec != null && ocSpec.getParent() == coord) {
				coord.remove(ocSpec);
			}
			coord.addCoordinateTransform(rcSpec);

			// add z-dimension
			TrinityUtil.addOrReplaceDimension(graph, "z");
		}
	}

	/**
	 * Convert the line and point guides between 2D and 3D.
	 * 
	 * @param element ElementSpecification
	 * @param to3D boolean
	 */
	protected static void convertGuides(ElementSpecification element, String linePointType,
			boolean to3D) {
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(element.getTop());
		GuideSpecification[] guideSpecs = graphSpec.getGuideSpecifications();
		if ((guideSpecs == null) || (guideSpecs.length == 0)) {
			return;
		}
		for (int i = 0; i < guideSpecs.length; i++) {
			if (guideSpecs[i] instanceof LineGuideSpecification) {
				LineGuideSpecification lgSpec = (LineGuideSpecification) guideSpecs[i];
				if (to3D) {
					// A non-null z lifts line and point guides into the third dimension; null puts
					// them back on the 2D plane. The linePointType argument does not affect which
					// guides change, so each call updates every line and point guide.
					lgSpec.setZ(new DataValue(1.0001));
				}
				else {
					lgSpec.setZ(null);
				}
			}
			else if (guideSpecs[i] instanceof PointGuideSpecification) {
				PointGuideSpecification lgSpec = (PointGuideSpecification) guideSpecs[i];
				if (to3D) {
					lgSpec.setZ(new DataValue(1.0001));
				}
				else {
					lgSpec.setZ(null);
				}
			}
		}
	}

	/**
	 * Remove the 3d border around the element.
	 * 
	 * @param element ElementSpecification
	 */
	protected static void remove3DBorder(ElementSpecification element) {
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(element.getTop());

		GuideSpecification[] guideSpecs = graphSpec.getGuideSpecifications();
		if ((guideSpecs == null) || (guideSpecs.length == 0)) {
			return;
		}

		for (int i = 0; i < guideSpecs.length; i++) {
			if (guideSpecs[i] instanceof PlaneGuideSpecification
					|| guideSpecs[i] instanceof FrameGuideSpecification) {
				TrinityUtil.deleteSpecWithStyles(guideSpecs[i]);
			}
		}
	}

	public static void remove3DBorder(GraphSpecification graph) {
		GuideSpecification[] guideSpecs = graph.getGuideSpecifications();
		if (guideSpecs == null || guideSpecs.length == 0)
			return;
		for (int i = 0; i < guideSpecs.length; i++) {
			if (guideSpecs[i] instanceof PlaneGuideSpecification
					|| guideSpecs[i] instanceof FrameGuideSpecification) {
				TrinityUtil.deleteSpecWithStyles(guideSpecs[i]);
			}
		}
	}

	/**
	 * Remove the shadow effect from the specified element.
	 * 
	 * @param element ElementSpecification
	 * @return boolean
	 */
	public static boolean removeShadow(ElementSpecification element) {
		StyleSpecification style = null;
		boolean changed = false;

		style = element.getStyle("");
		if (style != null) {
			// Reports a change only when a shadow offset was set; opacity or color alone are
			// cleared but do not count.
			changed = (style.getShadowDx() != null || style.getShadowDy() != null);
			if (style.getShadowDx() != null)
				style.setShadowDx(null);
			if (style.getShadowDy() != null)
				style.setShadowDy(null);
			if (style.getShadowOpacity() != null)
				style.setShadowOpacity(null);
			if (style.getShadowColor() != null)
				style.setShadowColor(null);
		}
		return changed;
	}

	/**
	 * Toggle Legend on or off
	 * 
	 * @param visible visibility flag
	 */

	public void setLegendVisibility(String visible) {
		VisSpecificationList list = TrinityUtil.getSpecsByName(
				mSpec.getTop(), "legend");

		int length = list.getLength();
		for (int i = 0; i < length; i++) {
			LegendSpecification legend = (LegendSpecification) list.item(i);
			StyleSpecification style = legend.getStyle("");
			StyleResolver.setValue(style, "visible", visible, false, 0, false);
		}
	}

	/**
	 * Remove Legend
	 */
	public void deleteLegend() {
		VisSpecificationList list = TrinityUtil.getSpecsByName(
				mSpec.getTop(), "legend");

		int len = list.getLength();
		for (int i = 0; i < len; i++) {
			TrinityUtil.deleteSpecWithStyles(list.item(i));
		}
	}

	/**
	 * Convert a 2D element to a 3D one.
	 * 
	 * @param element ElementSpecification
	 */
	public static boolean convert2Dto3D(ElementSpecification element, boolean default3D) {
		// Add oblique/rectangle coordinate system
		boolean processed = false;
		VisualizationSpecification vizSpec = element.getTop();
		CoordinatesSpecification curCoord = null;

		// simpleHisto is computed before the null check below, so a null element throws here and
		// the element != null guard never sees it; callers must pass a non-null element.
		boolean simpleHisto = (element instanceof IntervalSpecification
				&& ((IntervalSpecification) element).getY() == null);

		if (element != null) {
			// Add 3rd dimension
			VisSpecificationList dimList = TrinityUtil.getSpecsByName(vizSpec,
					"dimension");
			// Without any dimension there is no coordinate system to attach the transform to, so
			// nothing is converted and false is returned.
			if (dimList.getLength() == 0)
				return processed;
			else {
				// The coordinate system is taken as the parent of the first dimension found; the
				// new transform and any padded dimensions go there.
				curCoord = (CoordinatesSpecification) (dimList
						.item(0)).getParent();
				if (!simpleHisto) {
					int nDim = dimList.getLength();
					// Pads the coordinate system up to three dimensions: with one existing
					// dimension two are added, with two one is added, with three or more none.
					// Simple histograms get no extra dimension because they use a rectangular
					// transform instead.
					for (int i = 3; i > nDim; i--)
						curCoord.addDimension(new DimensionSpecification());
				}
			}

			if (simpleHisto) {
				RectangularCoordinateSpecification rCoord = new RectangularCoordinateSpecification();
				rCoord.setPhi(new Double(0));
				rCoord.setTheta(new Double(-60));
				rCoord.setDistance(new Double(.58));
				curCoord.addCoordinateTransform(rCoord);
				if (default3D) {
					StyleResolver
							.setValue(element.getStyle(""), "depth", "5%", false, 0, false);
				}
			}
			else {
				ObliqueCoordinateSpecification oCoord = new ObliqueCoordinateSpecification();
				oCoord.setTheta(new Double(70));
				oCoord.setForeShortening(new Double(default3D ? .05 : 0));
				oCoord.setXScale(new Double(1));
				oCoord.setDistance(new Double(default3D ? 2 : .58));
				curCoord.addCoordinateTransform(oCoord);

				// Both default3D branches write "depth"; the second write of "100%" overwrites the
				// earlier "5%", so a non-histogram default 3D element ends with depth 100%.
				if (default3D) {
					StyleResolver.setValue(element.getStyle(""), "depth", "5%",
							false, 0, false);
				}

				if (default3D)
					StyleResolver.setValue(element.getStyle(""), "depth", "100%",
							false, 0, false);
			}

			// The z location matches the transform distance for simple histograms (.58); other
			// elements sit at 1.
			element.setZLocation(new Double(simpleHisto ? .58 : 1));
			// Convert Guides to 3D
			convertGuides(element, "line", true);
			convertGuides(element, "point", true);

			// add border
			if (!simpleHisto)
				add3DBorder(element);
			processed = true;
		}

		return processed;
	}

	/**
	 * Add a 3d border around the element.
	 * 
	 * @param element ElementSpecification
	 */
	public static void add3DBorder(ElementSpecification element) {
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(element.getTop());
		Specification parent = null;

		// create frame
		FrameGuideSpecification frameSpec = new FrameGuideSpecification();
		StyleSpecification style = new StyleSpecification();
		style.setColor(Color.black);
		frameSpec.setStyle(style);
		// Each new style is registered with the graph's container, as well as set on its guide.
		TrinityUtil.addToContainer(graphSpec, style);
		graphSpec.addGuide(frameSpec);

		// create plane normal to x
		PlaneGuideSpecification planeSpec = new PlaneGuideSpecification();
		planeSpec.setNormal(DimensionType.X);
		style = new StyleSpecification();
		style.setColor(Color.lightGray);
		planeSpec.setStyle(style);
		TrinityUtil.addToContainer(graphSpec, style);
		graphSpec.addGuide(planeSpec);

		// create plane normal to y
		planeSpec = new PlaneGuideSpecification();
		planeSpec.setNormal(DimensionType.Y);
		style = new StyleSpecification();
		style.setColor(Color.lightGray);
		planeSpec.setStyle(style);
		TrinityUtil.addToContainer(graphSpec, style);
		graphSpec.addGuide(planeSpec);

		// create plane normal to z
		planeSpec = new PlaneGuideSpecification();
		planeSpec.setNormal(DimensionType.Z);
		style = new StyleSpecification();
		style.setColor(Color.lightGray);
		planeSpec.setStyle(style);
		TrinityUtil.addToContainer(graphSpec, style);
		graphSpec.addGuide(planeSpec);
	}

	/**
	 * Apply a shadow style with the given offsets to the element.
	 * 
	 * @param spec ElementSpecification
	 * @param shadowDx horizontal shadow offset in pixels
	 * @param shadowDy vertical shadow offset in pixels (applied upwards)
	 */
	public static void applyShadowStyle(ElementSpecification spec,
			int shadowDx, int shadowDy) {
		StyleSpecification style = spec.getStyle("");

		if (style != null) {
			StyleResolver.setValue(style, "shadow-dx",
					String.valueOf(shadowDx) + "px", false, 0, false);
			StyleResolver.setValue(style, "shadow-dy",
					String.valueOf(-shadowDy) + "px", false, 0, false);
			StyleResolver.setValue(style, "shadow-opacity", "0.5", false, 0, false);
			style.setShadowColor(Color.gray);
		}
	}

	/**
	 * Shrink or unshrink the chart; does nothing in this class.
	 * 
	 * @param special indicate whether is used to shink the exterior layout of 3d
	 *          effect
	 * @param isShrink when true, the charted shall be shrinked, when false, the
	 *          chart shall NOT be shrinked
	 */
	protected void shrinkChartByDefaultOrUnshrink(boolean special,
			boolean isShrink) {

	}

	public static void addAxis(DimensionSpecification aDim,
			VariableSpecification variableSpec, boolean addTitle) {
		AxisSpecification axis = new AxisSpecification();
		StyleSpecification styleSpec = new StyleSpecification();
		MajorTicksSpecification majorTick = new MajorTicksSpecification();

		axis.setMajorTickChild(majorTick);
		axis.setStyle(styleSpec);

		if (addTitle) {
			LabelSpecification labelSpec = new LabelSpecification();
			StyleSpecification lstyleSpec = new StyleSpecification();
			lstyleSpec.setColor(Color.black);
			// A fully transparent secondary color for the axis title.
			lstyleSpec.setSecondaryColor(new Color(0, true));
			lstyleSpec.setFontSize(new Length("11pt"));
			lstyleSpec.setFontBold(Boolean.TRUE);
			TrinityUtil.setStyleForSpecification(aDim.getTop(), labelSpec,
					lstyleSpec, "");
			// set label text and add label
			String name = variableSpec.getLabel();
			// Falls back to the short label when the label is null or empty.
			if (name == null || name.length() == 0)
				name = variableSpec.getShortLabel();
			labelSpec.addText(name);
			axis.setLabel(labelSpec);
		}

		aDim.addAxis(axis);
	}

	/**
	 * Get a categorical domain specification for the target specified by the two
	 * category arrays.
	 * 
	 * @param primaryCategories a string array containing the primary categories
	 * @param secondaryCategories a string array containing the secondary
	 *          categories
	 * @param removePrimary is primary category needs to be removed or not
	 * @param removeSecondary is secondary category needs to be removed or not
	 * @return a categorical domain specification
	 */
	protected CategoricalDomainSpecification createDomainSpec(
			String[] primaryCategories, String[] secondaryCategories,
			Boolean removePrimary, Boolean removeSecondary) {
		// prepare the fixed category
		CategoricalDomainSpecification domainSpec = new CategoricalDomainSpecification();
		FixedCategorySpecification fcSpec1 = new FixedCategorySpecification(
				primaryCategories), fcSpec2 = new FixedCategorySpecification(
				secondaryCategories);
		fcSpec1.setRemove(removePrimary);
		domainSpec.addDomainCategory(fcSpec1);
		fcSpec2.setRemove(removeSecondary);
		domainSpec.addDomainCategory(fcSpec2);

		return domainSpec;
	}

	/**
	 * Transformation method, transform between string vector and array.
	 * 
	 * @param vector the string vector
	 * @return the resultant string array
	 */
	protected String[] vector2StringArray(Vector vector) {
		String[] array = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++)
			array[i] = (String) vector.elementAt(i);

		return array;
	}

	/**
	 * Get the string form of each selected item.
	 * 
	 * @param targets the selected items
	 * @return a vector of indices
	 */
	protected Vector getSelectedIndex(Vector targets) {
		Vector index = new Vector();
		for (Iterator iter = targets.iterator(); iter.hasNext();) {
			String category = iter.next().toString();
			index.add(category);
		}
		return index;
	}

	/**
	 * Get all the index of the target.
	 * 
	 * @param target the target specification
	 * @return a vector of index
	 */
	protected Vector getAllIndex(VariableSpecification target) {
		Vector v = new Vector();
		VisSpecificationList rList = TrinityUtil.getSpecsByName(target,
				"relabel");
		for (int i = 0; i < rList.getLength(); i++)
			v.add(((RelabelSpecification) (Object) rList.item(i)).getFrom());
		return v;
	}

	/**
	 * Create a element specification of the given spec definition.
	 * 
	 * @param specClass the class of the new element specification
	 * @return the element specification
	 * @throws Exception if the specification class cannot be instantiated
	 */
	protected ElementSpecification createElementSpec(Class specClass)
			throws Exception {
		ElementSpecification elemSpec = (ElementSpecification) specClass
				.newInstance();
		// The new element shares the current element's main style.
		elemSpec.setStyle(mSpec.getStyle(""));

		return elemSpec;
	}

	/**
	 * add and delete element specification
	 * 
	 * @param deletedSpec the deleted element spec
	 * @param addedSpec the added element spec
	 */
	protected void replaceElementSpecs(ElementSpecification deletedSpec,
			ElementSpecification addedSpec) {
		Specification parent = deletedSpec.getParent();
		// Replacement happens only when the old element's parent is a graph; otherwise neither
		// spec is changed.
		if (parent instanceof GraphSpecification) {
			((GraphSpecification) parent).addElement(addedSpec);
			TrinityUtil.deleteSpecWithStyles(deletedSpec);
		}
	}

	/**
	 * To add a dimension spec for the coordination system speficied by the given
	 * coord
	 * 
	 * @param coord the coordination system specification
	 */
	protected void addDimensionSpec(CoordinatesSpecification coord,
			VariableSpecification variable) {
		DimensionSpecification dSpec = new DimensionSpecification();
		dSpec.setNiceLowerMapping(Boolean.TRUE);
		dSpec.setNiceUpperMapping(Boolean.TRUE);
		addAxis(dSpec, variable, false);
		coord.addDimension(dSpec);
	}

	/**
	 * Convert a 2D graph to a 3D one, without consdieration of the simple
	 * histogram elements.
	 * 
	 * @param graph the target graph
	 * @return isSuccessful
	 */
	public static boolean convert2DtoTrue3D(GraphSpecification graph) {
		// change specs
		boolean isSuccessful = false;
		ElementSpecification element = (ElementSpecification) TrinityUtil
				.findFirstDescendantOfType(graph, ElementSpecification.class);
		if (element != null) {
			// add coordinates specification
			RectangularCoordinateSpecification rcSpec = new RectangularCoordinateSpecification();
			rcSpec.setPhi(new Double(-35));
			rcSpec.setTheta(new Double(10));
			rcSpec.setZeta(new Double(0)); // z-offset

			// Change Z aspect according to element type
			double zAspect = TrinityUtil.isScatterplotChart(graph) ? 1.1 : 1.3;
			rcSpec.setDistance(new Double(zAspect));

			// add a depth to element if absent
			StyleSpecification style = element.getStyle("");
			// When the element has no main style one is created first, so the depth of 25% can
			// always be set.
			if (style == null)
				style = TrinityUtil.setStyleForSpecification(graph.getTop(),
						element, style, "");
			style.setDepth(new Length("25%"));

			((CoordinatesSpecification) TrinityUtil.findFirstDescendantOfType(graph,
					CoordinatesSpecification.class)).addCoordinateTransform(rcSpec);

			// add z-dimension or replace by a new one
			TrinityUtil.addOrReplaceDimension(graph, "z");

			// convert all the line/point guides to line/point guides on three
			// dimensions
			convertGuides(element, "line", true);
			convertGuides(element, "point", true);

			// add border
			add3DBorder(element);

			// remove the linear lines(fit and interpolation from then graph)
			VariablePaletteHelper.removeAllFitAndInterpolationLines(graph);
			isSuccessful = true;
		}
		return isSuccessful;
	}

	/**
	 * If there is a domain set for x axis.
	 * 
	 * @param editorInfo
	 * @return boolean
	 */
	private static boolean hasXAxisDomain(EditorInfo editorInfo) {
		VisualizationSpecification vizSpec = editorInfo
				.getVisualizationSpecification();
		boolean hasXAxisDomain = false;
		DimensionSpecification xDim = TrinityUtil.getDimensionSpecByRole(vizSpec,
				"x");

		if (xDim != null && xDim.getDomain() != null)
			hasXAxisDomain = true;
		return hasXAxisDomain;
	}

	/**
	 * If there is a parameter on interpolation.
	 * 
	 * @param graph
	 * @return boolean
	 */
	private static boolean hasParameterOnInterpolation(GraphSpecification graph) {
		LineSpecification[] lines = graph
				.findDescendantsOfType(LineSpecification.class);
		boolean hasArrayParams = false;

		for (int i = 0; i < lines.length; i++)
			if (TrinityUtil.getInterpolationSmoother(lines[i]) != null) {
				hasArrayParams = true;
				break;
			}
		return hasArrayParams;
	}

	protected void addAxisTitle(VariableSpecification aVar, String aDimRole) {
		VisualizationSpecification vizSpec = aVar.getTop();
		String labelStr = aVar.getLabel();

		if (labelStr == null || labelStr.length() == 0)
			labelStr = aVar.getShortLabel();

		// With neither label nor short label there is no title to add.
		if (labelStr == null || labelStr.length() == 0)
			return;

		DimensionSpecification dim = TrinityUtil.getDimensionSpecByRole(vizSpec,
				aDimRole);
		AxisSpecification axisSpec[] = dim.getAxisSpecifications();

		// Only the first axis gets a title, and only if it has none yet.
		if (axisSpec.length > 0 && axisSpec[0].getLabel() == null) {
			LabelSpecification labelSpec = new LabelSpecification(labelStr);
			StyleSpecification style = new StyleSpecification();
			style.setFontSize(new Length("11pt"));
			style.setFontWeight(FontWeightType.BOLD);
			TrinityUtil.setStyleForSpecification(vizSpec, labelSpec, style, "");
			axisSpec[0].setLabel(labelSpec);
		}
	}

	protected void updateFacetingMethod(ExpressionType method) {
		GraphSpecification graph = mSpec
				.findAncestorOfType(GraphSpecification.class);
		FacetingSpecification facSpec = (FacetingSpecification) TrinityUtil
				.getFirstSpecByName(graph, "faceting");

		// The method is written only when it differs from the current one.
		if (facSpec != null && method != facSpec.getMethod()) {
			facSpec.setMethod(method);
		}
	}

	protected ArrayList getReferenceVariables() {
		VisualizationSpecification vizSpec = mSpec.getTop();
		FacetingSpecification facSpec = (FacetingSpecification) TrinityUtil
				.getFirstSpecByName(vizSpec, "faceting");
		// Returns null when there is no cross faceting or no references, and an empty list when
		// references exist but none point to a variable.
		ArrayList refVarArray = null;
		ReferenceSpecification[] referenceSpecs;

		if (facSpec != null) {
			Specification child = facSpec.getExpressionChild();
			if (child instanceof CrossSpecification) {
				referenceSpecs = child
						.findDescendantsOfType(ReferenceSpecification.class);
				if (referenceSpecs.length > 0) {
					refVarArray = new ArrayList();
					for (int i = 0; i < referenceSpecs.length; i++) {
						Specification spec = referenceSpecs[i].getReference();
						if (spec instanceof VariableSpecification)
							refVarArray.add(spec);
					}
				}
			}
		}
		return refVarArray;
	}

}
