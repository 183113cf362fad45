package com.qualara.vis.action.aesthetic;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.VisualizationTemplateHelper;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.AffectableAestheticSpecification;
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
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.LengthMappingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeType;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StringMappingSpecification;
import com.qualara.vis.specification.aesthetic.SymbolMappingSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.SymbolType;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adds or replaces one aesthetic on each element it modifies, binds it to a variable and,
 * optionally, adds value mappings, a summary statistic and a legend. Each element gets a fresh
 * aesthetic, so calling modifyElement on several elements never shares one aesthetic instance
 * between them.
 */
public class SetAestheticAction extends SpecificationActionOnVariable
{
    private final boolean showInLegend;
    /**
     * Keys are the variable values as strings. A TreeMap gives them to applyMapping in sorted
     * order rather than in the order they were added, and adding the same key twice keeps only the
     * last value.
     */
    private final Map mapping = new TreeMap();
    protected final AestheticType type;
    /**
     * Null means no summary statistic is added. Otherwise this is the summary type to attach when
     * the element aggregates values and the variable is not categorical.
     */
    protected final SummaryType autoAddSummary;
    /**
     * Only used when the generated aesthetic is affectable. It is read at setAesthetic time, so
     * setAffects has to be called before modify to have any effect.
     */
    protected ColorAffectType affects = ColorAffectType.MAIN;
    /**
     * Aesthetics placed inside a new labeling aesthetic, such as those of the labeling it
     * replaces; null for none. Each element gets its own copies.
     */
    private final AestheticSpecification[] nestedAesthetics;

    /**
     * Generate an appropriate {@link AestheticSpecification} for the supplied
     * {@link AestheticType}
     * 
     * @param type
     *            The type to generate
     * @return The new {@link AestheticSpecification}
     */
    static AestheticSpecification makeAesthetic(AestheticType type)
    {
        // Each type maps to exactly one specification class. A type not listed here, such as
        // COLOR_HUE_EXTERIOR, ends in the IllegalArgumentException below, and that exception is
        // thrown before the element is touched.
        if (AestheticType.COLOR == type)
        {
            return new ColorAestheticSpecification();
        }
        if (AestheticType.LABEL == type)
        {
            return new LabelingSpecification();
        }
        if (AestheticType.TRANSPARENCY == type)
        {
            return new TransparencyAestheticSpecification();
        }
        if (AestheticType.SIZE == type)
        {
            return new SizeAestheticSpecification();
        }
        if (AestheticType.TEXTURE_PATTERN == type)
        {
            return new PatternAestheticSpecification();
        }
        if (AestheticType.SHAPE == type)
        {
            return new ShapeAestheticSpecification();
        }
        // WIDTH, HEIGHT, DEPTH and ASPECT all give a SizeAestheticSpecification that differs only
        // in its SizeType. Plain SIZE leaves the type null, and the test relies on that.
        if (AestheticType.WIDTH == type)
        {
            return new SizeAestheticSpecification(SizeType.WIDTH);
        }
        if (AestheticType.HEIGHT == type)
        {
            return new SizeAestheticSpecification(SizeType.HEIGHT);
        }
        if (AestheticType.DEPTH == type)
        {
            return new SizeAestheticSpecification(SizeType.DEPTH);
        }
        if (AestheticType.ASPECT == type)
        {
            return new SizeAestheticSpecification(SizeType.ASPECT);
        }
        if (AestheticType.ROTATION == type)
        {
            return new RotationAestheticSpecification();
        }
        if (AestheticType.DASH == type)
        {
            return new DashAestheticSpecification();
        }
        // The three colour-component types share one class and differ only in the component set on
        // it.
        if (AestheticType.COLOR_HUE == type)
        {
            return makeComponentSpec(ColorComponentType.HUE);
        }
        if (AestheticType.COLOR_SATURATION == type)
        {
            return makeComponentSpec(ColorComponentType.SATURATION);
        }
        if (AestheticType.COLOR_BRIGHTNESS == type)
        {
            return makeComponentSpec(ColorComponentType.BRIGHTNESS);
        }
        if (AestheticType.SPLIT == type)
        {
            return new SplitAestheticSpecification();
        }
        if (AestheticType.TEXTURE_IMAGE == type)
        {
            return new ImageAestheticSpecification();
        }
        // A null type also ends here, because every comparison above is false for null.
        throw new IllegalArgumentException("Unknown aesthetic " + type);
    }

    /**
     * Makes a colour-component aesthetic that already has its component type set, so callers of
     * makeAesthetic get a fully typed specification back.
     */
    private static AestheticSpecification makeComponentSpec(ColorComponentType type)
    {
        final ColorComponentAestheticSpecification result = new ColorComponentAestheticSpecification();
        result.setType(type);
        return result;
    }

    /**
     * Create a new {@link SetAestheticAction} for the supplied type that
     * applies to the default variable. Show a legend item for this aesthetic.
     * 
     * @param type
     *            The type of aesthetic to create
     */
    public SetAestheticAction(AestheticType type)
    {
        this(type, null, false, true);
    }

    /**
     * Create a new {@link SetAestheticAction} for the supplied type that
     * applies to the default variable
     * 
     * @param type
     *            The type of aesthetic to create
     * @param showInLegend
     *            If a legend item should be added for this aesthetic
     */
    public SetAestheticAction(AestheticType type, boolean showInLegend)
    {
        this(type, null, false, showInLegend);
    }

    /**
     * Create a new {@link SetAestheticAction} for the supplied type that
     * applies to the supplied variable. Show a legend item for this aesthetic.
     * 
     * @param type
     *            The type of aesthetic to create
     * @param variable
     *            The variable it applies to
     */
    public SetAestheticAction(AestheticType type, String variable)
    {
        this(type, variable, false, true);
    }

    /**
     * Create a new {@link SetAestheticAction} for the supplied type that
     * applies to the supplied variable
     * 
     * @param type
     *            The type of aesthetic to create
     * @param variable
     *            The variable it applies to
     * @param showInLegend
     *            If a legend item should be added for this aesthetic
     */
    public SetAestheticAction(AestheticType type, String variable, boolean showInLegend)
    {
        this(type, variable, false, showInLegend);
    }

    /**
     * Create a new {@link SetAestheticAction} for the supplied type that
     * applies to the supplied variable
     * 
     * @param type
     *            The type of aesthetic to create
     * @param variable
     *            The variable it applies to
     * @param autoAddSummary
     *            Should a mean summary aesthetic be added to the aesthetic?
     * @param showInLegend
     *            If a legend item should be added for this aesthetic
     */
    public SetAestheticAction(AestheticType type, String variable, boolean autoAddSummary, boolean showInLegend)
    {
        // With the boolean form, true always means a MEAN summary. Use the SummaryType constructor
        // to pick any other statistic.
        this(type, variable, autoAddSummary ? SummaryType.MEAN : null, showInLegend, null);
    }

    /**
     * As the four-argument form; a labeling aesthetic made by this action also holds copies of
     * the given aesthetics.
     * 
     * @param nestedAesthetics
     *            The aesthetics to place inside a new labeling aesthetic, or null
     */
    public SetAestheticAction(AestheticType type, String variable, boolean autoAddSummary, boolean showInLegend,
            AestheticSpecification[] nestedAesthetics)
    {
        this(type, variable, autoAddSummary ? SummaryType.MEAN : null, showInLegend, nestedAesthetics);
    }

    /**
     * Create a new {@link SetAestheticAction} for the supplied type that
     * applies to the supplied variable
     * 
     * @param type
     *            The type of aesthetic to create
     * @param variable
     *            The variable it applies to
     * @param autoAddSummary
     *            If a summary statistic of this type should be added and if so
     *            of which type
     * @param showInLegend
     *            If a legend item should be added for this aesthetic
     */
    public SetAestheticAction(AestheticType type, String variable, SummaryType autoAddSummary, boolean showInLegend)
    {
        this(type, variable, autoAddSummary, showInLegend, null);
    }

    /**
     * As the four-argument form; a labeling aesthetic made by this action also holds copies of
     * the given aesthetics.
     * 
     * @param nestedAesthetics
     *            The aesthetics to place inside a new labeling aesthetic, or null
     */
    public SetAestheticAction(AestheticType type, String variable, SummaryType autoAddSummary, boolean showInLegend,
            AestheticSpecification[] nestedAesthetics)
    {
        // Every full constructor passes ACTS_ON_MULTIPLE_ELEMENTS, so one action can be applied
        // across several elements of a graph. A null variable leaves the choice to the default
        // variable.
        super(ACTS_ON_MULTIPLE_ELEMENTS);
        setVariableID(variable);
        this.type = type;
        this.autoAddSummary = autoAddSummary;
        this.showInLegend = showInLegend;
        this.nestedAesthetics = nestedAesthetics;
    }

    /**
     * Set the type of fill affected by this action.
     * @param affects
     *            What an affectable aesthetic should affect
     */
    public void setAffects(ColorAffectType affects)
    {
        this.affects = affects;
    }

    /**
     * Add a mapping from a value of the variable to its aesthetic value. The
     * aestheticValue will be cast based on the type of aesthetic
     * 
     * @param from
     *            The value of the variable at this point in the data set
     * @param to
     *            The aesthetic (pre-cast to the correct type)
     */
    public void addMapping(String from, Object to)
    {
        // A second mapping for the same from value overwrites the first.
        this.mapping.put(from, to);
    }

    @Override
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec)
            throws VisualizationException
    {
        // The variable is resolved on every call, so an ID that is not defined in this spec fails
        // here, before any aesthetic is created or any existing one is removed.
        final VariableSpecification var = getVariable(spec);
        if (var == null)
            throw new IllegalStateException("No defined variable " + getVariableID());
        final AestheticSpecification aestheticSpecification = setAesthetic(element, var);
        // The legend is added to the whole spec once per element modified, and it is keyed by
        // aesthetic type only, not by variable.
        if (showInLegend)
        {
            new AddLegendForAestheticAction(type).modify(spec);
        }
        return aestheticSpecification;
    }

    /**
     * The steps run in this order: build the aesthetic, remove any old aesthetic with the same ID
     * type, bind the variable, add the optional summary, attach it to the element, and only then
     * add mappings. If a mapping fails, the aesthetic has already been attached to the element.
     */
    protected AestheticSpecification setAesthetic(ElementSpecification element, VariableSpecification var)
    {
        final AestheticSpecification aesthetic = makeAesthetic(type);
        if (aesthetic instanceof AffectableAestheticSpecification)
        {
            ((AffectableAestheticSpecification) aesthetic).setAffect(affects);
        }
        // Removal compares the new aesthetic's ID type, so it must run after makeAesthetic and
        // before addAesthetic. Otherwise the element would keep two aesthetics of one kind, or the
        // new one would be removed.
        removeOldVersionIfAny(element, aesthetic);
        if (var == null)
        {
            VisualizationTemplateHelper.setVariableReference(aesthetic, "variable", var.getId());
        }
        else
        {
            aesthetic.setVariable(var);
        }
        if (autoAddSummary != null)
        {
            // The summary is added only for aggregating elements and only when categorical is
            // explicitly FALSE. A null categorical flag counts as not numeric and gets no summary.
            if (ActionHelper.aggregatesValues(element) && Boolean.FALSE.equals(var.getCategorical()))
            {
                aesthetic.setSummaryChild(new SummaryStatisticSpecification(autoAddSummary));
            }
        }
        if (nestedAesthetics != null && aesthetic instanceof LabelingSpecification)
        {
            for (int i = 0; i < nestedAesthetics.length; i++)
            {
                ((LabelingSpecification) aesthetic).addAesthetic((AestheticSpecification) nestedAesthetics[i].clone());
            }
        }
        element.addAesthetic(aesthetic);
        // With an empty mapping this does nothing, and the aesthetic keeps whatever defaults it
        // has.
        applyMapping(aesthetic);
        return aesthetic;
    }

    /**
     * Each value is converted to the form the aesthetic's class expects. Number values are widened
     * or narrowed, for example 2.7 becomes the Integer 2 for patterns. Shape and size values may
     * be given either as typed objects or as strings to be parsed.
     */
    protected void applyMapping(AestheticSpecification aesthetic)
    {
        for (Iterator it = this.mapping.entrySet().iterator(); it.hasNext();)
        {
            final Map.Entry entry = (Map.Entry) it.next();
            final DataValue from = new DataValue((String) entry.getKey());
            if (aesthetic instanceof ColorAestheticSpecification)
            {
                final ColorAestheticSpecification colorSpec = (ColorAestheticSpecification) aesthetic;
                // Colour values must already be java.awt.Color objects; nothing is converted here.
                colorSpec.addAestheticMapping(new ColorMappingSpecification(from, (Color) entry.getValue()));
            }
            else if (aesthetic instanceof ColorComponentAestheticSpecification)
            {
                ((ColorComponentAestheticSpecification) aesthetic).addAestheticMapping(new DoubleMappingSpecification(from, new Double(
                        ((Number) entry.getValue()).doubleValue())));
            }
            else if (aesthetic instanceof DashAestheticSpecification)
            {
                ((DashAestheticSpecification) aesthetic).addAestheticMapping(new DashMappingSpecification(from, (Length[]) entry.getValue()));
            }
            else if (aesthetic instanceof ImageAestheticSpecification)
            {
                ((ImageAestheticSpecification) aesthetic).addAestheticMapping(new StringMappingSpecification(from, (String) entry.getValue()));
            }
            else if (aesthetic instanceof PatternAestheticSpecification)
            {
                ((PatternAestheticSpecification) aesthetic).addAestheticMapping(new IntegerMappingSpecification(from, new Integer(
                        ((Number) entry.getValue()).intValue())));
            }
            else if (aesthetic instanceof ShapeAestheticSpecification)
            {
                SymbolType symbol;
                if (entry.getValue() instanceof SymbolType)
                {
                    symbol = (SymbolType) entry.getValue();
                }
                else
                {
                    symbol = SymbolType.get((String) entry.getValue());
                }
                ((ShapeAestheticSpecification) aesthetic).addAestheticMapping(new SymbolMappingSpecification(from, symbol));
            }
            else if (aesthetic instanceof SizeAestheticSpecification)
            {
                Length length;
                if (entry.getValue() instanceof Length)
                {
                    length = (Length) entry.getValue();
                }
                else
                {
                    length = BoundedLength.makeLength((String) entry.getValue());
                }
                ((SizeAestheticSpecification) aesthetic).addAestheticMapping(new LengthMappingSpecification(from, length));
            }
            else if (aesthetic instanceof TransparencyAestheticSpecification)
            {
                ((TransparencyAestheticSpecification) aesthetic).addAestheticMapping(new DoubleMappingSpecification(from, new Double(
                        ((Number) entry.getValue()).doubleValue())));
            }
            else if (aesthetic instanceof VisibilityAestheticSpecification)
            {
                ((VisibilityAestheticSpecification) aesthetic).addAestheticMapping(new BooleanMappingSpecification(from, (Boolean) entry
                        .getValue()));
            }
            else
            {
                throw new IllegalArgumentException("Cannot add a mapping for an aesthetic of type: " + this.type);
            }
        }
    }

    /**
     * Remove the previous instance of the aesthetic type
     * 
     * @param element
     *            The element to remove from
     * @param aesthetic
     *            The type of aesthetic if there is an old one remove it
     */
    private void removeOldVersionIfAny(ElementSpecification element, AestheticSpecification aesthetic)
    {
        // The array is fetched before the loop, so removing from the element while looping does
        // not affect the iteration. Every match is removed, not just the first.
        final AestheticSpecification[] aestheticSpecifications = element.getAestheticSpecifications();
        for (int i = 0; i < aestheticSpecifications.length; i++)
        {
            final AestheticSpecification specification = aestheticSpecifications[i];
            // This is an identity comparison. It works only because the ID type values are shared
            // single instances, so equal but distinct instances would not match.
            if (specification.getIdType() == aesthetic.getIdType())
            {
                element.remove(specification);
            }
        }
    }
}
