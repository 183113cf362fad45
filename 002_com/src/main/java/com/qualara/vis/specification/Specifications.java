/*
 * Turns a type keyword, together with the DOM element that carries it, into a new, mostly empty
 * specification object. The work is done by one long chain of string comparisons in make, which is
 * tried in order; the first match creates the object. A few branches also read an attribute or the
 * text content of the element to supply constructor arguments, and size and colorComponent hand
 * off to private helpers that set a sub-type. Any keyword not in the chain raises
 * UnknownTypeException. The factory keeps no state, so its single shared instance can be used from
 * anywhere; a separate static helper collects the ids of an array of variables.
 */
package com.qualara.vis.specification;

import com.qualara.vis.exception.UnknownTypeException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.aesthetic.BooleanMappingSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.ColorMappingSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashMappingSpecification;
import com.qualara.vis.specification.aesthetic.DoubleMappingSpecification;
import com.qualara.vis.specification.aesthetic.ImageAestheticSpecification;
import com.qualara.vis.specification.aesthetic.IntegerMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelLocationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.LengthMappingSpecification;
import com.qualara.vis.specification.aesthetic.OffsetAestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeType;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StringMappingSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SymbolMappingSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.AxisTransformParameterSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.FishEyeTransformSpecification;
import com.qualara.vis.specification.coordinate.FunctionalTransformSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.coordinate.RotationTransformSpecification;
import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.data.AggregateSpecification;
import com.qualara.vis.specification.data.DataReductionSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.ReshapeSourceSpecification;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.data.StreamingSourceSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.FixedDateIntervalSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMoveSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.BlendSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.DotSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.ElapsedTimeFormatSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.format.UnitRuleSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.MapGuideLayerSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.DragElementSpecification;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.Interactive3dRotationSpecification;
import com.qualara.vis.specification.interaction.FacetSortControllerSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;
import com.qualara.vis.specification.interaction.PanAndZoomSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.interaction.RectangleGuideControllerSpecification;
import com.qualara.vis.specification.interaction.SwingControllerSpecification;
import com.qualara.vis.specification.interaction.TableScrollSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.resources.ImageResourceSpecification;
import com.qualara.vis.specification.resources.ResourcesSpecification;
import com.qualara.vis.specification.statistic.AggregateStatisticSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.ClusteringStatisticSpecification;
import com.qualara.vis.specification.statistic.CollectRowsStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.FixedWindowDensityStatisticSpecification;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.NearestNeighborDensityStatisticSpecification;
import com.qualara.vis.specification.statistic.ParetoAcceptanceStatisticSpecification;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.ReplicateStatisticSpecification;
import com.qualara.vis.specification.statistic.SOMStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.TreeLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.specification.statistic.WhenStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.FixedNodeSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.HideSingleNodesSpecification;
import com.qualara.vis.specification.statistic.graph.InitialSpecification;
import com.qualara.vis.specification.statistic.graph.MoveSpecification;
import com.qualara.vis.specification.statistic.graph.PolarizeSpecification;
import com.qualara.vis.specification.statistic.graph.RandomizeSpecification;
import com.qualara.vis.specification.statistic.graph.SwapSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.LocaleUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stateless implementation of SpecificationFactory: it has no instance fields, and every call to
 * make builds new objects, so one shared instance can serve all callers without locking.
 */
public class Specifications implements SpecificationFactory {        
	
	/**
	 * Created eagerly when the class is initialised, so getInstance never returns null and needs
	 * no lazy-init or synchronisation logic.
	 */
	private final static Specifications instance = new Specifications();

	/**
	 * Private so that the static field above is the only instance; callers must go through
	 * getInstance.
	 */
	private Specifications() {}
	 
	/**
	 * Returns the same object on every call; callers may compare it by identity or cache it.
	 */
	public static Specifications getInstance() {
		return instance;
	}	

	/**
	 * The ids of the given variables, in the same order.
	 */
	public static String[] getVariableIds(VariableSpecification[] variables) {
		// The output array is sized from the input, so an empty input gives an empty array and a
		// null array throws NullPointerException here. A null entry inside the array throws when
		// its getId is called, so callers must pass fully populated arrays. Example: variables
		// whose ids are "x" and "y" give {"x", "y"}.
		final String[] ids = new String[variables.length];
		for (int i = 0; i < variables.length; i++) {
			// Index i of the result always matches index i of the input, which lets callers pair
			// ids back to variables by position.
			ids[i] = variables[i].getId();
		}
		return ids;
	}
    
	/**
	 * Matching uses String.equals, so it is case-sensitive and exact: "point" matches but "Point"
	 * or " point" fall through to the exception. A null type throws NullPointerException at the
	 * first comparison. The element is read only for alternateLabel, description, text, location,
	 * size, facetLevel and colorComponent; for every other type it is ignored, so the result
	 * depends on the keyword alone. Branches are tested top to bottom, so when one keyword appears
	 * twice only the first branch ever runs.
	 */
	public AbstractSpecification make(String type, Element element) throws VisualizationSpecificationException {
		// Every branch either assigns this or throws, which is what lets the compiler accept the
		// single return at the end without an initial value.
		AbstractSpecification result;
        
		// Same result type as the graphLayoutStatistic branch further down; both keywords create a
		// GraphLayoutStatisticSpecification.
		if (type.equals("graphLayout")) {
			result = new GraphLayoutStatisticSpecification();
		}
		else if (type.equals("hideSingleNodes")) {
			result = new HideSingleNodesSpecification();
		}		
		else if (type.equals("fixedNode")) {
			result = new FixedNodeSpecification();
		}
		else if (type.equals("filter")) {
			result = new FilterSpecification();
		}
		else if (type.equals("aggregate")) {
			result = new AggregateSpecification();
		}
		else if (type.equals("dataReduction")) {
			result = new DataReductionSpecification();
		}
		else if (type.equals("resources")) {
			result = new ResourcesSpecification();
		}
		else if (type.equals("imageResource")) {
			result = new ImageResourceSpecification();
		}		
		else if (type.equals("initial")) {
			result = new InitialSpecification();
		}		
		else if (type.equals("randomize")) {
			result = new RandomizeSpecification();
		}		
		else if (type.equals("swap")) {
			result = new SwapSpecification();
		}		
		else if (type.equals("polarize")) {
			result = new PolarizeSpecification();
		}		
		else if (type.equals("move")) {
			result = new MoveSpecification();
		}
		else if (type.equals("streamingSource")) {
			result = new StreamingSourceSpecification();
		}
		else if (type.equals("style")) {
			result = new StyleSpecification();
		}
		else if (type.equals("styleReference")) {
			// References are one class parameterised by what they point at; here the kind is
			// "style", while variableReference, dimensionReference, domainReference and
			// domainVariable pass other kinds.
			result = new ReferenceSpecification("style");
		}				
		else if (type.equals("tukeyStatistic")) {
			result = new TukeyStatisticSpecification();
		}		
		else if (type.equals("paretoAcceptanceStatistic")) {
			result = new ParetoAcceptanceStatisticSpecification();
		}				
		else if (type.equals("binStatistic")) {
			result = new BinStatisticSpecification();
		}
		else if (type.equals("linkStatistic")) {
			result = new LinkStatisticSpecification();
		}
		else if (type.equals("collectRowsStatistic")) {
			result = new CollectRowsStatisticSpecification();
		}
		else if (type.equals("distributionStatistic")) {
			result = new DistributionStatisticSpecification();
		}
		else if (type.equals("graphLayoutStatistic")) {
			result = new GraphLayoutStatisticSpecification();
		}	
		else if (type.equals("regionStatistic")) {
			result = new RegionStatisticSpecification();
		}	
		else if (type.equals("smoothStatistic")) {
			result = new SmoothStatisticSpecification();
		}		
		else if (type.equals("treeLayoutStatistic")) {
			result = new TreeLayoutStatisticSpecification();
		}		
		else if (type.equals("graph")) {
			result = new GraphSpecification();
		}
		else if (type.equals("container")) {
			result = new ContainerFrameSpecification();
		}
		else if (type.equals("labelFrame")) {
			result = new LabelFrameSpecification();
		}
		else if (type.equals("label")) {
			result = new LabelSpecification();
		}
		else if (type.equals("alternateLabel")) {
			// DOM getAttribute returns an empty string, not null, when the attribute is missing,
			// so LocaleUtils.getLocale receives "" for an alternate label written without a lang
			// attribute.
			String lang = element.getAttribute("lang");
			result = new AlternateLabelSpecification(LocaleUtils.getLocale(lang));
		}
		else if (type.equals("descriptionGroup")) {
			result = new DescriptionGroupSpecification();
		}
		else if (type.equals("description")) {
			// As with lang above, a missing name attribute reaches the constructor as an empty
			// string rather than null.
			result = new DescriptionSpecification(element.getAttribute("name"));
		}
		else if (type.equals("text")) {
			// Only the first child node supplies the text. If the content is split over several
			// nodes, for example text followed by a CDATA section, only the first part is kept.
			Node firstChild = element.getFirstChild();
			String text;
			// An element with no children, such as an empty text element, yields an empty string
			// instead of a null value.
			if (firstChild == null) 
				text = "";
			else
				text = firstChild.getNodeValue();
			result = new TextSpecification(text);				
		}
		else if (type.equals("location")) {
			String part = element.getAttribute("part");
			// The raw part attribute (an empty string if absent) is resolved through
			// LocationPartType.get together with the class to look it up in; how an unknown value
			// is handled is decided there, not here.
			result = new LocationSpecification(LocationPartType.get(part, LocationPartType.class));				
		}
		else if (type.equals("shape")) {
			result = new ShapeAestheticSpecification();
		}
		else if (type.equals("size")) {
			// Delegated because the size sub-type comes from the element's type attribute; see
			// makeSizeAestheticSpecification.
			result = makeSizeAestheticSpecification(element);				
		}
		else if (type.equals("dot")) {
			result = new DotSpecification();
		}		
		else if (type.equals("unity")) {
			result = new UnitySpecification();
		}
		else if (type.equals("cross")) {
			result = new CrossSpecification();
		}		
		else if (type.equals("nest")) {
			result = new NestSpecification();
		}		
		else if (type.equals("blend")) {
			result = new BlendSpecification();
		}		
		else if (type.equals("faceting")) {
			result = new FacetingSpecification();
		}		
		else if (type.equals("coordinates")) {
			result = new CoordinatesSpecification();
		}		
		else if (type.equals("legend")) {
			result = new LegendSpecification();
		}		
		else if (type.equals("legendTarget")) {
			result = new LegendTargetSpecification();
		}		
		else if (type.equals("dimension")) {
			result = new DimensionSpecification();
		}
		else if (type.equals("summaryStatistic")) {
			result = new SummaryStatisticSpecification();
		}
		else if (type.equals("clusteringStatistic")) {
			result = new ClusteringStatisticSpecification();
		}
		else if (type.equals("mapStatistic")) {
			result = new MapStatisticSpecification();
		}
		else if (type.equals("transparency")) {
			result = new TransparencyAestheticSpecification();
		}
		else if (type.equals("split")) {
			result = new SplitAestheticSpecification();
		}
		else if (type.equals("offset")) {
			result = new OffsetAestheticSpecification();
		}
		else if (type.equals("colorMapping")) {
			result = new ColorMappingSpecification();
		}
		else if (type.equals("lengthMapping")) {
			result = new LengthMappingSpecification();
		}
		else if (type.equals("doubleMapping")) {
			result = new DoubleMappingSpecification();
		}
		else if (type.equals("booleanMapping")) {
			result = new BooleanMappingSpecification();
		}
		else if (type.equals("stringMapping")) {
			result = new StringMappingSpecification();
		}
		else if (type.equals("integerMapping")) {
			result = new IntegerMappingSpecification();
		}
		else if (type.equals("dashMapping")) {
			result = new DashMappingSpecification();
		}
		else if (type.equals("symbolMapping")) {
			result = new SymbolMappingSpecification();
		}
		else if (type.equals("pattern")) {
			result = new PatternAestheticSpecification();
		}
		else if (type.equals("styleBy")) {
			result = new StyleAestheticSpecification();
		}
		else if (type.equals("styleCycle")) {
			result = new StyleCycleSpecification();
		}				
		else if (type.equals("cycle")) {
			result = new CycleSpecification();
		}		
		else if (type.equals("area")) {
			result = new AreaSpecification();
		}
		else if (type.equals("interval")) {
			result = new IntervalSpecification();
		}
		else if (type.equals("line")) {
			result = new LineSpecification();
		}
		else if (type.equals("link")) {
			// "link" and "edge" are aliases: both produce the same EdgeSpecification.
			result = new EdgeSpecification();
		}
		else if (type.equals("edge")) {
			result = new EdgeSpecification();
		}
		else if (type.equals("point")) {
			result = new PointSpecification();
		}
		else if (type.equals("polygon")) {
			result = new PolygonSpecification();
		}
		else if (type.equals("schema")) {
			result = new SchemaSpecification();
		}
		else if (type.equals("path")) {
			result = new PathSpecification();
		}
		else if (type.equals("color")) {
			result = new ColorAestheticSpecification();
		}		
		else if (type.equals("transposeTransform")) {
			result = new TransposeCoordinateSpecification();
		}
		else if (type.equals("polarTransform")) {
			result = new PolarTransformSpecification();
		}		
		else if (type.equals("rectangularTransform")) {
			result = new RectangularCoordinateSpecification();
		}
		else if (type.equals("obliqueTransform")) {
			result = new ObliqueCoordinateSpecification();
		}
		else if (type.equals("sourceVariable")) {
			result = new SourceVariableSpecification();
		}
		else if (type.equals("axis")) {
			result = new AxisSpecification();
		}
		else if (type.equals("majorTicks")) {
			result = new MajorTicksSpecification();
		}
		else if (type.equals("minorTicks")) {
			result = new MinorTicksSpecification();
		}
		else if (type.equals("gridline")) {
			result = new GridlineSpecification();
		}
		else if (type.equals("scale")) {
			result = new ScaleSpecification();
		}
		else if (type.equals("popup")) {
			result = new PopupSpecification();
		}
		else if (type.equals("dragElement")) {
			result = new DragElementSpecification();
		}
		else if (type.equals("brushing")) {
			// Unlike most branches, this constructor takes an argument, and it is passed null
			// here.
			result = new BrushingSpecification(null);
		}
		else if (type.equals("lineGuideController")) {
			result = new LineGuideControllerSpecification();
		}
		else if (type.equals("rectangleGuideController")) {
			result = new RectangleGuideControllerSpecification();
		}
		else if (type.equals("drillDown")) {
			result = new DrillDownSpecification();
		}
		else if (type.equals("animation")) {
			result = new AnimationSpecification();
		}				
		else if (type.equals("facetLayout")) {
			result = new FacetLayoutSpecification();
		}	
		else if (type.equals("facetLevel")) {
			// Read as a string; an absent attribute arrives as "".
			String level = element.getAttribute("level");
			// new Integer(String) parses the attribute as a decimal int: "2" gives level 2, while
			// "", "two" or a value beyond int range throws NumberFormatException. That exception
			// is unchecked and is not caught here, so it reaches the caller of make instead of a
			// VisualizationSpecificationException.
			result = new FacetLevelSpecification(new Integer(level));
		}
		else if (type.equals("format")) {
			result = new FormatSpecification();
		}
		else if (type.equals("numberFormat")) {
			result = new NumberFormatSpecification();
		}
		else if (type.equals("stringFormat")) {
			result = new StringFormatSpecification();
		}
		else if (type.equals("dateTimeFormat")) {
			result = new DateTimeFormatSpecification();
		}
		else if (type.equals("unitRule")) {
			result = new UnitRuleSpecification();
		}
		else if (type.equals("intervalDomain")) {
			result = new IntervalDomainSpecification();
		}		
		else if (type.equals("categoricalDomain")) {
			result = new CategoricalDomainSpecification();
		}
		else if (type.equals("variableReference")) {
			// variableReference and domainVariable both create a reference whose kind is
			// "variable", so either keyword produces an equivalent object.
			result = new ReferenceSpecification("variable");				
		}
		else if (type.equals("dimensionReference")) {
			result = new ReferenceSpecification("dimension");				
		}		
		else if (type.equals("range")) {
			result = new RangeSpecification();
		}
		else if (type.equals("list")) {
			// "list" and "categories" are aliases; both create a FixedCategorySpecification.
			result = new FixedCategorySpecification();
		}
		else if (type.equals("domainReference")) { 
			// Domains are referenced by kind "domain", separate from the "dimension" and
			// "variable" reference kinds above.
			result = new ReferenceSpecification("domain");				
		}
		else if (type.equals("domainVariable")) {
			result = new ReferenceSpecification("variable");				
		}		
		else if (type.equals("sortMove")) {
			result = new SortMoveSpecification();				
		}		
		else if (type.equals("simpleSort")) {
			result = new SimpleSortSpecification();				
		}		
		else if (type.equals("statisticSort")) {
			result = new StatisticSortSpecification();					
		}		
		else if (type.equals("categories")) {
			result = new FixedCategorySpecification();				
		}
		else if (type.equals("relabel")) {
			result = new RelabelSpecification();				
		}
		else if (type.equals("expressionVariable")) {
			result = new ExpressionVariableSpecification();				
		}
		else if (type.equals("derivedVariable")) {
			result = new DerivedVariableSpecification();				
		}
		else if (type.equals("functionGuide")) {
			result = new FunctionGuideSpecification();				
		}
		else if (type.equals("frameGuide")) {
			result = new FrameGuideSpecification();				
		}
		else if (type.equals("pointGuide")) {
			result = new PointGuideSpecification();				
		}
		else if (type.equals("planeGuide")) {
			result = new PlaneGuideSpecification();				
		}
		else if (type.equals("lineGuide")) {
			result = new LineGuideSpecification();				
		}
		else if (type.equals("rectangleGuide")) {
			result = new RectangleGuideSpecification();				
		}
		else if (type.equals("colorComponent")) {
			// Delegated because the colour component comes from the element's type attribute; see
			// makeColorComponentAestheticSpecification.
			result = makeColorComponentAestheticSpecification(element);
		}
		else if (type.equals("visibility")) {
			result = new VisibilityAestheticSpecification();				
		}
		else if (type.equals("dash")) {
			result = new DashAestheticSpecification();				
		}
		else if (type.equals("labeling")) {
			// Created with both constructor arguments null; anything further has to be filled in
			// after construction.
			result = new LabelingSpecification(null, null);				
		}
		else if (type.equals("rotation")) {
			result = new RotationAestheticSpecification();				
		}		
		else if (type.equals("embeddedSource")) {
			result = new EmbeddedSourceSpecification();				
		}	
		else if (type.equals("delimitedFileSource")) {
			result = new DelimitedFileSourceSpecification();				
		}	
		else if (type.equals("userSource")) {
			result = new UserSourceSpecification();				
		}	
		else if (type.equals("databaseSource")) {
			result = new DatabaseSourceSpecification();				
		}	
		else if (type.equals("savFileSource")) {
			result = new SavFileSourceSpecification();
		}
		else if (type.equals("streamingSource")) {
			result = new StreamingSourceSpecification();				
		}	
		else if (type.equals("conditionalStyle")) {
			// A conditional style is seeded with a fresh, empty StyleSpecification and a fixed
			// string literal; nothing from the element is used.
			result = new ConditionalStyleSpecification(new StyleSpecification(), "now");				
		}
		else if (type.equals("axisTransformParameter")) {
			result = new AxisTransformParameterSpecification();
		}	
		else if (type.equals("fishEyeTransform")) {
			result = new FishEyeTransformSpecification();
		}
		else if (type.equals("functionalTransform")) {
			result = new FunctionalTransformSpecification();
		}
		else if (type.equals("insetTransform")) {
			result = new InsetTransformSpecification();
		}
		else if (type.equals("mapProjection")) {
			result = new MapProjectionSpecification();
		}
		else if (type.equals("parallelCoordinatesTransform")) {
			result = new ParallelCoordinatesSpecification();
		}
		else if (type.equals("reflectionTransform")) {
			result = new ReflectionCoordinateSpecification();
		}
		else if (type.equals("rotationTransform")) {
			result = new RotationTransformSpecification();
		}		
		else if (type.equals("sameRatioTransform")) {
			result = new SameRatioCoordinateSpecification();
		}				
		else if (type.equals("transposeCoordinate")) {
			result = new TransposeCoordinateSpecification();
		}
		else if (type.equals("aggregation")) {
			// AggregationSpecification comes from this package and is distinct from the
			// AggregateSpecification and AggregateStatisticSpecification created for the
			// "aggregate" and "aggregateStatistic" keywords.
			result = new AggregationSpecification();
		}
		else if (type.equals("dateInterval")) {
			result = new FixedDateIntervalSpecification();				
		}
		else if (type.equals("attach")) {
			result = new AttachSpecification();				
		}
		else if (type.equals("mapGuideLayer")) {
			result = new MapGuideLayerSpecification();				
		}
		else if (type.equals("extension")) {
			// Like ReferenceSpecification, ConditionalStyleSpecification and
			// AggregationSpecification, this and TokenMappingSpecification below come from this
			// same package and so need no import.
			result = new ExtensionSpecification();
		}		
		else if (type.equals("tokenMapping")) {
			result = new TokenMappingSpecification();
		}		
		else if (type.equals("elapsedTimeFormat")) {
			result = new ElapsedTimeFormatSpecification();
		}	
		else if (type.equals("labelLocation")) {
			result = new LabelLocationAestheticSpecification();
		}
		else if (type.equals("position")) {
			result = new PositionSpecification();
		}
		else if (type.equals("reshapeSource")) {
			result = new ReshapeSourceSpecification();
		}	
		else if (type.equals("aggregateStatistic")) {
			result = new AggregateStatisticSpecification();
		}
		else if (type.equals("panAndZoom")) {
			result = new PanAndZoomSpecification();
		}
		else if (type.equals("tableScroll")) {
			result = new TableScrollSpecification();
		}
		else if (type.equals("fixedWindowDensityStatistic")) {
			result = new FixedWindowDensityStatisticSpecification();
		}	
		else if (type.equals("nearestNeighborDensityStatistic")) {
			result = new NearestNeighborDensityStatisticSpecification();
		}
		else if (type.equals("interactive3dRotation")) {
			result = new Interactive3dRotationSpecification();				
		}	
		else if (type.equals("where")) {
			result = new WhereSpecification();
		}
		else if (type.equals("intersect")) {
			result = new IntersectSpecification();
		}	
		else if (type.equals("union")) {
			result = new UnionSpecification();
		}
		else if (type.equals("layer")) {
			result = new LayerSpecification();
		}
		else if (type.equals("setPageBreak")) {
			result = new SetPageBreakSpecification();
		}	
		else if (type.equals("setFormat")) {
			result = new SetFormatSpecification();
		}	
		else if (type.equals("setStyle")) {
			result = new SetStyleSpecification();
		}	
		else if (type.equals("setFrameStyle")) {
			result = new SetFrameStyleSpecification();
		}	
		else if (type.equals("setCellProperties")) {
			result = new SetCellPropertiesSpecification();
		}	
		else if (type.equals("setMetaData")) { 
			result = new SetMetaDataSpecification();
		}		
		else if (type.equals("valueMapEntry")) {
			result = new ValueMapEntrySpecification();
		}		
		else if (type.equals("layerController")) {
			result = new LayerControllerSpecification();
		}	
		else if (type.equals("swingController")) {
			result = new SwingControllerSpecification();
		}
		else if (type.equals("facetSortController")) {
			result = new FacetSortControllerSpecification();
		}
		else if (type.equals("image")) {
			result = new ImageAestheticSpecification();				
		}		
		else if (type.equals("affix")) {
			result = new AffixSpecification();				
		}
		else if (type.equals("SOMStatistic")) {
			// The keyword begins with capitals; because matching is exact, "sOMStatistic" or
			// "somStatistic" is not accepted.
			result = new SOMStatisticSpecification();
		}
		else if (type.equals("tableLayout")) {
			result = new TableLayoutSpecification();
		}
		else if (type.equals("replicate")) {
			result = new ReplicateStatisticSpecification();
		}			
		else if (type.equals("when")) {
			result = new WhenStatisticSpecification();
		}				
		else {
			// Reached for any keyword not matched above, including differences in case or
			// whitespace. The offending keyword is passed to the exception so it can be reported.
			throw new UnknownTypeException(type);
		}

		return result;
	}
	
	/**
	 * Always returns a new SizeAestheticSpecification. The type attribute is compared against the
	 * string form of four SizeType constants: HEIGHT, WIDTH, DEPTH and ASPECT. When nothing
	 * matches, including when the attribute is missing and DOM returns "", setType is never
	 * called, so the spec keeps whatever type its constructor gives. Example: if the attribute
	 * equals SizeType.DEPTH.toString(), the first two checks fail and the third calls
	 * setType(SizeType.DEPTH).
	 */
	private static SizeAestheticSpecification makeSizeAestheticSpecification(Element element) {
		// getAttribute returns "" rather than null for a missing attribute, so the equals calls
		// below cannot throw on a null value.
		String type = element.getAttribute("type");
		SizeAestheticSpecification spec = new SizeAestheticSpecification();
		// Comparison is by the constants' toString, so the attribute must match that text exactly,
		// including case.
		if (type.equals(SizeType.HEIGHT.toString())) {
			spec.setType(SizeType.HEIGHT);
		}
		else if (type.equals(SizeType.WIDTH.toString())) {
			spec.setType(SizeType.WIDTH);
		}		
		else if (type.equals(SizeType.DEPTH.toString())) {
			spec.setType(SizeType.DEPTH);
		}
		else if (type.equals(SizeType.ASPECT.toString())) {
			spec.setType(SizeType.ASPECT);
		}
		// The spec is returned whether or not a sub-type was recognised; an unknown type attribute
		// is not reported as an error.
		return spec;
	}
	
	/**
	 * Mirrors the size helper: it compares the type attribute against the string forms of
	 * ColorComponentType.SATURATION and ColorComponentType.BRIGHTNESS, which are the only two
	 * values recognised. Any other value, or a missing attribute (returned by DOM as ""), skips
	 * both setType calls and leaves the type the constructor set.
	 */
	private static ColorComponentAestheticSpecification makeColorComponentAestheticSpecification(Element element) {
		String colorType = element.getAttribute("type");
		ColorComponentAestheticSpecification spec = new ColorComponentAestheticSpecification();
		// Matching is exact and case-sensitive, against the constant's toString rather than any
		// other spelling.
		if (colorType.equals(ColorComponentType.SATURATION.toString())) {
			spec.setType(ColorComponentType.SATURATION);
		}
		else if (colorType.equals(ColorComponentType.BRIGHTNESS.toString())) {
			spec.setType(ColorComponentType.BRIGHTNESS);
		}		
		// Returned unconditionally, so callers cannot tell from the result alone whether the
		// attribute was recognised.
		return spec;
	}
}
