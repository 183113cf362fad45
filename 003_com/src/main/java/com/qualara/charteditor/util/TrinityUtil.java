/*
 * Static helpers that read and edit a chart's visualization specification tree for the editor.
 * Most lookups climb to spec.getTop() and take the first GraphSpecification, and then its first
 * CoordinatesSpecification, so any spec in a tree resolves to the same graph and axes. Searches by
 * kind go through walkThroughSpec, which matches getIdType() strings, or through
 * findDescendantsOfType. Chart-kind predicates such as isPieChart or isErrorBarElement build on
 * one another. The delete helpers detach styles, legend targets and style cycles before removing a
 * spec from its parent, and the create*AestheticSpec helpers attach new aesthetics to both the
 * element and its legend. visSpecToString serializes the tree to XML and splices data source text
 * into it.
 */
package com.qualara.charteditor.util;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.datamodel.DataSource;
import com.qualara.charteditor.datamodel.DataSourceEx;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelLocationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.OffsetAestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.DotSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.AggregateStatisticSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;

import java.awt.Color;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTextPane;

/**
 * Holds only static methods plus one public constant, so no instance state is shared between
 * calls; every helper works directly on the specification objects it is given.
 */
public class TrinityUtil {

	/**
	 * Lists the same four smoothing methods that isFitLineElement and getInterpolationSmoother
	 * test for inline; those two methods do not read this array, so changing it alone does not
	 * change how they classify a line.
	 */
	public static final SmoothMethodType[] kTypes = { SmoothMethodType.STEP_CENTER, SmoothMethodType.STEP_LEFT,
			SmoothMethodType.STEP_RIGHT, SmoothMethodType.SPLINE };

	/**
	 * Return the DimensionSpecification on the given axis
	 * 
	 * @param visSpec
	 * @param role
	 *            x, y, z
	 * @return
	 */
	public static DimensionSpecification getDimensionSpecByRole(VisualizationSpecification visSpec, String role) {
		// Without this guard the null would reach getGraphSpec, which also returns null, so the
		// result would be the same; the early return just skips the lookup.
		if (visSpec == null) {
			return null;
		}

		// Takes the first graph in the whole tree, not necessarily the graph that owns visSpec's
		// descendants the caller cares about.
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(visSpec);
		return getDimensionSpecByRole(graphSpec, role);
	}

	/**
	 * Return the DimensionSpecification on the given axis
	 * 
	 * @param graphSpec
	 * @param role
	 *            x, y, z
	 * @return
	 */
	public static DimensionSpecification getDimensionSpecByRole(GraphSpecification graphSpec, String role) {
		DimensionSpecification dimSpec = null;
		if (graphSpec != null) {
			CoordinatesSpecification[] coordinatesSpec = graphSpec.getCoordinatesSpecifications();
			// Only the first coordinates block is consulted, so in a graph with several
			// coordinates (see getChartElementInDiagonal) the dimension comes from
			// coordinatesSpec[0] alone.
			if (coordinatesSpec != null && coordinatesSpec.length > 0) {
				dimSpec = getDimensionSpecByRole(coordinatesSpec[0], role);
			}
		}
		return dimSpec;
	}

	/**
	 * Return the DimensionSpecification on the given axis
	 * 
	 * @param coordinatesSpec
	 * @param role
	 *            x, y, z
	 * @return
	 */
	public static DimensionSpecification getDimensionSpecByRole(CoordinatesSpecification coordinatesSpec, String role) {
		DimensionSpecification dimSpec = null;
		// Roles map to position: "x" is index 0, "y" is 1, "z" is 2. For example, with two
		// dimensions, "y" returns dimensionSpecs[1] and "z" returns null; any other role string,
		// including null, also gives null. coordinatesSpec must not be null.
		DimensionSpecification[] dimensionSpecs = coordinatesSpec.getDimensionSpecifications();
		if (dimensionSpecs.length > 0 && "x".equals(role)) {
			dimSpec = dimensionSpecs[0];
		} else if (dimensionSpecs.length > 1 && "y".equals(role)) {
			dimSpec = dimensionSpecs[1];
		} else if (dimensionSpecs.length > 2 && "z".equals(role)) {
			dimSpec = dimensionSpecs[2];
		}
		return dimSpec;
	}

	/**
	 * Return the axis role, x,y,z, on for the given DimensionSpecification
	 * 
	 * @param dimSpec
	 * @return
	 */
	public static String getRoleByDimension(DimensionSpecification dimSpec) {
		String role = null;
		if (dimSpec != null) {
			// The parent is cast to CoordinatesSpecification, so dimSpec must be attached under a
			// coordinates block or this throws ClassCastException.
			CoordinatesSpecification coordinatesSpec = (CoordinatesSpecification) dimSpec.getParent();
			DimensionSpecification[] dimensionSpecs = coordinatesSpec.getDimensionSpecifications();
			// Matches by identity and maps the position back to a role, the inverse of
			// getDimensionSpecByRole; a dimension at index 3 or beyond, or one not found among its
			// parent's children, yields null.
			for (int i = 0; i < dimensionSpecs.length; i++) {
				if (dimSpec == dimensionSpecs[i]) {
					if (i == 0) {
						return "x";
					} else if (i == 1) {
						return "y";
					} else if (i == 2) {
						return "z";
					}
				}
			}
		}
		return role;
	}

	/**
	 * Return the graph spec in the spec's tree. If none, return null
	 * 
	 * @param spec
	 * @return
	 */
	public static GraphSpecification getGraphSpec(AbstractSpecification spec) {
		if (spec == null || spec.getTop() == null) {
			return null;
		}

		// Searching from the top means every spec of the same tree yields the same graph, namely
		// the first one findDescendantsOfType returns.
		Specification graphSpec = findFirstDescendantOfType(spec.getTop(),
GraphSpecification.class);
		if (graphSpec == null) {
			return null;
		}

		return (GraphSpecification) graphSpec;
	}

	/**
	 * Return an array of GraphSpecifications on the selected
	 * target/elements/labels
	 * 
	 * @param visSpec
	 * @param info
	 * @return an array of GraphSpecification
	 */
	public static GraphSpecification[] getSelectedGraphSpecArray(VisualizationSpecification visSpec, EditorInfo info) {
		ISelection targetMap = info.getSelection();
		// An empty selection means all graphs in the visualization apply, not none.
		if (targetMap.size() == 0) {
			return visSpec.findDescendantsOfType(GraphSpecification.class);
		}
		
		// A set collapses several selected items that live in the same graph into one entry; the
		// order of the returned array follows HashSet iteration, not selection order.
		Set selGraphSet = new HashSet();
		Enumeration iterator = targetMap.elements();
		while (iterator.hasMoreElements()) {
			ISelectedItem item = (ISelectedItem) iterator.nextElement();
			String selID = item.getName();
			// Each selected item's name is used as a spec id; names that do not resolve to a spec
			// are skipped.
			AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(selID);
			if (spec != null) {
				GraphSpecification selGraph = spec.findAncestorOfType(GraphSpecification.class);
				selGraphSet.add(selGraph);
			}
		}
		
		GraphSpecification[] ret = new GraphSpecification[selGraphSet.size()];
		return (GraphSpecification[]) selGraphSet.toArray(ret);

	}

	/**
	 * Return a ElementSpecification[]. If none, return null
	 * 
	 * @param spec
	 * @return
	 */
	public static ElementSpecification[] getElementSpecs(AbstractSpecification spec) {
		ElementSpecification[] elemSpecs = null;
		// Returns the elements of the first graph in spec's tree, or null when the tree has no
		// graph.
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(spec);
		if (graphSpec != null) {
			elemSpecs = graphSpec.getElementSpecifications();
		}
		return elemSpecs;
	}

	/**
	 * Return the first elementSpec founded by the given spec search. If none,
	 * return null
	 * 
	 * @param spec
	 * @return
	 */
	public static ElementSpecification getFirstElementSpec(AbstractSpecification spec) {
		ElementSpecification elementSpec = null;
		// Picks index 0 of the first graph's elements, so the result does not depend on which
		// element spec itself is.
		ElementSpecification[] elemSpecs = TrinityUtil.getElementSpecs(spec);
		if (elemSpecs != null && elemSpecs.length > 0) {
			elementSpec = elemSpecs[0];
		}
		return elementSpec;
	}

	/**
	 * Return the first child has the given id under spec's subtree. If none,
	 * return null
	 * 
	 * @param spec
	 * @param id
	 * @return
	 */
	public static AbstractSpecification getFirstSpecByName(AbstractSpecification spec, String id) {
		// Matching is on getIdType(), not on getId(), so id here is a tag such as "sourceVariable"
		// or "legend".
		VisSpecificationList specList = getSpecsByName(spec, id);
		if (specList.getLength() > 0) {
			return specList.item(0);
		} else {
			return null;
		}
	}

	/**
	 * Return the children those have the given id under spec's subtree.
	 */
	public static VisSpecificationList getSpecsByName(AbstractSpecification spec, String id) {
		VisSpecificationList specList = new VisSpecificationList();
		if (spec != null) {
			// spec itself is never tested, only its descendants, because walkThroughSpec starts
			// with the children.
			walkThroughSpec(id, spec, specList);
		}
		return specList;
	}

	/**
	 * Retrieve the visSpecVar under the given visSpec by sourceName. Return null
	 * if none found.
	 * 
	 * @param visSpec
	 * @param sourceName
	 * @return
	 */
	public static SourceVariableSpecification findVarSpecBySourceName(VisualizationSpecification visSpec,
			String sourceName) {
		int i = 0;
		Object visSpecVar = null;
		VisSpecificationList ssList = null;
		// Collects every spec tagged "sourceVariable" in tree order, so the first match by source
		// name wins when several variables share it.
		ssList = TrinityUtil.getSpecsByName(visSpec, "sourceVariable");

		if (ssList.getLength() > 0) {
			AbstractSpecification spec = null;

			for (i = 0; i < ssList.getLength(); i++) {
				spec = ssList.item(i);
				if (spec instanceof SourceVariableSpecification) {
					// getSourceName() is called on each candidate and compared with equals, so a
					// null sourceName argument never matches.
					if (((SourceVariableSpecification) spec).getSourceName().equals(sourceName)) {
						visSpecVar = spec;
						return (SourceVariableSpecification) visSpecVar;
					}
				}
			}
		}

		return (SourceVariableSpecification) visSpecVar;
	}

	/**
	 * Retrieve the $CASENUM value.
	 * 
	 * @param dataResolver
	 * @param varSpec
	 * @param selectedIndex
	 * @return
	 * @throws NumberFormatException
	 */
	public static int extractCaseNum(DataResolverEx dataResolver, SourceVariableSpecification varSpec, int selectedIndex)
			throws NumberFormatException {
		int caseNumValue = -1;

		// go through varSpecs
		String sourceId = varSpec.getSource().getId();
		String varName = varSpec.getSourceName();
		// The data source is found by the id of the variable's source, and the value at
		// selectedIndex is read from the column named by the variable's source name.
		DataSource dataSource = (DataSource) dataResolver.getSourceByID(sourceId);
		// Integer.parseInt throws NumberFormatException for a null or non-numeric cell, so a
		// failure surfaces here before the -1 check.
		caseNumValue = Integer.parseInt(dataSource.getValue(varName, selectedIndex));

		// Only a cell that actually parses to -1 reaches this throw; every other integer,
		// including 0 or negatives other than -1, is returned.
		if (caseNumValue == -1) {
			throw new NumberFormatException("Can't find $CASENUM");
		}

		return caseNumValue;
	}

	/**
	 * A helper function to walk through a visualizaton specificaion tree
	 * 
	 * @param id
	 * @param spec
	 * @param list
	 */
	static void walkThroughSpec(String id, AbstractSpecification spec, VisSpecificationList list) {
		// Depth-first, parent before children: a matching child is added before any of its own
		// descendants, which fixes the order that getFirstSpecByName and item(0) rely on.
		Specification[] children = spec.getChildren();
		if (children == null) {
			return;
		}

		for (int i = 0; i < children.length; i++) {
			AbstractSpecification child = (AbstractSpecification) children[i];
			// Every child must be an AbstractSpecification with a non-null id type, since it is
			// cast and then compared with equals.
			if (child.getIdType().equals(id)) {
				list.add(child);
			}

			// Recursion continues below a matching child, so nested specs with the same tag are
			// all collected.
			walkThroughSpec(id, child, list);
		}
		return;
	}

	/**
	 * Get source name for the given eleSpec and axis role
	 * 
	 * @param elemSpec
	 * @param role
	 * @return
	 */
	public static String getSourceName(ElementSpecification elemSpec, String role) {
		String sourceName = null;
		VariableSpecification varSpec = null;
		// Any role other than "x", "y" or "z" leaves varSpec null and the method returns null.
		if ("x".equals(role)) {
			varSpec = elemSpec.getX();
		} else if ("y".equals(role)) {
			varSpec = elemSpec.getY();
		} else if ("z".equals(role)) {
			varSpec = elemSpec.getZ();
		}

		// Only source variables have a source name; expression or other variable kinds give null.
		if (varSpec instanceof SourceVariableSpecification) {
			sourceName = ((SourceVariableSpecification) varSpec).getSourceName();
		}
		return sourceName;
	}

	public static void writeVisToFile(VisualizationSpecification vis) {
		// The file name is relative, so the XML lands in the process's current working directory;
		// any I/O failure is only traced.
		String outputFileName = "visFile.xml";
		try {
			FileWriter xmlFileWriter = new FileWriter(outputFileName);
			vis.writeXml(xmlFileWriter);
			xmlFileWriter.close();
		} catch (Exception e) {
			CETracer.printStackTrace(e, MyEditor.debug);
		}
	}

	/**
	 * Get rid of the color if there is a colorAesthetic
	 * 
	 * @param elemSpec
	 */
	public static void makeStyleAestheticCopyColor(ElementSpecification elemSpec, boolean blurSelection) {
		// Processing stops at the first aesthetic that is not a style aesthetic, so only the
		// leading run of style aesthetics is touched; a non-style aesthetic in first place means
		// nothing changes.
		AestheticSpecification[] aesSpecs = elemSpec.getAestheticSpecifications();
		for (int i = 0; i < aesSpecs.length; i++) {

			if (!(aesSpecs[i] instanceof StyleAestheticSpecification)) {
				break;
			}

			makeStyleAestheticCopyColor(((StyleAestheticSpecification) aesSpecs[i]).getStyleCycleSpecification(),
					blurSelection);
		}
	}

	public static void makeStyleAestheticCopyColor(StyleCycleSpecification styleCycle, boolean blurSelection) {
		// A missing cycle or cycle list is a no-op rather than an error.
		if (styleCycle == null) {
			return;
		}

		CycleSpecification[] cycleList = styleCycle.getCycles();
		if (cycleList == null) {
			return;
		}

		StyleSpecification[] styleSpecs = null;
		for (int i = 0; i < cycleList.length; i++) {
			styleSpecs = cycleList[i].getStyles();
			if (styleSpecs == null) {
				continue;
			}

			for (int j = 0; j < styleSpecs.length; j++) {
				// With blurSelection set, the current color is kept in the secondary color slot
				// and the main color becomes fully transparent (alpha 0).
				if (blurSelection) {
					styleSpecs[j].setSecondaryColor(styleSpecs[j].getColor());
					styleSpecs[j].setColor(new Color(0, 0, 0, 0));
				} else {
					// Without blurSelection, the final color is whatever getSecondaryColor()
					// returns, which brings back a color saved by an earlier blur call.
					styleSpecs[j].setColor(new Color(0, 0, 0, 0));
					styleSpecs[j].setColor(styleSpecs[j].getSecondaryColor());
				}
			}
		}

	}

	/**
	 * Return true if the given chart is of scatterplot type
	 * 
	 * @param graph
	 * @return
	 */
	public static boolean isScatterplotChart(GraphSpecification graph) {
		// A chart counts as a scatterplot only when it has a visible point element and no
		// categorical x, y or z variable on any element.
		return (TrinityUtil.hasPointSpecification(graph)
				&& TrinityUtil.hasCategoricalAxis(graph) == false);
	}

	/**
	 * Return true if one of the axis in the given chart is categorical
	 * 
	 * @param graph
	 * @return
	 */
	public static boolean hasCategoricalAxis(GraphSpecification graph) {
		// Scans every element and all three roles, so one categorical variable on any element is
		// enough to return true.
		ElementSpecification[] elementSpecs = graph.getElementSpecifications();
		ElementSpecification eleSpec = null;
		for (int i = 0; i < elementSpecs.length; i++) {
			eleSpec = elementSpecs[i];
			if (TrinityUtil.isCategorical(eleSpec.getX())) {
				return true;
			}

			if (TrinityUtil.isCategorical(eleSpec.getY())) {
				return true;
			}

			if (TrinityUtil.isCategorical(eleSpec.getZ())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Return true if x axis in the given chart is categorical
	 * 
	 * @param graph
	 * @return
	 */
	public static boolean hasCategoricalXAxis(GraphSpecification graph) {
		// Same scan as hasCategoricalAxis but restricted to the x variable of each element.
		ElementSpecification[] elementSpecs = graph.getElementSpecifications();
		ElementSpecification eleSpec = null;
		for (int i = 0; i < elementSpecs.length; i++) {
			eleSpec = elementSpecs[i];
			if (TrinityUtil.isCategorical(eleSpec.getX())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Return true if the given chart has AreaSpecification
	 * 
	 * @param visSpec
	 * @return
	 */
	public static boolean hasAreaElement(VisualizationSpecification visSpec) {
		// Assumes the tree has a graph; getGraphSpec returns null otherwise and the next call
		// would fail.
		GraphSpecification graphSpec = getGraphSpec(visSpec);
		ElementSpecification[] elemSpecs = graphSpec.getElementSpecifications();
		for (int i = 0; i < elemSpecs.length; i++) {
			if (elemSpecs[i] instanceof AreaSpecification) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Helper function to determine if the given var is categorical or not
	 * 
	 * @param varSpec
	 * @return
	 */
	public static boolean isCategorical(VariableSpecification varSpec) {
		if (varSpec == null) {
			return false;
		}

		// A variable whose categorical flag is unset is treated as not categorical.
		Boolean isCat = varSpec.getCategorical();
		if (isCat == null) {
			return false;
		}

		return isCat.booleanValue();
	}

	public static boolean isCategoricalAxis(AxisSpecification aSpec) {
		boolean isCategorical = false;
		AbstractSpecification parent = (AbstractSpecification) aSpec.getParent();
		// Two parent kinds are handled: an axis under a dimension and an axis under a facet level;
		// any other parent leaves the result false.
		if (parent != null && DimensionSpecification.class.isInstance(parent)) { 
			VariableSpecification varSpec =
				((DimensionSpecification)parent).getClusterVariable();
			// A cluster variable on the dimension decides the answer by itself, before the
			// elements are looked at.
			if (varSpec != null) isCategorical = isCategorical(varSpec);
			else {
				// Without a cluster variable, the axis role is found and the matching variable of
				// the graph's first element decides.
				String role = AxisUtil.roleForAxis(aSpec);
				GraphSpecification graph = TrinityUtil.getGraphSpec(aSpec);
				ElementSpecification[] elems = graph.getElementSpecifications();
				int i = 0;
				ElementSpecification element = null;
				// only the first element decides
				for ( ; i < elems.length; i++) {
					element = elems[i];
					if (role.equals("x")) {
						isCategorical = isCategorical(element.getX());
					} else if (role.equals("y")) {
						isCategorical = isCategorical(element.getY());
					} else if (role.equals("z")) {
						isCategorical = isCategorical(element.getZ());
					}
					// The loop body runs at most once; with no elements the result stays false.
					break;
				}
			}
		}
		else if (FacetLevelSpecification.class.isInstance(parent)) {
			// The first "faceting" spec in the tree supplies the crossing expression whose
			// operands line up with facet levels.
			FacetingSpecification faceting = (FacetingSpecification)
				TrinityUtil.getFirstSpecByName(aSpec.getTop(),"faceting");
			if (faceting != null) {
				FacetLevelSpecification fls = (FacetLevelSpecification)parent;
				Integer level = fls.getLevel();
				if (level != null) {
					// The facet level is used as an index into the cross operands, so level 1
					// reads operands[1]; levels at or beyond the operand count leave the result
					// false.
					int i = level.intValue();
					Specification spec = faceting.getExpressionChild();
					if (CrossSpecification.class.isInstance(spec)) {
						Specification[] varSpecs =
							((CrossSpecification)spec).getOperands();
						if (varSpecs != null && i < varSpecs.length) {
							if (VariableSpecification.class.
								isInstance(varSpecs[i])) {
								// Compared by identity with Boolean.TRUE, so only the canonical
								// TRUE instance counts as categorical.
								isCategorical =	(((VariableSpecification)
									varSpecs[i]).getCategorical() ==
										Boolean.TRUE);
							}
						}
					}
				}
			}
		}
		return isCategorical;
	}

	/**
	 * Return true if there is PointSpecification
	 * 
	 * @param graph
	 * @return
	 */
	public static boolean hasPointSpecification(GraphSpecification graph) {
		if (graph == null) {
			return false;
		}

		ElementSpecification[] eleSpecs = graph.getElementSpecifications();
		ElementSpecification eleSpec = null;
		for (int i = 0; i < eleSpecs.length; i++) {
			eleSpec = eleSpecs[i];
			// A point element counts only if ElementUtil.isVisible reports its default style part
			// "" as visible.
			if (eleSpec instanceof PointSpecification && ElementUtil.isVisible(eleSpec, "")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Return true if the given chart is 3D
	 * 
	 * @param graph
	 * @return
	 */
	public static boolean is3DChart(GraphSpecification graph) {
		if (graph == null) {
			return false;
		}

		CoordinatesSpecification[] cSpecs = graph.getCoordinatesSpecifications();
		CoordinatesSpecification cs = null;
		DimensionSpecification[] dSpecs = null;
		// Any coordinates block with exactly three dimensions whose third one carries at least one
		// axis makes the chart 3D; a third dimension without an axis does not.
		for (int i = 0; i < cSpecs.length; i++) {
			cs = cSpecs[i];
			dSpecs = cs.getDimensionSpecifications();
			if (dSpecs.length == 3) {
				if (dSpecs[2].getAxisSpecifications().length != 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Return true if the given chart has only one axis
	 * @param graph
	 * @return
	 */
	public static boolean hasSingleAxis(GraphSpecification graph) {
		if (graph == null) {
			return false;
		}

		int axisCount = 0;
		CoordinatesSpecification[] cSpecs = graph.getCoordinatesSpecifications();
		DimensionSpecification[] dSpecs = null;
		boolean isSingle = false;
		// Counts dimensions carrying at least one axis across all coordinates blocks. For example,
		// a chart with only an x axis counts 1 and is single-axis; x plus y counts 2.
		for (int i = 0; i < cSpecs.length; i++) {
			dSpecs = cSpecs[i].getDimensionSpecifications();
			for (int j = 0; j < dSpecs.length; j++) {
				if (dSpecs[j].getAxisSpecifications().length > 0) {
					axisCount++;
				}
			}
		}

		if (axisCount == 1) {
			isSingle = true;
		}

		return isSingle;
	}
	
	/**
	 * Return true if the given chart is overlay chart
	 * 
	 * @param graph
	 * @return
	 */
	public static boolean isOverlayScatterChart(GraphSpecification graph) {
		if (graph == null)
			return false;
		ElementSpecification[] elements = graph.getElementSpecifications();
		ElementSpecification element = null;
		for (int i = 0; i < elements.length; i++) {
			element = elements[i];
			// Any element with a blend-style variable in any role marks the graph as an overlay
			// scatter chart.
			if (TrinityUtil.isBlendVariable(element.getX()))
				return true;
			if (TrinityUtil.isBlendVariable(element.getY()))
				return true;
			if (TrinityUtil.isBlendVariable(element.getZ()))
				return true;
		}
		return false;

	}
	
	public static boolean isBlendVariable(VariableSpecification spec) {

		// Only expression variables can be blend variables; source variables always give false.
		if (!(spec instanceof ExpressionVariableSpecification))
			return false;

		String expression = ((ExpressionVariableSpecification) spec)
				.getExpression();
		if (expression == null || expression.length() <= 0) {
			return false;
		}

		// An expression is a blend when it has a '+' after position 0 and no '/' or '*' after
		// position 0. For example "a+b" is true, "a+b/c" and "a*b+c" are false, and "+a" is false
		// because the '+' sits at index 0.
		if (expression.indexOf('+') > 0) {
			if (expression.indexOf('/') > 0) {
				return false;
			} else if (expression.indexOf('*') > 0) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Return true if the given chart is grouped
	 * 
	 * @param visSpec
	 * @return
	 */
	public static boolean isGroupedChart(VisualizationSpecification visSpec) {
		boolean isGroup = false;
		// isGroup is never changed, so the method returns true only from inside the loop and false
		// otherwise.
		ElementSpecification[] elems = TrinityUtil.getElementSpecs(visSpec);
		if (elems != null) {
			for (int i = 0; i < elems.length; i++) {
				AestheticSpecification[] aesSpecs = elems[i]
						.getAestheticSpecifications();
				if (aesSpecs != null && aesSpecs.length > 0) {
					for (int j = 0; j < aesSpecs.length; j++) {
						// Any element carrying a subgroup style aesthetic, as judged by
						// VariableUtil, makes the chart grouped.
						if (VariableUtil.isSubgroupStyleAesthetic(aesSpecs[j])) {
							return true;
						}
					}
				}
			}
		}

		return isGroup;
	}

	public static boolean isSelectionVisible(ISelectedItem item, EditorInfo editorInfo) {

		VisualizationSpecification spec = editorInfo.getVisualizationSpecification();
		if (item == null) {
			return false;
		}

		// The map is pre-seeded with the "visible" key so the resolver knows which attribute to
		// fill in.
		HashMap styleMap = new HashMap();
		String style = "visible";
		styleMap.put(style, null);
		item.getStyleResolver(spec).getStyleAttributes(styleMap, false);
		String visibleStr = (String) styleMap.get(style);
		// A missing value means visible; only an explicit string other than "true" hides the item.
		if (visibleStr == null || visibleStr.equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return true if any element's style has visibble = true
	 * 
	 * @param styleSpecs
	 * @return
	 */
	public static boolean isAnyStyleVisible(StyleSpecification[] styleSpecs) {
		// Null arrays, null entries and styles with no visible flag are all skipped; only an
		// explicit TRUE counts.
		if (styleSpecs != null) {
			for (int i = 0; i < styleSpecs.length; i++) {
				if (styleSpecs[i] != null) {
					if (styleSpecs[i].getVisible() != null) {
						if (styleSpecs[i].getVisible().booleanValue() == true) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Return a list of StyleSpecification for the given elemSpec
	 * 
	 * @param elemSpec
	 * @return
	 */
	public static StyleSpecification[] getStylesFromAesthetic(ElementSpecification elemSpec) {
		ArrayList list = new ArrayList();
		AestheticSpecification[] aesSpecs = elemSpec.getAestheticSpecifications();
		StyleCycleSpecification styleCycSpec = null;
		// Flattens every style of every cycle of every style aesthetic, in aesthetic, cycle and
		// style order; null cycles or style arrays are skipped.
		for (int i = 0; i < aesSpecs.length; i++) {
			if (aesSpecs[i] instanceof StyleAestheticSpecification) {
				styleCycSpec = ((StyleAestheticSpecification) aesSpecs[i]).getStyleCycleSpecification();
				if (styleCycSpec != null) {
					CycleSpecification[] cycleSpecs = styleCycSpec.getCycles();
					if (cycleSpecs != null) {
						for (int j = 0; j < cycleSpecs.length; j++) {
							StyleSpecification[] styleSpecs = cycleSpecs[j].getStyles();
							if (styleSpecs != null) {
								for (int k = 0; k < styleSpecs.length; k++) {
									list.add(styleSpecs[k]);
								}
							}
						}
					}
				}
			}
		}

		StyleSpecification[] returnList = new StyleSpecification[list.size()];

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				returnList[i] = (StyleSpecification) list.get(i);
			}
		}

		return returnList;
	}

	/**
	 * return point specification for the given ElementSpecification scatterplot
	 * has both point specification and element specification so always take
	 * point specification for line marker which takes values from the
	 * corresponding point
	 * 
	 * @param inputElm
	 */
	public static PointSpecification getAssociatedPoint(VisualizationSpecification visSpec, ElementSpecification inputElm) {
		if (inputElm == null)
			return null;
		VariableSpecification varSpecXFromElms = inputElm.getX();
		VariableSpecification varSpecYFromElms = inputElm.getY();
		PointSpecification pointSpec;
		// The point is searched in the first graph of visSpec, which must exist; input x and y are
		// compared with equals against each point element's x and y.
		ElementSpecification[] elemSpecs = TrinityUtil.getGraphSpec(visSpec)
				.getElementSpecifications();

		for (int j = 0; j < elemSpecs.length; j++) {

			if (!(elemSpecs[j] instanceof PointSpecification)) {
				continue;
			}

			// The input element's x must be non-null because equals is called on it; z is not
			// compared.
			if (varSpecXFromElms.equals(elemSpecs[j].getX())
					&& varSpecYFromElms.equals(elemSpecs[j].getY())) {
				pointSpec = (PointSpecification) elemSpecs[j];
				return pointSpec;
			}
		}
		return null;
	}

	/**
	 * Return true if there is only one group left for the given chart and
	 * selection
	 * 
	 * @param visSpec
	 * @param selSpec
	 * @return
	 */
	public static boolean oneGroupOnly(VisualizationSpecification visSpec, AbstractSpecification selSpec) {
		boolean isOneGroup = false;

		// Non-grouped charts are never reported as having one group.
		boolean isGroup = TrinityUtil.isGroupedChart(visSpec);
		if (!isGroup) {
			return false;
		}

		int selESize = 0;

		// Only element selections are examined; any other spec type falls through and returns
		// false.
		if (selSpec instanceof ElementSpecification) {

			AestheticSpecification[] aesSpecs = ((ElementSpecification) selSpec)
					.getAestheticSpecifications();
			// An element with no aesthetics is treated as a single group.
			if (aesSpecs == null || aesSpecs.length == 0) {
				return true;
			}

			AestheticSpecification aesSpec = null;
			// Picks the first style aesthetic that StyleCycleMgr does not mark as an exception;
			// aesSpec is reset to null each pass so that, when none qualifies, it stays null after
			// the loop.
			for (int i = 0; i < aesSpecs.length; i++) {
				aesSpec = aesSpecs[i];
				if (aesSpec instanceof StyleAestheticSpecification
						&& !StyleCycleMgr.isExceptionAesthetic(aesSpec)) {
					break;
				}
				aesSpec = null;
			}

			StyleCycleSpecification styleCycSpec = null;
			if (aesSpec != null) {
				styleCycSpec = ((StyleAestheticSpecification) aesSpec)
						.getStyleCycleSpecification();
			}
			if (styleCycSpec == null) {
				return false;
			}

			// Styles are counted under the chosen cycle; a style with an unset visible flag counts
			// as visible.
			VisSpecificationList styleList = TrinityUtil.getSpecsByName(
					styleCycSpec, "style");
			for (int k = 0; k < styleList.getLength(); k++) {

				StyleSpecification styleSpec = (StyleSpecification) styleList.item(k);
				if (styleSpec.getVisible() == null
						|| styleSpec.getVisible() == Boolean.TRUE) {
					selESize++;
				}
			}

			// For example, a cycle of three styles where two are hidden leaves one visible style
			// and yields one group.
			if (selESize == 1) {
				isOneGroup = true;
			}

			// check category variable
			VariableSpecification varSpec = ((StyleAestheticSpecification) aesSpec)
					.getVariable();
			// If the visible count is not one, the aesthetic's variable domain decides: exactly
			// one category from AxisUtil.getListCats also means one group.
			if (!isOneGroup && (varSpec != null)) {
				DomainSpecification domainSpec = varSpec.getDomain();
				if (domainSpec != null) {
					isOneGroup = AxisUtil.getListCats(domainSpec, true).size() == 1;
				}
			}
		}

		return isOneGroup;
	}

	/**
	 * Return true if the chart is of box plot.
	 * 
	 * @param visSpec
	 * @return
	 */
	public static boolean isBoxPlotChart(VisualizationSpecification visSpec) {
		boolean isBP = false;
		// Any spec tagged "schema" anywhere in the tree marks the chart as a box plot.
		VisSpecificationList plotSchemata = TrinityUtil.getSpecsByName(visSpec,
				"schema");

		if (plotSchemata.getLength() > 0) {
			isBP = true;
		}

		return isBP;
	}

	/**
	 * Return true if the chart is of pie type.
	 * 
	 * @param graph
	 * @return
	 */
	public static boolean isPieChart(GraphSpecification graph) {
		boolean isPie = false;
		boolean isIntervelChart = false;
		boolean isPolar = false;

		if (graph == null) {
			return false;
		}

		// The element is the first one of the tree's first graph, found through graph.getTop(),
		// not necessarily the first element of the graph passed in.
		ElementSpecification eleSpec = getFirstElementSpec(graph.getTop());
		if (eleSpec instanceof IntervalSpecification) {
			isIntervelChart = true;
		}

		CoordinatesSpecification[] cSpecs = graph.getCoordinatesSpecifications();
		CoordinateTransformSpecification[] ctSpecs = null;
		// The break leaves only the inner loop; once isPolar is set it stays true, so later
		// coordinates cannot clear it.
		for (int i = 0; cSpecs != null && i < cSpecs.length; i++) {
			ctSpecs = cSpecs[i].getCoordinateTransformSpecifications();
			for (int j = 0; (ctSpecs != null) && (j < ctSpecs.length); j++) {
				if (ctSpecs[j] instanceof PolarTransformSpecification) {
					isPolar = true;
					break;
				}
			}
		}

		// A pie chart needs both an interval first element and a polar transform.
		if (isIntervelChart && isPolar) {
			isPie = true;
		}

		return isPie;
	}

	/**
	 * Return true if the given chart is of Dot Plot type.
	 * 
	 * @param graph
	 * @return
	 */
	public static boolean isDotPlotChart(GraphSpecification graph) {
		boolean isDotPlot = false;
		// The polar search covers the whole graph subtree, not only its coordinates blocks.
		Specification polarSpec = findFirstDescendantOfType(graph,
				PolarTransformSpecification.class);
		boolean isSPLOM = isSPLOMChart(graph);
		// graph with only 1 axis, no polar transform and not a SPLOM is a Dot Plot
		if ((polarSpec == null) && (hasSingleAxis(graph)) && !isSPLOM) {
			isDotPlot = true;
		}

		return isDotPlot;
	}

	/**
	 * Return true if the given eleSpec is a point element on a single axis
	 * without polar transform.
	 * 
	 * @param graph
	 * @param eleSpec
	 * @return
	 */
	public static boolean isDotPlotElement(GraphSpecification graph,
			ElementSpecification eleSpec) {
		boolean isDotPlot = false;
		// Only point elements qualify; other element kinds return false before any lookup.
		if (!(eleSpec instanceof PointSpecification)) {
			return false;
		}
		Specification polarSpec = findFirstDescendantOfType(graph,
				PolarTransformSpecification.class);
		VariableSpecification varX = eleSpec.getX();
		VariableSpecification varY = eleSpec.getY();
		// Single-axis here means the element has an x variable and no y variable; z is not
		// checked.
		boolean isSingleAxis = (polarSpec == null)
				&& ((varX != null) && (varY == null));
		if (isSingleAxis) {
			isDotPlot = true;
		}
		return isDotPlot;
	}

	/**
	 * Return true if the given eleSpec has clusterVariable on the given axis
	 * 
	 * @param eleSpec
	 * @param role
	 * @return
	 */
	public static boolean isClusteredRole(ElementSpecification eleSpec, String role) {
		boolean isClustered = false;
		if (eleSpec == null) {
			return isClustered;
		}

		// The role is resolved in the first graph of eleSpec's tree, not necessarily the graph
		// containing eleSpec.
		DimensionSpecification dimSpec = TrinityUtil.getDimensionSpecByRole(eleSpec.getTop(), role);
		if (dimSpec != null) {
			isClustered = dimSpec.getClusterVariable() != null;
		}

		return isClustered;
	}

	/**
	 * Return the container StyleSpecification
	 * 
	 * @param spec
	 * @return
	 */
	public static StyleSpecification getContainerStyle(AbstractSpecification spec) {
		StyleSpecification style = null;
		if (spec != null) {
			VisualizationSpecification visSpec = spec.getTop();
			// The container style is found by the fixed id "container" in the top visualization
			// spec.
			Specification styleSpec = visSpec.getSpecification("container");
			if (styleSpec instanceof StyleSpecification) {
				style = (StyleSpecification) styleSpec;
			}
		}

		return style;

	}

	/**
	 * Helper function for setting style to spec
	 * 
	 * @param visSpec
	 * @param child
	 * @param parentStyle
	 * @param styleSlot
	 * @return
	 */
	public static StyleSpecification setStyleForSpecification(VisualizationSpecification visSpec,
			Specification child, StyleSpecification parentStyle, String styleSlot) {
		if (child == null) {
			return null;
		}

		StyleSpecification childStyle = null;
		// With no parent style a fresh one is created; otherwise parentStyle itself, not a copy,
		// is attached to the child.
		if (parentStyle == null) {
			childStyle = new StyleSpecification();
		} else {
			childStyle = parentStyle;
		}

		// The style is registered in the container before the type dispatch, so on the throw below
		// it has already been added there.
		StyleSpecification containerSpec = getContainerStyle((AbstractSpecification)visSpec);
		if (containerSpec != null) {
			containerSpec.addStyle(childStyle);
		}

		if (child instanceof FrameSpecification) {
			((FrameSpecification) child).setStyle(styleSlot, childStyle);
		} else if (child instanceof PointGuideSpecification) {
			// Point guides always get their symbol cleared to NONE, overriding any symbol on the
			// passed style.
			childStyle.setSymbol(SymbolType.NONE);
			((PointGuideSpecification) child).setStyle(styleSlot, childStyle);
		} else if (child instanceof ElementSpecification) {
			((ElementSpecification) child).setStyle(styleSlot, childStyle);
		} else if (child instanceof LabelingSpecification) {
			((LabelingSpecification) child).setStyle(childStyle);
		} else if (child instanceof LineGuideSpecification) {
			((LineGuideSpecification) child).setStyle(styleSlot, childStyle);
		} else if (child instanceof LabelSpecification) {
			((LabelSpecification) child).setStyle(styleSlot, childStyle);
		} else if (child instanceof AxisSpecification) {
			((AxisSpecification) child).setStyle(styleSlot, childStyle);
		} else if (child instanceof MajorTicksSpecification) {
			((MajorTicksSpecification) child).setStyle(styleSlot, childStyle);
		} else if (child instanceof PlaneGuideSpecification) {
			((PlaneGuideSpecification) child).setStyle(styleSlot, childStyle);
		} else if (child instanceof FrameGuideSpecification) {
			((FrameGuideSpecification) child).setStyle(styleSlot, childStyle);
		} else if (child instanceof FacetLevelSpecification && "".equals(styleSlot)) {
			((FacetLevelSpecification) child).setStyle(styleSlot, childStyle);
		} else {
			// Facet levels are accepted only for the default slot ""; a facet level with any other
			// slot ends up here, as does any unlisted spec type.
			throw new UnsupportedOperationException("Unsupported spec type");
		}

		return childStyle;
	}
	
	private static boolean checkScatterType(GraphSpecification graph, int scatterType) {
		ElementSpecification[] elementSpecs = graph.getElementSpecifications();

		// Interval range elements are skipped, so only the x variable of the remaining elements
		// decides the scatter type.
		for (int i = 0; i < elementSpecs.length; i++) {
			ElementSpecification elementSpec = elementSpecs[i];
			if (isIntervalRangeElement(elementSpec)) {
				continue;
			}
			VariableSpecification varSpec = elementSpec.getX();

			// Returns true on the first element whose x expression type equals scatterType; the
			// meaning of each type code comes from VariableUtil.
			if (varSpec != null && scatterType == VariableUtil.getVariableExpressionType(varSpec)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSPLOMChart(AbstractSpecification spec) {
		boolean isSPLOM = false;
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(spec);
		if (graphSpec != null) {
			// 2: SPLOM variable expression type
			isSPLOM = checkScatterType(graphSpec, 2);
		}
		return isSPLOM;
	}
	
	public static boolean isRangeBar(IntervalSpecification interval) {
		boolean isRangeBar = false;

		StatisticSpecification[] statSpecs = interval.getStatistics();
		// Only the first statistic decides; an interval with no statistics is never a range bar.
		StatisticSpecification statSpec = (statSpecs.length > 0) ? interval.getStatistics()[0] : null;
		if (statSpec instanceof SummaryStatisticSpecification
				&& SummaryType.RANGE == ((SummaryStatisticSpecification) statSpec).getMethod()) {
			isRangeBar = true;
		}

		return isRangeBar;
	}

	public static boolean isDropLineElement(IntervalSpecification interval) {
		boolean isDroplineEle = false;
		ElementSpecification eleSpec = null;

		// A drop line is a range bar whose x and y match a point element's x and y by equals; an
		// interval without a y variable never qualifies.
		if (interval != null && TrinityUtil.isRangeBar(interval)) {
			VariableSpecification varSpecX = interval.getX();
			VariableSpecification varSpecY = interval.getY();

			ElementSpecification[] elemSpecs = TrinityUtil.getGraphSpec(
					interval.getTop()).getElementSpecifications();

			for (int j = 0; j < elemSpecs.length; j++) {
				eleSpec = elemSpecs[j];

				// Points are recognized by their "point" id type rather than by class.
				if (!eleSpec.getIdType().equals("point")) {
					continue;
				}

				// The point element's x and y must be non-null, since equals is called on them.
				if (eleSpec.getX().equals(varSpecX)) {
					if ((null != varSpecY)
							&& eleSpec.getY().equals(varSpecY)) {
						isDroplineEle = true;
						break;
					}
				}
			}
		}
		return isDroplineEle;
	}
	
	public static boolean isErrorBarElement(IntervalSpecification interval) {
		boolean isErrorBar = false;

		if (interval != null && TrinityUtil.isRangeBar(interval)) {
			if (TrinityUtil.isDropLineElement(interval)) {
				// drop line elements are not error bars
				isErrorBar = false;
			} else {
				boolean isSymbolOK = true;
				// Reads the default style part; an error bar needs that style to exist and to
				// carry a symbol.
				StyleSpecification style = interval.getStyle("");
				if (style.getSymbol() == null) {
					isSymbolOK = false;
				}

				if (isSymbolOK) {
					isErrorBar = true;
				}
			}
		}

		return isErrorBar;
	}

	/**
	 * Point elements are excluded even if they carry bin and summary statistics.
	 */
	public static boolean isHistogramElement(ElementSpecification elemSpec) {
		boolean isHistogram = false;

		if (elemSpec != null && !(elemSpec instanceof PointSpecification)) {
			// histogram element has bin and summary statistics but no
			// aggregate statistic
			if (elemSpec.findDescendantsOfType(BinStatisticSpecification.class).length > 0
					&& elemSpec.findDescendantsOfType(SummaryStatisticSpecification.class).length > 0
					&& elemSpec.findDescendantsOfType(AggregateStatisticSpecification.class).length == 0) {
				isHistogram = true;
			}
		}

		return isHistogram;
	}

	public static boolean isFitLineElement(LineSpecification lineSpec) {
		boolean isFitLine = false;
		if (lineSpec == null) {
			return false;
		}

		StatisticSpecification[] statSpecs = lineSpec.getStatistics();
		StatisticSpecification ss;
		// The first smooth or region statistic decides and the loop stops there. Region statistics
		// always count as fit lines; smooth statistics count unless their method is STEP_LEFT,
		// STEP_CENTER, STEP_RIGHT or SPLINE.
		for (int i = 0; i < statSpecs.length; i++) {
			ss = statSpecs[i];
			// fit line has smooth statistic.
			// smooth line has region statistic
			if (ss instanceof SmoothStatisticSpecification || ss instanceof RegionStatisticSpecification) {
				isFitLine = true;
				if (ss instanceof SmoothStatisticSpecification) {
					SmoothMethodType method = ((SmoothStatisticSpecification) ss).getMethod();
					if (method != null && (method == SmoothMethodType.STEP_LEFT
							|| method == SmoothMethodType.STEP_CENTER
							|| method == SmoothMethodType.STEP_RIGHT
							|| method == SmoothMethodType.SPLINE)) {
						isFitLine = false;
						break;
					}
				}
				break;
			}
		}
		return isFitLine;
	}	
	
	public static boolean isNormalCurve(ElementSpecification elemSpec) {
		boolean isNormal = false;

		if (elemSpec != null) {
			// Only the first statistic is checked; any distribution statistic in first place marks
			// a normal curve.
			StatisticSpecification[] statSpecs = elemSpec.getStatistics();
			StatisticSpecification statSpec = (statSpecs.length > 0) ? statSpecs[0]
					: null;
			if (statSpec instanceof DistributionStatisticSpecification) {
				isNormal = true;
			}
		}

		return isNormal;
	}

	public static boolean isParetoLine(ElementSpecification elemSpec) {
		boolean isPareto = false;
		// Only line elements whose first statistic is a cumulative-sum summary count as Pareto
		// lines.
		if (elemSpec instanceof LineSpecification) {
			StatisticSpecification[] statSpecs = elemSpec.getStatistics();
			StatisticSpecification statSpec = (statSpecs.length > 0) ? statSpecs[0]
					: null;
			if (statSpec instanceof SummaryStatisticSpecification) {
				SummaryType method = ((SummaryStatisticSpecification) statSpec).getMethod();
				isPareto = SummaryType.CUMULATIVE_SUM == method;
			}
		}
		return isPareto;
	}

	public static SmoothStatisticSpecification getInterpolationSmoother(ElementSpecification element) {
		SmoothStatisticSpecification smoother = getSmootherStat(element);
		SmoothMethodType method;
		if (smoother != null) {
			method = smoother.getMethod();
			// Returns the first smoother only when its method is one of the four step or spline
			// methods; a linear or other smoother gives null.
			if (method != null && (method == SmoothMethodType.STEP_CENTER
					|| method == SmoothMethodType.STEP_LEFT
					|| method == SmoothMethodType.STEP_RIGHT
					|| method == SmoothMethodType.SPLINE)) {
				return smoother;
			}
		}
		return null;
	}

	public static SmoothStatisticSpecification getSmootherStat(ElementSpecification spec) {
		SmoothStatisticSpecification s = null;
		StatisticSpecification t = null;
		StatisticSpecification[] ts = spec.getStatistics();
		// Returns the first smooth statistic in statistic order, or null; spec must not be null.
		for (int i = 0; i < ts.length; i++) {
			t = ts[i];
			if (t instanceof SmoothStatisticSpecification) {
				s = (SmoothStatisticSpecification) t;
				break;
			}
		}
		return s;
	}

	public static Vector aestheticValues(VariableSpecification varSpec){
		String from = null;
		Vector values = new Vector();
		
		if(varSpec != null){
			// Source variables contribute the "from" values of their string format relabels, in
			// relabel order; other formats contribute nothing.
			if(varSpec instanceof SourceVariableSpecification){
				SourceVariableSpecification sourceSpec = (SourceVariableSpecification)varSpec;
				FormatSpecification format = sourceSpec.getDisplayFormatChild();
				if(format instanceof StringFormatSpecification){
					StringFormatSpecification stringFormat = (StringFormatSpecification)format;
					RelabelSpecification[] relabels = stringFormat.getRelabeling();
					for(int i=0; i<relabels.length; i++){
						RelabelSpecification relabel = relabels[i];
						values.add(relabel.getFrom());
					}
				}
			}else if (varSpec instanceof ExpressionVariableSpecification){
				ExpressionVariableSpecification exprSpec = (ExpressionVariableSpecification)varSpec;
				String exprValue = exprSpec.getExpression();
				// Each '+' adds one term. For example "a+b+c" counts 3 and yields "1", "2", "3";
				// an expression without '+' yields just "1". The expression must not be null.
				int begIndex = exprValue.indexOf('+');
				int count = 1;
				while(begIndex != -1){
					exprValue = exprValue.substring(begIndex + 1);
					begIndex = exprValue.indexOf('+');
					count ++;
				}
			    for (int i = 1; i <= count; i++){
			    	from = String.valueOf(i);
			    	values.add(from);
			    }
			}
		}
	
		return values;
	}
	
	public static LegendTargetSpecification getLegendTargetSpec(ElementSpecification elementSpec) {
		VisualizationSpecification vs = elementSpec.getTop();
		VisSpecificationList targetList = getSpecsByName(vs, "legendTarget");
		int length = targetList.getLength();
		
		LegendTargetSpecification foundTargetSpec = null;
		LegendTargetSpecification targetSpec = null;
		
		// Takes the first legendTarget in tree order that either points at an aesthetic owned by
		// elementSpec or points at elementSpec directly.
		for (int i = 0; i < length; i++) {
			targetSpec = (LegendTargetSpecification) targetList.item(i);
			ElementSpecification eleSpec = targetSpec.getElement();
			AestheticSpecification aesSpec = targetSpec.getAesthetic();
			if (aesSpec != null && aesSpec.getParent() == elementSpec) {
				foundTargetSpec = targetSpec;
				break;
			}
			if (eleSpec != null && eleSpec == elementSpec) {
				foundTargetSpec = targetSpec;
				break;
			}
		}
		
		return foundTargetSpec;		
		
	}

	public static String getElementId(LegendTargetSpecification legend) {
		String id = null;
		AestheticSpecification aesSpec = legend.getAesthetic();
		ElementSpecification elemSpec = legend.getElement();
		GuideSpecification guideSpec = legend.getGuide();
		// Checked in order: an aesthetic's parent id wins over a direct element id, which wins
		// over a guide id; with none set the result is null.
		if (aesSpec != null) {
			Specification parentSpec = aesSpec.getParent();
			id = parentSpec.getId();
		} else if (elemSpec != null) {
			id = elemSpec.getId();
		} else if (guideSpec != null) {
			id = guideSpec.getId();
		}
		
		return id;
	}

	public static AbstractSpecification getSourceSpec(LegendTargetSpecification legend) {
		AestheticSpecification aesSpec = legend.getAesthetic();
		ElementSpecification eleSpec = legend.getElement();
		AbstractSpecification sourceSpec = null;
		// The aesthetic wins when both are set; with neither, null is returned.
		if (aesSpec != null) {
			sourceSpec = aesSpec;
		} else {
			sourceSpec = eleSpec;
		}
		return sourceSpec;
	}
	
	public static IntervalSpecification findErrorBarElement(VisualizationSpecification vs) {
		ElementSpecification[] eleSpecs = getElementSpecs(vs);
		ElementSpecification eleSpec = null;
		
		IntervalSpecification errorbar = null;
		
		// Returns the first interval element of the tree's first graph that qualifies as an error
		// bar; the tree must contain a graph, since the element array is used without a null
		// check.
		for (int i = 0; i < eleSpecs.length; i++) {
			eleSpec = eleSpecs[i];
			if (eleSpec instanceof IntervalSpecification) {
				if (isErrorBarElement((IntervalSpecification) eleSpec)) {
					return (IntervalSpecification) eleSpec;
				}
			}
		}
		
		return errorbar;
	}

	public static ElementSpecification getChartElementInDiagonal(GraphSpecification gSpec) {
		ElementSpecification eleSpec = null;
		// More than one coordinates block is taken to mean a SPLOM here, unlike isSPLOMChart,
		// which checks the x expression type.
		boolean isSPLOM = gSpec.getCoordinatesSpecifications().length > 1;

		if (isSPLOM) {
			ElementSpecification[] elemSpecs = gSpec.getElementSpecifications();
			for (int i = 0; i < elemSpecs.length; i++) {
				eleSpec = elemSpecs[i];
				if (ElementUtil.isChartElementInDiagonal(eleSpec)) {
					return eleSpec;
				}
			}

		}

		return null;
	}

	public static ElementSpecification[] getChartElementsInDiagonal(GraphSpecification gSpec) {
		ArrayList list = new ArrayList();
		// Same rule as getChartElementInDiagonal but collects every matching element; the result
		// is empty rather than null when none match.
		boolean isSPLOM = gSpec.getCoordinatesSpecifications().length > 1;
		ElementSpecification eleSpec = null;
		if (isSPLOM) {
			ElementSpecification[] elemSpecs = gSpec.getElementSpecifications();
			for (int i = 0; i < elemSpecs.length; i++) {
				eleSpec = elemSpecs[i];
				if (ElementUtil.isChartElementInDiagonal(eleSpec)) {
					list.add(eleSpec);
				}
			}

		}
		ElementSpecification[] arr = new ElementSpecification[list.size()];

		return (ElementSpecification[]) list.toArray(arr);
	}

	public static boolean hasVisibleLegend(VisualizationSpecification vs) {
		boolean hasVisibleLegend = false;
		VisSpecificationList lists = getSpecsByName(vs, "legend");
		int length = lists.getLength();
		// A legend counts if its default part "" is visible; the first visible one returns true.
		for (int i = 0; i < length; i++) {
			LegendSpecification legend = (LegendSpecification) lists.item(i);
			hasVisibleLegend = ElementUtil.isVisible(legend, "");
			if (hasVisibleLegend) {
				return true;
			}
		}
		return hasVisibleLegend;
	}
	
	public static boolean isProjectedLine(ElementSpecification element) {
		boolean poj = false;
		if (element instanceof LineSpecification) {
		  // Only the first "size" spec in the line's subtree is checked; the line counts as
		  // projected when it is a size aesthetic with a low value set.
		  AbstractSpecification size = TrinityUtil.getFirstSpecByName(element, "size");
		  if ((size instanceof SizeAestheticSpecification)) {
		    poj = ((SizeAestheticSpecification) size).getLow() != null;
		  }
		}
		return poj;
	}
	
	public static boolean isPurelyBarChart(GraphSpecification graph) {
		// Starts true, so a graph with no elements counts as a pure bar chart.
		boolean isBar = true;
		ElementSpecification element = null;
		ElementSpecification[] children = graph.getElementSpecifications();
		for (int i=0; i<children.length; i++) {
			element = children[i];
			if (element instanceof IntervalSpecification == false) {
				isBar = false;
				break;
			}
		}
		return isBar;		
	}
	
	public static boolean isTrue3DBarChart(GraphSpecification graph) {
		// Requires both that every element is an interval and that some coordinates block has a
		// third dimension with an axis.
		return isPurelyBarChart(graph) && is3DChart(graph);
	}
	
	public static boolean isSimpleHistogramChart(AbstractSpecification spec) {
		boolean isSimple = false;
		GraphSpecification graph = TrinityUtil.getGraphSpec(spec);
		// SPLOM charts are excluded before any element is looked at.
		if (graph != null && !TrinityUtil.isSPLOMChart(graph)) {
			ElementSpecification [] elements = graph.getElementSpecifications();
			int i = 0;
			for ( ; i<elements.length; i++) {
				if (ElementUtil.isHistogramElement(elements[i])) {
					isSimple = true;
					break;
				}
			}
		}
		return isSimple;
	}

	public static boolean isSimpleChart(GraphSpecification graph) {
		// Searches all aesthetics below the graph, not only direct element aesthetics, for a
		// subgroup style aesthetic.
		AestheticSpecification[] subgroup =
			graph.findDescendantsOfType(
					AestheticSpecification.class);
		for (int i=0; i<subgroup.length; i++) {
			if (VariableUtil.isSubgroupStyleAesthetic(subgroup[i])) {
				return false;
			}
		}
		return true;
	}

	public static CycleSpecification findTheCycleFromRepository(VisualizationSpecification vs, String attribute) {
		// The repository must exist under the id "styleCycleRepository"; findTheCycle does not
		// accept a null repository.
		StyleCycleSpecification repository = getRepository(vs);
		return findTheCycle(repository, attribute);
	}

	private static StyleCycleSpecification getRepository(VisualizationSpecification vs) {
		return (StyleCycleSpecification) vs.getSpecification("styleCycleRepository");
	}

	public static CycleSpecification findTheCycle(StyleCycleSpecification cycleRepository, String attribute) {
		CycleSpecification[] cycles = cycleRepository.getCycles();
		CycleSpecification cycle = null;
		// Returns the first cycle in which any style has a non-empty string value for the
		// attribute; the local named color holds whatever attribute was asked for.
		for (int i = 0; i < cycles.length; i++) {
			cycle = cycles[i];
			StyleSpecification[] styles = cycle.getStyles();
			for (int j = 0; j < styles.length; j++) {
				StyleSpecification style = styles[j];
				String color = style.getAttributeAsString(attribute);
				if (color != null && color.length() > 0) {
					return cycle;
				}
			}
		}
		return null;
	}

	/**
	 * Recursively delete the tree and styles
	 * Delete the legend if it was referencing the deleted tree
	 * @param spec
	 */
	public static void deleteSpecWithStyles(AbstractSpecification spec) {
		// The parent is captured first because it is needed for the final remove.
		AbstractSpecification parent = (AbstractSpecification) spec.getParent();
		// Styles, legend target and style cycle are removed while spec is still in the tree, since
		// the legend lookup starts from spec.getTop() and the cycle lookup reads its aesthetics.
		deleteStyles(spec,true);
		deleteLegendTarget(spec.getTop(),spec);
		deleteStyleCycle(spec);
		// parent must be non-null; a detached spec fails here.
		parent.remove(spec);
	}
	
	public static void deleteSpecWithStylesOnly(AbstractSpecification spec) {
		AbstractSpecification parent = (AbstractSpecification) spec.getParent();
		// Unlike deleteSpecWithStyles, legend targets and style cycles that refer to spec are left
		// in place.
		deleteStyles(spec,true);
		parent.remove(spec);
	}
	
	public static void deleteStyles(AbstractSpecification spec, boolean deep) {
		// Children are handled before the spec itself, so the whole subtree's styles are detached
		// bottom-up; with deep false only spec's own styles go.
		Specification [] children = spec.getChildren();
		if (children != null && children.length > 0) {
			// delete children styles
			for (int i = 0; deep && i < children.length; i++) {
				AbstractSpecification child = (AbstractSpecification) children[i];
				if (child != null) {
					deleteStyles(child,deep);
				}
			}
		}
				
		deleteStyle(spec);
	}

	public static void deleteStyle(AbstractSpecification spec) {
		try {
			if (spec instanceof AbstractVisualSpecification) {
				// Each style part's style is removed from its current parent, such as the
				// container style, and then the slot is cleared, so no orphaned style stays
				// registered.
				String [] styleParts = ((AbstractVisualSpecification) spec).getStyleParts();
				for (int i = 0; i < styleParts.length; i++) {
					StyleSpecification style = ((AbstractVisualSpecification) spec).getStyle(styleParts[i]);
					if (style != null) {
						AbstractSpecification styleParent = (AbstractSpecification) style.getParent();
						if (styleParent != null) {
							styleParent.remove(style);
						}
					}
					((AbstractVisualSpecification) spec).setStyle(styleParts[i], null);
				}
			}
		} catch (Exception e) {
			// Failures are only printed, so a partial removal can leave some parts cleared and
			// others not.
			e.printStackTrace();
		}
	}

	public static void deleteStyle(AbstractSpecification spec, String part) {
		try {
			if (spec instanceof AbstractVisualSpecification) {				
				// Same as the all-parts version but for one named part.
				StyleSpecification style = ((AbstractVisualSpecification) spec).getStyle(part);
				if (style != null) {
					AbstractSpecification styleParent = (AbstractSpecification) style.getParent();
					if (styleParent != null) {
						styleParent.remove(style);
					}
				}
				((AbstractVisualSpecification)spec).setStyle(part,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteLegendTarget(VisualizationSpecification vs, AbstractSpecification spec) {
		// Removes the target pointing at spec itself, then for elements also any targets pointing
		// at aesthetics inside it.
		LegendTargetSpecification legendTargetSpec = FrameUtil.findLegendTargetFor(vs, spec);
		if (legendTargetSpec != null) {
			deleteLegendTarget(legendTargetSpec);
		}
		
		if (spec instanceof ElementSpecification) {
			ElementSpecification eleSpec = (ElementSpecification) spec;
			AestheticSpecification[] aesSpecs = eleSpec.findDescendantsOfType(AestheticSpecification.class);
			for (int i = 0; i < aesSpecs.length; i++) {
				legendTargetSpec = FrameUtil.findLegendTargetFor(vs, aesSpecs[i]);
				if (legendTargetSpec != null) {
					deleteLegendTarget(legendTargetSpec);
				}
			}
		}
				

	}

	public static void deleteLegendTarget(LegendTargetSpecification legendTarget) {
		// The target must sit under a LegendSpecification; a null ancestor would fail on remove.
		LegendSpecification legendSpec = legendTarget.findAncestorOfType(LegendSpecification.class);
		legendSpec.remove(legendTarget);
		LegendTargetSpecification[] targets = legendSpec.findDescendantsOfType(LegendTargetSpecification.class);
		
		// The legend frame is deleted when no targets remain, or when the single remaining target
		// refers to an element rather than an aesthetic.
		int length = targets.length;
		
		// no legend element in legend spec, then delete legend spec
		if (length == 0)  {
			FrameUtil.deleteLegendFrame(legendSpec);
		} else if (length == 1) {
			LegendTargetSpecification targetSpec = targets[0];
			// the only legend target references an element spec, then delete legend spec
			if (targetSpec.getElement() != null) {
				FrameUtil.deleteLegendFrame(legendSpec);
			}
		}
	}

	protected static ElementSpecification getLegendDependElementSpec(LegendTargetSpecification legendTarget) {
		ElementSpecification dependSpec = null;
		// A direct element reference wins; otherwise the element is the nearest element ancestor
		// of the aesthetic.
		dependSpec = legendTarget.getElement();
		if (dependSpec == null) {
			AestheticSpecification dependAes = legendTarget.getAesthetic();
			if (dependAes != null) {
				dependSpec = TrinityUtil.getParentElementSpec(dependAes);
			}
		}
		return dependSpec;
	}

	public static void deleteStyleCycle(AbstractSpecification spec) {
		StyleCycleSpecification cycleSpec = getStyleCycleForElement(spec);
		if (cycleSpec != null) {
			// Cycles with these two ids are shared by the whole chart, so they are never removed
			// along with an element.
			if ("styleCycleDefault".equals(cycleSpec.getId())) {
				return;
			}
			if ("styleCycleRepository".equals(cycleSpec.getId())) {
				return;
			}
			deleteStyleCycle(cycleSpec);
		}

	}
	
	public static void deleteStyleCycle(StyleCycleSpecification cycleSpec) {
		if (cycleSpec != null) {
			// A cycle without a parent is left as is.
			AbstractSpecification cycleSpecParent = (AbstractSpecification) cycleSpec.getParent();
			if (cycleSpecParent != null) {
				cycleSpecParent.remove(cycleSpec);
			}
		}
	}
	
	public static void deleteStyleBy(StyleAestheticSpecification aesSpec) {
		// delete cycle spec also
		StyleCycleSpecification cycleSpec = aesSpec.getStyleCycleSpecification();
		// The cycle is removed first and the legend target next, while the aesthetic still has its
		// parent and top.
		deleteStyleCycle(cycleSpec);

		deleteLegendTarget(aesSpec.getTop(), aesSpec);

		// delete the aesthetic spec from its parent
		AbstractSpecification aesSpecParent = (AbstractSpecification) aesSpec.getParent();
		// The aesthetic must be attached; a null parent fails here.
		aesSpecParent.remove(aesSpec);
	}
	
	public static StyleCycleSpecification getStyleCycleForElement(AbstractSpecification spec) {
		StyleCycleSpecification cycleSpec = null;
		
		if (spec instanceof ElementSpecification) {
			ElementSpecification eleSpec = (ElementSpecification) spec;
			AestheticSpecification[] aesSpecs = eleSpec.getAestheticSpecifications();
			StyleCycleSpecification styleCycSpec = null;
			// Only the leading run of style aesthetics is scanned; the first non-style aesthetic
			// stops the search. Style aesthetics other than the five listed kinds yield no cycle
			// and the scan moves on.
			for (int i = 0; i < aesSpecs.length; i++) {
				if (aesSpecs[i] instanceof StyleAestheticSpecification) {
					styleCycSpec = null;
					if (aesSpecs[i] instanceof ColorAestheticSpecification) {
						styleCycSpec = ((ColorAestheticSpecification) aesSpecs[i]).getCycle();
					} else if (aesSpecs[i] instanceof PatternAestheticSpecification) {
						styleCycSpec = ((PatternAestheticSpecification) aesSpecs[i]).getCycle();
					} else if (aesSpecs[i] instanceof DashAestheticSpecification) {
						styleCycSpec = ((DashAestheticSpecification) aesSpecs[i]).getCycle();
					} else if (aesSpecs[i] instanceof ShapeAestheticSpecification) {
						styleCycSpec = ((ShapeAestheticSpecification) aesSpecs[i]).getCycle();
					} else if (aesSpecs[i] instanceof SizeAestheticSpecification) {
						styleCycSpec = ((SizeAestheticSpecification) aesSpecs[i]).getCycle();
					} 
					
					if (styleCycSpec != null) {
						return styleCycSpec;
					}
				} else {
					break;
				}
			}
		} 
		
		return cycleSpec;
	}

	public static void deleteParentSpecWithStyles(AbstractSpecification spec) {
		AbstractSpecification parent = (AbstractSpecification) spec.getParent();
		if (parent != null) {
			// The parent is cast to PointGuideSpecification, so this helper applies only to specs
			// whose parent is a point guide.
			deleteSpecWithStyles((PointGuideSpecification) parent);
		}
	}

	public static boolean isLineMarker(AbstractSpecification spec) {
		boolean isLineMarker = false;

		if (spec instanceof PointSpecification) {
			LineSpecification lineSpec = null;
			// Searches the point's parent subtree for lines; a point is a line marker when some
			// regular line uses the very same x, y and z variable objects.
			Specification[] elemSpecs = spec.getParent().findDescendantsOfType(LineSpecification.class);

			for (int j = 0; j < elemSpecs.length; j++) {
				lineSpec = (LineSpecification) elemSpecs[j];
				if (isRegularLine(lineSpec)) {
					if (sharesChildElementVariables(lineSpec, (PointSpecification) spec)) {
						isLineMarker = true;
						break;
					}
				}
			}
		}

		return isLineMarker;
	}
	
	public static boolean isAreaMarker(AbstractSpecification spec) {
		boolean isAreaMarker = false;

		if (spec instanceof PointSpecification) {
			// Same test as isLineMarker but against area elements, with no regular-line filter.
			Specification[] elemSpecs = spec.getParent().findDescendantsOfType(AreaSpecification.class);

			for (int j = 0; j < elemSpecs.length; j++) {
				if (sharesChildElementVariables((AreaSpecification) elemSpecs[j], (PointSpecification) spec)) {
					isAreaMarker = true;
					break;
				}
			}
		}

		return isAreaMarker;
	}

	public static void deleteRSquare(AbstractSpecification spec) {
		VisualizationSpecification vs = spec.getTop();
		// Every descriptionGroup whose target is spec causes its enclosing labelFrame to be
		// removed; groups without such an ancestor are left alone.
		VisSpecificationList vsList = TrinityUtil.getSpecsByName(vs, "descriptionGroup");
		int size = vsList.getLength();
		AbstractSpecification target = null;
		AbstractSpecification labelFrameSpec = null;
		DescriptionGroupSpecification groupSpec = null;
		for (int i = 0; i < size; i++) {
			groupSpec = (DescriptionGroupSpecification) vsList.item(i);
			target = (AbstractSpecification) groupSpec.getTarget();
			if (target != null && target == spec) {
				labelFrameSpec = TrinityUtil.getParentSpecWithTagName(groupSpec, "labelFrame");
				if (labelFrameSpec != null) {
					((AbstractSpecification) labelFrameSpec.getParent()).remove(labelFrameSpec);
				}
			}
		}
	}
	
	public static AbstractSpecification getParentSpecWithTagName(AbstractSpecification child, String tagName) {
		// Starts at the parent, so child itself is never returned even if its id type matches.
		AbstractSpecification parent = (AbstractSpecification) child.getParent();
		AbstractSpecification foundSpec = null;
		while (parent != null) {
			if (tagName.equals(parent.getIdType())) {
				foundSpec = parent;
				break;
			} else {
				parent = (AbstractSpecification) parent.getParent();
			}
		}
		return foundSpec;
	}
	
	public static ElementSpecification getParentElementSpec(AbstractSpecification child) {
		// Climbs from the parent to the nearest element ancestor, or null at the root.
		AbstractSpecification parent = (AbstractSpecification) child.getParent();
		ElementSpecification foundSpec = null;
		while (parent != null) {
			if (parent instanceof ElementSpecification) {
				foundSpec = (ElementSpecification) parent;
				break;
			} else {
				parent = (AbstractSpecification) parent.getParent();
			}
		}
		return foundSpec;		
	}

	public static void deleteFitlineSpike(AbstractSpecification spec) {
		
		// style cycle of the given spec
		StyleCycleSpecification foundCycleSpec = getStyleCycleForElement(spec);
		
		// Each spiked smooth statistic whose owning element uses the same style cycle object as
		// spec causes that element to be removed. If spec has no style cycle, spiked elements
		// without one also match, because null equals null here.
		VisualizationSpecification vs = spec.getTop();
		VisSpecificationList vsList = TrinityUtil.getSpecsByName(vs, "smoothStatistic");
		int size = vsList.getLength();
		SmoothStatisticSpecification smoothSpec = null;
		ElementSpecification foundSpec = null;
		StyleCycleSpecification smoothCycleSpec = null;
		for (int i = 0; i < size; i++) {
			smoothSpec = (SmoothStatisticSpecification) vsList.item(i);
			if (smoothSpec.getSpikes() == Boolean.TRUE) {
				foundSpec = TrinityUtil.getParentElementSpec(smoothSpec);
				if (foundSpec != null) {
					smoothCycleSpec = TrinityUtil.getStyleCycleForElement(foundSpec);
					if (foundCycleSpec == smoothCycleSpec) {
						// remove only this one
						((AbstractSpecification) foundSpec.getParent()).remove(foundSpec);
					}
				}
			}
		}		
		
	}
	
	public static boolean isOneFrameSelected(VisualizationSpecification mdl, ISelection selection) {
		// Exactly one selected item is required.
		if (selection == null || selection.getSelectionAmount() != 1) {
			// selection amount is not 1, or selection is empty
			return false;
		}

		// The selected name is resolved as a spec id; an unknown id gives false.
		ISelectedItem item = (ISelectedItem) selection.elements().nextElement();

		boolean isMoveFrameState = false;
		if (item != null) {
			Specification spec = mdl.getSpecification(item.getName());
			if (spec == null) {
				return false;
			}

			// The container frame and the visualization itself cannot be moved this way even
			// though they may also be frames.
			boolean isContainer = (spec instanceof ContainerFrameSpecification) || (spec instanceof VisualizationSpecification);
			boolean isGraphFrame = spec instanceof FrameSpecification;
			// only allow to drag the frame itself, not any element inside
			// the frame
			boolean isLegendFrame = spec instanceof LabelFrameSpecification
					|| (spec.getParent() instanceof LabelFrameSpecification && spec instanceof LabelSpecification);
			// A graph frame, a label frame, or a label directly inside a label frame allows frame
			// moving.
			if (!isContainer && (isGraphFrame || isLegendFrame)) {
				isMoveFrameState = true;
			}
		}
		return isMoveFrameState;

	}

	public static boolean isOverlayChart(AbstractSpecification spec) {
		boolean isOverlay = false;
		// Same scan as isSPLOMChart but looking for the blend expression type.
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(spec);
		if (graphSpec != null) {
			// 1: blend variable expression type
			isOverlay = checkScatterType(graphSpec, 1);
		}
		return isOverlay;
	}
	
	public static boolean hasErrorBarChart(GraphSpecification graph) {
		boolean hasErrorBar = false;
		// Returns on the first interval that isErrorBarElement accepts.
		ElementSpecification[] eleSpecs = graph.getElementSpecifications();
		ElementSpecification eleSpec = null;
		for (int i = 0; i < eleSpecs.length; i++) {
			eleSpec = eleSpecs[i];
			if (eleSpec instanceof IntervalSpecification) {
				if (TrinityUtil.isErrorBarElement((IntervalSpecification) eleSpec)) {
					hasErrorBar = true;
					break;
				}
			}
		}
		return hasErrorBar;
	}
	
	public static boolean hasLineOrAreaMarker(GraphSpecification graph) {
		boolean hasLineMarker = false;
		// Any element that is a point sharing variables with a regular line or an area makes this
		// true.
		ElementSpecification[] eleSpecs = graph.getElementSpecifications();
		ElementSpecification eleSpec = null;
		for (int i = 0; i < eleSpecs.length; i++) {
			eleSpec = eleSpecs[i];
			// area marker line marker present
			if (TrinityUtil.isLineMarker(eleSpec) || TrinityUtil.isAreaMarker(eleSpec)) {
				hasLineMarker = true;
				break;
			}
		}
		return hasLineMarker;
	}
	
	public static boolean hasIntervalRangeChart(ElementSpecification eleSpec) {
		boolean hasRangeBar = false;
		Specification parent = eleSpec.getParent();
		// Only elements whose direct parent is a graph are checked; nested elements give false.
		if (parent instanceof GraphSpecification) {
			if (isIntervalRangeChart((GraphSpecification) parent)) {
				hasRangeBar = true;
			}
		}
		return hasRangeBar;
	}

	public static boolean isIntervalRangeChart(GraphSpecification graphSpec) {
		boolean isRangeBarChart = false;
		if (graphSpec != null) {
			ElementSpecification eleSpec = null;
			ElementSpecification[] eleSpecs = graphSpec.getElementSpecifications();
			for (int i = 0; i < eleSpecs.length; i++) {
				eleSpec = eleSpecs[i];
				if (eleSpec instanceof IntervalSpecification) {
					// An interval whose first statistic is a RANGE summary makes the graph an
					// interval range chart.
					StatisticSpecification[] summarySpecs = eleSpec.getStatistics();
					StatisticSpecification summarySpec = (summarySpecs.length > 0) ? eleSpec.getStatistics()[0]
							: null;
					if (summarySpec instanceof SummaryStatisticSpecification
							&& ((SummaryStatisticSpecification) summarySpec).getMethod() == SummaryType.RANGE) {
						isRangeBarChart = true;
						break;
					}
				}
			}
		}

		return isRangeBarChart;		
	}
	
	public static boolean hasErrorBarChart(ElementSpecification eleSpec) {
		boolean hasErrorBar = false;
		Specification parent = eleSpec.getParent();
		if (parent instanceof GraphSpecification) {
			// The parameter is reused as a loop variable after the parent has been read from it.
			eleSpec = null;
			ElementSpecification[] eleSpecs = ((GraphSpecification) parent).getElementSpecifications();
			for (int i = 0; i < eleSpecs.length; i++) {
				eleSpec = eleSpecs[i];
				if (eleSpec instanceof IntervalSpecification) {
					if (TrinityUtil.isErrorBarElement((IntervalSpecification) eleSpec)) {
						hasErrorBar = true;
						break;
					}
				}
			}
		}

		return hasErrorBar;
	}

	public static boolean hasDropLineChart(GraphSpecification graph) {
		boolean hasDropLine = false;
		// Returns true on the first interval that isDropLineElement accepts.
		ElementSpecification[] eleSpecs = graph.getElementSpecifications();
		ElementSpecification eleSpec = null;
		for (int i = 0; i < eleSpecs.length; i++) {
			eleSpec = eleSpecs[i];
			if (eleSpec instanceof IntervalSpecification) {
				if (TrinityUtil.isDropLineElement((IntervalSpecification) eleSpec)) {
					hasDropLine = true;
					break;
				}
			}
		}
		return hasDropLine;
	}

	public static boolean hasHistogramChart(GraphSpecification graph) {
		boolean hasHistogram = false;
		ElementSpecification[] eleSpecs = graph.getElementSpecifications();
		ElementSpecification eleSpec = null;
		for (int i = 0; i < eleSpecs.length; i++) {
			eleSpec = eleSpecs[i];
			if (eleSpec instanceof IntervalSpecification && TrinityUtil.isHistogramElement(eleSpec)) {
				// An interval histogram counts only when getAestheticSpecifications() returns
				// null.
				if(eleSpec.getAestheticSpecifications() == null) {
					hasHistogram = true;
					break;
				}
			}
		}
		return hasHistogram;
	}

	public static StyleSpecification findFirstVisibleStyleInCycle(StyleCycleSpecification styleCycSpec) {
		StyleSpecification firstStyle = null;
		StyleSpecification[] allStyles = styleCycSpec
				.findDescendantsOfType(StyleSpecification.class);
		for (int i = 0; i < allStyles.length; i++) {
			StyleSpecification styleSpec = allStyles[i];
			// A null visible flag counts as visible; only an explicit FALSE instance is skipped,
			// and the first other style in descendant order is returned.
			if (styleSpec.getVisible() != Boolean.FALSE) {
				return styleSpec;
			}
		}
		return firstStyle;
	}

	public static void addStyleToModel(VisualizationSpecification vs, StyleSpecification styleSpec) {
		// Falls back to the visualization itself when no container style exists.
		StyleSpecification containerStyleSpec = findContainerStyle(vs);
		if (containerStyleSpec != null) {
			containerStyleSpec.addStyle(styleSpec);
		} else {
			vs.addStyle(styleSpec);
		}
	}

	private static StyleSpecification findContainerStyle(VisualizationSpecification vs) {
		// The cast fails if the spec with id "container" is not a style.
		return (StyleSpecification) vs.getSpecification("container");
	}

	public static EmbeddedSourceSpecification findFirstEmbeddedSourceSpec(VisualizationSpecification vs) {
		EmbeddedSourceSpecification foundSpec = null;
		DataSpecification[] datas = vs.getDataSpecifications();
		// Returns the first embedded source among the top-level data specs, in their stored order.
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] instanceof EmbeddedSourceSpecification) {
				foundSpec = (EmbeddedSourceSpecification) datas[i];
				break;
			}
		}
		return foundSpec;
	}

	/**
	 * returns true if the given elements share the same XYZ expressions
	 * 
	 * @param child
	 * @param parent
	 * @return
	 */
	public static boolean sharesChildElementVariables(ElementSpecification child, ElementSpecification parent) {
		boolean result = false;
		if (child != null && parent != null) {
			VariableSpecification x1 = child.getX();
			VariableSpecification x2 = parent.getX();
			VariableSpecification y1 = child.getY();
			VariableSpecification y2 = parent.getY();
			VariableSpecification z1 = child.getZ();
			VariableSpecification z2 = parent.getZ();
			// Identity comparison: two elements share variables only when each role refers to the
			// same variable object, and null matches null.
			if (x1 == x2 && y1 == y2 && z1 == z2) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isStyleAesForPopPyramid(AestheticSpecification aes) {
		boolean isForPopPyramid = false;
		if (aes != null) {
			// Only the first faceting spec in the tree is checked, and only when its expression is
			// a cross or a dot.
			FacetingSpecification faceting = (FacetingSpecification) 
				TrinityUtil.getFirstSpecByName(aes.getTop(), "faceting");
			if (faceting != null) {
				Specification exSpec = faceting.getExpressionChild();
				// The aesthetic's variable must appear somewhere inside that expression, by
				// identity or by source name.
				if ((exSpec instanceof CrossSpecification)
						|| (exSpec instanceof DotSpecification)) {
					isForPopPyramid = findVariableReference(
							(ExpressionSpecification) exSpec, aes.getVariable());
				}
			}
		}

		return isForPopPyramid;
	}

	// check variable to see if it is in the faceting crossing exp
	private static boolean findVariableReference(ExpressionSpecification exSpec, VariableSpecification varSpec) {
		boolean isIn = false;

		// Recurses through nested expressions; references to non-variables are ignored.
		Specification[] children = exSpec.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof ReferenceSpecification) {
				Specification refSpec = ((ReferenceSpecification) children[i]).getReference();
				if (refSpec instanceof VariableSpecification) {
					if (refSpec == varSpec) {
						isIn = true;
						break;
					} else if (isSameSourceName((VariableSpecification) refSpec, varSpec)) {
						isIn = true;
						break;
					}
				}
			} else if (children[i] instanceof ExpressionSpecification) {
				isIn = findVariableReference((ExpressionSpecification) children[i], varSpec);
				if (isIn) {
					break;
				}
			}
		}

		return isIn;
	}

	// help method
	private static boolean isSameSourceName(VariableSpecification varSpec1, VariableSpecification varSpec2) {
		boolean isSame = false;
		if (varSpec1 instanceof SourceVariableSpecification && varSpec2 instanceof SourceVariableSpecification) {
			SourceVariableSpecification sourceVarSpec1 = (SourceVariableSpecification) varSpec1;
			SourceVariableSpecification sourceVarSpec2 = (SourceVariableSpecification) varSpec2;
			String name1 = sourceVarSpec1.getSourceName();
			String name2 = sourceVarSpec2.getSourceName();
			// A null first name never matches, even against another null name.
			if (name1 != null) {
				isSame = name1.equals(name2);
			}
		}
		return isSame;
	}
	
	public static boolean isIntervalRangeElement(ElementSpecification eleSpec) {
		
		boolean ret = false;
		
		// Only the first "summaryStatistic" in the element's subtree decides, and the spec found
		// under that tag is cast to SummaryStatisticSpecification.
		Specification spec = TrinityUtil.getFirstSpecByName(eleSpec, "summaryStatistic");
		SummaryStatisticSpecification summarySpec = null;
		if (spec != null) {
			summarySpec = (SummaryStatisticSpecification) spec;
			ret = SummaryType.RANGE == summarySpec.getMethod();
		}

		return ret;		
	}
	
	public static boolean isPopulationPyramidElement(ElementSpecification eleSpec) {
		
		boolean isPopPyramid = false;
		
		if (eleSpec == null) {
			return isPopPyramid;
		}
		
		// Any aesthetic that isStyleAesForPopPyramid accepts marks the element; eleSpec must have
		// a non-null aesthetic array.
		AestheticSpecification[] aesSpecs = eleSpec.getAestheticSpecifications();
		for (int i = 0; i < aesSpecs.length; i++) {
			if (TrinityUtil.isStyleAesForPopPyramid(aesSpecs[i])) {
				isPopPyramid = true;
				break;
			}
		}
		
		return isPopPyramid;
		
	}

	public static LinkedList getSpecsByIds(VisualizationSpecification vs, String[] relIds) {
		LinkedList retList = new LinkedList();
		Specification spec = null;
		// Ids that do not resolve, or resolve to non-abstract specs, are dropped; the rest keep
		// the order of relIds.
		for (int i = 0; i < relIds.length; i++) {
			spec = vs.getSpecification(relIds[i]);
			if (spec instanceof AbstractSpecification) {
				retList.add(spec);
			}			
		}
		
		return retList;
	}

	public static Specification getNamedParent(Specification spec, String name) {
		Specification tempSpec = spec;
		// Starts with spec itself, so a spec whose own id type matches is returned directly; null
		// when no ancestor matches.
		while (tempSpec != null) {
			if (tempSpec.getIdType().equals(name)) {
				return tempSpec;
			} else {
				tempSpec = tempSpec.getParent();
			}
		}
		return tempSpec;
	}

	public static boolean isDiagonalChartVisible(GraphSpecification graphSpec) {
		boolean isDiagonalVisible = false;
		// As in getChartElementInDiagonal, more than one coordinates block is taken as a SPLOM;
		// otherwise the diagonal is reported not visible.
		boolean isSplom = graphSpec.getCoordinatesSpecifications().length > 1;
		
		if (isSplom) {
			ElementSpecification eleSpec = getChartElementInDiagonal(graphSpec);
			if (eleSpec != null) {
				isDiagonalVisible = ElementUtil.isVisible(eleSpec, "");
			} 
		}
		return isDiagonalVisible;
	}

	public static boolean isWithinDataFrame(Specification spec) {
		GraphSpecification regionSpec = null;
		if (spec instanceof GraphSpecification) {
			regionSpec = (GraphSpecification) spec;
		} else {
			// The nearest spec tagged "graph", including spec itself, is taken as the data frame.
			regionSpec = (GraphSpecification) getNamedParent(spec, "graph");
		}
		return (regionSpec != null);
	}

	public static void addToContainer(AbstractSpecification spec, StyleSpecification containerStyle) {
		// containerStyle is added to the container of spec's tree; nothing happens if spec is
		// detached or there is no container.
		VisualizationSpecification top = spec.getTop();
		if (top != null) {
			StyleSpecification container = TrinityUtil.getContainerStyle(top);
			if (container != null) {
				container.addStyle(containerStyle);
			}
		}
	}
	
	public static boolean isSpikeIntervalElement(Specification spec) {
		if (!(spec instanceof IntervalSpecification)) {
			return false;
		}
		// Intervals without smooth statistics are ruled out early; otherwise any smooth statistic
		// with spikes equal to TRUE qualifies.
		SmoothStatisticSpecification[] fitSpecs = 
			spec.findDescendantsOfType(
				SmoothStatisticSpecification.class);
		if (fitSpecs.length < 1) {
			return false;
		}
		for (int i = 0; i < fitSpecs.length; i++) {
			SmoothStatisticSpecification fit = fitSpecs[i];
			if (Boolean.TRUE.equals(fit.getSpikes())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isPanelingItem(VisualizationSpecification vs, ISelectedItem item) {
		StyleResolver sr = item.getStyleResolver(vs);
		int type = sr.getObjectType();
		// && binds tighter than ||, so type 44 qualifies on a paneling chart without the
		// facet-level check, while types 8 and 9 also need isWithinPanelingFacetLevel.
		GraphSpecification gSpec = getGraphSpec(vs);	
		// object types: 44 facet level label, 8 and 9 facet labels
		return (isPanelingChart(gSpec)) && 
			((type == 44) ||
				(type == 9 || 
					type == 8) && 
					sr.isWithinPanelingFacetLevel());
	}

	public static boolean isPanelingChart(AbstractSpecification spec) {
		boolean isPanelingChart = false;
		// A chart is paneling when its first graph has a faceting child.
		GraphSpecification gSpec = getGraphSpec(spec);
		if (gSpec != null) {
			isPanelingChart = gSpec.getFacetingChild() != null;
		}

		return isPanelingChart;
	}
	
	public static boolean isPointOnIntervalRangeChart(AbstractSpecification spec) {
		boolean isPointOnIntervalRangeChart = false;
        if (spec != null) {
            if (spec instanceof PointSpecification) {
                PointSpecification ps = (PointSpecification) spec;
                // Points on a graph that contains a RANGE summary interval qualify.
                isPointOnIntervalRangeChart = hasIntervalRangeChart(ps);
            }
        }
        return isPointOnIntervalRangeChart;

    }

	public static boolean isClusteredByRole(GraphSpecification graphSpec, String role) {
		boolean isClustered = false;
		
		// Like isClusteredRole, but the role is resolved from graphSpec's top, so the first graph
		// of the tree is used.
		DimensionSpecification dimSpec = TrinityUtil.getDimensionSpecByRole(graphSpec.getTop(), role);
		if (dimSpec != null) {
			isClustered = dimSpec.getClusterVariable() != null;
		}
		
		return isClustered;
		
	}

	public static boolean isPanelingFacetLevel(FacetLevelSpecification facetLevelSpec) {
		boolean isPanelingLevel = false;
		if (facetLevelSpec != null) {
			isPanelingLevel = true;
			// Any non-null facet level starts as paneling; for SPLOM charts the first levels up to
			// 2 are reserved and are not paneling. A null level would fail when unboxed.
			Integer integer = facetLevelSpec.getLevel();
			boolean isSplom = TrinityUtil.isSPLOMChart(TrinityUtil.getGraphSpec(facetLevelSpec));
			if (isSplom && integer <= 2) {
				isPanelingLevel = false;
			}
		}
		
		return isPanelingLevel;
	}

	public static Specification findFirstDescendantOfType(AbstractSpecification parent, Class type) {
		Specification firstSpec = null;
		// Returns the first entry in findDescendantsOfType order, or null.
		Specification [] specs = parent.findDescendantsOfType(type);
		if (specs != null && specs.length > 0) {
			firstSpec = specs[0];
		}
		return firstSpec;
	}

	public static void addRemoveInset(VisualizationSpecification vs,boolean add) {
		// Both casts run on whatever the first "offset" and "insetTransform" specs are.
		Specification offset = (OffsetAestheticSpecification) 
			TrinityUtil.getFirstSpecByName(vs, "offset");
		boolean offsetExists = (offset != null);
		
		InsetTransformSpecification insetSpec = (InsetTransformSpecification) 
			TrinityUtil.getFirstSpecByName(vs, "insetTransform");
		// Adding sets all four margins of an existing inset to 0.2, or creates a new inset with
		// 0.1 margins on the first coordinates block.
		if (add) {
			if (insetSpec != null) {
				insetSpec.setMaxX(new Double(0.2));
				insetSpec.setMaxY(new Double(0.2));
				insetSpec.setMinX(new Double(0.2));
				insetSpec.setMinY(new Double(0.2));
			} else {
				insetSpec = new InsetTransformSpecification();
				insetSpec.setMaxX(new Double(0.1));
				insetSpec.setMaxY(new Double(0.1));
				insetSpec.setMinX(new Double(0.1));
				insetSpec.setMinY(new Double(0.1));
				// Without a coordinates block the new inset is built but never attached.
				CoordinatesSpecification coordinateSpec = (CoordinatesSpecification) 
					getFirstSpecByName(vs, "coordinates");
				
				if (coordinateSpec != null) {
					coordinateSpec.addCoordinateTransform(insetSpec);
				}
			}
		} else {
			// check if insetSpec exists
			if (insetSpec != null) {			
				// Removal keeps the inset at 0.1 margins while an offset aesthetic still needs it;
				// only without an offset is the inset deleted together with its styles.
				if (offsetExists) {
					insetSpec.setMaxX(new Double(0.1));
					insetSpec.setMaxY(new Double(0.1));
					insetSpec.setMinX(new Double(0.1));
					insetSpec.setMinY(new Double(0.1));
				} else {
					deleteSpecWithStyles(insetSpec);
				}
			} 
		}
	}
	
	public static void removeAllManualLabelingLocationAsNeeded(EditorInfo editorInfo, VisualizationSpecification vs) {
		// Every label-location aesthetic in the tree is removed, not just those touched by a
		// particular edit.
		LabelLocationAestheticSpecification[] labelLocationSpecs = 
			vs.findDescendantsOfType(LabelLocationAestheticSpecification.class);
		
		if (labelLocationSpecs.length > 0) {
			EditorInfo.getDataResolver();
			LabelingSpecification label = null;
			LabelLocationAestheticSpecification specToDelete = null;
			SourceVariableSpecification varSpec = null;
			for (int i = 0; i < labelLocationSpecs.length; i++) {
				specToDelete = labelLocationSpecs[i];
				// The aesthetic's parent must be a LabelingSpecification, and its variable a
				// source variable with a parent.
				label = (LabelingSpecification) specToDelete.getParent();
				label.setConnectingLines(Boolean.FALSE);
				varSpec = (SourceVariableSpecification)specToDelete.getVariable();
				// The aesthetic is detached before its variable, and the variable is then removed
				// from its own parent, so both leave the tree.
				label.remove(specToDelete);
				((AbstractSpecification) varSpec.getParent()).remove(varSpec);
			}
		}
	}	
	
	public static void deleteLegendTargetFor(VisualizationSpecification vs,
			Specification spec) {
			// Only the target is removed; unlike deleteLegendTarget(LegendTargetSpecification), an
			// emptied legend frame stays.
			LegendTargetSpecification targetSpec = FrameUtil.findLegendTargetFor(vs, spec);
			if (targetSpec != null) {
				((LegendSpecification) targetSpec.getParent()).remove(targetSpec);
			}
	}

	public static void deleteSpecWithinSpecs(VisualizationSpecification vs,
			Class outterType, Class innerType) {
			Specification [] outterSpecs = vs.findDescendantsOfType(outterType);
			Specification innerSpec = null;
			for (int i = 0; i < outterSpecs.length; i++) {
				Specification spec = outterSpecs[i];
				// Only the first inner-type spec under each outer spec is removed, with its styles
				// but without legend or cycle cleanup.
				innerSpec = findFirstDescendantOfType((AbstractSpecification) spec, innerType);
				if (innerSpec != null) {
					deleteSpecWithStylesOnly((AbstractSpecification) innerSpec);
				}
			}
	}

	public static void deleteSpecWinthinDimension(
		GraphSpecification graphSpec, String role, Class type) {
		// The dimension for the role must exist; only the first spec of the given type under it is
		// removed.
		AbstractSpecification dimSpec = getDimensionSpecByRole(graphSpec, role);
		Specification deletedSpec = findFirstDescendantOfType(dimSpec, type);
		if (deletedSpec != null) {
			deleteSpecWithStylesOnly((AbstractSpecification) deletedSpec);
		}
	}	

	public static DimensionSpecification addOrReplaceDimension(GraphSpecification graphSpec, String role) {

		VisualizationSpecification vs = graphSpec.getTop();
		// origDimSpec may be null when the role has no dimension yet; xDimSpec must exist because
		// its axis styles are copied and its parent is used.
		DimensionSpecification origDimSpec = getDimensionSpecByRole(graphSpec, role);
		DimensionSpecification xDimSpec = getDimensionSpecByRole(graphSpec, "x");
		
		// The new dimension is created with a default axis, which is read from index 0 below.
		DimensionSpecification dimSpec = new DimensionSpecification(true /* create default axis*/);
		// The old upper margin is carried over; with no old dimension or no margin, it defaults to
		// "5%".
		Length marginLength = (origDimSpec != null && origDimSpec.getUpperMargin() != null) ?
				origDimSpec.getUpperMargin() : new Length("5%");
		dimSpec.setUpperMargin(marginLength);
		AxisSpecification aSpec = (dimSpec.getAxisSpecifications())[0];
		
		////// copy spec ///// 
		
		// axis
		AxisSpecification xAxisSpec = (xDimSpec.getAxisSpecifications().length > 0) ?
				(xDimSpec.getAxisSpecifications())[0] : null;

		// Styles come from the x axis, not from the replaced dimension, and are cloned so the new
		// axis does not share style objects with x.
		StyleSpecification axisStyle = xAxisSpec != null ? (StyleSpecification) xAxisSpec.getStyle() : null;
		if (axisStyle != null) {
			StyleSpecification aStyle = (StyleSpecification)axisStyle.clone();
			TrinityUtil.setStyleForSpecification(graphSpec.getTop(), aSpec, aStyle, "");
		}
		
		// axis ticks
		MajorTicksSpecification aMajorTicks = aSpec.getMajorTickChild();	
		MajorTicksSpecification xAxisTicks = xAxisSpec != null ? xAxisSpec.getMajorTickChild() : null;
		if (xAxisTicks != null) {
			// Each of the three tick style slots is copied only when the x axis has a style there.
			StyleSpecification tickFrameStyle = (StyleSpecification)xAxisTicks.getTickFrameStyle();
			if (tickFrameStyle != null) {
				TrinityUtil.setStyleForSpecification(vs, aMajorTicks, (StyleSpecification)tickFrameStyle.clone(), "tickFrame");
			}
			
			StyleSpecification majorTickStyle = (StyleSpecification) xAxisTicks.getStyle();
			if (majorTickStyle != null) {
				TrinityUtil.setStyleForSpecification(vs, aMajorTicks, (StyleSpecification)majorTickStyle.clone(), "");
			}
			
			StyleSpecification markstyle = (StyleSpecification)xAxisTicks.getMarkStyle();
			if (markstyle != null) {
				TrinityUtil.setStyleForSpecification(vs, aMajorTicks, (StyleSpecification)markstyle.clone(), "mark");
			}
		}

		// axis label		
		LabelSpecification xAxisLabel = xAxisSpec != null ? xAxisSpec.getLabel() : null;
		if (xAxisLabel != null) {
			// The x label is cloned, and its styles are cloned and re-registered in the container
			// so the copy owns separate style objects.
			LabelSpecification origLabelSpec = (LabelSpecification) xAxisLabel.clone();
			StyleSpecification origTextStyle = (StyleSpecification) xAxisLabel.getTextFrameStyle();
			if (origTextStyle != null) {
				TrinityUtil.setStyleForSpecification(vs, origLabelSpec, (StyleSpecification)origTextStyle.clone(), "textFrame");
			}

			StyleSpecification origLabelStyle = (StyleSpecification) xAxisLabel.getStyle();
			if (origLabelStyle != null) {
				TrinityUtil.setStyleForSpecification(vs, origLabelSpec, (StyleSpecification)origLabelStyle.clone(), "");
			}
			aSpec.setLabel(origLabelSpec);
		}
		
		// end copy spec
		
		// remove orig dimension and attach dimSpec to the graph spec
		CoordinatesSpecification coordinatesSpec = (CoordinatesSpecification) xDimSpec.getParent();
		// The dimensions after the old one are taken off and added back after the new one, so the
		// new one keeps the old one's position and role.
		DimensionSpecification[] dims = coordinatesSpec.getDimensionSpecifications();
		// For example, replacing y in [x, y, z] takes z off, removes y, adds the new dimension and
		// then adds z back, giving [x, new, z]. With no old dimension, nothing is removed and the
		// new one is appended at the end.
		ArrayList tail = new ArrayList();
		boolean afterOrig = false;
		for (int i = 0; origDimSpec != null && i < dims.length; i++) {
			if (dims[i] == origDimSpec) {
				afterOrig = true;
			} else if (afterOrig) {
				coordinatesSpec.remove(dims[i]);
				tail.add(dims[i]);
			}
		}
		if (origDimSpec != null) {
			coordinatesSpec.remove(origDimSpec);
		}
		coordinatesSpec.addDimension(dimSpec);
		for (int i = 0; i < tail.size(); i++) {
			coordinatesSpec.addDimension((DimensionSpecification) tail.get(i));
		}

		return dimSpec;
	}

	public static LinkedList getAllTheSpecs(VisualizationSpecification graphSpec,
			Class type) {
		LinkedList list = new LinkedList();
		// Copies the descendants into a fresh list so callers can change the list without touching
		// the tree.
		Specification [] specs = graphSpec.findDescendantsOfType(type);
		for (int i=0; i<specs.length; i++) {
			list.add(specs[i]);
		}
		return list;
	}

	public static String visSpecToString(EditorInfo editorInfo, boolean isSave) throws Exception {
		VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
		String visSpecXml = null;
		StringWriter writer = new StringWriter();
		// Serializes the tree first; the data source text is then spliced into that buffer as
		// plain string edits.
		visSpec.writeXml(writer);
		StringBuffer visST = writer.getBuffer();
		writer.close();

		DataResolverEx dataResolver = EditorInfo.getDataResolver();
		// Data is embedded only when saving and when a resolver with at least one source exists.
		if (isSave && (dataResolver != null)) {
			Collection sources = dataResolver.getSources();
			if ((sources != null) && (sources.size() > 0)) {
				UserSourceSpecification[] userSources = visSpec
						.findDescendantsOfType(UserSourceSpecification.class);
				DataSourceEx source = null;
				// Positions of the first user source tag and of the first variable tags mark where
				// source text belongs.
				int userSourcePos = visST.indexOf("<userSource");
				int usPos = visST.indexOf("<sourceVariable");
				int dvPos = visST.indexOf("<derivedVariable");
				int evPos = visST.indexOf("<expressionVariable");
				// The earliest positive variable tag position ends the span replaced for the first
				// source; if none exists, the span ends one character after the user source tag.
				int insertPos = getPositiveMinimum(usPos, dvPos, evPos);
				insertPos = insertPos <= 0 ? userSourcePos + 1 : insertPos;
				Iterator iterator = sources.iterator();
				// The first source's external data text replaces the span starting at
				// "<userSource"; this requires the user source tag at a position above 0.
				if (( userSourcePos > 0) && (insertPos > 0) && 
						iterator.hasNext()) {
					Object o = iterator.next();
					if (o instanceof DataSourceEx) {
						source = (DataSourceEx) o;
						String insertStr = source.toStringWithExternalData(userSources);
						visST.replace(userSourcePos,insertPos, insertStr);
					}
				}
				// Each further source is inserted before the first "<sourceVariable" in the
				// updated buffer, so it lands after the text of the sources already written.
				while (iterator.hasNext()) {
					insertPos = visST.indexOf("<sourceVariable");
					Object o = iterator.next();
					if (( insertPos > 0) && (o instanceof DataSourceEx)) {
						source = (DataSourceEx) o;
						String insertStr = source.toStringWithExternalData(userSources);
						visST.insert(insertPos,insertStr);
					}
				} 
			}
		}
		visSpecXml = visST.toString();
		return visSpecXml;
	}

	private static int getPositiveMinimum(int i, int j, int k) {
		// Returns the smallest value above 0, or -1 if none. For example, (-1, 40, 25) gives 25
		// and (0, -1, -1) gives -1.
		int dummy = -1;
		dummy = i > 0 ? i : dummy;
		if (j > 0) {
			dummy = (dummy > 0) ? Math.min(j, dummy) : j;
		}
		if (k > 0) {
			dummy = (dummy > 0) ? Math.min(k,dummy) : k;
		}
		
		return dummy;
	}

	public static boolean supportZOrder(VisualizationSpecification mdl, ISelection selection){
		
		boolean isZOrder = false;
		
    	// Exactly one selected item is required, so the loop below runs over a single element in
    	// practice.
    	if (selection == null || selection.getSelectionAmount() != 1){
    		// selection amount is not 1, or selection is empty
    		// 	then we just return. 		
    		return isZOrder;
    	}
 
    	Enumeration iterator = selection.elements();
    	
    	ISelectedItem item = null;
    	while (iterator.hasMoreElements()) {
    		item = (ISelectedItem) iterator.nextElement();
    		if (item != null) {
        		Specification spec = mdl.getSpecification(item.getName());
        		Specification visObject = null;
    		    StyleResolver sr = new StyleResolver(mdl, item);
        		// Legend targets never enable z-ordering.
        		if (spec instanceof LegendTargetSpecification) {
        			continue;
                } 
        		
    		    // The style resolver maps the selection to the spec it draws; a label is judged by
    		    // its parent.
    		    visObject = sr.getSpecForSelection();
                if (visObject instanceof LabelSpecification) {
                	visObject = visObject.getParent();
                }
                // Only specs that implement ZOrderedVisualSpecification support reordering.
                if (visObject != null && visObject instanceof ZOrderedVisualSpecification) {
            		isZOrder = true;
                }
        	}
    	}

		return isZOrder;
	}
	
	public static boolean isCopyAllowed(EditorInfo editorInfo) {
		boolean isCopyAction = false;
		// Copy applies to text only when the text editor exists and has a non-empty selection.
		JTextPane textPane = editorInfo.getTextEditor();
		if (textPane != null) {
			String selText = textPane.getSelectedText();
			if (selText != null) {
				isCopyAction = selText.length() > 0;
			}
		}

		return isCopyAction;

	}

	public static boolean isPointBinning(VisualizationSpecification vs) {
		boolean isBinning = false;
		ElementSpecification eleSpec = null;
		// Binning counts only when a bin statistic sits under a point element; bins under other
		// elements are ignored.
		BinStatisticSpecification[] binSpecs = vs.findDescendantsOfType(BinStatisticSpecification.class);
		for (int i = 0; i < binSpecs.length; i++) {
			eleSpec = binSpecs[i].findAncestorOfType(ElementSpecification.class);
			if (eleSpec instanceof PointSpecification) {
				isBinning = true;
				break;
			} 
		}
		return isBinning;
	}

	public static boolean isTransposedChart(VisualizationSpecification vs) {
		// Any transpose transform anywhere in the tree marks the chart as transposed.
		return vs.findDescendantsOfType(TransposeCoordinateSpecification.class).length > 0;
	}
	
 	public static void removeScalePercentForStackedBar(ElementSpecification eleSpec) {
		// remove the percent scale format
		StatisticSpecification[] statSpecs = eleSpec.getStatistics();
		if (statSpecs != null) {
			// Only the first statistic is removed, then percent scaling on the y axis is turned
			// off.
			StatisticSpecification statSpec = (statSpecs.length > 0) ? eleSpec.getStatistics()[0] : null;
			if (statSpec != null) {
				eleSpec.remove(statSpec);
			}
			
			updateScalingFactor(eleSpec,false);
		}			
	}

	public static void updateScalingFactor(ElementSpecification eleSpec, boolean enableScalingFactor) {
		// Works on the y dimension of the first graph; without one this is a no-op.
		DimensionSpecification dimY = TrinityUtil.getDimensionSpecByRole(eleSpec.getTop(),"y");
		if (dimY == null) return;
		if (enableScalingFactor) {
			AxisSpecification aSpec = dimY.getAxisSpecifications().length > 0 ? 
					(dimY.getAxisSpecifications())[0] : null;
					if (aSpec != null) {
						VariableSpecification varSpec = AxisUtil.variableForAxis(aSpec);
						if (varSpec != null) {
							MajorTicksSpecification mTicks = aSpec.getMajorTickChild();
							FormatSpecification formatSpec = mTicks.getLabelFormatChild();
							// An existing tick label format is reused; otherwise one is built to
							// match the variable's display format, number by default or date-time
							// with the same base format.
							if (formatSpec == null) {
								FormatSpecification displayFormat = varSpec.getDisplayFormatChild();
								if (displayFormat == null || displayFormat instanceof NumberFormatSpecification) {
									formatSpec = new NumberFormatSpecification();
								} else if (displayFormat instanceof DateTimeFormatSpecification) {
									formatSpec = new DateTimeFormatSpecification();
									((DateTimeFormatSpecification)formatSpec).setBaseFormat
										(((DateTimeFormatSpecification) displayFormat).getBaseFormat());
								}
							}
							// Only number formats get the 0.01 scaling factor and "%" suffix; a
							// date-time format is attached without them.
							if (formatSpec != null) {
								if (formatSpec instanceof NumberFormatSpecification) {
									((NumberFormatSpecification) formatSpec).setScalingFactor(0.01);		
									((NumberFormatSpecification) formatSpec).setSuffix("%");
								}
								mTicks.setLabelFormatChild(formatSpec);
							}
							// Reference line values are scaled by 0.01 whenever a y variable
							// exists, even when no number format was set.
							TrinityUtil.rescaleReferenceLineAnnotaion(eleSpec, 0.01);
						}
					}			
		} else {
			// Disabling happens only if a "numberFormat" spec exists under the y dimension; it is
			// removed and reference values are scaled back by 100.
			AbstractSpecification numberFormatSlot = TrinityUtil.getFirstSpecByName(dimY, "numberFormat");
			if (numberFormatSlot != null) {
				((AbstractSpecification) numberFormatSlot.getParent()).remove(numberFormatSlot);
				TrinityUtil.rescaleReferenceLineAnnotaion(eleSpec, 100);
			}
		}
	}

	private static void rescaleReferenceLineAnnotaion(ElementSpecification eleSpec, double factorValue) {
		AbstractSpecification graphSpec = TrinityUtil.getGraphSpec(eleSpec.getTop());
		GuideSpecification guideSpec = null;
		com.qualara.vis.specification.DataValue yValue = null;
		com.qualara.vis.specification.DataValue newValue = null;
		// Only point and line guides with a y value are rescaled. For example, y of 50 with factor
		// 0.01 becomes 0.5, and 0.5 with factor 100 returns to 50.
		GuideSpecification[] guideSpecs = ((GraphSpecification) graphSpec).getGuideSpecifications();
		for (int i = 0; i < guideSpecs.length; i++) {
			guideSpec = guideSpecs[i];
			if (guideSpec instanceof PointGuideSpecification || guideSpec instanceof LineGuideSpecification) {
				yValue = (guideSpec instanceof PointGuideSpecification) ? ((PointGuideSpecification) guideSpec)
						.getY() : ((LineGuideSpecification) guideSpec).getY();
				if (yValue != null) {
					double value = yValue.toDouble() * factorValue;
					newValue = new com.qualara.vis.specification.DataValue(value);
					if (guideSpec instanceof PointGuideSpecification) {
						((PointGuideSpecification) guideSpec).setY(newValue);
					} else {
						((LineGuideSpecification) guideSpec).setY(newValue);
					}
				}
			}
		}
	}

	public static boolean isRegularLine(LineSpecification lineSpec) {
		boolean isRegular = true;
		// A line is regular unless it is a fit line or a normal curve.
		if (TrinityUtil.isFitLineElement(lineSpec) || TrinityUtil.isNormalCurve(lineSpec)) {
			isRegular = false;
		}
		return isRegular;
	}

	public static Specification findFirstNormalCurveSpec(GraphSpecification graph) {
		Specification normalCurve = null;
		Specification[] lineSpecs = graph.findDescendantsOfType(LineSpecification.class);
		for (int i = 0; i < lineSpecs.length; i++) {
			StatisticSpecification[] statSpecs = ((LineSpecification) lineSpecs[i]).getStatistics();
			// As in isNormalCurve, only the first statistic of each line is checked; the first
			// line in descendant order wins.
			StatisticSpecification statSpec = (statSpecs.length > 0) ? statSpecs[0] : null;
			if (statSpec instanceof DistributionStatisticSpecification) {
				normalCurve = lineSpecs[i];
				break;
			}
		}
		return normalCurve;
	}
	
	public static AxisSpecification findAxisByVariable(VariableSpecification varSpec) {
		AxisSpecification ret = null;
		VisualizationSpecification spec = varSpec.getTop();
		AxisSpecification[] axes = 
			spec.findDescendantsOfType(AxisSpecification.class);
		
		for (int i = 0; i < axes.length; i++) {
			AxisSpecification axis = axes[i];
			// Only categorical axes that TemplateSaveHelper does not treat as derived are
			// considered; the axis must use the very same variable object.
			if (!TrinityUtil.isCategoricalAxis(axis) || 
					TemplateSaveHelper.isDerivedAxis(axis)) {
				continue;
			}
			VariableSpecification var = VariableUtil.getVariableForAxis(axis);
			if (var == varSpec) {
				ret = axis;
				break;
			}
		}
		return ret;
	}
		
	public static LegendTargetSpecification findLegendTargetByVariable(VariableSpecification varSpec) {
		LegendTargetSpecification ret = null;
		VisualizationSpecification top = varSpec.getTop();
		LegendTargetSpecification[] legends = 
			top.findDescendantsOfType(LegendTargetSpecification.class);
		// The first legend target whose aesthetic uses varSpec, by identity, is returned.
		for (int i = 0; i < legends.length; i++) {
			LegendTargetSpecification targetSpec = legends[i];
			AestheticSpecification aes = targetSpec.getAesthetic();
			if (aes != null && aes.getVariable() == varSpec) {
				ret = targetSpec;
				break;
			}
		}
		
		return ret;
	}
	
	public static boolean isCustomSorting(DomainSpecification domainSpec) {
		boolean isCustom = false;
		// Custom sorting needs a categorical domain with a simple sort child whose method is
		// CUSTOM.
		if (domainSpec instanceof CategoricalDomainSpecification) {
			SortSpecification sortSpec = ((CategoricalDomainSpecification)domainSpec).getSortChild();
			if (sortSpec instanceof SimpleSortSpecification) {
				SortMethodType methodType = ((SimpleSortSpecification)sortSpec).getSortMethod();
				if (methodType == SortMethodType.CUSTOM) {
					isCustom = true;
				}
			}
		}
		return isCustom;
	}
	
	/**
	 * Get the domain spec for the given var spec.
	 * 
	 * @param spec  the specification whose domain is desired
	 * @return the domain specification, or null if none is found
	 */
	public static DomainSpecification getDomainSpec(VariableSpecification spec) {
		// Delegates without attaching the found domain to the variable.
		return getDomainSpec(spec, false);
	}

	/**
	 * Get the domain spec for the given var spec. If the variable has no own
	 * domain, the domain of its dimension or of a categorical domain that
	 * references the variable is used.
	 * 
	 * @param spec the specification whose domain is desired
	 * @param setDomain whether to attach the found domain spec to the given var spec
	 * 
	 * @return the domain specification, or null if none is found
	 */
	public static DomainSpecification getDomainSpec(VariableSpecification spec, 
			boolean setDomain) {
		DomainSpecification domSpec = null;
		if (spec == null){
			return domSpec;
		}
		// The variable's own domain wins; fallbacks apply only when it has none.
		domSpec = spec.getDomain();
		if (domSpec == null){
			DimensionSpecification ds = AxisUtil.getDimensionForVar(spec);
			// A dimension without a cluster variable supplies its domain; otherwise the
			// categorical domains that reference the variable are searched.
			if (ds != null && ds.getClusterVariable() == null) {
				AbstractSpecification domainSpec = ds.getDomain();
				if (domainSpec instanceof DomainSpecification)
				{
					domSpec = (DomainSpecification)domainSpec;
				}
			} else {
				Specification [] domainSpecs = spec.getTop().findDescendantsOfType(CategoricalDomainSpecification.class);
				for (int i = 0; i < domainSpecs.length; i++) {
					ReferenceSpecification[] refSpecs = 
							domainSpecs[i].findDescendantsOfType(ReferenceSpecification.class);
		
					for (int j = 0; j < refSpecs.length; j++) {
						if (refSpecs[j].getReference() == spec) {
							domSpec = (DomainSpecification)domainSpecs[i];
							// A domain found through a reference is attached to the variable even
							// when setDomain is false.
							spec.setDomain(domSpec);
							return domSpec;
						}
					}
				}
			}
		}
		if (setDomain && domSpec != null) {
			spec.setDomain(domSpec);
		}
		return domSpec;
	}
	
	public static int getNextInterpolationType(GraphSpecification graphSpec, ElementSpecification supressedElement, boolean ignoreSurpressedElement) {

		// usage counts for "linear", "step", "jump", "spline"
		int[] list = new int[4];
		// Counts per method are kept at index 0 linear, 1 step, 2 jump and 3 spline.
		for (int i = 0; i < 4; i++)
			list[i] = 0;

		ElementSpecification[] eleSpecs = graphSpec.getElementSpecifications();
		ElementSpecification eleSpec = null;
		BoundarySpecification lineSpec = null;
		SmoothMethodType method;

		for (int i = 0; i < eleSpecs.length; i++) {
			eleSpec = eleSpecs[i];

			// Only regular lines count, so fit lines and normal curves do not influence the
			// choice.
			if (eleSpec instanceof LineSpecification == false
					|| !TrinityUtil.isRegularLine((LineSpecification) eleSpec)) {
				continue;
			}

			// Lets a caller leave out the element currently being changed from the counts.
			if (ignoreSurpressedElement && eleSpec == supressedElement) {
				continue;
			}

			lineSpec = (BoundarySpecification) eleSpec;
			SmoothStatisticSpecification smoother = getInterpolationSmoother(lineSpec);
			// A line without an interpolation smoother counts as linear.
			method = smoother == null ? SmoothMethodType.LINEAR : smoother.getMethod();
			Boolean showDiscontinuity = lineSpec.getShowDiscontinuity();
			String methodStr = method.toString();
			// A step method on a line that shows discontinuities is counted as a jump.
			if (showDiscontinuity == Boolean.TRUE) {
				methodStr = methodStr.replaceAll("step", "jump");
			}

			if (methodStr.equals("linear")) {
				list[0]++;
			} else if (methodStr.equals("spline")) {
				list[3]++;
			} else {
				// Methods whose text form contains '-' are grouped by the part before it; forms
				// matching none of the cases are not counted.
				int separator = methodStr.indexOf('-');
				if (separator > 0) {
					String mainCategory = methodStr.substring(0, separator);
					if (mainCategory.equals("step"))
						list[1]++;
					else if (mainCategory.equals("jump"))
						list[2]++;
				}
			}
		}

		// The strict comparison picks the least used type, with ties going to the lower index. For
		// example, counts [2, 1, 0, 1] give 2, and [0, 0, 0, 0] give 0.
		int min = 65535, type = 0;

		for (int i = 0; i < 4; i++) {
			if (min > list[i]) {
				min = list[i];
				type = i;
			}
		}

		return type;
	}

	public static Vector getAllTicks(Specification spec, EditorInfo editorInfo) {
		Vector ret = null;
		
		if (spec == null) {
			return ret;
		}
		
		try {
			String type = "";
						
			// The item type queried depends on the spec: tick labels for legend targets, the
			// baseline for axes, and "" otherwise.
			if (spec instanceof LegendTargetSpecification) {
				type = "tickLabel";
			} else if (spec instanceof AxisSpecification) {
				type = "baseline";
			}
			
			ItemInfo itemInfo = ItemPickHelper.getInstance().getItemInfoById(spec.getId(), type, editorInfo);
			
			if (itemInfo != null) {
				// The item info must hold a String[] under ALL_TICKS_KEY; the ticks keep that
				// array's order.
				String[] allTicks = (String[])itemInfo.get(ItemInfo.ALL_TICKS_KEY);
				ret = new Vector(Arrays.asList(allTicks));
			}
		} catch (Exception e) {
			// Any failure is traced and null is returned, the same as a missing item.
			CETracer.printStackTrace(e, MyEditor.debug);
		}
		
		return ret;
	}

	public static RelabelSpecification[] findRelabelSpecs(VariableSpecification varSpec, String value, boolean isTo) {
		StringFormatSpecification strFormatSpec = null;
		ArrayList list = new ArrayList();
		if (varSpec != null) {
			FormatSpecification formatSpec = varSpec.getDisplayFormatChild();
			if (formatSpec instanceof StringFormatSpecification) {
				strFormatSpec = (StringFormatSpecification) formatSpec;
				RelabelSpecification[] relabels = strFormatSpec.getRelabeling();
				for (int i = 0; i < relabels.length; i++) {
					RelabelSpecification relabelSpec = relabels[i];
					// isTo selects whether value is matched against the relabel's target or its
					// source; getFrom or getTo must not return null.
					if (!isTo && relabelSpec.getFrom().equals(value)) {
						list.add(relabelSpec);
					} else if (isTo && relabelSpec.getTo().equals(value)) {
						list.add(relabelSpec);
					}
				}
			}
		}
		RelabelSpecification[] ret = new RelabelSpecification[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ret[i] = (RelabelSpecification) list.get(i);
		}
		return ret;
	}

	public static DescriptionGroupSpecification findDescriptionGroupSpec(ElementSpecification elemSpec) {
		VisualizationSpecification vs = elemSpec.getTop();
		VisSpecificationList vsList = TrinityUtil.getSpecsByName(vs, "descriptionGroup");
		int size = vsList.getLength();
		AbstractSpecification target = null;
		DescriptionGroupSpecification groupSpec = null;
		DescriptionGroupSpecification foundSpec = null;
		// Returns the first descriptionGroup in tree order whose target is elemSpec itself.
		for (int i = 0; i < size; i++) {
			groupSpec = (DescriptionGroupSpecification) vsList.item(i);
			target = (AbstractSpecification) groupSpec.getTarget();
			if (target != null && target == elemSpec) {
				foundSpec = groupSpec;
				break;
			}
		}
		return foundSpec;
	}

	public static boolean isGPLStyleAesthetic(AestheticSpecification aesSpec) {
		// These are the same five aesthetic kinds whose cycles getStyleCycleForElement reads.
		return (aesSpec instanceof ColorAestheticSpecification) || (aesSpec instanceof PatternAestheticSpecification)
				|| (aesSpec instanceof DashAestheticSpecification) || (aesSpec instanceof ShapeAestheticSpecification)
				|| (aesSpec instanceof SizeAestheticSpecification);
	}

	public static VisSpecificationList getStyleSpecsForGPLGroup(StyleResolver resolver, ElementSpecification eleSpec, String styleName) {

		VisSpecificationList styleList = new VisSpecificationList();

		// Each style attribute name maps to one aesthetic kind; when the element lacks that kind,
		// a new aesthetic of it is built from an existing color or shape aesthetic, so this lookup
		// can add aesthetics to the element and legend.
		if ("fill".equals(styleName) || "stroke".equals(styleName) || "color".equals(styleName)
				|| "color2".equals(styleName)) {
			// fill, color, color2 --> <colorAestheticSpecification/>
			// stroke --> <colorAestheticSpecification/>
			ColorAestheticSpecification[] specs = eleSpec
					.findDescendantsOfType(ColorAestheticSpecification.class);
			// Color attribute names split into a stroke group ("stroke", "color2") and a fill
			// group ("fill", "color").
			boolean lookForColorAesForStroke = specs.length > 0
					&& ("stroke".equals(styleName) || "color2".equals(styleName));
			boolean lookForColorAesForFill = specs.length > 0 && ("fill".equals(styleName) || "color".equals(styleName));

			boolean useColor = true;
			if (lookForColorAesForStroke || lookForColorAesForFill) {
				for (ColorAestheticSpecification colorAes : specs) {
					// When the resolver supports fill, a SECONDARY color aesthetic feeds stroke;
					// when it does not, a MAIN one does. MAIN always feeds the fill group.
					boolean isColorSecondaary = ((resolver.supportsFill() && ColorAffectType.SECONDARY == colorAes.getAffect()) || (!resolver.supportsFill() && ColorAffectType.MAIN == colorAes
							.getAffect()));
					lookForColorAesForStroke = isColorSecondaary && ("stroke".equals(styleName) || "color2".equals(styleName));
					lookForColorAesForFill = (ColorAffectType.MAIN == colorAes.getAffect()) && ("fill".equals(styleName) || "color".equals(styleName));

					if (lookForColorAesForFill || lookForColorAesForStroke) {
						// Styles of every matching color aesthetic are collected, and once any
						// matches, no new color aesthetic is created.
						TrinityUtil.walkThroughSpec("style", colorAes.getCycle(), styleList);
						useColor = false;
					}
				}
			}
			// fill, color, color2 --> <shapeAestheticSpecification/>
			if (useColor) {
				ShapeAestheticSpecification[] shapeSpecs = eleSpec
						.findDescendantsOfType(ShapeAestheticSpecification.class);
				// When no color aesthetic matched, a new one is created copying the first existing
				// color aesthetic, or failing that the first shape aesthetic. For example, fill
				// supported, asking for "stroke" and only a MAIN color aesthetic present adds a
				// new SECONDARY color aesthetic.
				if (specs.length > 0) {
					ColorAestheticSpecification colorSpec = createColorAestheticSpec(eleSpec, specs[0], styleName,
							specs[0].getCycle().getExtensionChild());
					TrinityUtil.walkThroughSpec("style", colorSpec.getCycle(), styleList);
				} else if (shapeSpecs.length > 0) {
					ColorAestheticSpecification colorSpec = createColorAestheticSpec(eleSpec, shapeSpecs[0], styleName,
							shapeSpecs[0].getCycle().getExtensionChild());
					TrinityUtil.walkThroughSpec("style", colorSpec.getCycle(), styleList);
				}
			}

		} else if ("pattern".equals(styleName)) {
			// pattern
			// --> <patternAestheticSpecification/>
			PatternAestheticSpecification[] patternSpecs = eleSpec
					.findDescendantsOfType(PatternAestheticSpecification.class);

			// The first existing pattern aesthetic supplies the styles; otherwise a pattern
			// aesthetic is created from the first color or shape aesthetic.
			if (patternSpecs.length > 0) {
				TrinityUtil.walkThroughSpec("style", patternSpecs[0].getCycle(), styleList);
			} else {
				ColorAestheticSpecification[] colorSpecs = eleSpec
						.findDescendantsOfType(ColorAestheticSpecification.class);
				ShapeAestheticSpecification[] shapeSpecs = eleSpec
						.findDescendantsOfType(ShapeAestheticSpecification.class);

				if (colorSpecs.length > 0) {
					PatternAestheticSpecification patternSpec = createPatternAestheticSpec(eleSpec, colorSpecs[0],
							colorSpecs[0].getCycle().getExtensionChild());
					TrinityUtil.walkThroughSpec("style", patternSpec.getCycle(), styleList);
				} else if (shapeSpecs.length > 0) {
					PatternAestheticSpecification patternSpec = createPatternAestheticSpec(eleSpec, shapeSpecs[0],
							shapeSpecs[0].getCycle().getExtensionChild());
					TrinityUtil.walkThroughSpec("style", patternSpec.getCycle(), styleList);
				}
			}
		} else if ("symbol".equals(styleName) || "glyph-angle".equals(styleName)
				|| "glyph-sides".equals(styleName) || "glyph-aspect".equals(styleName)) {
			// symbol, glyph-angle, glyph-sides, glyph-aspect
			// --> <shapeAestheticSpecification/>
			ShapeAestheticSpecification[] specs = eleSpec
					.findDescendantsOfType(ShapeAestheticSpecification.class);
			// Glyph and symbol names all use the shape aesthetic; only a color aesthetic can seed
			// a new one.
			if (specs.length > 0) {
				TrinityUtil.walkThroughSpec("style", specs[0].getCycle(), styleList);
			} else {
				ColorAestheticSpecification[] colorSpecs = eleSpec
						.findDescendantsOfType(ColorAestheticSpecification.class);
				if (colorSpecs.length > 0) {
					ShapeAestheticSpecification shapeSpec = createShapeAestheticSpec(eleSpec, colorSpecs[0], colorSpecs[0].getCycle().getExtensionChild());
					TrinityUtil.walkThroughSpec("style", shapeSpec.getCycle(), styleList);
				}
			}

		} else if ("stroke-dasharray".equals(styleName)) {
			// stroke-dasharray
			// --> <dashAestheticSpecification/>
			DashAestheticSpecification[] specs = eleSpec
					.findDescendantsOfType(DashAestheticSpecification.class);
			// Dash arrays use the dash aesthetic, created from a color or shape aesthetic when
			// missing.
			if (specs.length > 0) {
				TrinityUtil.walkThroughSpec("style", specs[0].getCycle(), styleList);
			} else {
				ColorAestheticSpecification[] colorSpecs = eleSpec
						.findDescendantsOfType(ColorAestheticSpecification.class);
				ShapeAestheticSpecification[] shapeSpecs = eleSpec
						.findDescendantsOfType(ShapeAestheticSpecification.class);
				if (colorSpecs.length > 0) {
					DashAestheticSpecification dashSpec = createDashAestheticSpec(eleSpec, colorSpecs[0],
							colorSpecs[0].getCycle().getExtensionChild());
					TrinityUtil.walkThroughSpec("style", dashSpec.getCycle(), styleList);
				} else if (shapeSpecs.length > 0) {
					DashAestheticSpecification dashSpec = createDashAestheticSpec(eleSpec, shapeSpecs[0],
							shapeSpecs[0].getCycle().getExtensionChild());
					TrinityUtil.walkThroughSpec("style", dashSpec.getCycle(), styleList);
				}

			}
		} else if ("size".equals(styleName) || "stroke-width".equals(styleName)) {
			// size, stroke-width
			// --> <sizeAestheticSpecification/>

			String defaultSize = "5";
			// New size aesthetics get 5pt styles for "size" and 1pt for "stroke-width".
			if ("stroke-width".equals(styleName)) {
				defaultSize = "1";
			}
			SizeAestheticSpecification[] specs = eleSpec
					.findDescendantsOfType(SizeAestheticSpecification.class);
			if (specs.length > 0) {
				TrinityUtil.walkThroughSpec("style", specs[0].getCycle(), styleList);
			} else {
				ColorAestheticSpecification[] colorSpecs = eleSpec
						.findDescendantsOfType(ColorAestheticSpecification.class);
				ShapeAestheticSpecification[] shapeSpecs = eleSpec
						.findDescendantsOfType(ShapeAestheticSpecification.class);
				if (colorSpecs.length > 0) {
					SizeAestheticSpecification sizeSpec = createSizeAestheticSpec(eleSpec, colorSpecs[0],
							colorSpecs[0].getCycle().getExtensionChild(), defaultSize);
					TrinityUtil.walkThroughSpec("style", sizeSpec.getCycle(), styleList);
				} else if (shapeSpecs.length > 0) {
					SizeAestheticSpecification sizeSpec = createSizeAestheticSpec(eleSpec, shapeSpecs[0],
							shapeSpecs[0].getCycle().getExtensionChild(), defaultSize);
					TrinityUtil.walkThroughSpec("style", sizeSpec.getCycle(), styleList);
				}
			}
		}

		return styleList;
	}

	private static int getCycleNumberOfStyles(ElementSpecification elemSpec) {
		// New cycles match the length of the repository's first cycle, or 30 styles when that
		// cycle is missing or empty; the repository itself must exist.
		int size = 30;
		StyleCycleSpecification repository = TrinityUtil.getRepository(elemSpec.getTop());
		CycleSpecification[] cycles = repository.getCycles();
		if (cycles != null && cycles.length > 0) {
			StyleSpecification[] styles = cycles[0].getStyles();
			if (styles != null && styles.length > 0) {
				size = styles.length;
			}
		}
		return size;
	}

	public static boolean isBlendedOverlay(ElementSpecification eleSpec) {
		boolean ret = false;
		
		VariableSpecification xVarSpec = eleSpec.getX();
		if (xVarSpec != null) {
			// Only the x variable decides; the type code comes from VariableUtil.
			int type = VariableUtil.getVariableExpressionType(xVarSpec);
		
			// 1: blend variable expression type
			if (1 == type) {
				ret = true;
			}		
		}
		
		return ret;
		
	}

	public static int[] getBlendedOverlayAestheticIndex(EditorInfo editorInfo, ElementSpecification eleSpec, String[] blendValues) {
		// The default result is a one-slot array holding 0, which also stands for no match.
		int[] ret = new int[1];
		VariableSpecification styleVar = VariableUtil.getFirstSubgroupAestheticVariableSpec(eleSpec);
		if (styleVar == null || blendValues == null || blendValues.length <= 0) {
			return ret;
		}
		
		// The legend tied to the element's first subgroup variable supplies the tick labels.
		LegendTargetSpecification targetSpec = findLegendTargetByVariable(styleVar);
		if (targetSpec != null) {
			ret = new int[1];
			Vector labels = getAllTicks(targetSpec, editorInfo);
			for (int i = 0; labels != null && i < labels.size(); i++) {
				if (blendValues[0].equals(labels.get(i))) {
					// The index is 1-based. For example, ticks ["A", "B"] with blendValues[0] of
					// "B" give 2; only the first blend value is looked up.
					ret[0] = i + 1;
					return ret;
				}
			}
		}
		
		return ret;
		
	}
	
	protected static SizeAestheticSpecification createSizeAestheticSpec(ElementSpecification eleSpec, AestheticSpecification setAesSpec,
			ExtensionSpecification exSpec, String defaultSize) {
		// The new aesthetic reuses the source aesthetic's variable and domain objects.
		SizeAestheticSpecification aesSpec = new SizeAestheticSpecification(setAesSpec.getVariable());
		aesSpec.setDomain(setAesSpec.getDomain());

		CycleSpecification cycleSpec = new CycleSpecification();

		int size = getCycleNumberOfStyles(eleSpec);

		for (int i = 0; i < size; i++) {
			StyleSpecification styleSpec = new StyleSpecification();
			styleSpec.setSize(new Length(defaultSize + "pt"));
			cycleSpec.addStyle(styleSpec);
		}

		StyleCycleSpecification styleCycle = new StyleCycleSpecification(new CycleSpecification[] { cycleSpec });
		// The extension is cloned, so the new cycle does not share it with the source aesthetic's
		// cycle; exSpec must not be null.
		styleCycle.setExtensionChild((ExtensionSpecification) exSpec.clone());
		aesSpec.setCycle(styleCycle);

		// The aesthetic becomes part of the element before the legend is updated.
		eleSpec.addAesthetic(aesSpec);

		//add to legend
		LegendTargetSpecification legendTargetSpec = findLegendTargetByAesthetic(setAesSpec);
		// The new aesthetic is added to the same legend as the source aesthetic, when one exists.
		if (legendTargetSpec != null) {
			LegendSpecification legendSpec = (LegendSpecification) legendTargetSpec.getParent();
			legendSpec.addLegendTarget(aesSpec);
		}

		return aesSpec;
	}

	protected static ColorAestheticSpecification createColorAestheticSpec(ElementSpecification eleSpec, AestheticSpecification setAesSpec,
			String styleName, ExtensionSpecification exSpec) {
		ColorAestheticSpecification aesSpec = new ColorAestheticSpecification(setAesSpec.getVariable());
		aesSpec.setDomain(setAesSpec.getDomain());

		// Stroke-type names create a SECONDARY color aesthetic, all other names a MAIN one.
		if ("stroke".equals(styleName) || "color2".equals(styleName)) {
			aesSpec.setAffect(ColorAffectType.SECONDARY);
		} else {
			aesSpec.setAffect(ColorAffectType.MAIN);
		}

		// SECONDARY styles start opaque black and MAIN styles start fully transparent (alpha 0).
		Color defaultColor = (ColorAffectType.SECONDARY == aesSpec.getAffect()) ? new Color(0, 0, 0) : new Color(0,
				0, 0, 0);

		CycleSpecification cycleSpec = new CycleSpecification();

		int size = getCycleNumberOfStyles(eleSpec);

		for (int i = 0; i < size; i++) {
			StyleSpecification styleSpec = new StyleSpecification();
			styleSpec.setColor(defaultColor);
			cycleSpec.addStyle(styleSpec);
		}

		StyleCycleSpecification styleCycle = new StyleCycleSpecification(new CycleSpecification[] { cycleSpec });
		styleCycle.setExtensionChild((ExtensionSpecification) exSpec.clone());
		aesSpec.setCycle(styleCycle);

		eleSpec.addAesthetic(aesSpec);

		//add to legend
		LegendTargetSpecification legendTargetSpec = findLegendTargetByAesthetic(setAesSpec);
		if (legendTargetSpec != null) {
			LegendSpecification legendSpec = (LegendSpecification) legendTargetSpec.getParent();
			legendSpec.addLegendTarget(aesSpec);
		}
		
		return aesSpec;
	}

	protected static ShapeAestheticSpecification createShapeAestheticSpec(ElementSpecification eleSpec, AestheticSpecification setAesSpec,
			ExtensionSpecification exSpec) {
		ShapeAestheticSpecification aesSpec = new ShapeAestheticSpecification(setAesSpec.getVariable());
		aesSpec.setDomain(setAesSpec.getDomain());

		CycleSpecification cycleSpec = new CycleSpecification();

		int size = getCycleNumberOfStyles(eleSpec);

		for (int i = 0; i < size; i++) {
			StyleSpecification styleSpec = new StyleSpecification();
			// Every style of the new shape cycle starts with a circle symbol.
			styleSpec.setSymbol(SymbolType.CIRCLE);
			cycleSpec.addStyle(styleSpec);
		}

		StyleCycleSpecification styleCycle = new StyleCycleSpecification(new CycleSpecification[] { cycleSpec });
		styleCycle.setExtensionChild((ExtensionSpecification) exSpec.clone());
		aesSpec.setCycle(styleCycle);

		eleSpec.addAesthetic(aesSpec);

		//add to legend
		LegendTargetSpecification legendTargetSpec = findLegendTargetByAesthetic(setAesSpec);
		if (legendTargetSpec != null) {
			LegendSpecification legendSpec = (LegendSpecification) legendTargetSpec.getParent();
			legendSpec.addLegendTarget(aesSpec);
		}
		
		return aesSpec;
	}

	protected static DashAestheticSpecification createDashAestheticSpec(ElementSpecification eleSpec, AestheticSpecification setAesSpec,
			ExtensionSpecification exSpec) {
		DashAestheticSpecification aesSpec = new DashAestheticSpecification(setAesSpec.getVariable());
		aesSpec.setDomain(setAesSpec.getDomain());

		CycleSpecification cycleSpec = new CycleSpecification();

		int size = getCycleNumberOfStyles(eleSpec);

		for (int i = 0; i < size; i++) {
			// Dash styles are left empty, with no dash attributes set.
			cycleSpec.addStyle(new StyleSpecification());
		}

		StyleCycleSpecification styleCycle = new StyleCycleSpecification(new CycleSpecification[] { cycleSpec });
		styleCycle.setExtensionChild((ExtensionSpecification) exSpec.clone());
		aesSpec.setCycle(styleCycle);

		eleSpec.addAesthetic(aesSpec);

		//add to legend
		LegendTargetSpecification legendTargetSpec = findLegendTargetByAesthetic(setAesSpec);
		if (legendTargetSpec != null) {
			LegendSpecification legendSpec = (LegendSpecification) legendTargetSpec.getParent();
			legendSpec.addLegendTarget(aesSpec);
		}
		
		return aesSpec;
	}

	protected static PatternAestheticSpecification createPatternAestheticSpec(ElementSpecification eleSpec, AestheticSpecification setAesSpec,
			ExtensionSpecification exSpec) {
		PatternAestheticSpecification aesSpec = new PatternAestheticSpecification(setAesSpec.getVariable());
		aesSpec.setDomain(setAesSpec.getDomain());

		CycleSpecification cycleSpec = new CycleSpecification();

		int size = getCycleNumberOfStyles(eleSpec);

		for (int i = 0; i < size; i++) {
			StyleSpecification styleSpec = new StyleSpecification();
			// Every style of the new pattern cycle starts at pattern index 0.
			styleSpec.setPatternIndex(0);
			cycleSpec.addStyle(styleSpec);
		}

		StyleCycleSpecification styleCycle = new StyleCycleSpecification(new CycleSpecification[] { cycleSpec });
		styleCycle.setExtensionChild((ExtensionSpecification) exSpec.clone());
		aesSpec.setCycle(styleCycle);

		eleSpec.addAesthetic(aesSpec);

		//add to legend
		LegendTargetSpecification legendTargetSpec = findLegendTargetByAesthetic(setAesSpec);
		if (legendTargetSpec != null) {
			LegendSpecification legendSpec = (LegendSpecification) legendTargetSpec.getParent();
			legendSpec.addLegendTarget(aesSpec);
		}
		
		return aesSpec;
	}
	
	public static LegendTargetSpecification findLegendTargetByAesthetic(AestheticSpecification aesSpec) {
		LegendTargetSpecification ret = null;
		VisualizationSpecification top = aesSpec.getTop();
		LegendTargetSpecification[] legends = 
			top.findDescendantsOfType(LegendTargetSpecification.class);
		for (int i = 0; i < legends.length; i++) {
			LegendTargetSpecification targetSpec = legends[i];
			AestheticSpecification aes = targetSpec.getAesthetic();
			// Matches by identity of the aesthetic object; the first such legend target in tree
			// order wins.
			if (aes == aesSpec) {
				ret = targetSpec;
				break;
			}
		}
		
		return ret;
	}

	public static boolean isAggregatedChart(VisualizationSpecification vs) {

		boolean ret = false;
		VariableSpecification[] varSpec = vs.getVariableSpecifications();
		ExtensionSpecification exSpec = null;

		// Any variable with a "statistic" entry in its extension marks the chart as aggregated;
		// the loop keeps scanning after a hit, which does not change the result.
		for (int i = 0; i < varSpec.length; i++) {
			exSpec = varSpec[i].getExtensionChild();
			if (exSpec != null && exSpec.get("statistic") != null) {
				ret = true;
			}
		}
		return ret;
	}
	
	public static boolean isDualAxis(GraphSpecification graph, String role) {
		boolean isDualAxis = false;
		// The x role never counts as a dual axis.
		if (role.equals("x")) {
			return isDualAxis;
		}
		
		int axisDimensionCount = 0;

		CoordinatesSpecification[] cSpecs = graph.getCoordinatesSpecifications();
		
		// Counts coordinates blocks whose dimension for the role carries an axis. For example, two
		// blocks each with a y axis give 2 and a dual axis; three such blocks give 3 and false.
		for (int i = 0; i < cSpecs.length; i++) {
			DimensionSpecification dimSpec = getDimensionSpecByRole(cSpecs[i], role);
			if (dimSpec != null) {
				AxisSpecification[] axisSpec = dimSpec.findDescendantsOfType(AxisSpecification.class);
				if (axisSpec != null && axisSpec.length > 0) {
					axisDimensionCount++;
				}
			}
		}
		
		if (axisDimensionCount == 2) {
			isDualAxis = true;
		}
		
		return isDualAxis;
	}

}
