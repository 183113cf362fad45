/*
 * Applies a style sheet, given as text, to a visualization specification tree. It parses the text
 * into style statements and cycle statements, each grouped by a string key, and walks the tree by
 * specification type. For each matching specification it gets or creates the StyleSpecification
 * for its main style or a named sub-part, then merges in the attributes of the statements that
 * apply. Cycle statements are turned into StyleCycleSpecification objects and set on aesthetics
 * that have no cycle yet. Two maps last for the life of the action: one caches a StyleSheetStyle
 * wrapper per style, and one is handed to each Genealogy built for a specification.
 */
package com.qualara.vis.action.stylesheet;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.Cycles;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.MapGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts on the whole visualization. Statements are applied before cycles, and the tree's
 * referential integrity is checked after both.
 */
public class StyleSheetAction extends SpecificationAction
{
	/**
	 * Each ElementInfo pairs an element specification class with the statement key used to look up
	 * its statements. For example, EdgeSpecification is styled by statements under the key "edge".
	 */
	private static final ElementInfo	point		= new ElementInfo( PointSpecification.class, "point" );
	private static final ElementInfo	interval	= new ElementInfo( IntervalSpecification.class, "interval" );
	private static final ElementInfo	line		= new ElementInfo( LineSpecification.class, "line" );
	private static final ElementInfo	path		= new ElementInfo( PathSpecification.class, "path" );
	private static final ElementInfo	area		= new ElementInfo( AreaSpecification.class, "area" );
	private static final ElementInfo	polygon		= new ElementInfo( PolygonSpecification.class, "polygon" );
	private static final ElementInfo	schema		= new ElementInfo( SchemaSpecification.class, "schema" );
	private static final ElementInfo	link		= new ElementInfo( EdgeSpecification.class, "edge" );
	/**
	 * Key for statements aimed at every element kind. It is left out of the elements array below,
	 * so it is never searched as a type of its own; its statements are merged into each concrete
	 * kind instead.
	 */
	private static final ElementInfo	element		= new ElementInfo( ElementSpecification.class, "element" );
	/**
	 * Raw style sheet text. It is parsed again on every call to modifyWhole.
	 */
	private String						styleSheet;
	/**
	 * Maps each StyleSpecification to the StyleSheetStyle wrapper used to merge attributes into
	 * it. A style reached by several statement groups therefore always goes through the same
	 * wrapper.
	 */
	private Map							styleSheetStyles;
	/**
	 * Passed to every Genealogy that getGenealogy creates. It is read first to find an existing
	 * Genealogy for a specification.
	 */
	private Map							specTree;
	private static final ElementInfo[]	elements	= new ElementInfo[]
													{ point, interval, line, path, area, polygon, schema, link };

	public StyleSheetAction( String styleSheet )
	{
		super( ACTS_ON_WHOLE );
		this.styleSheet = styleSheet;
		styleSheetStyles = new HashMap();
		specTree = new HashMap();
	}

	@Override
	public Specification modifyWhole( VisualizationSpecification spec ) throws StyleSheetException
	{
		// Both parses read the same text. A null map from either one skips that half of the work.
		Map statements = StyleParser.parseStatements( styleSheet );
		Map cycles = StyleParser.parseCycleStatements( styleSheet );
		if( statements != null )
		{
			applyStyleSheet( statements, spec );
		}
		if( cycles != null )
		{
			applyCycles( cycles, spec );
		}
		// Runs after both passes, because each pass can add new style and cycle specifications
		// with fresh IDs.
		spec.checkReferentialIntegrity();
		return spec;
	}

	/**
	 * Works in two steps. First it collects the set of aesthetic classes that the cycle statements
	 * target; the HashSet drops duplicates, so each class is searched only once. It then applies
	 * the cycles to the aesthetics of each class. Statements whose type maps to no class, such as
	 * OTHER or an unknown stroke target, are dropped here.
	 */
	private void applyCycles( Map cycles, VisualizationSpecification spec )
	{
		if( cycles == null )
		{
			return;
		}
		Class clazz;
		CycleStatement cycle;
		Collection types = new HashSet();
		for( Iterator iter = cycles.values().iterator(); iter.hasNext(); )
		{
			cycle = (CycleStatement)iter.next();
			clazz = getAestheticClass( cycle );
			if( clazz != null )
			{
				types.add( clazz );
			}
		}
		for( Iterator iter = types.iterator(); iter.hasNext(); )
		{
			clazz = (Class)iter.next();
			applyCyclesToAesthetic( clazz, cycles, spec );
		}
	}

	/**
	 * Only aesthetics that implement Cycles and have no cycle yet are given one. An aesthetic that
	 * already has a cycle, from the model or from an earlier class in this pass, keeps it.
	 */
	private void applyCyclesToAesthetic( Class aestheticClass, Map cycles, VisualizationSpecification spec )
	{
		AestheticSpecification[] aesthetics = (AestheticSpecification[])spec.findDescendantsOfType( aestheticClass );
		for( int i = 0; i < aesthetics.length; i++ )
		{
			if( aesthetics[i] instanceof Cycles )
			{
				if( ( (Cycles)aesthetics[i] ).getCycle() == null )
				{
					applyCyclesToAesthetic( aesthetics[i], cycles, aestheticClass );
				}
			}
		}
	}

	/**
	 * Sorts the keys with TargetStringComparator so that statements are handled in a fixed order.
	 * Each statement whose aesthetic class matches is added if it is global, or if its key applies
	 * to the aesthetic's genealogy. Every match builds a fresh cycle and calls setCycle, so the
	 * sorted order decides the order of those calls.
	 */
	private void applyCyclesToAesthetic( AestheticSpecification aesthetic, Map cycles, Class aestheticClass )
	{
		CycleStatement cycle;
		// Copying the keys into an array lets them be sorted. Map iteration order would otherwise
		// be arbitrary.
		String[] keys = (String[])cycles.keySet().toArray( new String[cycles.size()] );
		Arrays.sort( keys, new TargetStringComparator() );
		for( int j = 0; j < keys.length; j++ )
		{
			cycle = (CycleStatement)cycles.get( keys[j] );
			if( aestheticClass == getAestheticClass( cycle ) )
			{
				if( cycle.isGlobal() )
				{
					addCycle( cycle, aesthetic );
				}
				else
				{
					if( cycle.isStatementApplicable( getGenealogy( aesthetic ), keys[j] ) )
					{
						addCycle( cycle, aesthetic );
					}
				}
			}
		}
	}

	/**
	 * Builds one CycleSpecification from the statement's values and wraps it in a new
	 * StyleCycleSpecification. The wrapper gets an ID chosen against the aesthetic's tree, and the
	 * code then casts the aesthetic to the type that matches the base type. The cast relies on
	 * getAestheticClass having already picked that same type when the aesthetic was found. A
	 * stroke target other than width or dash-array, and the OTHER type, attach nothing.
	 */
	void addCycle( CycleStatement cycle, AestheticSpecification aesthetic )
	{
		AestheticBaseType type = cycle.getAestheticType();
		String[] targetAttr = cycle.getAesthetics();
		CycleSpecification cs = new CycleSpecification();
		StyleCycleSpecification scs = new StyleCycleSpecification( new CycleSpecification[] { cs } );
		// The ID is picked within the aesthetic's top-level tree before the cycle is attached.
		SpecificationConverter.setId( scs,
										ActionHelper.getGoodIDName(	aesthetic.getTop(),
																	scs,
																	new Specification[] { aesthetic } ) );
		if( type == AestheticBaseType.COLOR )
		{
			populateColorCycle( cs, targetAttr );
			( (ColorAestheticSpecification)aesthetic ).setCycle( scs );
		}
		else if( type == AestheticBaseType.SHAPE )
		{
			populateShapeCycle( cs, targetAttr );
			( (ShapeAestheticSpecification)aesthetic ).setCycle( scs );
		}
		else if( type == AestheticBaseType.STROKE )
		{
			String aestheticAttr = cycle.getAestheticTarget();
			if( aestheticAttr.equals( "stroke-width" ) )
			{
				populateStrokeWidthCycle( cs, targetAttr );
				( (SizeAestheticSpecification)aesthetic ).setCycle( scs );
			}
			else if( aestheticAttr.equals( "stroke-dasharray" ) )
			{
				populateStrokeDashArray( cs, targetAttr );
				( (DashAestheticSpecification)aesthetic ).setCycle( scs );
			}
		}
		else if( type == AestheticBaseType.SIZE )
		{
			populateSizeCycle( cs, targetAttr );
			( (SizeAestheticSpecification)aesthetic ).setCycle( scs );
		}
		else if( type == AestheticBaseType.PATTERN )
		{
			populatePatternCycle( cs, targetAttr );
			( (PatternAestheticSpecification)aesthetic ).setCycle( scs );
		}
		else if( type == AestheticBaseType.OTHER )
		{
		}
	}

	/**
	 * Makes one style per value so that each position in the cycle is kept. A null or empty value
	 * yields a style with no pattern index. For example, values "1", "", "3" give three styles,
	 * the middle one blank. A value that is not an integer makes the Integer constructor throw
	 * NumberFormatException.
	 */
	private void populatePatternCycle( CycleSpecification cs, String[] targetAttr )
	{
		StyleSpecification ss;
		for( int i = 0; i < targetAttr.length; i++ )
		{
			ss = new StyleSpecification();
			if( targetAttr[i] != null && !"".equals( targetAttr[i] ) )
			{
				ss.setPatternIndex( new Integer( targetAttr[i] ) );
			}
			cs.addStyle( ss );
		}
	}

	/**
	 * Same shape as the other populate methods, but each value is a comma-separated dash list
	 * parsed by makeDashing.
	 */
	private void populateStrokeDashArray( CycleSpecification cs, String[] targetAttr )
	{
		StyleSpecification ss;
		for( int i = 0; i < targetAttr.length; i++ )
		{
			ss = new StyleSpecification();
			if( targetAttr[i] != null && !"".equals( targetAttr[i] ) )
			{
				ss.setStrokeDashing( makeDashing( targetAttr[i] ) );
			}
			cs.addStyle( ss );
		}
	}

	/**
	 * Splits on commas and turns each piece into a Length, using Length.ZERO for empty pieces. For
	 * example, "4,,2" gives [4, ZERO, 2]. String.split drops trailing empty strings, so "4,2,"
	 * gives only two lengths.
	 */
	private Length[] makeDashing( String str )
	{
		if( str == null )
		{
			return null;
		}
		String[] strs = str.split( "," );
		Length[] dashing = new Length[strs.length];
		for( int i = 0; i < strs.length; i++ )
		{
			if( strs[i] != null && !"".equals( strs[i] ) )
			{
				dashing[i] = new Length( strs[i] );
			}
			else
			{
				dashing[i] = Length.ZERO;
			}
		}
		return dashing;
	}

	/**
	 * One style per value, with the stroke width set from each non-empty value. Empty values keep
	 * their place as blank styles.
	 */
	private void populateStrokeWidthCycle( CycleSpecification cs, String[] targetAttr )
	{
		StyleSpecification ss;
		for( int i = 0; i < targetAttr.length; i++ )
		{
			ss = new StyleSpecification();
			if( targetAttr[i] != null && !"".equals( targetAttr[i] ) )
			{
				ss.setStrokeWidth( new Length( targetAttr[i] ) );
			}
			cs.addStyle( ss );
		}
	}

	/**
	 * One style per value, with the symbol size set from each non-empty value.
	 */
	private void populateSizeCycle( CycleSpecification cs, String[] targetAttr )
	{
		StyleSpecification ss;
		for( int i = 0; i < targetAttr.length; i++ )
		{
			ss = new StyleSpecification();
			if( targetAttr[i] != null && !"".equals( targetAttr[i] ) )
			{
				ss.setSize( new Length( targetAttr[i] ) );
			}
			cs.addStyle( ss );
		}
	}

	/**
	 * Colors are resolved by name through NamedColor. An empty value leaves that position's style
	 * with no color.
	 */
	private void populateColorCycle( CycleSpecification cs, String[] targetAttr )
	{
		StyleSpecification ss;
		for( int i = 0; i < targetAttr.length; i++ )
		{
			ss = new StyleSpecification();
			if( targetAttr[i] != null && !"".equals( targetAttr[i] ) )
			{
				ss.setColor( NamedColor.getColor( targetAttr[i] ) );
			}
			cs.addStyle( ss );
		}
	}

	/**
	 * Symbols are resolved through SymbolType.get. An empty value leaves that position's style
	 * with no symbol.
	 */
	private void populateShapeCycle( CycleSpecification cs, String[] targetAttr )
	{
		StyleSpecification ss;
		for( int i = 0; i < targetAttr.length; i++ )
		{
			ss = new StyleSpecification();
			if( targetAttr[i] != null && !"".equals( targetAttr[i] ) )
			{
				ss.setSymbol( SymbolType.get( targetAttr[i] ) );
			}
			cs.addStyle( ss );
		}
	}

	/**
	 * Maps a cycle statement to the aesthetic specification class it can be set on. Stroke
	 * statements depend on their target: "stroke-width" maps to size and "stroke-dasharray" to
	 * dash. Any other case returns null, and applyCycles and applyCyclesToAesthetic skip null.
	 */
	private Class getAestheticClass( CycleStatement cycle )
	{
		AestheticBaseType type = cycle.getAestheticType();
		Class aestheticClass = null;
		if( type == AestheticBaseType.COLOR )
		{
			aestheticClass = getColorAestheticClass();
		}
		else if( type == AestheticBaseType.STROKE )
		{
			aestheticClass = getStokeAestheticClass( cycle.getAestheticTarget() );
		}
		else if( type == AestheticBaseType.SHAPE )
		{
			aestheticClass = getShapeClass();
		}
		else if( type == AestheticBaseType.SIZE )
		{
			aestheticClass = SizeAestheticSpecification.class;
		}
		else if( type == AestheticBaseType.PATTERN )
		{
			aestheticClass = PatternAestheticSpecification.class;
		}
		return aestheticClass;
	}

	/**
	 * Compares the exact target strings. The argument must not be null, since equals is called on
	 * it.
	 */
	private Class getStokeAestheticClass( String aestheticType )
	{
		Class cls = null;
		if( aestheticType.equals( "stroke-width" ) )
		{
			cls = SizeAestheticSpecification.class;
		}
		else if( aestheticType.equals( "stroke-dasharray" ) )
		{
			cls = DashAestheticSpecification.class;
		}
		return cls;
	}

	private Class getShapeClass()
	{
		return ShapeAestheticSpecification.class;
	}

	private Class getColorAestheticClass()
	{
		return ColorAestheticSpecification.class;
	}

	/**
	 * Applies the parsed statements to every kind of styleable part of the visualization.
	 */
	private void applyStyleSheet( Map statements, VisualizationSpecification spec )
	{
		// Global "*" statements go first, so every more specific group below is applied after them
		// to the same style wrappers.
		applyGlobalStyle( statements, spec );
		applyLabelStyle( statements, spec );
		applyMainStyle( (List)statements.get( "container" ),
						spec,
						ContainerFrameSpecification.class,
						null );
		applyMainStyle( (List)statements.get( "labelframe" ),
						spec,
						LabelFrameSpecification.class,
						null );
		applyMainStyle( (List)statements.get( "visualization" ), spec, VisualizationSpecification.class, null );
		applyMainStyle( (List)statements.get( "tableLayout" ), spec, TableLayoutSpecification.class, null );
		applyGraphStyle( statements, spec );
		applyLegendStyle( statements, spec );
		applyMainStyle( (List)statements.get( "axis" ), spec, AxisSpecification.class, null );
		applyTicksStyle( statements, spec );
		applyMainStyle( (List)statements.get( "gridline" ), spec, GridlineSpecification.class, null );
		applyLabelingStyle( statements, spec );
		applyElementStyles( statements, spec );
		applySchemaParts( statements, spec );
		applyGuideStyles( statements, spec );
		applyMainStyle( (List)statements.get( "popup" ), spec, PopupSpecification.class, null );
	}

	/**
	 * Labelings take two groups: the "labeling" key and the "textframe" key. Both are matched
	 * against target "labeling" and reach their styles through the Labeling accessor.
	 */
	private void applyLabelingStyle( Map statements, VisualizationSpecification spec )
	{
		// Any early return here skips only this part of the style sheet.
		LabelingSpecification[] labelings = (LabelingSpecification[])spec	.findDescendantsOfType( LabelingSpecification.class );
		if( labelings.length < 1 )
		{
			return;
		}
		applyStylePart( statements, labelings, new StyleAccessor.Labeling(), "labeling", "labeling" );
		applyStylePart( statements, labelings, new StyleAccessor.Labeling(), "labeling", "textframe" );
	}

	private void applyLabelStyle( Map statements, VisualizationSpecification spec )
	{
		LabelSpecification[] labels = (LabelSpecification[])spec.findDescendantsOfType( LabelSpecification.class );
		if( labels.length < 1 )
		{
			return;
		}

		// Every label first takes the plain "label" statements and its text-frame part. Each label
		// then also takes the statements for its own purpose target.
		applyToMainStyle( (List)statements.get( "label" ), labels, "label" );
		applyStylePart( statements, labels, new StyleAccessor.Label(), "label", "textframe" );

		// For each purpose target, only labels whose purpose matches are styled. An empty array
		// makes applyToMainStyle do nothing.
		String[] purposeTargets = StyleParser.getPurposedLabelTargets();
		LabelSpecification[] purposedLabels;
		for( int i = 0; i < purposeTargets.length; i++ )
		{
			purposedLabels = getPurposedLabels( labels, purposeTargets[i] );
			applyToMainStyle( (List)statements.get( purposeTargets[i] ), purposedLabels, purposeTargets[i] );
		}
	}

	/**
	 * Strips the purpose prefix from the target and camel-cases the rest to get a LabelPurposeType
	 * name. It then keeps only the labels with that purpose. An unknown purpose name returns an
	 * empty array rather than null.
	 */
	private LabelSpecification[] getPurposedLabels( LabelSpecification[] labels, String target )
	{
		List purposedLabels = new ArrayList();
		LabelSpecification[] purposedLabelArray = new LabelSpecification[0];

		String styleName = target.substring( StyleParser.getPurposeLabelPrefix().length() );
		styleName = camelCaseTarget( styleName );
		if( LabelPurposeType.contains( styleName ) )
		{
			LabelPurposeType purpose = LabelPurposeType.get( styleName );
			for( int i = 0; i < labels.length; i++ )
			{
				if( purpose == labels[i].getLabelPurpose() )
				{
					purposedLabels.add( labels[i] );
				}
			}
			purposedLabelArray = (LabelSpecification[])purposedLabels.toArray( new LabelSpecification[purposedLabels.size()] );
		}
		return purposedLabelArray;
	}

	/**
	 * Upper-cases the letter after a leading "subsub" or "sub". For example, "subsubtitle" becomes
	 * "subSubTitle" and "subtitle" becomes "subTitle". A name that is exactly "subsub" or "sub"
	 * has no letter after the prefix, so charAt throws. The "subsub" test must come first, because
	 * "sub" also matches it.
	 */
	private String camelCaseTarget( String styleName )
	{
		if( styleName.startsWith( "subsub" ) )
		{
			String firstLetter = styleName.charAt( 6 ) + "";
			// replaceFirst changes only the first match, so a prefix repeated later in the name is
			// left alone.
			styleName = styleName.replaceFirst( "subsub" + firstLetter, "subSub" + firstLetter.toUpperCase() );
		}
		else if( styleName.startsWith( "sub" ) )
		{
			String firstLetter = styleName.charAt( 3 ) + "";
			styleName = styleName.replaceFirst( "sub" + firstLetter, "sub" + firstLetter.toUpperCase() );
		}
		return styleName;
	}

	private void applyGuideStyles( Map statements, VisualizationSpecification spec )
	{
		// This search over every guide type serves only as an early exit. Each guide type is then
		// searched again on its own below.
		GuideSpecification[] guides = (GuideSpecification[])spec.findDescendantsOfType( GuideSpecification.class );
		if( guides.length < 1 )
		{
			return;
		}

		// The targets array and the class array below run in parallel: the key at index i styles
		// the class at index i. Both must keep the same length and order.
		String[] targets =
		{ "frameguide", 			"functionguide", 
			"lineguide", 			"mapguide",
			"planeguide", 			"pointguide", 
			"rectangleguide" };
		Class[] guideTargetClasses =
		{ FrameGuideSpecification.class, 	FunctionGuideSpecification.class, 
			LineGuideSpecification.class, 	MapGuideSpecification.class, 
			PlaneGuideSpecification.class, 	PointGuideSpecification.class,
			RectangleGuideSpecification.class };
		GuideSpecification[] guideGroup;
		for( int i = 0; i < targets.length; i++ )
		{
			guideGroup = (GuideSpecification[])spec.findDescendantsOfType( guideTargetClasses[i] );
			if( guideGroup.length < 1 )
			{
				continue;
			}
			applyToMainStyle( (List)statements.get( targets[i] ), guideGroup, targets[i] );
		}
	}

	private void applyGraphStyle( Map statements, VisualizationSpecification spec )
	{
		// Graphs are found through ActionHelper.findAllGraphs rather than a type search. They take
		// the "graph" main statements and the "cell" part.
		GraphSpecification[] graphs = ActionHelper.findAllGraphs( spec );
		if( graphs.length < 1 )
		{
			return;
		}
		applyToMainStyle( (List)statements.get( "graph" ), graphs, "graph" );
		applyStylePart( statements, graphs, new StyleAccessor.Graph(), "graph", "cell" );
	}

	private void applyTicksStyle( Map statements, VisualizationSpecification spec )
	{
		// A single Ticks accessor serves both major and minor ticks. Major ticks take tick-frame
		// and mark parts; minor ticks take only the mark part.
		StyleAccessor.Ticks ticks = new StyleAccessor.Ticks();
		MajorTicksSpecification[] majorTicks;
		majorTicks = (MajorTicksSpecification[])spec.findDescendantsOfType( MajorTicksSpecification.class );
		if( majorTicks.length > 0 )
		{
			applyToMainStyle( (List)statements.get( "majorticks" ),
								majorTicks,
								"majorticks" );
			applyStylePart( statements, majorTicks, ticks, "majorticks", "tickframe" );
			applyStylePart( statements, majorTicks, ticks, "majorticks", "mark" );
		}

		MinorTicksSpecification[] minorTicks = (MinorTicksSpecification[])spec.findDescendantsOfType( MinorTicksSpecification.class );
		if( minorTicks.length > 0 )
		{
			applyToMainStyle( (List)statements.get( "minorticks" ),
								minorTicks,
								"minorticks" );
			applyStylePart( statements, minorTicks, ticks, "minorticks", "mark" );
		}
	}

	private void applySchemaParts( Map statements, VisualizationSpecification spec )
	{
		// Each of the five schema parts is looked up under its own key but tested against target
		// "schema".
		SchemaSpecification[] schemas = (SchemaSpecification[])ActionHelper.findElement( spec, ElementType.SCHEMA );
		if( schemas.length < 1 )
		{
			return;
		}
		StyleAccessor.Schema schemaAccessor = new StyleAccessor.Schema();
		applyStylePart( statements, schemas, schemaAccessor, "schema", "hinge" );
		applyStylePart( statements, schemas, schemaAccessor, "schema", "median" );
		applyStylePart( statements, schemas, schemaAccessor, "schema", "fence" );
		applyStylePart( statements, schemas, schemaAccessor, "schema", "outlier" );
		applyStylePart( statements, schemas, schemaAccessor, "schema", "extreme" );
	}

	/**
	 * Statements are looked up by the sub-target key, while the main target is used only to test
	 * applicability. When the accessor returns no style for the part, a new one is made. It is
	 * attached only if some statement changed it, so untouched specifications do not gain empty
	 * styles.
	 */
	private void applyStylePart( Map statements, AbstractSpecification[] specs, StyleAccessor accessor, String target, String subTarget )
	{
		List list = (List)statements.get( subTarget );
		if( list == null )
		{
			return;
		}
		// toArray gives a new array, so the replacements below change only this copy and not the
		// parsed map.
		StyleStatement[] schemaParts = (StyleStatement[])list.toArray( new StyleStatement[list.size()] );
		// a size:100% statement on outliers and extremes is replaced by an empty size statement
		if( subTarget.equals( "outlier" ) || subTarget.equals( "extreme" ) )
		{
			for( int i = 0; i < schemaParts.length; i++ )
			{
				String bad = schemaParts[i].toString();
				// For example, a statement whose text contains "size:100%" after its first
				// character is rebuilt with the same target and order and only "size: " as its
				// attributes. If rebuilding fails, the whole part is skipped for every
				// specification.
				if( bad.indexOf( "size:100%" ) > 0 )
				{
					String attrs = "size: ";
					try
					{
						schemaParts[i] = new StyleStatement( schemaParts[i].getTarget(), attrs, schemaParts[i].getOrder() );
					}
					catch( StyleSheetException parsingError )
					{
						return;
					}
				}
			}
		}
		StyleSpecification ss;
		for( int i = 0; i < specs.length; i++ )
		{
			ss = accessor.getStyle( specs[i], subTarget );
			if( ss == null )
			{
				ss = makeNewStyle( specs[i] );
				if( applyStyle( specs[i], ss, schemaParts, target, subTarget ) )
				{
					accessor.setStyle( ss, specs[i], subTarget );
				}
			}
			else
			{
				applyStyle( specs[i], ss, schemaParts, target, subTarget );
			}
		}
	}

	/**
	 * Legend main statements are applied with a null target. Tick-text and tick-frame parts follow
	 * through the Legend accessor.
	 */
	private void applyLegendStyle( Map statements, VisualizationSpecification spec )
	{
		LegendSpecification[] legends = (LegendSpecification[])spec.findDescendantsOfType( LegendSpecification.class );
		if( legends.length < 1 )
		{
			return;
		}
		applyToMainStyle( (List)statements.get( "legend" ), legends, null );
		StyleAccessor.Legend legendAccessor = new StyleAccessor.Legend();
		applyStylePart( statements, legends, legendAccessor, "legend", "ticktext" );
		applyStylePart( statements, legends, legendAccessor, "legend", "tickframe" );
	}

	/**
	 * @param statementSet
	 * @param graphs
	 * @param target
	 *            may be null
	 */
	private void applyToMainStyle( List statementSet, AbstractVisualSpecification[] graphs, String target )
	{
		if( statementSet == null )
		{
			return;
		}
		// The statements are tested for applicability against each specification, then merged into
		// its main style.
		StyleStatement[] statements = (StyleStatement[])statementSet.toArray( new StyleStatement[statementSet.size()] );
		applyApplicableStatementsToMainStyle( graphs, statements, target );
	}

	private void applyElementStyles( Map statements, VisualizationSpecification spec )
	{
		// The general "element" statements are sorted once by StatementSorter and shared by every
		// element kind.
		List elementList = (List)statements.get( element.getKey() );
		StyleStatement[] generalElementStyles = null;
		if( elementList != null )
		{
			generalElementStyles = (StyleStatement[])elementList.toArray( new StyleStatement[elementList.size()] );
		}
		if( generalElementStyles != null )
		{
			Arrays.sort( generalElementStyles, new StyleStatement.StatementSorter() );
		}
		for( int i = 0; i < elements.length; i++ )
		{
			applyElementStyle( statements, spec, elements[i], generalElementStyles );
		}
	}

	/**
	 * Finds all specifications of one element kind and chooses among three cases. With only
	 * general statements, they apply under the "element" key. With only kind-specific statements,
	 * they apply under the kind's key. With both, they are interleaved by order through
	 * applyStylesToElementRuns. Nothing happens if the tree has no such elements or neither group
	 * exists.
	 */
	private void applyElementStyle( Map statements, VisualizationSpecification spec, ElementInfo elemInfo, StyleStatement[] generalElementStyles )
	{
		ElementSpecification[] specElements = (ElementSpecification[])spec.findDescendantsOfType( elemInfo	.getElement() );
		if( specElements.length < 1 )
		{
			return;
		}
		String key = elemInfo.getKey();
		List elementStyles = (List)statements.get( key );
		if( elementStyles == null && generalElementStyles == null )
		{
			return;
		}

		StyleStatement[] specificElementStyles = null;
		if( elementStyles != null )
		{
			specificElementStyles = (StyleStatement[])elementStyles.toArray( new StyleStatement[elementStyles.size()] );
			Arrays.sort( specificElementStyles, new StyleStatement.StatementSorter() );
		}
		if( specificElementStyles == null )
		{
			applyStyleStatementsToElement( specElements, generalElementStyles, element.getKey(), false );
		}
		else if( generalElementStyles == null )
		{
			applyStyleStatementsToElement( specElements, specificElementStyles, key, false );
		}
		else
		{
			applyStylesToElementRuns( generalElementStyles, specificElementStyles, specElements, key );
		}
	}

	/**
	 * Merges two statement arrays, each sorted by order, into runs taken from one side. Each run
	 * is applied under that side's key, which keeps applicability tests correct while honoring the
	 * overall order. For example, general orders 1 and 4 with specific orders 2 and 3 apply [1] as
	 * "element", then [2,3] under the kind's key, then [4] as "element". Both arrays must be
	 * non-empty, since their first entries are read at once.
	 */
	void applyStylesToElementRuns(	StyleStatement[] generalElementStyles,
									StyleStatement[] specificElementStyles,
									ElementSpecification[] specElements,
									String key )
	{
		int s = 0;
		int e = 0;
		String general = element.getKey();
		StyleStatement statementE = generalElementStyles[e];
		StyleStatement statementS = specificElementStyles[s];
		List run = new ArrayList();
		// Tracks whether the pending run holds general statements. A change of side flushes the
		// run under the other side's key.
		boolean runIsE = true;
		int eLen = generalElementStyles.length;
		int sLen = specificElementStyles.length;
		while( e < eLen || s < sLen )
		{
			while( e < eLen && s < sLen && generalElementStyles[e].getOrder() < specificElementStyles[s].getOrder() )
			{
				if( !runIsE )
				{
					applyStyleFromList( run, specElements, key );
					runIsE = true;
				}
				run.add( generalElementStyles[e] );
				e++;
			}

			while( e < eLen && s < sLen && generalElementStyles[e].getOrder() > specificElementStyles[s].getOrder() )
			{
				if( runIsE )
				{
					applyStyleFromList( run, specElements, general );
					runIsE = false;
				}
				run.add( specificElementStyles[s] );
				s++;
			}

			// The general side is used up. Its pending run is flushed, every remaining specific
			// statement is added to the run, and the run is applied under the kind's key.
			if( runIsE && e >= eLen )
			{
				applyStyleFromList( run, specElements, general );
				while( s < sLen )
				{
					run.add( specificElementStyles[s] );
					s++;
				}
				applyStyleFromList( run, specElements, key );
				return;
			}
			else if( !runIsE && s >= sLen )
			{
				applyStyleFromList( run, specElements, key );
				while( e < eLen )
				{
					run.add( generalElementStyles[e] );
					e++;
				}
				applyStyleFromList( run, specElements, general );
				return;
			}
		}
	}

	/**
	 * Does nothing for an empty run. Clearing the run after applying it lets the caller keep
	 * filling the same list for the next run.
	 */
	private void applyStyleFromList( List run, ElementSpecification[] specElements, String target )
	{
		if( !run.isEmpty() )
		{
			applyStyleStatementsToElement( specElements,
											(StyleStatement[])run.toArray( new StyleStatement[run.size()] ),
											target,
											false );
			run.clear();
		}
	}

	/**
	 * Each element's main style is fetched or made, and a new style is attached only if some
	 * statement changed it. Labelings below the element are styled only when allowLabeling is
	 * true, which happens only on the global "*" path.
	 */
	private void applyStyleStatementsToElement( ElementSpecification[] specElements, StyleStatement[] styleStatements, String target, boolean allowLabeling )
	{
		StyleSpecification ss;
		for( int i = 0; i < specElements.length; i++ )
		{
			ss = specElements[i].getMainStyle();
			if( ss == null )
			{
				ss = makeNewStyle( specElements[i] );
			}
			if( applyStyle( specElements[i], ss, styleStatements, target, null ) )
			{
				specElements[i].setMainStyle( ss );
			}

			if( !allowLabeling )
			{
				continue;
			}
			applyGlobalToElementLabeling( specElements[i], styleStatements, target );
		}
	}

	/**
	 * Gives the new style an ID that ActionHelper picks within the specification's top-level tree.
	 * The style is not attached here; callers decide whether to attach it.
	 */
	private StyleSpecification makeNewStyle( AbstractSpecification spec )
	{
		StyleSpecification ss = new StyleSpecification();
		SpecificationConverter.setId(	ss,
										ActionHelper.getGoodIDName( spec.getTop(),
																	ss,
																	new Specification[] { spec } ) );
		return ss;
	}

	/**
	 * Applies the statements to the labelings below the element, creating their styles where missing.
	 */
	private void applyGlobalToElementLabeling( ElementSpecification element, StyleStatement[] styleStatements, String elemTarget )
	{
		// Unlike main styles, a missing labeling style is attached before any statement is tested,
		// so it stays even when nothing changes it.
		LabelingSpecification[] labelings = (LabelingSpecification[])element.findDescendantsOfType( LabelingSpecification.class );
		StyleSpecification ss;
		for( int i = 0; i < labelings.length; i++ )
		{
			ss = (StyleSpecification)labelings[i].getStyle();
			if( ss == null )
			{
				ss = makeNewStyle( labelings[i] );
				labelings[i].setStyle( ss );
			}
			applyStyle( labelings[i], ss, styleStatements, elemTarget, null );
		}
	}

	/**
	 * Finds every descendant of the given class and merges the statements into each one's main
	 * style. The target is passed on for applicability tests and may be null.
	 */
	private void applyMainStyle( List statementSet, VisualizationSpecification spec, Class specClass, String target )
	{
		if( statementSet == null )
		{
			return;
		}

		StyleStatement[] statements = (StyleStatement[])statementSet.toArray( new StyleStatement[statementSet.size()] );
		AbstractSpecification[] specs = (AbstractSpecification[])spec.findDescendantsOfType( specClass );

		specs = trimInapplicable( specs, specClass );

		applyApplicableStatementsToMainStyle( specs, statements, target );
	}

	/**
	 * Only container frames are filtered. Any result that is a VisualizationSpecification is
	 * dropped, and all other classes pass through unchanged.
	 */
	private AbstractSpecification[] trimInapplicable( AbstractSpecification[] specs, Class specClass )
	{
		if( specClass != ContainerFrameSpecification.class )
		{
			return specs;
		}

		// container styles do not apply to the visualization itself
		AbstractSpecification trim;
		LinkedList inapplicable = new LinkedList();
		for( int i = 0; i < specs.length; i++ )
		{
			trim = specs[i];
			if( trim instanceof VisualizationSpecification )
			{
				continue;
			}
			inapplicable.add( trim );
		}
		return (AbstractSpecification[])inapplicable.toArray( new AbstractSpecification[inapplicable.size()] );
	}

	/**
	 * A new main style is attached only when applyStyle reports a change. An existing one is
	 * updated in place.
	 */
	private void applyApplicableStatementsToMainStyle( AbstractSpecification[] specs, StyleStatement[] statements, String target )
	{
		StyleSpecification ss;
		for( int i = 0; i < specs.length; i++ )
		{
			ss = getMainStyle( specs[i] );
			if( ss == null )
			{
				ss = makeNewStyle( specs[i] );
				if( applyStyle( specs[i], ss, statements, target, null ) )
				{
					setMainStyle( specs[i], ss );
				}
			}
			else
			{
				applyStyle( specs[i], ss, statements, target, null );
			}
		}
	}

	/**
	 * Mirrors getMainStyle. A specification that is neither visual nor a popup logs a warning, and
	 * the style is not attached.
	 */
	private void setMainStyle( AbstractSpecification spec, StyleSpecification ss )
	{
		if( spec instanceof AbstractVisualSpecification )
		{
			( (AbstractVisualSpecification)spec ).setMainStyle( ss );
		}
		else if( spec instanceof PopupSpecification )
		{
			( (PopupSpecification)spec ).setStyle( ss );
		}
		else
		{
			Log.warning( "Cannot style spec: " + spec );
		}
	}

	/**
	 * Visual specifications and popups expose a main style. Any other specification logs a warning
	 * and counts as having none, so a new style is made for it.
	 */
	private StyleSpecification getMainStyle( AbstractSpecification spec )
	{
		if( spec instanceof AbstractVisualSpecification )
		{
			return ( (AbstractVisualSpecification)spec ).getMainStyle();
		}
		else if( spec instanceof PopupSpecification )
		{
			return ( (PopupSpecification)spec ).getStyle();
		}
		Log.warning( "Cannot style spec: " + spec );
		return null;
	}

	/**
	 * Returns true if applying any applicable statement changed the style. Callers use this to
	 * decide whether to attach a new style. Statements are merged in the order
	 * getApplicableStatements returns, so when two statements set the same attribute, the later
	 * one is applied last. An empty or null statement set, or one with no applicable statements,
	 * returns false.
	 */
	private boolean applyStyle( AbstractSpecification spec, StyleSpecification styleRun, StyleStatement[] elementStyles, String target, String subTarget )
	{
		StyleStatement[] runStyles;
		if( elementStyles == null || elementStyles.length < 1 )
		{
			return false;
		}

		runStyles = getApplicableStatements( spec, elementStyles, target, subTarget );
		if( runStyles == null )
		{
			return false;
		}

		StyleSheetStyle sheetWrappedStyle;
		boolean wasChanged = false;

		sheetWrappedStyle = getStyleSheetStyle( styleRun );
		for( int i = 0; i < runStyles.length; i++ )
		{
			// The |= keeps checking every statement, so a later statement that changes nothing
			// cannot hide an earlier change.
			wasChanged |= sheetWrappedStyle.applyAttributes( runStyles[i].getAttributes() );
		}
		return wasChanged;
	}

	/**
	 * Global statements are kept as they are. Every other statement is kept only if it applies to
	 * the specification's genealogy under the given target and sub-target. The Genealogy is built
	 * lazily, once, and then serves as the comparator that sorts the result. If every statement
	 * was global, no Genealogy exists and the parsed order is kept. Returns null when nothing
	 * applies.
	 */
	private StyleStatement[] getApplicableStatements( AbstractSpecification spec, StyleStatement[] elementStyles, String target, String subTarget )
	{
		List pretest;
		Genealogy gene;
		if( elementStyles == null )
		{
			return null;
		}

		pretest = new ArrayList();
		gene = null;
		for( int i = 0; i < elementStyles.length; i++ )
		{
			if( elementStyles[i].isGlobal() )
			{
				pretest.add( elementStyles[i] );
			}
			else
			{
				if( gene == null )
				{
					gene = getGenealogy( spec );
				}
				if( elementStyles[i].isStatementApplicable( gene, target, subTarget ) )
				{
					pretest.add( elementStyles[i] );
				}
			}
		}
		if( pretest.isEmpty() )
		{
			return null;
		}
		StyleStatement[] styles = (StyleStatement[])pretest.toArray( new StyleStatement[pretest.size()] );
		// SORT THE SUBSET
		if( gene != null )
		{
			Arrays.sort( styles, gene );
		}
		return styles;
	}

	/**
	 * Looks up a cached Genealogy in specTree and builds a new one with the map when none is
	 * found.
	 */
	private Genealogy getGenealogy( AbstractSpecification spec )
	{
		Genealogy genes;
		genes = (Genealogy)specTree.get( spec );
		if( genes == null )
		{
			genes = new Genealogy( spec, specTree );
		}
		return genes;
	}

	/**
	 * Creates the wrapper on first use and caches it. Later statement groups aimed at the same
	 * style then reuse it.
	 */
	private StyleSheetStyle getStyleSheetStyle( StyleSpecification spec )
	{
		StyleSheetStyle sheetStyle;
		sheetStyle = (StyleSheetStyle)styleSheetStyles.get( spec );
		if( sheetStyle == null )
		{
			sheetStyle = new StyleSheetStyle( spec );
			styleSheetStyles.put( spec, sheetStyle );
		}
		return sheetStyle;
	}

	private void applyGlobalStyle( Map statements, VisualizationSpecification spec )
	{
		// Global statements are applied to element main styles and their labelings, labels,
		// graphs, major ticks, and legend tick text. Each group is passed its own target name for
		// the applicability test.
		List elementStyles = (List)statements.get( "*" );
		if( elementStyles == null )
		{
			return;
		}
		StyleStatement[] globalStyleStatements = (StyleStatement[])elementStyles.toArray( new StyleStatement[elementStyles.size()] );
		applyGlobalStylesToElements( spec, globalStyleStatements );
		applyMainStyle( elementStyles, spec, LabelSpecification.class, "label" );
		applyMainStyle( elementStyles, spec, GraphSpecification.class, "graph" );
		applyMainStyle( elementStyles, spec, MajorTicksSpecification.class, "majorticks" );
		applyGlobalStyleToLegend( globalStyleStatements, spec );
	}

	/**
	 * Only legends with no tick-text style yet are affected. The new style is attached before the
	 * statements are applied, so it stays even if nothing changes it. A legend that already has a
	 * tick-text style receives no global statements here.
	 */
	private void applyGlobalStyleToLegend( StyleStatement[] globalStyleStatements, VisualizationSpecification spec )
	{
		LegendSpecification[] legends;
		legends = (LegendSpecification[])spec.findDescendantsOfType( LegendSpecification.class );
		StyleSpecification ss;
		for( int i = 0; i < legends.length; i++ )
		{
			ss = (StyleSpecification)legends[i].getTickTextStyle();
			if( ss == null )
			{
				ss = makeNewStyle( legends[i] );
				legends[i].setTickTextStyle( ss );
				applyStyle( legends[i], ss, globalStyleStatements, "ticktext", null );
			}
		}

	}

	/**
	 * Visits each concrete element kind with its own key and allows labeling, so labelings below
	 * the elements take the global statements too.
	 */
	private void applyGlobalStylesToElements( VisualizationSpecification spec, StyleStatement[] globalStyleStatements )
	{
		for( int i = 0; i < elements.length; i++ )
		{
			applyStyleStatementsToElement(	(ElementSpecification[])spec.findDescendantsOfType( elements[i].getElement() ),
											globalStyleStatements,
											elements[i].getKey(),
											true );
		}
	}

	/**
	 * Immutable pairing of an element specification class with the key of its statements.
	 */
	private static class ElementInfo
	{
		private Class	element;
		private String	key;

		private ElementInfo( Class elem, String key )
		{
			element = elem;
			this.key = key;
		}

		private Class getElement()
		{
			return element;
		}

		private String getKey()
		{
			return key;
		}
	}

	/**
	 * Orders cycle-statement keys. Keys starting with "cycle" come first. Keys without '#' are
	 * compared alphabetically. Keys with '#' at the same index and the same text before it are
	 * compared by the integer between the '#' and the word "cycle". Every other mix falls back to
	 * alphabetical order.
	 */
	private static class TargetStringComparator implements Comparator
	{
		public int compare( Object o1, Object o2 ) throws ClassCastException
		{
			if( o1.equals( o2 ) )
			{
				return 0;
			}
			String[] stmts = new String[]
			{ (String)o1, (String)o2 };
			if( stmts[0].startsWith( "cycle" ) )
			{
				return -4;
			}
			if( stmts[1].startsWith( "cycle" ) )
			{
				return 4;
			}

			int hash1 = stmts[0].indexOf( '#' );
			int hash2 = stmts[1].indexOf( '#' );
			if( hash1 < 0 && hash2 < 0 )
			{
				// Sorts the two-element copy and checks which original string landed first. This
				// gives -1 when o1 sorts before o2, and 1 otherwise.
				Arrays.sort( stmts );
				return stmts[0] == o1 ? -1 : 1;
			}
			else if( hash1 == hash2 && stmts[0].startsWith( stmts[1].substring( 0, hash1 ) ) )
			{
				// Both keys must contain "cycle" after the '#', and the text between must be an
				// integer; otherwise substring or parseInt throws. For example, "point#2 cycle"
				// against "point#10 cycle" gives 2 - 10 = -8, so the number 2 sorts first, not the
				// text "10".
				int colon = stmts[0].indexOf( "cycle" );
				String one = stmts[0].substring( hash1 + 1, colon ).trim();

				colon = stmts[1].indexOf( "cycle" );
				String two = stmts[1].substring( hash1 + 1, colon ).trim();
				int val1 = Integer.parseInt( one );
				int val2 = Integer.parseInt( two );
				return val1 - val2;
			}
			Arrays.sort( stmts );
			return stmts[0] == o1 ? -1 : 1;
		}
	}
}
