/*
 * Builds visualization specification trees for a set of automatically chosen chart types. Each
 * public make method creates a GraphSpecification or ContainerFrameSpecification, wires in
 * coordinates, dimensions, axes and an element with its statistics and aesthetics, then returns
 * the frame for the caller to place. setSize and addSimpleViews position frames with pixel
 * locations. Private helpers such as makeAxis, makeSmallGraph, expandDimension and
 * setOutsideAxisStyles give the charts a common look. Four style objects are built once per
 * builder and handed to many elements as the same instances. The static addPopups runs separately
 * over a finished visualization and adds popups for elements whose variables are categorical.
 */
package com.qualara.vis.autovis.graph;

import com.qualara.vis.autovis.builder.source.Transform;
import com.qualara.vis.autovis.builder.source.VariableInfo;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.axis.AxisRepeatType;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.ClipType;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.FixedWindowDensityStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.KernelType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.TukeyStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;
import com.qualara.vis.specification.statistic.graph.InitialSpecification;
import com.qualara.vis.specification.statistic.graph.MoveSpecification;
import com.qualara.vis.specification.statistic.graph.PolarizeSpecification;
import com.qualara.vis.specification.statistic.graph.SwapSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.Fill;
import com.qualara.vis.specification.style.GradientMethodType;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

import java.awt.Color;

/**
 * Instances hold only the four styles, so one builder can make any number of frames. Every frame
 * it makes that uses one of these styles refers to the same StyleSpecification object, not a copy
 * made here.
 */
public class GraphBuilder {
    /**
     * Created at its declaration rather than in the constructor. It gives elements 100% width and
     * depth, and is used by the 3D density and the bar chart.
     */
    private final StyleSpecification Style_FullWidthAndHeight = new StyleSpecification();
    private final StyleSpecification Style_TransparentExterior;
    private final StyleSpecification Style_WhiteInterior;
    private final StyleSpecification Style_WhiteUnpadded;

    /**
     * Pixel layout constants read only by addSimpleViews: the row width limit, each histogram's
     * width and height, and the horizontal and vertical gaps between histograms.
     */
    private static final int TOTALWIDTH = 800;
    private static final int HSMALL = 100;
    private static final int VSMALL = 60;
    private static final int HGAP = 20;
    private static final int VGAP = 30;

    
    /**
     * Adds nothing when the visualization already holds any popup, so running it twice does not
     * duplicate popups. Otherwise every element of every graph found anywhere below the root gets
     * the popup built by getPopupSpec, when that method returns one.
     */
    public static void addPopups(VisualizationSpecification viz) {
        if (viz.findDescendantsOfType(PopupSpecification.class).length>0) {
            return;
        }
        GraphSpecification[] specs = viz.findDescendantsOfType(GraphSpecification.class);
        for (int f = 0; f < specs.length; f++) {
            ElementSpecification[] elSpecs = specs[f].getElementSpecifications();
            for (int e = 0; e < elSpecs.length; e++) {
                PopupSpecification pop = getPopupSpec(elSpecs[e]);
                if (pop!=null) {
                    viz.addInteraction(pop);
                }
            }            
        }
    }

    /**
     * Chooses the variable shown as token "1". That is the element's X or, when X is absent on a
     * point element, the variable of its labeling aesthetic. Other element kinds without X yield
     * null.
     */
    private static PopupSpecification getPopupSpec(ElementSpecification elSpec) {
        VariableSpecification gv = elSpec.getX();
        if (gv==null) {
            if (!(elSpec instanceof PointSpecification)) {
                return null;
            }
            AestheticSpecification[] as = elSpec.getAestheticSpecifications();
            for (int a = 0; a < as.length; a++) {
                AestheticSpecification spec = as[a];
                if (spec instanceof LabelingSpecification) {
                    // There is no break, so when several labeling aesthetics exist, the last one
                    // in the array replaces the earlier ones.
                    gv = spec.getVariable(); 
                }
            }
        }
        // Only categorical variables get popups. A non-categorical X stops here even when a
        // labeling variable exists, because the label fallback is tried only when X is null.
        if (gv==null || !gv.getCategorical()) {
            return null;
        }
        PopupSpecification pop = new PopupSpecification();
        pop.addTokenMapping(new TokenMappingSpecification(gv, "1"));
        // Y is cast to a source variable and added as token "2" only when present and categorical,
        // so a popup carries either one or two tokens.
        SourceVariableSpecification sv2 = (SourceVariableSpecification)elSpec.getY();
        if (sv2!=null && sv2.getCategorical()) {
            pop.addTokenMapping(new TokenMappingSpecification(sv2, "2"));
        }
        // Targeting the element ties the popup to the same element its variables were read from.
        pop.setTarget(elSpec);
        return pop;
    }

    /**
     * Fills the three remaining styles: a zero secondary color opacity for binned polygons, a
     * white cell interior, and a white frame with zero padding, zero margin and zero shadow
     * opacity. The last two are always applied together by setOutsideAxisStyles.
     */
    public GraphBuilder() {
        Style_FullWidthAndHeight.setWidth(Length.PERCENT_100);
        Style_FullWidthAndHeight.setDepth(Length.PERCENT_100);
        
        Style_TransparentExterior = new StyleSpecification();
        Style_TransparentExterior.setSecondaryColorOpacity(new Float(0));
        
        Style_WhiteInterior = new StyleSpecification();
        Style_WhiteInterior.setColor(Color.white);        
        
        Style_WhiteUnpadded = new StyleSpecification();
        Style_WhiteUnpadded.setColor(Color.white);
        Style_WhiteUnpadded.setPadding(Length.ZERO);
        Style_WhiteUnpadded.setMargin(Length.ZERO);
        Style_WhiteUnpadded.setShadowOpacity(new Float(0));
    }

    /**
     * Builds a three-dimensional density. Dimensions 0 and 2 carry the two variables on fixed 0 to
     * 100 domains with titled axes, and no variable is set on dimension 1. The rectangular
     * transform sets theta and phi to 30 and the distance to 0.9. The domains are fixed here and
     * are not taken from the data.
     */
    public FrameSpecification make2WayDensity(SourceVariableSpecification var0,SourceVariableSpecification var2) {
        GraphSpecification frame = new GraphSpecification();
        CoordinatesSpecification coord0 = new CoordinatesSpecification(3, false);
        coord0.getDimensionSpecifications()[0].addAxis(makeAxis(false, false, var0.getSourceName(), 1, "20px"));
        coord0.getDimensionSpecifications()[0].setDomain(new IntervalDomainSpecification(0, 100));
        coord0.getDimensionSpecifications()[2].addAxis(makeAxis(false, false, var2.getSourceName(), 1, "20px"));
        coord0.getDimensionSpecifications()[2].setDomain(new IntervalDomainSpecification(0, 100));
        RectangularCoordinateSpecification rectangularCoordinateSpecification = new RectangularCoordinateSpecification();
        rectangularCoordinateSpecification.setTheta(new Double(30.0));
        rectangularCoordinateSpecification.setPhi(new Double(30.0));
        rectangularCoordinateSpecification.setDistance(new Double(0.9));
        coord0.addCoordinateTransform(rectangularCoordinateSpecification);
        frame.addCoordinates(coord0);
        IntervalSpecification intervalSpecification = new IntervalSpecification();
        intervalSpecification.setX(var0);
        intervalSpecification.setZ(var2);                
        FixedWindowDensityStatisticSpecification fwds = new FixedWindowDensityStatisticSpecification();
        // The density statistic is asked for 12 segments. The element then takes the shared full
        // width and depth style.
        fwds.setSegments(new Integer(12));
        intervalSpecification.addStatistic(fwds);
        intervalSpecification.setStyle(Style_FullWidthAndHeight);
        frame.addElement(intervalSpecification);
        return frame;
    }

    /**
     * Builds Tukey box plots of y grouped by x, with 5% margins at both ends of both dimensions
     * and the white, outside-axis styling. Both axes get the given titles, 1px tick length and a
     * 20px maximum size.
     */
    public FrameSpecification makeBoxplots(SourceVariableSpecification y,SourceVariableSpecification x,SourceVariableSpecification weight,String yLabel,String xLabel) {
        GraphSpecification frame = new GraphSpecification();
        CoordinatesSpecification coord0 = new CoordinatesSpecification(2, false);
        coord0.getDimensionSpecifications()[0].addAxis(makeAxis(false, false, xLabel, 1, "20px"));
        coord0.getDimensionSpecifications()[1].addAxis(makeAxis(false, false, yLabel, 1, "20px"));
        expandDimension(coord0.getDimensionSpecifications()[0]);
        expandDimension(coord0.getDimensionSpecifications()[1]);
        frame.addCoordinates(coord0);
        SchemaSpecification boxplotSpecification = new SchemaSpecification();
        boxplotSpecification.setX(x);
        boxplotSpecification.setY(y);
        boxplotSpecification.addStatistic(new TukeyStatisticSpecification());
        weight.setWeight(Boolean.TRUE);
        frame.addElement(boxplotSpecification);
        setOutsideAxisStyles(frame);
        return frame;
    }

    /**
     * Builds a small bar chart of var2 against var1. It is faceted by var0, crossed with a unity
     * term and nested, and laid out through makeFacetLayoutVertical. Only the category axis on
     * dimension 0 is built with tick labels. Nice rounding is off at the upper end of the value
     * dimension.
     */
    public FrameSpecification makeCategoricalSummary(VariableSpecification var0,VariableSpecification var1,VariableSpecification var2) {
        GraphSpecification frame = makeSmallGraph();
        CoordinatesSpecification coord0 = new CoordinatesSpecification(2, false);
        DimensionSpecification dimensionSpecification = coord0.getDimensionSpecifications()[0];
        coord0.getDimensionSpecifications()[1].setNiceUpperMapping(Boolean.FALSE);
        // The value axis includes zero, so the smallest category's bar still shows its count.
        coord0.getDimensionSpecifications()[1].setUnionDomain(Boolean.TRUE);
        coord0.getDimensionSpecifications()[1].setDomain(new IntervalDomainSpecification(0d, 0d));
        dimensionSpecification.addAxis(makeAxis(true, false, null, 3, "20px"));
        frame.addCoordinates(coord0);
        IntervalSpecification intervalSpecification = new IntervalSpecification();
        intervalSpecification.setX(var1);
        intervalSpecification.setY(var2);
        frame.addElement(intervalSpecification);
        FacetingSpecification facetingSpecification = new FacetingSpecification(new CrossSpecification(new UnitySpecification(), var0));
        facetingSpecification.setMethod(ExpressionType.NEST);
        frame.setFacetingChild(facetingSpecification);
        frame.setFacetLayoutChild(makeFacetLayoutVertical());
        return frame;
    }

    /**
     * Returns a graph with its own newly made style: 3px padding except 15px on the right, and no
     * margin. Because the style is new per call, changing one small graph's style does not touch
     * another.
     */
    private GraphSpecification makeSmallGraph() {
        GraphSpecification frame = new GraphSpecification();
        StyleSpecification style = new StyleSpecification();
        style.setPadding(new Length("3px"));
        style.setPaddingRight(new Length("15px"));
        style.setMargin(new Length("0px"));
        frame.setStyle(style);
        return frame;
    }

    /**
     * Builds a node-link diagram: an edge element drawn against points placed by a graph layout
     * statistic over key, from and to. highQuality drops the same-ratio transform, adds swap and
     * move passes after polarize, and clamps edge sizes to a fixed domain.
     */
    public FrameSpecification makeGraphLayout(SourceVariableSpecification key,SourceVariableSpecification colorVar,SourceVariableSpecification labelVar,SourceVariableSpecification from,SourceVariableSpecification to,SourceVariableSpecification size,boolean highQuality) {
        // The size domain used in high quality mode spans the natural logs of these constants,
        // about 2.197 to 9.210.
        double logUpper = Math.log(9999.0000000011);
        double logLower = Math.log(9.000000000000002);
        
        GraphSpecification frame = new GraphSpecification();
        CoordinatesSpecification coord0 = new CoordinatesSpecification(2, false);
        if (!highQuality) { 
            coord0.addCoordinateTransform(new SameRatioCoordinateSpecification());
        }
        frame.addCoordinates(coord0);
        
        EdgeSpecification line = new EdgeSpecification();
        line.setClip(ClipType.NONE);
        AttachSpecification as = new AttachSpecification();
        as.setTargetKey(key);
        line.addStatistic(as);
        
        // The edge position is an expression joining both endpoint variable ids with a plus sign.
        // For example, ids "src" and "dst" give "src+dst".
        line.addPosition(new PositionSpecification(new ExpressionVariableSpecification(from.getId() + "+" + to.getId(), Boolean.TRUE)));
        if (size!=null) {
            // The size variable drives both edge color and edge size, with size mapped from 50% up
            // to 400%.
            line.addAesthetic(new ColorAestheticSpecification(size));
            SizeAestheticSpecification sas = new SizeAestheticSpecification(size);
            sas.setLow(new Length(50, UnitType.PERCENT));
            sas.setHigh(new Length(400, UnitType.PERCENT));
            // Clamping and the log-bounded domain are set only in high quality mode; otherwise no
            // domain is set on the size aesthetic here.
            if (highQuality) {
                sas.setClamp(Boolean.TRUE);                
                sas.setDomain(new IntervalDomainSpecification(logLower,logUpper));
            }
            line.addAesthetic(sas);
        }
        frame.addElement(line);
        PointSpecification pointSpecification = new PointSpecification();
        pointSpecification.setClip(ClipType.NONE);
        pointSpecification.setShowCollidingLabels(Boolean.TRUE);
        pointSpecification.setLabelCollisionHandling(LabelCollisionHandlingType.FAST);
        // The layout starts from a tree arrangement. It is refined by polarize, then by swap and
        // move when highQuality is set, in that order.
        GraphLayoutStatisticSpecification glss = new GraphLayoutStatisticSpecification(key,from,to);
        glss.setInitialLayoutChild(new InitialSpecification(GraphLayoutType.TREE));
        glss.addImproveSpecification(new PolarizeSpecification());
        if (highQuality) {
            glss.addImproveSpecification(new SwapSpecification());
            glss.addImproveSpecification(new MoveSpecification());
        }
        pointSpecification.addStatistic(glss);
        // colorVar feeds both color and shape, so each node value gets a matching color and shape
        // pair.
        pointSpecification.addAesthetic(new ColorAestheticSpecification(colorVar));
        pointSpecification.addAesthetic(new ShapeAestheticSpecification(colorVar));
        pointSpecification.addAesthetic(new LabelingSpecification(labelVar));
        frame.addElement(pointSpecification);
        // The attach statistic on the edges is pointed at this point element, and already carries
        // key. The target can only be set after the point element has been created.
        as.setTarget(pointSpecification);
        return frame;
    }

    /**
     * Stacks one kernel density area per variable inside a container, with graph k spanning
     * k*vSize to (k+1)*vSize pixels. For example, with vSize 50 the third graph (k=2) runs from
     * top 100px to bottom 150px. When colors is not null it needs an entry for every variable.
     */
    public FrameSpecification makeNumericSummaries(SourceVariableSpecification[] vars,int vSize,String[] colors) {
        ContainerFrameSpecification frame = new ContainerFrameSpecification();
        for (int k = 0; k < vars.length; k++) {
            GraphSpecification graphSpecification = makeSmallGraph();
            CoordinatesSpecification coord0 = new CoordinatesSpecification(2, false);
            DimensionSpecification dim0 = coord0.getDimensionSpecifications()[0];
            dim0.setDomain(new IntervalDomainSpecification(0, 100));
            dim0.addAxis(makeAxis(false, false, vars[k].getSourceName(), 1, "20px"));
            graphSpecification.addCoordinates(coord0);
            AreaSpecification areaSpecification = new AreaSpecification();
            if (colors!=null) {
                // "color" or "color-fillColor"
                String[] st = colors[k].split("-");
                StyleSpecification style = new StyleSpecification();
                // The part before the first hyphen names the line color through NamedColor; for
                // example, "red-blue" gives "red". A second part becomes a linear gradient fill
                // through ColorNaming, and any further parts are ignored.
                style.setColor(NamedColor.getColor(st[0]));
                if (st.length>1) {
                    style.setFill(new Fill(GradientMethodType.LINEAR,ColorNaming.toColor(st[1]),0,2.0*Math.PI,1,false));
                }
                areaSpecification.setStyle(style);
            }
            areaSpecification.setX(vars[k]);
            areaSpecification.addStatistic(makeKernelDensity());
            graphSpecification.addElement(areaSpecification);
            graphSpecification.addLocation(new LocationSpecification(LocationPartType.TOP,new Length(k*vSize,UnitType.PX)));
            graphSpecification.addLocation(new LocationSpecification(LocationPartType.BOTTOM,new Length(k*vSize+vSize,UnitType.PX)));
            frame.addFrame(graphSpecification);
        }
        return frame;
    }
    
    /**
     * Builds a small density plot of var, faceted by faceVar and laid out through
     * makeFacetLayoutVertical. The transform changes only dimension 0: ROOT uses a power scale
     * with base 0.5, LOG uses a log scale, and both get the nonlinear dimension settings. Any
     * other value, including null, keeps the default scale with 5% margins. Minor ticks appear
     * only under LOG.
     */
    public FrameSpecification makeNumericSummary(SourceVariableSpecification faceVar,SourceVariableSpecification var,SourceVariableSpecification weight, Transform transform) {
        GraphSpecification graphSpecification = makeSmallGraph();
        CoordinatesSpecification coord0 = new CoordinatesSpecification(2, false);
        coord0.getDimensionSpecifications()[1].setNiceUpperMapping(Boolean.FALSE);
        DimensionSpecification dim0 = coord0.getDimensionSpecifications()[0];
        if (transform==Transform.ROOT) {
            ScaleSpecification scaleSpecification = new ScaleSpecification(ScaleMethodType.POWER);
            scaleSpecification.setBase(new Double(0.5));
            dim0.setScaleChild(scaleSpecification);
            setDimensionForNonLinear(dim0);
        } else if (transform==Transform.LOG) {
            dim0.setScaleChild(new ScaleSpecification(ScaleMethodType.LOG));
            setDimensionForNonLinear(dim0);
        } else {
            dim0.setLowerMargin(new Length(5,UnitType.PERCENT));
            dim0.setUpperMargin(new Length(5,UnitType.PERCENT));
        }
        dim0.addAxis(makeAxis(true, transform==Transform.LOG, null, 3, "20px"));
        graphSpecification.addCoordinates(coord0);
        AreaSpecification areaSpecification = new AreaSpecification();
        areaSpecification.setX(var);
        areaSpecification.addStatistic(makeKernelDensity());
        graphSpecification.addElement(areaSpecification);
        FacetingSpecification facetingSpecification = new FacetingSpecification(new CrossSpecification(new UnitySpecification(), faceVar));
        facetingSpecification.setMethod(ExpressionType.NEST);
        graphSpecification.setFacetingChild(facetingSpecification);
        graphSpecification.setFacetLayoutChild(makeFacetLayoutVertical());
        return graphSpecification;
    }
    
    /**
     * Turns off nice rounding at the lower end, keeps it at the upper end and removes both
     * margins. It is shared by the ROOT and LOG paths of makeNumericSummary.
     */
    private void setDimensionForNonLinear(DimensionSpecification dim) {
        dim.setNiceLowerMapping(Boolean.FALSE);
        dim.setNiceUpperMapping(Boolean.TRUE);
        dim.setLowerMargin(new Length(0, UnitType.PERCENT));
        dim.setUpperMargin(new Length(0, UnitType.PERCENT));
    }

    /**
     * Builds a hexagonal-binned scatter plot in which each bin's saturation shows the sum of
     * colorVar. Both dimensions have nice rounding off and a fixed -10 to 110 domain, so the plot
     * covers the 0 to 100 range of the bins with 10 units to spare on each side.
     */
    public FrameSpecification makeScatter(SourceVariableSpecification var0,SourceVariableSpecification var1,SourceVariableSpecification colorVar,String xLabel,String yLabel) {
        GraphSpecification frame = new GraphSpecification();
        CoordinatesSpecification coord0 = new CoordinatesSpecification(2, false);
        DimensionSpecification dim0 = coord0.getDimensionSpecifications()[0];
        DimensionSpecification dim1 = coord0.getDimensionSpecifications()[1];
        dim0.setNiceLowerMapping(Boolean.FALSE);
        dim0.setNiceUpperMapping(Boolean.FALSE);
        dim1.setNiceLowerMapping(Boolean.FALSE);
        dim1.setNiceUpperMapping(Boolean.FALSE);
        dim0.addAxis(makeAxis(false, false, xLabel, 1, "20px"));
        dim0.setDomain(new IntervalDomainSpecification(-10.0, 110.0));
        dim1.addAxis(makeAxis(false, false, yLabel, 1, "20px"));
        dim1.setDomain(new IntervalDomainSpecification(-10.0, 110.0));
        frame.addCoordinates(coord0);
        PolygonSpecification polygonSpecification = new PolygonSpecification();
        polygonSpecification.setX(var0);
        polygonSpecification.setY(var1);
        BinStatisticSpecification binStatisticSpecification = new BinStatisticSpecification(GridType.HEX);
        // The grid starts at -5 with spacing 10 in both dimensions. That gives steps at -5, 5, 15
        // up to 105, which centres the steps at 0, 10 up to 100.
        binStatisticSpecification.setBinWidth(new DataValue[]{new DataValue(10.0), new DataValue(10.0)});
        binStatisticSpecification.setBinStart(new DataValue[]{new DataValue(-5.0), new DataValue(-5.0)});
        binStatisticSpecification.setMethod(BinMethodType.ALL_DIMENSIONS);
        addBinAndSetStyles(polygonSpecification, binStatisticSpecification, colorVar, frame);
        return frame;
    }

    /**
     * Builds the same binned saturation view as makeScatter, but with the bin statistic left at
     * its default grid and with domains not fixed here. Each dimension is padded by 5% at both
     * ends.
     */
    public FrameSpecification makeTable(SourceVariableSpecification var0,SourceVariableSpecification var1,SourceVariableSpecification colorVar,String xLabel,String yLabel) {
        GraphSpecification frame = new GraphSpecification();
        CoordinatesSpecification coord0 = new CoordinatesSpecification(2, false);
        coord0.getDimensionSpecifications()[0].addAxis(makeAxis(false, false, xLabel, 1, "20px"));
        expandDimension(coord0.getDimensionSpecifications()[0]);
        coord0.getDimensionSpecifications()[1].addAxis(makeAxis(false, false, yLabel, 1, "20px"));
        expandDimension(coord0.getDimensionSpecifications()[1]);
        frame.addCoordinates(coord0);
        PolygonSpecification polygonSpecification = new PolygonSpecification();
        polygonSpecification.setX(var0);
        polygonSpecification.setY(var1);
        BinStatisticSpecification binStatisticSpecification = new BinStatisticSpecification();
        binStatisticSpecification.setMethod(BinMethodType.ALL_DIMENSIONS);
        addBinAndSetStyles(polygonSpecification, binStatisticSpecification, colorVar, frame);
        return frame;
    }

    /**
     * Builds a small line chart of var1 over var0. yTransform sets the scale of dimension 0, which
     * holds var0: ROOT gives a power scale with base 0.5, and LOG a log scale with nice rounding
     * only at the top. Dimension 1 carries the titled axis with tick labels and minor ticks.
     */
    public FrameSpecification makeTimeSeries(SourceVariableSpecification var0,SourceVariableSpecification var1, Transform yTransform, String yLabel) {
        GraphSpecification frame = makeSmallGraph();
        CoordinatesSpecification coord0 = new CoordinatesSpecification(2, false);
        coord0.getDimensionSpecifications()[1].setNiceUpperMapping(Boolean.FALSE);
        DimensionSpecification dimensionSpecification = coord0.getDimensionSpecifications()[0];
        if (yTransform==Transform.ROOT) {
            ScaleSpecification scaleSpecification = new ScaleSpecification(ScaleMethodType.POWER);
            scaleSpecification.setBase(new Double(0.5));
            dimensionSpecification.setScaleChild(scaleSpecification);
        } else if (yTransform==Transform.LOG) {
            dimensionSpecification.setScaleChild(new ScaleSpecification(ScaleMethodType.LOG));
            dimensionSpecification.setNiceLowerMapping(Boolean.FALSE);
            dimensionSpecification.setNiceUpperMapping(Boolean.TRUE);
        }
        // ROOT, null and every other non-LOG value reach this branch, so only the log scale is
        // left without margins.
        if (yTransform!=Transform.LOG) {
            dimensionSpecification.setLowerMargin(new Length(5,UnitType.PERCENT));
            dimensionSpecification.setUpperMargin(new Length(5,UnitType.PERCENT));
        }
        dimensionSpecification.addAxis(makeAxis(false, false, null, 3, "20px"));
        coord0.getDimensionSpecifications()[1].addAxis(makeAxis(true, true, yLabel, 3, "20px"));
        frame.addCoordinates(coord0);
        LineSpecification lineSpecification = new LineSpecification();
        lineSpecification.setX(var0);
        lineSpecification.setY(var1);
        frame.addElement(lineSpecification);
        return frame;
    }

    /**
     * Builds a bar chart with a reflection followed by a transpose on its coordinates. Bars are
     * labeled by var0 and styled by var0 through a style cycle built from colors. colors must not
     * be null; an empty array yields a cycle with no styles.
     */
    public FrameSpecification makeVerticalBarChart(SourceVariableSpecification var0,SourceVariableSpecification var1,String[] colors,VisualizationSpecification viz) {
        GraphSpecification frame = new GraphSpecification();
        CoordinatesSpecification coord0 = new CoordinatesSpecification(2, false);
        DimensionSpecification dimensionSpecification = coord0.getDimensionSpecifications()[0];
        coord0.addCoordinateTransform(new ReflectionCoordinateSpecification());
        coord0.addCoordinateTransform(new TransposeCoordinateSpecification());
        dimensionSpecification.addAxis(makeAxis(false, false, null, 3, "20px"));
        frame.addCoordinates(coord0);
        IntervalSpecification intervalSpecification = new IntervalSpecification();

        intervalSpecification.setX(var0);
        intervalSpecification.setY(var1);
        intervalSpecification.setStyle(Style_FullWidthAndHeight);
        intervalSpecification.addAesthetic(new LabelingSpecification(var0));
        frame.addElement(intervalSpecification);
        StyleCycleSpecification styleCycleSpecification = new StyleCycleSpecification();
        
        CycleSpecification cs = new CycleSpecification();
        for (int k = 0; k<colors.length; k++) {
            StyleSpecification style = new StyleSpecification();
            style.setColor(NamedColor.getColor(colors[k]));
            cs.addStyle(style);
        }
        styleCycleSpecification.addCycleChild(cs);
        // The cycle is added to viz rather than to the frame, and the style aesthetic below refers
        // to it. Each call adds another cycle to viz.
        viz.addStyleCycle(styleCycleSpecification);
        
        StyleAestheticSpecification styleAestheticSpecification = new StyleAestheticSpecification(var0);
        styleAestheticSpecification.setStyleCycle(styleCycleSpecification);
        intervalSpecification.addAesthetic(styleAestheticSpecification);
        return frame;
    }

    /**
     * Adds four pixel locations in the order width, height, left, top, all taken directly from the
     * arguments.
     */
    public void setSize(FrameSpecification frame,int x,int y,int w,int h) {
        frame.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length(w, UnitType.PX)));
        frame.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length(h, UnitType.PX)));
        frame.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length(x, UnitType.PX)));
        frame.addLocation(new LocationSpecification(LocationPartType.TOP, new Length(y, UnitType.PX)));
    }

    /**
     * Lays out one histogram per variable inside a new container added to viz. Each histogram is
     * 100 by 60 px; x starts at 10, steps by 120, and wraps once x+100 would exceed 800. So x
     * takes 10, 130 up to 610 for six per row, and reaching 730 starts a new row 120px lower.
     */
    void addSimpleViews(VisualizationSpecification viz, VariableInfo[] info) {
        int maxx=0;
        int maxy=0;
        ContainerFrameSpecification cframe = new ContainerFrameSpecification();
        viz.addFrame(cframe);
        int x=10;
        int y=0;
        for (int vN = 0; vN < info.length; vN++) {
            GraphSpecification smallFrame = makeHistogram(info[vN]);
            smallFrame.setClipping(Boolean.FALSE);
            setSize(smallFrame, x, y, HSMALL, VSMALL);
            maxx=Math.max(maxx,x+HSMALL);
            maxy=Math.max(maxy,y+VSMALL+VGAP);
            x+=HSMALL+HGAP;
            // wrap to the next row when the next histogram would not fit
            if (x+HSMALL>TOTALWIDTH) {
                x=10;
                y+=120;
            }
            cframe.addFrame(smallFrame);                
        }
        // The container size is set after all histograms are placed, from the maxima tracked in
        // the loop. For example, seven variables give 710 by 210 (second row at y 120, plus 60 and
        // the 30px gap). With no variables both sizes are 0.
        cframe.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length(maxx, UnitType.PX)));
        cframe.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length(maxy, UnitType.PX)));
    }
    
    /**
     * Adds the bin statistic first, then a saturation aesthetic from the SUM of colorVar over each
     * bin, mapped to saturations 0.2 to 1.0. It then adds the element to the frame itself and
     * applies the outside-axis styles.
     */
    private void addBinAndSetStyles(ElementSpecification spec, BinStatisticSpecification binStatisticSpecification, SourceVariableSpecification colorVar, GraphSpecification frame) {
        spec.addStatistic(binStatisticSpecification);
        ColorComponentAestheticSpecification saturationAestheticSpecification = new ColorComponentAestheticSpecification(ColorComponentType.SATURATION, colorVar, new SummaryStatisticSpecification(SummaryType.SUM));
        saturationAestheticSpecification.setLow(new Double(0.2));
        saturationAestheticSpecification.setHigh(new Double(1.0));
        spec.addAesthetic(saturationAestheticSpecification);
        // Every binned polygon gets this same shared style, with secondary color opacity 0.
        spec.setStyle(Style_TransparentExterior);
        frame.addElement(spec);
        setOutsideAxisStyles(frame);
    }

    /**
     * Pads both ends by 5%, parsed from a string here, whereas other methods build the same margin
     * with Length(5, PERCENT).
     */
    private void expandDimension(DimensionSpecification dim) {
        dim.setLowerMargin(new Length("5%"));
        dim.setUpperMargin(new Length("5%"));
    }

    /**
     * Builds an axis with repeat method ALWAYS and a maximum size parsed from axisSize. Label
     * angle 0 and the major tick length are set only when showTickLabels is true. Minor ticks,
     * when requested, are half the given length; for example, 3 gives 1.5px. A null label leaves
     * the axis title unset.
     */
    private AxisSpecification makeAxis(boolean showTickLabels, boolean showMinor, String label, float tickLength, String axisSize) {
        AxisSpecification axis = new AxisSpecification(showTickLabels);
        if (showTickLabels) {
            axis.getMajorTickChild().setLabelAngle(new Double(0));
            axis.getMajorTickChild().setLength(new Length(tickLength, UnitType.PX));
        }
        if (showMinor) {
            axis.setMinorTickChild(new MinorTicksSpecification());            
            axis.getMinorTickChild().setLength(new Length(tickLength / 2, UnitType.PX));
        }
        if (label!=null) {
            axis.setLabel(label);
        }
        axis.setRepeatMethod(AxisRepeatType.ALWAYS);
        axis.setMaxSize(new Length(axisSize));
        return axis;
    }

    /**
     * Builds a single facet level, number 1, whose axis has tick labels, a zero tick length and an
     * 80px maximum size. It is used by makeCategoricalSummary and makeNumericSummary.
     */
    private FacetLayoutSpecification makeFacetLayoutVertical() {
        FacetLayoutSpecification facetLayoutSpecification = new FacetLayoutSpecification();
        FacetLevelSpecification level = new FacetLevelSpecification(new Integer(1));
        AxisSpecification axisSpecification = makeAxis(true, false, null, 0, "80px");        
        axisSpecification.getMajorTickChild().setLabelAngle(new Double(0));
        level.addAxis(axisSpecification);
        facetLayoutSpecification.addFacetLevel(level);
        return facetLayoutSpecification;
    }

    /**
     * Makes one histogram for addSimpleViews. VariableInfo first adjusts dimension 0, then the
     * interval gets a bin statistic followed by a COUNT summary, in that order. Axes are placed
     * outside.
     */
    private GraphSpecification makeHistogram(VariableInfo info) {
        GraphSpecification testframe = new GraphSpecification();
        testframe.setAxesOutside(Boolean.TRUE);
        CoordinatesSpecification coord = new CoordinatesSpecification(2, false);
        testframe.addCoordinates(coord);
        info.modifyDimensionSpec(coord.getDimensionSpecifications()[0], true);
        IntervalSpecification interval = new IntervalSpecification();
        interval.addStatistic(new BinStatisticSpecification());
        interval.addStatistic(new SummaryStatisticSpecification(SummaryType.COUNT));
        interval.setX(info.getSpecification());
        testframe.addElement(interval);
        return testframe;
    }
    
    /**
     * Returns a new fixed-window density with an Epanechnikov kernel on each call, so no two areas
     * share one statistic instance.
     */
    private DensityStatisticSpecification makeKernelDensity() {
        DensityStatisticSpecification spec = new FixedWindowDensityStatisticSpecification();
        spec.setKernel(KernelType.EPANECHNIKOV);
        return spec;
        
    }

    /**
     * Places axes outside, gives cells the shared white interior style and gives the frame the
     * shared white style with no padding, margin or shadow.
     */
    private void setOutsideAxisStyles(GraphSpecification frame) {
        frame.setAxesOutside(Boolean.TRUE);
        frame.setCellStyle(Style_WhiteInterior);
        frame.setStyle(Style_WhiteUnpadded);            
    }    
    

}
