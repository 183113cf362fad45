/*
 * Turns the aesthetic specifications of one element into Renderer objects, pairs each renderer
 * with a single-column VarSet built from its variable's expression, and multiplies those VarSets
 * onto the element's base VarSet. The element's declared aesthetics are gathered first. Aesthetics
 * made up for brushing and for animation over a brushing source are added to them, and popup and
 * drill-down interactions add renderers of their own. Every renderer goes into two parallel lists,
 * rendererAesthetics and rendererVarSets, which are appended in lockstep and read back by index.
 * Label aesthetics are built recursively, and their nested renderers carry a sub-context index.
 * addAesthetics then folds the top-level renderers in first and the sub-context ones second. The
 * Pool is the shared lookup for domains, style cycles, styles and brushing sources, and it also
 * receives the new zero-to-one domains and named label renderers.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DataNotCategoricalException;
import com.qualara.vis.exception.IllegalChildException;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.exception.MissingSpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.algebra.Algebra;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticMappingSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.BooleanMappingSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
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
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.renderers.MapSmith;
import com.qualara.vis.view.renderers.PopupRenderer;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.Renderers;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class RendererBuilder {
    /**
     * Upper offset used when an offset aesthetic leaves its high value unset: ten percent.
     */
    private static final Length DEFAULT_OFFSET_HIGH = new Length(10f, UnitType.PERCENT);
    /**
     * Lower offset used when an offset aesthetic leaves its low value unset.
     */
    private static final Length DEFAULT_OFFSET_LOW = Length.ZERO;

    /**
     * Shared registry keyed by category (GENERAL or SGRAPH) and specification id; this builder
     * both reads from it and writes new domains and label renderers into it.
     */
    private final Pool pool;
    /**
     * Supplies the locale for default formats and builds user formats from format children.
     */
    private final FormatBuilder formatBuilder;
    /**
     * Entry i here and entry i in rendererVarSets describe the same renderer; only addRenderer and
     * buildRendererAesthetic append, always to both, so add can pair them by index.
     */
    private final List rendererAesthetics = new LinkedList();
    private final List rendererVarSets = new LinkedList();

    /**
     * A split renderer needs only the aesthetic id; it takes no low, high, missing or clamp
     * settings.
     */
    private static Renderer makeSplitRenderer(final SplitAestheticSpecification splitAesthetic) {
        return Renderers.makeSplit(splitAesthetic.getId());
    }

    /**
     * An explicit role wins; otherwise the role comes from this aesthetic's position among the
     * LabelLocation descendants of its parent.
     */
    private static Renderer makeLabelLocationRenderer(final LabelLocationAestheticSpecification labelLocation, final boolean peg) {
        DimensionType role = labelLocation.getRole();
        if (role == null) {
            // Without an explicit role, alternate X and Y by position among the sibling label locations
            final Class aClass = LabelLocationAestheticSpecification.class;
            final Specification parent = labelLocation.getParent();
            final Specification[] labelLocations = parent.findDescendantsOfType(aClass);
            final List list = Arrays.asList(labelLocations);
            int index = list.indexOf(labelLocation);
            // Even positions get X and odd ones get Y: siblings at 0, 1, 2 become X, Y, X. If
            // indexOf returns -1, then -1 % 2 is -1 and the role is Y.
            if ((index % 2) == 0) {
                role = DimensionType.X;
            } else {
                role = DimensionType.Y;
            }
        }
        return Renderers.makeLabelLocation(labelLocation, role, peg);
    }

    /**
     * Returns the spec's high color or null; a null is handed on unchanged to Renderers.makeColor.
     */
    private static Color getHigh(final ColorAestheticSpecification aestheticSpec) {
        final Color high = aestheticSpec.getHigh();
        if (high != null) {
            return high;
        }
        return null;
    }

    /**
     * Returns the spec's low color or null, the counterpart of getHigh.
     */
    private static Color getLow(final ColorAestheticSpecification aestheticSpec) {
        final Color low = aestheticSpec.getLow();
        if (low != null) {
            return low;
        }
        return null;
    }

    /**
     * Builds the user's value-to-aesthetic overrides, keyed by the toString of each mapping's from
     * value, with the value that target extracts. An empty array gives null rather than an empty
     * map. Duplicate keys keep the last mapping, because HashMap.put overwrites: two mappings from
     * "A" to 0.2 and then 0.8 leave "A" mapped to 0.8.
     */
    private static Map makeAestheticMappingMap(final AestheticMappingSpecification[] mappings, final MappingTarget target) {
        Map result = null;
        if (mappings.length > 0) {
            result = new HashMap(mappings.length);
            for (int i = 0; i < mappings.length; i++) {
                final DataValue from = mappings[i].getFrom();
                result.put(from.toString(), target.getTo(mappings[i]));
            }
        }
        return result;
    }

    /**
     * Size types that touch more than width; makeSizeRenderer rejects them when the element cannot
     * resize in every dimension.
     */
    private static boolean sizeChangesAllDimensions(final SizeType type) {
        return type == SizeType.ALL || type == SizeType.ASPECT || type == SizeType.HEIGHT;
    }

    /**
     * Low and high fall back to 0 and 360 when unset, so an unconfigured rotation spans that full
     * range.
     */
    private static Renderer makeRotationRenderer(final RotationAestheticSpecification aestheticSpec, final boolean peg) {
        final double low = ParameterUtil.get(aestheticSpec.getLow(), 0d);
        final double high = ParameterUtil.get(aestheticSpec.getHigh(), 360d);
        return Renderers.makeRotation(aestheticSpec.getId(), low, high, aestheticSpec.getMissing(), peg);
    }

    /**
     * Low and high are passed through as given, with no defaults; the user mappings map data
     * values to doubles.
     */
    private static Renderer makeTransparencyRenderer(final TransparencyAestheticSpecification aestheticSpec, final boolean peg) {
        final ColorAffectType affects = aestheticSpec.getAffect();
        final Renderer renderer = Renderers.makeTransparency(aestheticSpec.getId(), aestheticSpec.getLow(), aestheticSpec.getHigh(), aestheticSpec.getMissing(), affects, peg);
        renderer.setUserAssignedMappings(makeAestheticMappingMap(aestheticSpec.getAestheticMappings(), new MappingTarget() {
            public Object getTo(final AestheticMappingSpecification spec) {
                return ((DoubleMappingSpecification) spec).getToAesthetic();
            }
        }));
        return renderer;
    }

    /**
     * Unset bounds fall back to a zero low and a ten-percent high.
     */
    private static Renderer makeOffsetRenderer(final OffsetAestheticSpecification aestheticSpec, final boolean peg) {
        final Length low = ParameterUtil.get(aestheticSpec.getLow(), DEFAULT_OFFSET_LOW);
        final Length high = ParameterUtil.get(aestheticSpec.getHigh(), DEFAULT_OFFSET_HIGH);
        return Renderers.makeOffset(aestheticSpec.getId(), low, high, aestheticSpec.getMissing(), peg);
    }

    /**
     * Picks the style cycle used when a style aesthetic names none. Points get the symbol cycle;
     * lines, edges, schemas and paths get the line cycle; intervals, areas and polygons get the
     * area cycle; labels get the color cycle. Any other element kind raises IllegalStateException.
     */
    private static StyleCycle getElementDefaultCycle(final AbstractSpecification element) {
        if (element instanceof PointSpecification) {
            return StyleCycle.getSymbolDefaultCycle();
        }
        if (element instanceof LineSpecification) {
            return StyleCycle.getLineDefaultCycle();
        }
        if (element instanceof IntervalSpecification) {
            return StyleCycle.getAreaDefaultCycle();
        }
        if (element instanceof AreaSpecification) {
            return StyleCycle.getAreaDefaultCycle();
        }
        if (element instanceof EdgeSpecification) {
            return StyleCycle.getLineDefaultCycle();
        }
        if (element instanceof SchemaSpecification) {
            return StyleCycle.getLineDefaultCycle();
        }
        if (element instanceof PathSpecification) {
            return StyleCycle.getLineDefaultCycle();
        }
        if (element instanceof PolygonSpecification) {
            return StyleCycle.getAreaDefaultCycle();
        }
        if (element instanceof LabelingSpecification) {
            return StyleCycle.getColorDefaultCycle();
        }
        // Should never get here
        throw new IllegalStateException();
    }

    /**
     * Returns null both for a null aesthetic and for one with no summary child; otherwise an
     * instance built from that child.
     */
    private static SummaryStatistic getSummaryStatistic(final AestheticSpecification aestheticSpec) {
        if (aestheticSpec == null) {
            return null;
        }
        final SummaryStatisticSpecification sumSpec = aestheticSpec.getSummaryChild();
        if (sumSpec == null) {
            return null;
        }
        return SummaryStatistic.getInstance(sumSpec);
    }

    /**
     * The sub-context index is set only on renderers built under a labeling, through addRenderers
     * with a non-null parentIndex. Each renderer therefore passes exactly one of the two calls,
     * true or false, and so is folded in exactly once.
     */
    private static boolean applies(final boolean forSubContext, final RendererAesthetic aesthetic) {
        final Renderer rendererPrototype = aesthetic.getRendererPrototype();
        final Integer subContextIndex = rendererPrototype.getSubContextIndex();

        if (forSubContext) {
            return subContextIndex != null;
        }
        return subContextIndex == null;
    }

    /**
     * Always returns a new ScaleModel, left at its defaults when the aesthetic has no scale child.
     */
    private static ScaleModel convertScaleSpec(final ScaleSpecification scaleSpec) {
        final ScaleModel spec = new ScaleModel();
        if (scaleSpec == null) {
            return spec;
        }
        ScaleSpecificationBuilder.applyScale(spec, scaleSpec);
        return spec;
    }

    /**
     * Gives a column name only when a column-name token exists. The name is the variable's label,
     * with the id as the ParameterUtil.get default.
     */
    private static String getColumnName(final TokenMappingSpecification tokenMapping) {
        if (tokenMapping.getColumnNameToken() == null) {
            return null;
        }
        final VariableSpecification variable = tokenMapping.getVariable();
        return ParameterUtil.get(variable.getLabel(), variable.getId());
    }

    /**
     * Index-aligned with aestheticSpecs; slots for aesthetics without a summary child stay null.
     */
    private static SummaryStatistic[] makeAestheticSummaries(final AestheticSpecification[] aestheticSpecs) {
        final SummaryStatistic[] sumStats = new SummaryStatistic[aestheticSpecs.length];
        for (int i = 0; i < aestheticSpecs.length; i++) {
            sumStats[i] = getSummaryStatistic(aestheticSpecs[i]);
        }
        return sumStats;
    }

    /**
     * A color component aesthetic without a type varies HUE.
     */
    private static Renderer makeColorComponentRenderer(final ColorComponentAestheticSpecification spec, final boolean peg) {
        final ColorAffectType affects = spec.getAffect();
        ColorComponentType type = spec.getType();
        if (type == null) {
            type = ColorComponentType.HUE;
        }
        final Renderer renderer = Renderers.makeColorComponent(type, spec.getId(), spec.getLow(), spec.getHigh(), spec.getMissing(), affects, peg);
        // User mappings here map data values to doubles, the same as for transparency.
        renderer.setUserAssignedMappings(makeAestheticMappingMap(spec.getAestheticMappings(), new MappingTarget() {
            public Object getTo(final AestheticMappingSpecification spec) {
                return ((DoubleMappingSpecification) spec).getToAesthetic();
            }
        }));
        return renderer;
    }

    /**
     * Only continuous variables created by a BrushingSource get the fixed 0 to 1 range, which
     * matches the domain setZeroOneDomain gives brushed aesthetics.
     */
    private static void setBrushingRange(final VariableSpecification varSpec, final ScaleModel scaleSpec) {
        final Boolean categorical = varSpec.getCategorical();
        final String creator = varSpec.getCreator();
        if ("BrushingSource".equals(creator) && !categorical.booleanValue()) {
            scaleSpec.setRange(new Range(0.0, 1.0));
        }
    }

    /**
     * The pool and formatBuilder are shared with the caller; the builder keeps its own renderer
     * lists.
     */
    RendererBuilder(final Pool pool, final FormatBuilder formatBuilder) {
        this.pool = pool;
        this.formatBuilder = formatBuilder;
    }

    /**
     * Order matters. Element aesthetics, including labels and their nested aesthetics, are built
     * first, then popup and drill-down renderers. The two add passes then multiply the top-level
     * VarSets onto base before the sub-context ones. Each RendererAesthetic is also registered
     * with aesthetics.
     */
    public VarSet addAesthetics(final VarSet base, final Aesthetics aesthetics, final ElementSpecification spec) throws VisualizationException {
        addRenderers(spec, null);
        addInteractionRenderers(spec);

        VarSet result = base;
        result = add(result, false, aesthetics);
        result = add(result, true, aesthetics);
        return result;
    }

    /**
     * Walks the lists in insertion order and puts each matching renderer's VarSet on the left of
     * the product built so far. For base B and top-level renderers a then b, the result goes B,
     * then a·B, then b·(a·B).
     */
    private VarSet add(final VarSet varset, final boolean forSubContext, final Aesthetics aesthetics) throws IncompatibleVariablesException {
        VarSet result = varset;
        for (int i = 0; i < rendererAesthetics.size(); i++) {
            final RendererAesthetic aesthetic = (RendererAesthetic) rendererAesthetics.get(i);
            final VarSet var = (VarSet) rendererVarSets.get(i);

            if (RendererBuilder.applies(forSubContext, aesthetic)) {
                result = var.dot(result);
                aesthetics.addAesthetic(aesthetic);
            }
        }
        return result;
    }

    /**
     * Applies only when the brushing targets this very specification. It makes a default color
     * aesthetic when no brushing aesthetic child is given, and otherwise a clone of that child; a
     * brushing aimed elsewhere gives null.
     */
    private AestheticSpecification addBrushing(final AbstractSpecification spec, final BrushingSpecification brushing) {
        final ElementSpecification target = brushing.getTarget();
        if (target.equals(spec)) {
            if (brushing.getBrushingAestheticChild() == null) {
                return makeDefaultBrushingAesthetic(brushing);
            }
            return makeBrushingAesthetic(brushing);
        }
        return null;
    }

    /**
     * Only the first listed variable feeds the meta renderer, and no summary statistic is
     * attached.
     */
    private void addDrillDown(final InteractionSpecification spec, final ElementSpecification element) throws VisualizationException {
        final DrillDownSpecification drillDown = (DrillDownSpecification) spec;
        final Specification target = drillDown.getTarget();
        if (target.equals(element)) {
            final Renderer renderer = Renderers.makeMeta("meta",  drillDown.getInteractionType(), drillDown.getFunction());
            final String variableID = ((DrillDownSpecification) spec).getVariables()[0].getId();
            buildRendererAesthetic(renderer, variableID, null, element.getTop());
        }
    }

    /**
     * Walks every interaction on the top-level visualization. Only popups and drill-downs add
     * renderers here; brushing and animation were already turned into aesthetics by getAesthetics.
     */
    private void addInteractionRenderers(final ElementSpecification element) throws VisualizationException{
        final VisualizationSpecification visSpec = element.getTop();
        final InteractionSpecification[] interactions = visSpec.getInteractionSpecifications();
        for (int i = 0; i < interactions.length; i++) {
            final InteractionSpecification interaction = interactions[i];
            if (interaction instanceof PopupSpecification) {
                addPopup(interaction, element);
            }
            else if (interaction instanceof DrillDownSpecification) {
                addDrillDown(interaction, element);
            }
        }
    }

    /**
     * Popups aimed at other elements are ignored. Each token mapping j gets its own sub-renderer
     * with its own variable and optional summary.
     */
    private void addPopup(final InteractionSpecification spec, final ElementSpecification element) throws VisualizationException{
        final PopupSpecification popupSpec = (PopupSpecification) spec;
        final ElementSpecification target = popupSpec.getTarget();
        if (target.equals(element)) {
            final PopupRenderer renderer = makePopupRenderer(popupSpec);
            final TokenMappingSpecification[] tms = popupSpec.getTokenMappings();
            for (int j = 0; j < tms.length; j++) {
                final VariableSpecification variableSpec = tms[j].getVariable();
                buildRendererAesthetic(renderer.makeSubRenderer(j), variableSpec.getId(), tms[j].getSummaryChild(), variableSpec.getTop());
            }
        }
    }

    /**
     * Validates one aesthetic against its statistic, domain and data, sets up its scale and
     * splitting mode, and appends the renderer and its VarSet to the parallel lists.
     */
    private void addRenderer(final AestheticSpecification aestheticSpec, final Renderer renderer, final SummaryStatistic summaryStat, final Integer parentIndex)
            throws VisualizationException {

        final String idType = aestheticSpec.getIdType();
        // A renderer that needs categories cannot take a summary statistic that yields
        // non-categorical output.
        if (summaryStat != null && renderer.mustBeCategorical() && !summaryStat.allowsCategoricalOutput()) {
            throw new IllegalChildException(idType, "statistic");
        }
        final VariableSpecification varSpec = aestheticSpec.getVariable();
        if (varSpec == null) {
            throw new MissingSpecificationException("variable");
        }
        // Marks the renderer as part of a label's sub-context, so add picks it up only in the
        // second pass.
        if (parentIndex != null) {
            renderer.setSubContextIndex(parentIndex);
        }
        final ScaleModel scaleSpec = convertScaleSpec(aestheticSpec.getScaleChild());
        final DomainSpecification domain = aestheticSpec.getDomain();
        // A declared domain takes priority; the brushing range is applied only when there is no
        // domain.
        if (domain != null) {
            this.setRangeFromDomain(domain, summaryStat, idType, scaleSpec, renderer);
        }
        else {
            setBrushingRange(varSpec, scaleSpec);
        }

        // The variable id is resolved to an expression through the pool, and that expression is
        // then parsed into a VarSet.
        final String expression = ExpressionBuilder.getExpressionVariable(varSpec.getId(), pool);
        // The dimension defaults to 0; getSingleColumnVarSet rejects values outside the VarSet's
        // degree.
        final int dim = ParameterUtil.get(aestheticSpec.getDimension(), 0);
        final VarSet rendererVarset = getSingleColumnVarSet(expression, renderer, Purpose.SPLITTER_AESTHETIC, dim,  varSpec);
        // Whether the data is categorical is read from column 0 of the extracted single-column
        // VarSet.
        final boolean categorical = rendererVarset.isCategorical(0);
        // An explicit splitting flag wins; otherwise getDefaultSplittingFlag decides from the
        // categorical flag, the summary statistic and the parent's statistics.
        final boolean splitting = ParameterUtil.get(aestheticSpec.getSplitting(), getDefaultSplittingFlag(categorical, summaryStat,  aestheticSpec.getParent()));
        renderer.setSplitting(splitting, categorical);
        // The renderer's state after setSplitting decides, not the local flag.
        if (!renderer.isSplitting()) {
            final VarSetInfo info = rendererVarset.getInfo();
            // A non-splitting aesthetic only shades marks, so its column is repurposed from
            // splitter to shader.
            info.repurpose(Purpose.SHADER_AESTHETIC);
        }
        rendererAesthetics.add(new RendererAesthetic(scaleSpec, renderer, summaryStat));
        // The categorical requirement is checked against the resolved data, not against the
        // variable's declared flag.
        if (renderer.mustBeCategorical() && !categorical) {
            throw new DataNotCategoricalException(renderer.getName());
        }
        rendererVarSets.add(rendererVarset);
    }

    /**
     * Builds renderers for every aesthetic of element, recursing into labels through
     * makeRenderers. Aesthetic types that makeRenderer does not recognise give null and are
     * skipped. The interruption check runs after each renderer is added.
     */
    private void addRenderers(final AbstractSpecification element, final Integer parentIndex) throws VisualizationException {
        final AestheticSpecification[] aestheticSpecs = getAesthetics(element);
        final Renderer[] renderers = makeRenderers(aestheticSpecs, element);
        final SummaryStatistic[] sumStats = makeAestheticSummaries(aestheticSpecs);
        for (int i = 0; i < aestheticSpecs.length; i++) {
            if (renderers[i] != null) {
                addRenderer(aestheticSpecs[i], renderers[i], sumStats[i], parentIndex);
                Utilities.checkInterrupted("RendererBuilder.addRenderers", Utilities.IGNORE);
            }
        }
    }

    /**
     * Used for popup and drill-down renderers. These never split, use the shader purpose and an
     * empty ScaleModel, and keep only the first dimension when the expression yields more than
     * one.
     */
    private void buildRendererAesthetic(final Renderer renderer, final String variableID, final SummaryStatisticSpecification sumStatSpec, final VisualizationSpecification vis) throws VisualizationException {
        renderer.setSplitting(false, false);
        final String expression = ExpressionBuilder.getExpressionVariable(variableID, pool);
        VarSet left = Algebra.makeVarset(expression, DataBuilder.makeSimpleVarsets(pool, Purpose.SHADER_AESTHETIC), Purpose.SHADER_AESTHETIC);
        final SummaryStatistic summaryStat = sumStatSpec == null ? null: SummaryStatistic.getInstance(sumStatSpec);
        rendererAesthetics.add(new RendererAesthetic(new ScaleModel(), renderer, summaryStat));
        if (left.degree() > 1) {
            left = left.extractDimension(0);
        }
        rendererVarSets.add(left);
    }

    /**
     * Collects the declared aesthetics, then appends aesthetics made up from interactions.
     * Brushing aimed at this spec adds one, and animation over a BrushingSource that feeds this
     * element adds a visibility aesthetic. Both get a zero-to-one domain.
     */
    private AestheticSpecification[] getAesthetics(final AbstractSpecification spec) throws VisualizationException {
        final List aestheticSpecs = new LinkedList();
        if (spec instanceof LabelingSpecification) {
            final LabelingSpecification labeling = (LabelingSpecification) spec;
            aestheticSpecs.addAll(Arrays.asList(labeling.getAestheticSpecifications()));
        }
        else {
            // Anything that is not a labeling is taken to be an ElementSpecification; the cast
            // fails for other kinds.
            final ElementSpecification elementSpec = (ElementSpecification) spec;
            aestheticSpecs.addAll(Arrays.asList(elementSpec.getAestheticSpecifications()));
        }
        final VisualizationSpecification visSpec = spec.getTop();
        final InteractionSpecification[] interactionSpecs = visSpec.getInteractionSpecifications();
        for (int i = 0; i < interactionSpecs.length; i++) {
            if (interactionSpecs[i] instanceof BrushingSpecification) {
                final BrushingSpecification brushing = (BrushingSpecification) interactionSpecs[i];
                final AestheticSpecification aesthetic = addBrushing(spec, brushing);
                if (aesthetic != null) {
                    setZeroOneDomain(aesthetic);
                    aestheticSpecs.add(aesthetic);
                }
            } else if (interactionSpecs[i] instanceof AnimationSpecification && spec instanceof ElementSpecification) {
                final AnimationSpecification animation = (AnimationSpecification) interactionSpecs[i];
                final DataSpecification sourceSpec = animation.getSource();
                final Object s = pool.get(Pool.GENERAL, sourceSpec.getId());
                final ElementSpecification element = (ElementSpecification) spec;
                // uses compares data specifications by identity, so the animation source must be
                // the same object the element draws from.
                if (s instanceof BrushingSource && this.uses(element, sourceSpec)) {
                    final BrushingSource source = (BrushingSource) s;
                    if (source.getBase() instanceof BrushingSource) {
                        throw new IllegalStateException("Cannot ANIMATE over a BRUSHING source at present");
                    }
                    // The visibility aesthetic is driven by the source's categorical variable,
                    // obtained with the argument true, unlike the false passed in
                    // getBrushingSource.
                    final VariableSpecification var = source.getCategoricalVariable(true);
                    final VisibilityAestheticSpecification aesthetic = new VisibilityAestheticSpecification(var);
                    aesthetic.setSplitting(shouldSplitVisibility(element));
                    setZeroOneDomain(aesthetic);
                    aestheticSpecs.add(aesthetic);
                }
            }
        }
        final AestheticSpecification[] result = new AestheticSpecification[aestheticSpecs.size()];
        return (AestheticSpecification[]) aestheticSpecs.toArray(result);
    }

    /**
     * Visibility splits unless the element has exactly one statistic and it is an attach, graph
     * layout or map statistic. No statistics, or two statistics that include a map, both give
     * TRUE.
     */
    private Boolean shouldSplitVisibility(final ElementSpecification element) {
        final StatisticSpecification[] statistics = element.getStatistics();
        if (statistics.length != 1) {
            return Boolean.TRUE;
        }
        if (statistics[0] instanceof AttachSpecification) {
            return Boolean.FALSE;
        }
        if (statistics[0] instanceof GraphLayoutStatisticSpecification) {
            return Boolean.FALSE;
        }
        if (statistics[0] instanceof MapStatisticSpecification) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Identity comparison (==), not equals.
     */
    private boolean uses(final ElementSpecification elementSpecification, final DataSpecification source) {
        final DataSpecification elementSource = ActionHelper.getSourceForElement(elementSpecification);
        return elementSource == source;
    }

    /**
     * The domain is continuous only when the variable's categorical flag is explicitly FALSE; null
     * or TRUE gives the categorical domain "0","1". The Domain object is put in the pool under the
     * new spec's id, so setRangeFromDomain can find it later.
     */
    private void setZeroOneDomain(final AestheticSpecification aesthetic) throws VisualizationException {
        final boolean continuous = Boolean.FALSE.equals(aesthetic.getVariable().getCategorical());
        if (continuous) {
            final IntervalDomainSpecification domain = new IntervalDomainSpecification(0.0, 1.0);
            aesthetic.setDomain(domain);
            pool.put(Pool.GENERAL, domain.getId(), Domain.makeContinuousDomain(domain.getId(), new Range(0.0, 1.0), new Format(formatBuilder.getLocale())));
        }
        else {
            final CategoricalDomainSpecification domain = new CategoricalDomainSpecification(new String[]{ "0", "1" });
            final List cats = new LinkedList();
            cats.add("0");
            cats.add("1");
            pool.put(Pool.GENERAL, domain.getId(), Domain.makeCategoricalDomain(domain.getId(), cats, new Format(formatBuilder.getLocale())));
            aesthetic.setDomain(domain);
        }
    }

    /**
     * The source is looked up in the pool by its specification id and cast to BrushingSource. A
     * splitting brush, whose flag defaults to false, takes the categorical variable; otherwise the
     * continuous one is used.
     */
    private VariableSpecification getBrushingSource(final BrushingSpecification brushing) {
        final DataSpecification sourceSpec = brushing.getSource();
        final String sourceID = sourceSpec.getId();
        final BrushingSource source = (BrushingSource) pool.get(Pool.GENERAL, sourceID);
        final boolean splitting = ParameterUtil.get(brushing.getSplitting(), false);

        final VariableSpecification var;
        if (splitting) {
            var = source.getCategoricalVariable(false);
        }
        else {
            var = source.getContinuousVariable(false);
        }
        return var;
    }

    /**
     * Splitting defaults to true only for categorical data with no summary statistic, and only
     * when the parent is not an element with a graph layout or attach statistic. A categorical
     * color on an element with no statistics splits; any continuous aesthetic does not.
     */
    private boolean getDefaultSplittingFlag(final boolean categorical, final SummaryStatistic sumStat, final Specification parentSpec) {
        if (categorical && sumStat == null) {
            if (parentSpec instanceof ElementSpecification) {
                final ElementSpecification eSpec = (ElementSpecification) parentSpec;
                final StatisticSpecification[] statistics = eSpec.getStatistics();
                for (int i = 0; i < statistics.length; i++) {
                    final StatisticSpecification statistic = statistics[i];
                    if (statistic instanceof GraphLayoutStatisticSpecification) {
                        return false;
                    }
                    if (statistic instanceof AttachSpecification) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the full VarSet from the expression, then keeps one dimension. For a degree-2 VarSet,
     * dim 0 or 1 is accepted, while dim 2 or -1 raises BadParameterException naming the renderer.
     */
    private VarSet getSingleColumnVarSet(final String expression, final Renderer renderer, final Purpose purpose, final int dim, final VariableSpecification varSpec) throws VisualizationException {
        final Map variablesMap = DataBuilder.makeSimpleVarsets(pool, purpose);
        final VarSet left = Algebra.makeVarset(expression, variablesMap, purpose);
        if ((dim < 0) || (dim >= left.degree())) {
            throw new BadParameterException("dimension", Integer.toString(dim), renderer.getName());
        }
        return left.extractDimension(dim);
    }

    /**
     * Null when there is no cycle specification or the pool has no SGRAPH entry for its id;
     * callers then use their own defaults.
     */
    private StyleCycle getStyleCycle(final StyleCycleSpecification scSpec) {
        if (scSpec != null) {
            return (StyleCycle) pool.get(Pool.SGRAPH, scSpec.getId());
        }
        return null;
    }

    /**
     * Looks first under the style aesthetic's own id, then under the cycle specification it
     * references; null if neither is in the pool.
     */
    private StyleCycle getStyleCycle(final StyleAestheticSpecification styleAesthetic) {
        StyleCycle cycle = (StyleCycle) pool.get(Pool.SGRAPH, styleAesthetic.getId());
        if (cycle == null) {
            final StyleCycleSpecification scSpec = styleAesthetic.getStyleCycleSpecification();
            // Fall back to the cycle referenced by the specification
            if (scSpec != null) {
                cycle = (StyleCycle) pool.get(Pool.SGRAPH, scSpec.getId());
            }
        }
        return cycle;
    }

    /**
     * Clones the configured brushing aesthetic and gives the clone the original id. Its variable
     * is swapped for the brushing source's variable, and the brushing specification is set as its
     * parent through setParentWithoutAdding.
     */
    private AestheticSpecification makeBrushingAesthetic(final BrushingSpecification brushing) {
        final AestheticSpecification aestheticSpec = brushing.getBrushingAestheticChild();
        final VariableSpecification var = getBrushingSource(brushing);
        final AestheticSpecification newAesthetic = (AestheticSpecification) aestheticSpec.clone();
        SpecificationConverter.setId(newAesthetic, aestheticSpec.getId());
        newAesthetic.setVariable(var);
        SpecificationConverter.setParentWithoutAdding(newAesthetic, brushing);
        return newAesthetic;
    }

    /**
     * Falls back to the default color cycle when no cycle is configured or found. User mappings
     * map data values to colors.
     */
    private Renderer makeColorRenderer(final ColorAestheticSpecification aestheticSpec, final boolean peg) {
        final String id = aestheticSpec.getId();
        final Color low = getLow(aestheticSpec);
        final Color high = getHigh(aestheticSpec);
        final ColorAffectType affects = aestheticSpec.getAffect();
        StyleCycle styleCycle = getStyleCycle(aestheticSpec.getCycle());
        if (styleCycle == null) {
            styleCycle = StyleCycle.getColorDefaultCycle();
        }
        final Renderer renderer = Renderers.makeColor(id, low, high, aestheticSpec.getMissing(), affects, peg, styleCycle);
        final Map aestheticMap = makeAestheticMappingMap(aestheticSpec.getAestheticMappings(), new MappingTarget() {
            public Object getTo(final AestheticMappingSpecification spec) {
                final ColorMappingSpecification o = (ColorMappingSpecification) spec;
                return o.getToAesthetic();
            }
        });
        renderer.setUserAssignedMappings(aestheticMap);
        return renderer;
    }

    /**
     * The cycle may be null, since no default is chosen here. Mappings without lengths get a fixed
     * default length array parsed from a string.
     */
    private Renderer makeDashRenderer(final DashAestheticSpecification specification) {
        final Renderer renderer = Renderers.makeDashStyle(specification.getId(), getStyleCycle(specification.getCycle()), specification.getMissing());
        renderer.setUserAssignedMappings(makeAestheticMappingMap(specification.getAestheticMappings(), new MappingTarget() {
            public Object getTo(final AestheticMappingSpecification spec) {
                final DashMappingSpecification mapping = (DashMappingSpecification) spec;
                Length[] lengths = mapping.getToAesthetic();
                if (lengths == null) {
                    lengths = Length.makeLengthArray("20,0");
                }
                return lengths;
            }

        }));
        return renderer;
    }

    /**
     * Colors by the brushing source's variable. When the variable is not categorical, or its flag
     * is unset, a MAX summary statistic is attached.
     */
    private AestheticSpecification makeDefaultBrushingAesthetic(final BrushingSpecification brushing) {
        final VariableSpecification var = getBrushingSource(brushing);
        final ColorAestheticSpecification colorSpec = new ColorAestheticSpecification(var);
        final boolean categorical = ParameterUtil.get(var.getCategorical(), false);
        if (!categorical) {
            colorSpec.setSummaryChild(new SummaryStatisticSpecification(SummaryType.MAX));
        }
        return colorSpec;
    }

    /**
     * Combines the labeling's style with its text frame and falls back to the default text style.
     * It decides connecting lines and chooses a format. A label with an id is registered in the
     * pool's SGRAPH entries.
     */
    private Renderer makeLabelRenderer(final LabelingSpecification labeling, final int labelIndex) throws BadParameterException {
        Style style = StyleBuilder.attachFrameToTextStyle(labeling.getStyle(), labeling.getTextFrameStyle(), pool);

        if (style == null) {
            style = Style.getDefaultTextStyle();
        }

        final Boolean conLines = labeling.getConnectingLines();
        Length minConnectingLineLength = labeling.getMinConnectingLineLength();
        final boolean isConnectingLines;
        // With no explicit flag, connecting lines follow showConnectingLines. An unset minimum
        // length then becomes twice style.getFontSize(10f) in pixels when lines are shown: a
        // result of 12 gives 24 px. When lines are hidden it becomes zero.
        if (conLines == null) {
            if (showConnectingLines(labeling)) {
                if (minConnectingLineLength == null) {
                    isConnectingLines = true;
                    minConnectingLineLength = new Length(style.getFontSize(10f) * 2f, UnitType.PX);
                } else {
                    isConnectingLines = true;
                }
            } else if (minConnectingLineLength == null) {
                isConnectingLines = false;
                minConnectingLineLength = Length.ZERO;
            } else {
                isConnectingLines = false;
            }
        } else {
            // An explicit flag wins, and the minimum length is then passed on as configured,
            // possibly null.
            isConnectingLines = conLines.booleanValue();
        }
        final Format userFormatSpecification = formatBuilder.buildIfPresent(labeling.getFormatChild());

        SummaryStatistic statistic = null;
        final SummaryStatisticSpecification sumSpec = labeling.getSummaryChild();
        if (sumSpec != null) {
            statistic = SummaryStatistic.getInstance(sumSpec);
        }
        Format format = null;
        // A user format wins. Without one, a plain locale format is used only when a summary
        // statistic exists and is not formatted like the variable; otherwise format stays null.
        if (userFormatSpecification == null) {
            if (statistic != null && !statistic.formatAsVariable()) {
                format = new Format(formatBuilder.getLocale());
            }
        } else {
            format = userFormatSpecification;
        }
        final String part = labeling.getPart() == null ? null : labeling.getPart().toString();
        final Renderer renderer = Renderers.makeLabeling(labelIndex, style, labeling.getMissing(), isConnectingLines, minConnectingLineLength, format, part);
        if (labeling.getId() != null) {
            pool.put(Pool.SGRAPH, labeling.getId(), renderer);
        }
        return renderer;
    }

    /**
     * One MapSmith per token mapping, index-aligned. Each combines the value token, the optional
     * column-name token and its name, and an optional format.
     */
    private MapSmith[] makeMapSmiths(final TokenMappingSpecification[] tmSpecs) throws BadParameterException {
        final MapSmith[] mapSmiths = new MapSmith[tmSpecs.length];
        for (int i = 0; i < tmSpecs.length; i++) {
            final Format format = formatBuilder.buildIfPresent(tmSpecs[i].getFormatChild());
            mapSmiths[i] = new MapSmith(tmSpecs[i].getValueToken(), tmSpecs[i].getColumnNameToken(), getColumnName(tmSpecs[i]), format);
        }
        return mapSmiths;
    }

    /**
     * The cycle may be null; user mappings map data values to integers.
     */
    private Renderer makePatternRenderer(final PatternAestheticSpecification patternAesthetic) {
        final Renderer renderer = Renderers.makePattern(patternAesthetic.getId(), getStyleCycle(patternAesthetic.getCycle()), patternAesthetic.getMissing());
        renderer.setUserAssignedMappings(makeAestheticMappingMap(patternAesthetic.getAestheticMappings(), new MappingTarget() {
            public Object getTo(final AestheticMappingSpecification spec) {
                return ((IntegerMappingSpecification) spec).getToAesthetic();
            }
        }));
        return renderer;
    }

    /**
     * The cycle may be null; user mappings map data values to strings.
     */
    private Renderer makeImageRenderer(final ImageAestheticSpecification imageAesthetic) {
        final Renderer renderer = Renderers.makeImage(imageAesthetic.getId(), getStyleCycle(imageAesthetic.getCycle()), imageAesthetic.getMissing());
        renderer.setUserAssignedMappings(makeAestheticMappingMap(imageAesthetic.getAestheticMappings(), new MappingTarget() {
            public Object getTo(final AestheticMappingSpecification spec) {
                return ((StringMappingSpecification) spec).getToAesthetic();
            }
        }));
        return renderer;
    }

    /**
     * The popup style is optional and comes from the pool by id; without a style specification it
     * stays null.
     */
    private PopupRenderer makePopupRenderer(final PopupSpecification popupSpec) throws VisualizationException {
        final TokenMappingSpecification[] tmSpecs = popupSpec.getTokenMappings();
        final StyleSpecification styleSpec = popupSpec.getStyle();
        Style style = null;
        if (styleSpec != null) {
            style = (Style) pool.get(Pool.SGRAPH, styleSpec.getId());
        }
        return Renderers.makePopup(makeMapSmiths(tmSpecs), popupSpec.getOutputTemplate(), style);
    }

    /**
     * Dispatches on the aesthetic's type; clamping (peg) is on only when clamp is explicitly TRUE.
     * Unrecognised types give null, which addRenderers skips.
     */
    Renderer makeRenderer(final AbstractSpecification element, final AestheticSpecification aesthetic) throws BadParameterException {
        final boolean peg = Boolean.TRUE.equals(aesthetic.getClamp());
        if (aesthetic instanceof ColorAestheticSpecification) {
            return makeColorRenderer((ColorAestheticSpecification) aesthetic, peg);
        }
        if (aesthetic instanceof ColorComponentAestheticSpecification) {
            return makeColorComponentRenderer((ColorComponentAestheticSpecification) aesthetic, peg);
        }
        if (aesthetic instanceof SizeAestheticSpecification) {
            // Resizing in every dimension is allowed for points and for aesthetic contexts, which
            // include a labeling whose nested aesthetics are built here.
            final boolean allIsPossible = element instanceof PointSpecification || element instanceof AestheticSpecification;
            return makeSizeRenderer((SizeAestheticSpecification) aesthetic, peg, allIsPossible);
        }
        if (aesthetic instanceof RotationAestheticSpecification) {
            return makeRotationRenderer((RotationAestheticSpecification) aesthetic, peg);
        }
        if (aesthetic instanceof TransparencyAestheticSpecification) {
            return makeTransparencyRenderer((TransparencyAestheticSpecification) aesthetic, peg);
        }
        if (aesthetic instanceof OffsetAestheticSpecification) {
            return makeOffsetRenderer((OffsetAestheticSpecification) aesthetic, peg);
        }
        if (aesthetic instanceof PatternAestheticSpecification) {
            return makePatternRenderer((PatternAestheticSpecification) aesthetic);
        }
        if (aesthetic instanceof ImageAestheticSpecification) {
            return makeImageRenderer((ImageAestheticSpecification) aesthetic);
        }
        if (aesthetic instanceof VisibilityAestheticSpecification) {
            // Visibility reads its own clamp flag instead of peg, with the same effect: only an
            // explicit TRUE clamps.
            return makeVisibilityRenderer((VisibilityAestheticSpecification) aesthetic);
        }
        if (aesthetic instanceof StyleAestheticSpecification) {
            return makeStyleRenderer(element, (StyleAestheticSpecification) aesthetic);
        }
        if (aesthetic instanceof ShapeAestheticSpecification) {
             return makeStyleRenderer((ShapeAestheticSpecification) aesthetic);
        }
        if (aesthetic instanceof DashAestheticSpecification) {
             return makeDashRenderer((DashAestheticSpecification) aesthetic);
        }
        if (aesthetic instanceof SplitAestheticSpecification) {
            return makeSplitRenderer((SplitAestheticSpecification) aesthetic);
        }
        if (aesthetic instanceof LabelLocationAestheticSpecification) {
            return makeLabelLocationRenderer((LabelLocationAestheticSpecification) aesthetic, peg);
        }
        return  null;
    }

    /**
     * Makes one renderer per aesthetic, index-aligned. Each label gets the next label index,
     * counted over label entries only, so [color, label, size, label] gives labels 0 and 1. Its
     * nested aesthetics are built at once under that index and land in the lists before the
     * label's own renderer. A label inside a label is rejected.
     */
    private Renderer[] makeRenderers(final AestheticSpecification[] aestheticSpecs, final AbstractSpecification element) throws VisualizationException {
        int labelIndex = 0;
        final Renderer[] renderers = new Renderer[aestheticSpecs.length];
        for (int i = 0; i < aestheticSpecs.length; i++) {
            if (aestheticSpecs[i] instanceof LabelingSpecification) {
                if (element instanceof LabelingSpecification) {
                    throw new IllegalChildException("LabelingSpecification", "LabelingSpecification");
                }
                renderers[i] = makeLabelRenderer((LabelingSpecification) aestheticSpecs[i], labelIndex);
                addRenderers(aestheticSpecs[i], new Integer(labelIndex));
                labelIndex++;
            } else {
                renderers[i] = makeRenderer(element, aestheticSpecs[i]);
            }
        }
        return renderers;
    }

    /**
     * An unset type becomes ALL where that is allowed and WIDTH otherwise. Types that change more
     * than width are rejected when not allowed: a line with type HEIGHT raises
     * BadParameterException.
     */
    private Renderer makeSizeRenderer(final SizeAestheticSpecification sizeAesthetic, final boolean peg, final boolean allIsPossible) throws BadParameterException {
        SizeType type = sizeAesthetic.getType();
        if (type == null) {
            type = allIsPossible ? SizeType.ALL : SizeType.WIDTH;
        }
        if (!allIsPossible && sizeChangesAllDimensions(type)) {
            throw new BadParameterException("type", type.toString(), sizeAesthetic.getId());
        }
        final Renderer sizeRenderer = Renderers.makeSize(type, sizeAesthetic.getId(), sizeAesthetic.getLow(), sizeAesthetic.getHigh(), sizeAesthetic.getMissing(), peg, getStyleCycle(sizeAesthetic.getCycle()));
        // User mappings map data values to lengths.
        final Map userAssignedAestheticMap = makeAestheticMappingMap(sizeAesthetic.getAestheticMappings(), new MappingTarget() {
            public Object getTo(final AestheticMappingSpecification spec) {
                final LengthMappingSpecification length = (LengthMappingSpecification) spec;
                return length.getToAesthetic();
            }
        });
        sizeRenderer.setUserAssignedMappings(userAssignedAestheticMap);

        return sizeRenderer;
    }

    /**
     * Shapes fall back to the glyph cycle; user mappings map data values to symbols.
     */
    private Renderer makeStyleRenderer(final ShapeAestheticSpecification specification) {
        StyleCycle cycle = getStyleCycle(specification.getCycle());
        if (cycle == null) {
            cycle = StyleCycle.getGlyphCycle();
        }
        final Renderer renderer = Renderers.makeSymbolStyle(specification.getId(), cycle, specification.getMissing(), null);
        renderer.setUserAssignedMappings(makeAestheticMappingMap(specification.getAestheticMappings(), new MappingTarget() {
            public Object getTo(final AestheticMappingSpecification spec) {
                final SymbolMappingSpecification mapping = (SymbolMappingSpecification) spec;
                return mapping.getToAesthetic();
            }

        }));
        return renderer;
    }

    /**
     * The cycle is found through the aesthetic's own id, then its referenced cycle, then the
     * element kind's default, and that last step throws for unsupported kinds. The missing style,
     * when given, is looked up in the pool by its id.
     */
    private Renderer makeStyleRenderer(final AbstractSpecification element, final StyleAestheticSpecification styleAesthetic) {
        StyleCycle styleCycle = getStyleCycle(styleAesthetic);
        if (styleCycle == null) {
            styleCycle = getElementDefaultCycle(element);
        }
        final Style style;
        if (styleAesthetic.getMissing() == null) {
            style = null;
        } else {
            style = (Style) pool.get(Pool.SGRAPH, styleAesthetic.getMissing().getId());
        }
        return Renderers.makeStyle(styleAesthetic.getId(), styleCycle, style, styleAesthetic.getAffects());
    }

    /**
     * Low and high are Boolean visibility values passed as given; user mappings map data values to
     * Booleans.
     */
    private Renderer makeVisibilityRenderer(final VisibilityAestheticSpecification visibilityAesthetic) {
        final Boolean low = visibilityAesthetic.getLow();
        final Boolean high = visibilityAesthetic.getHigh();
        final boolean peg = ParameterUtil.get(visibilityAesthetic.getClamp(), false);
        final Renderer renderer = Renderers.makeVisibility(visibilityAesthetic.getId(), low, high, visibilityAesthetic.getMissing(), peg);
        renderer.setUserAssignedMappings(makeAestheticMappingMap(visibilityAesthetic.getAestheticMappings(), new MappingTarget() {
            public Object getTo(final AestheticMappingSpecification spec) {
                final BooleanMappingSpecification mapping = (BooleanMappingSpecification) spec;
                return mapping.getToAesthetic();
            }
        }));
        return renderer;
    }

    /**
     * Copies the pooled Domain onto the scale. A categorical domain supplies the categories and
     * cannot take a summary statistic. A continuous domain supplies the range and cannot be used
     * by a renderer that needs categories.
     */
    private void setRangeFromDomain(final DomainSpecification domain, final SummaryStatistic statistic, final String idType, final ScaleModel scaleSpec, final Renderer renderer)
            throws IllegalChildException {
        final Domain domainSpec = (Domain) pool.get(Pool.GENERAL, domain.getId());
        if (domainSpec.isCategorical()) {
            if (statistic != null) {
                throw new IllegalChildException(idType, domain.getId());
            }
            scaleSpec.setCategories(new ArrayList(domainSpec.getCategories()));
        } else {
            if (renderer.mustBeCategorical()) {
                throw new IllegalChildException(idType, domain.getId());
            }
            scaleSpec.setRange(domainSpec.getRange());
            // An exact domain turns off nice rounding at both ends and removes the margins, so the
            // scale spans exactly the domain's range.
            if (domainSpec.isExact()) {
                scaleSpec.setLowerMapping(NiceRange.EXACT);
                scaleSpec.setUpperMapping(NiceRange.EXACT);
                scaleSpec.setUpperMargin(Length.ZERO);
                scaleSpec.setLowerMargin(Length.ZERO);
            }
        }

    }

    /**
     * Connecting lines are shown by default only for labels whose parent is a point element
     * without a graph layout statistic.
     */
    private boolean showConnectingLines(final LabelingSpecification labeling) {
        if (!(labeling.getParent() instanceof PointSpecification)) {
            return false;
        }
        final StatisticSpecification[] stats = ((ElementSpecification) labeling.getParent()).getStatistics();
        for (int i = 0; i < stats.length; i++) {
            final StatisticSpecification stat = stats[i];
            if (stat instanceof GraphLayoutStatisticSpecification) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts the target value from one mapping specification. Each renderer maker supplies a
     * version that casts to its own mapping type, so a mapping of another type raises
     * ClassCastException.
     */
    private interface MappingTarget {
        Object getTo(final AestheticMappingSpecification spec);
    }

}
