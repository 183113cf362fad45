/*
 * Moves one facet dimension (a group of one or more variables) of a single graph between columns,
 * rows and layers, or to another position in the same place, by rewriting the graph's faceting
 * expression and then repairing the facet layout around it. modifyExpression drives the work in a
 * fixed order: it snapshots the current facet assignment, each variable's appearance and the facet
 * levels that tick cell properties point at, then removes the variables from their source, inserts
 * them at the target, and rebuilds the facet levels by comparing the assignments before and after.
 * A layer's shown value comes from the preferred-target map, which callers fill directly or
 * through augmentPreferredLayerTargets; adding a layer for a variable with no entry throws.
 * Afterwards the action gives every layout title a font family, may add a layer controller,
 * re-adds variables saved while removing filter descriptions, and drops union-based statistic
 * sorts from column variables.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.Visualization;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** This class will move a facet dimension between columns, rows, and layers */
public class MoveFacetDimensionAction extends AbstractFacetVariableAction
{
    /**
     * Orders facet levels by ascending level number, so reorganizeFacetLevels walks them in
     * facet-index order. For example, levels 3 and 1 compare as 3 - 1 = 2, which places level 1
     * first.
     */
    private static final Comparator<FacetLevelSpecification> facetComparator =
        new Comparator<FacetLevelSpecification>()
        {
	    @Override
            public int compare(FacetLevelSpecification o1, FacetLevelSpecification o2)
            {
                return o1.getLevel().intValue() - o2.getLevel().intValue();
            }
        };

    /**
     * The source: which of columns, rows or layers, and the position of the dimension within it.
     */
    private final FacetType fromLocation;
    private final int fromPosition;
    private final FacetType toLocation;
    /**
     * The insert-before position at the target. The three-argument constructor passes -1, and when
     * the assignment has no variables at the looked-up position the variables are appended at the
     * end instead.
     */
    private final int toPosition;
    /**
     * Maps each variable to the value its layer should show. makeLayer needs an entry for every
     * variable moved into the layers. The getter returns this live map, so entries that callers
     * put into it are used directly.
     */
    private final Map<VariableSpecification, String> preferedLayerTargets = new HashMap<VariableSpecification, String>();
    /**
     * Only when this is true does addLayerControllerIfNeeded add a layer controller after the
     * move.
     */
    private boolean ensureLayerControlIsAdded = false; 
    /**
     * Base numbers for parking facet levels that were not reused. The number range records the
     * type: 10001 and up is a row, 20001 and up a column, 30001 and up a layer. This lets a later
     * move recover the type of a level whose number no longer matches a facet index.
     */
    private int ROW_COUNT_START = 10001;
    private int COLUMN_COUNT_START = 20001;
    private int LAYER_COUNT_START = 30001;
    /**
     * Variables that derived layer variables refer to, collected just before filter descriptions
     * are removed and added back by addMissingVariables at the end of modifyExpression. The list
     * is never cleared, so it keeps growing across calls on the same instance.
     */
    private List<VariableSpecification> valueReferencedVariables = new LinkedList<VariableSpecification>();
    
    /**
     * Linear scan that returns the first child whose level equals id, or null when none matches.
     */
    protected static FacetLevelSpecification findFacetLevel(FacetLevelSpecification[] children, int id)
    {
        for (FacetLevelSpecification child : children)
        {
            if (child.getLevel().intValue() == id)
            {
                return child;
            }
        }

        return null;
    }

    /**
     * Passes -1 as the insert-before position.
     */
    public MoveFacetDimensionAction(FacetType from, int facetIndex, FacetType to)
    {
        this(from, facetIndex, to, -1);
    }

    /**
     * Delegates the positions to the four-argument constructor, then records whether a layer
     * controller must be ensured.
     */
    public MoveFacetDimensionAction(FacetType from, int facetIndex, FacetType to, int insertBeforeIndex, boolean ensureLayerControlIsAdded)
    {
        this(from, facetIndex, to, insertBeforeIndex);
        this.ensureLayerControlIsAdded = ensureLayerControlIsAdded;
    }
    
    /**
     * Declares to the base class that the action works on a single graph.
     */
    public MoveFacetDimensionAction(FacetType from, int facetIndex, FacetType to, int insertBeforeIndex)
    {
        super(AbstractFacetVariableAction.ACTS_ON_SINGLE_GRAPH);
        fromLocation = from;
        fromPosition = facetIndex;
        toLocation = to;
        toPosition = insertBeforeIndex;
    }

    /**
     * Always true, since the move rewrites label, axis, tick and gridline styles.
     */
    public boolean modifiesStyles()
    {
    	return true;
    }
    
    public FacetType getFromLocation()
    {
        return fromLocation;
    }

    public int getFromPosition()
    {
        return fromPosition;
    }

    /**
     * Returns the field itself rather than a copy, so callers can add layer targets before the
     * action runs.
     */
    public Map<VariableSpecification, String> getPreferredLayerTargets()
    {
        return preferedLayerTargets;
    }

    public FacetType getToLocation()
    {
        return toLocation;
    }

    public int getToPosition()
    {
        return toPosition;
    }

    /**
     * Fills missing layer targets in two passes and never overwrites an entry that is already
     * present. First, each existing layer contributes its current value for its variable. Then
     * augmentPreferredFromData covers the remaining variables from the data.
     */
    public void augmentPreferredLayerTargets(Visualization visualization) throws VisualizationException
    {
        for (LayerSpecification layerSpecification : visualization.getSpecification().findDescendantsOfType(LayerSpecification.class))
        {
            VariableSpecification variable = layerSpecification.getVariable();
            if (!preferedLayerTargets.containsKey(variable))
            {
                preferedLayerTargets.put(variable, layerSpecification.getValue());
            }
        }

        augmentPreferredFromData(visualization);
    }

    /**
     * For each variable that still has no entry, uses the first non-null value of its data column,
     * read as strings. A variable whose column is null or holds only nulls gets no entry, and
     * moving it into the layers would then throw in makeLayer.
     */
    private void augmentPreferredFromData(Visualization visualization) throws VisualizationException
    {
        for (VariableSpecification variable : visualization.getSpecification().getVariableSpecifications())
        {
            if (!preferedLayerTargets.containsKey(variable))
            {
                String[] values = visualization.getColumnAsString(variable.getId());
                if (values != null)
                {
                    for (String value : values)
                    {
                        if (value != null)
                        {
                            preferedLayerTargets.put(variable, value);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the rewritten faceting specification, or null when the graph has no faceting or
     * nothing sits at the source position. Every snapshot is taken before any removal, because
     * after removal the facet indices and parent expressions change.
     */
    public Specification modifyExpression(GraphSpecification graph) throws VisualizationException
    {
        FacetingSpecification facetingSpecification = graph.getFacetingChild();

        if (facetingSpecification == null)
        {
            return null;
        }

        FacetDimensionAssignment facets = new FacetDimensionAssignment(facetingSpecification);
        VariableSpecification[] variables = facets.getVariables(fromLocation, fromPosition);

        if (variables == null)
        {
            return null;
        }

        // Records which variable each major-tick cell property belongs to, so it can be pointed at
        // that variable's facet level again once the levels are renumbered.
        Map<CellPropertySpecification, VariableSpecification> cellPropToTarget = recordCellPropertyForTicksOriginalTarget(graph, facets);

        // Appearances are keyed by variable and read from the layout before it changes. Both the
        // new layers and the reorganized facet levels are styled from them.
        Map<VariableSpecification, Appearance> appearances = getAppearances(facetingSpecification, graph.getFacetLayoutChild());

        if (fromLocation == FacetType.LAYER)
        {
            removeLayerVariables(variables, facetingSpecification);
        }
        else
        {
            removeFacetVariables(variables, facets);
        }

        // When moving to a later position in the same place, the position is looked up one further
        // along in the pre-move assignment. Example: columns A, B, C with A moved from 0 to 1
        // looks up position 2, which is C, so A is inserted before C, giving B, A, C.
        int toPosition = this.toPosition;
        if (fromLocation == toLocation && fromPosition < this.toPosition)
        {
            toPosition++;
        }

        // The dimension now at the target position; null means the target place has nothing there,
        // and the variables go at its end.
        VariableSpecification[] oldVariables = facets.getVariables(toLocation, toPosition);

        if (toLocation == FacetType.LAYER)
        {
            addToLayer(variables, facetingSpecification, oldVariables, appearances);
        }
        else if (oldVariables == null)
        {
            addToEndofFacting(facetingSpecification, variables);
        }
        else
        {
            // The new variables go just before the reference to the first variable of the
            // dimension that held the target position.
            addBeforeWithinFaceting(variables, facets.getReferenceToVariable(oldVariables[0]));
        }

        // A fresh assignment read from the rewritten expression. reorganizeFacetLevels compares it
        // with the pre-move one to decide which levels to reuse, create or park.
        FacetDimensionAssignment afterFacetingChange = new FacetDimensionAssignment(facetingSpecification);
        FacetLayoutSpecification facetLayoutSpecification = graph.getFacetLayoutChild();
        reorganizeFacetLevels(facetLayoutSpecification, facets, afterFacetingChange, appearances);
        // Runs after the levels are renumbered, so the cell properties are pointed at the levels'
        // final positions.
        setCellPropertyForTicksToOriginalTarget(graph, afterFacetingChange, cellPropToTarget);
        ensureAllTitlesHaveAFontFamily(facetLayoutSpecification);
        addLayerControllerIfNeeded(graph.getTop());
        // Re-adds variables that were saved during removeLayerVariables; the list is empty unless
        // filter descriptions were removed.
        addMissingVariables(graph.getTop());
        removeColumnSorts(graph);
        return facetingSpecification;
    }

	/**
	 * Removes statistic sorts over a union from the categorical domains of column facet variables;
	 * a domain holding nothing else is removed entirely.
	 */
	private void removeColumnSorts(GraphSpecification graph){
		VariableSpecification facetedVariable=null;
		FacetDimensionAssignment facets = new FacetDimensionAssignment(graph.getFacetingChild());
		int facetCount = facets.getFacetCount();
		DomainSpecification domain=null;
		// Facet indices in the assignment start at 1, hence i + 1.
		for (int i = 0; i < facetCount; i++) {
			if (FacetType.COLUMN==facets.facetIndexToFacetType(i+1)){
				facetedVariable=facets.facetIndexToVariable(i+1);
				domain=facetedVariable.getDomain();
				if (domain !=null && domain instanceof CategoricalDomainSpecification){
					SortSpecification sort = ((CategoricalDomainSpecification) domain).getSortChild();
					if (sort!=null && sort instanceof StatisticSortSpecification){
						StatisticSortSpecification statisticSort  = (StatisticSortSpecification)sort;
						if (statisticSort.getUnionChild()!=null){
							// Here "nothing else" means no display-format child and no domain
							// references. Only then is the whole domain removed from its parent;
							// otherwise just the sort is removed.
							if (domain.getDisplayFormatChild()==null && domain.getDomainReferences().length==0){
								domain.getParent().remove(domain);
							} else {
								domain.remove(sort);
							}
						}
					}
				}
			}
		}
	}

    /**
     * For each recorded cell property, looks up where its variable now sits and retargets it to
     * the major ticks on the first axis of that facet level. A variable that is no longer a row or
     * column facet (for example, one moved into the layers), or a level without an axis or ticks,
     * is skipped, and that property keeps its old target.
     */
    private void setCellPropertyForTicksToOriginalTarget(GraphSpecification graph, FacetDimensionAssignment facets, Map<CellPropertySpecification, VariableSpecification> cellPropToTarget)
    {
        FacetLayoutSpecification facetLayoutSpecification = graph.getFacetLayoutChild();
        if (facetLayoutSpecification == null)
        {
            return;
        }

        for (Map.Entry<CellPropertySpecification, VariableSpecification> entry : cellPropToTarget.entrySet())
        {
            Integer index = facets.variableToFacetIndex(entry.getValue());
            if (index == null)
            {
                continue;
            }

            FacetLevelSpecification facetLevelSpecification = findFacetLevel(facetLayoutSpecification.getFacetLevels(), index);
            if (facetLevelSpecification == null || facetLevelSpecification.getAxis().length == 0 || facetLevelSpecification.getAxis()[0].getMajorTickChild() == null)
            {
                continue;
            }

            entry.getKey().setTarget(facetLevelSpecification.getAxis()[0].getMajorTickChild());
        }
    }

    /**
     * Collects every cell property in the graph that targets major ticks lying inside a facet
     * level. Each is mapped to the variable that held that level's index in the pre-move
     * assignment.
     */
    private Map<CellPropertySpecification, VariableSpecification> recordCellPropertyForTicksOriginalTarget(GraphSpecification graph, FacetDimensionAssignment facets)
    {
        Map<CellPropertySpecification, VariableSpecification> cellPropToTarget = new HashMap<CellPropertySpecification, VariableSpecification>();
        CellPropertySpecification[] cellPropertySpecifications = graph.findDescendantsOfType(CellPropertySpecification.class);
        for (CellPropertySpecification cellPropertySpecification : cellPropertySpecifications)
        {
            if (cellPropertySpecification.getTarget() instanceof MajorTicksSpecification)
            {
                FacetLevelSpecification facetLevelSpecification = cellPropertySpecification.getTarget().findAncestorOfType(FacetLevelSpecification.class);
                if (facetLevelSpecification != null)
                {
                    cellPropToTarget.put(cellPropertySpecification, facets.facetIndexToVariable(facetLevelSpecification.getLevel()));
                }
            }
        }
        return cellPropToTarget;
    }

    /**
     * Acts only when the flag is set, the specification has at least one layer and it has no layer
     * controller yet. The label enclosing a description group that targets a faceting
     * specification becomes the controller's popup target and is marked as a layer label; if
     * several match, the last one found wins. The controller's source is the first data
     * specification.
     */
    private void addLayerControllerIfNeeded(VisualizationSpecification specification)
    {
        if (ensureLayerControlIsAdded && specification.findDescendantsOfType(LayerSpecification.class).length > 0 && specification.findDescendantsOfType(LayerControllerSpecification.class).length == 0)
        {
            LabelSpecification labelToUseAsPopupTarget = null;
            DescriptionGroupSpecification[] descriptionGroupSpecifications = specification.findDescendantsOfType(DescriptionGroupSpecification.class);
            for (DescriptionGroupSpecification descriptionGroup : descriptionGroupSpecifications)
            {
                if (descriptionGroup.getTarget() instanceof FacetingSpecification)
                {
                    labelToUseAsPopupTarget = descriptionGroup.findAncestorOfType(LabelSpecification.class);
                    labelToUseAsPopupTarget.setLabelPurpose(LabelPurposeType.LAYER);
                }
            }
            LayerControllerSpecification layerControllerSpecification = new LayerControllerSpecification();
            layerControllerSpecification.setSource(specification.getDataSpecifications()[0]);
            layerControllerSpecification.setTarget(labelToUseAsPopupTarget);
            specification.addInteraction(layerControllerSpecification);
        }
    }

    /**
     * Gives every label under the facet layout a font family. A label without a style gets a whole
     * font style, and a styled label without a family gets just the family. getStyleToCopy builds
     * a new style on every call, so labels never share one style object.
     */
    private void ensureAllTitlesHaveAFontFamily(FacetLayoutSpecification facetLayoutSpecification)
    {
        if (facetLayoutSpecification == null)
        {
            return;
        }

        LabelSpecification[] labels = facetLayoutSpecification.findDescendantsOfType(LabelSpecification.class);
        for (LabelSpecification label : labels)
        {
            if (label.getStyle() == null)
            {
                label.setStyle(getStyleToCopy(facetLayoutSpecification, labels));
            }
            else if (label.getStyle().getFontFamily() == null)
            {
                label.getStyle().setFontFamily(getStyleToCopy(facetLayoutSpecification, labels).getFontFamily());
            }
        }
    }

    /**
     * Searches in order: the first layout label with a font family, then the first major-ticks
     * style with a family, and finally a new style with the "SanSerif" family.
     */
    private StyleSpecification getStyleToCopy(FacetLayoutSpecification facetLayoutSpecification, LabelSpecification[] labels)
    {
        for (LabelSpecification label : labels)
        {
            if (label.getStyle() != null && label.getStyle().getFontFamily() != null)
            {
                return copyFontInfo((StyleSpecification) label.getStyle());
            }
        }

        MajorTicksSpecification[] ticks = facetLayoutSpecification.findDescendantsOfType(MajorTicksSpecification.class);
        for (MajorTicksSpecification tick : ticks)
        {
            if (tick.getStyle() != null && tick.getStyle().getFontFamily() != null)
            {
                return copyFontInfo((StyleSpecification) tick.getStyle());
            }
        }

        StyleSpecification styleSpecification = new StyleSpecification();
        styleSpecification.setFontFamily("SanSerif");
        return styleSpecification;
    }

    /**
     * Copies only the font settings (family, weight, size, style and underline) into a new style;
     * color and visibility are not carried over.
     */
    private StyleSpecification copyFontInfo(StyleSpecification style)
    {
        StyleSpecification styleSpecification = new StyleSpecification();
        styleSpecification.setFontFamily(style.getFontFamily());
        styleSpecification.setFontWeight(style.getFontWeight());
        styleSpecification.setFontSize(style.getFontSize());
        styleSpecification.setFontStyle(style.getFontStyle());
        styleSpecification.setFontUnderlineType(style.getFontUnderlineType());
        return styleSpecification;
    }

    /**
     * Builds a per-variable snapshot of how each facet is shown. The i-th variable reference in
     * descendant order is paired with facet level i + 1, so it takes that level's tick visibility
     * and its first axis's title. Layers are recorded separately below.
     */
    private Map<VariableSpecification, Appearance> getAppearances(FacetingSpecification facetingSpecification, FacetLayoutSpecification facetLayoutSpecification)
    {
        VariableReferenceSpecification[] descendantsOfType = facetingSpecification.findDescendantsOfType(VariableReferenceSpecification.class);
        Map<VariableSpecification, Appearance> map = new HashMap<VariableSpecification, Appearance>();

        for (int i = 0; i < descendantsOfType.length; i++)
        {
            VariableReferenceSpecification variableReferenceSpecification = descendantsOfType[i];
            VariableSpecification variable = variableReferenceSpecification.getReferenceForElement(null);
            FacetLevelSpecification facetLevelSpecification = getFacet(i + 1, facetLayoutSpecification);
            LabelSpecification label = getTitle(facetLevelSpecification);
            Boolean b = isVisible((facetLevelSpecification));
            map.put(variable, new Appearance(b, label, isVisible(label)));
        }

        // For layers, visibility comes from the layer's own flag, and only the top layer of a
        // dependency chain carries a title.
        LayerSpecification[] layerSpecifications = facetingSpecification.getLayers();
        for (LayerSpecification layer : layerSpecifications)
        {
            Boolean visible = layer.getVisible();
            // An unset flag on a layer whose variable depends on another counts as hidden;
            // otherwise an unset flag counts as visible. Example: null with dependsOn set gives
            // false, and null without dependsOn gives true through visible == null || visible.
            if (visible == null && layer.getVariable().getDependsOn() != null)
            {
                visible = Boolean.FALSE;
            }
            LabelSpecification label = null;
            if (isTop(layer, layerSpecifications))
            {
                label = getTitle(layer);
            }
            map.put(layer.getVariable(), new Appearance(visible == null || visible, label, isVisible(label)));
        }

        return map;
    }

    /**
     * Groups layers by the variable they depend on, or by their own variable when there is none.
     * The layer is top when it is the last one in the list belonging to that group. Example: with
     * layers [X, Y dependsOn X], both belong to the X group, whose last member is Y, so Y is top
     * and X is not.
     */
    private boolean isTop(LayerSpecification layer, LayerSpecification[] layers)
    {
        VariableSpecification variable = layer.getVariable().getDependsOn();
        if (variable == null)
        {
            variable = layer.getVariable();
        }
        LayerSpecification layerToCompare = null; 

        for (LayerSpecification layerSpecification : layers)
        {
            VariableSpecification variable2 = layerSpecification.getVariable();
            if (variable2 == variable || variable2.getDependsOn() == variable)
            {
                layerToCompare = layerSpecification;
            }
        }

        return layerToCompare == layer;
    }

    /**
     * A missing label counts as hidden, and a label with no style as shown. Otherwise the label is
     * shown unless its style's visible flag is explicitly FALSE.
     */
    private boolean isVisible(LabelSpecification label)
    {
        if (label == null)
        {
            return false;
        }

        if (label.getStyle() == null)
        {
            return true;
        }

        return !Boolean.FALSE.equals(label.getStyle().getVisible());
    }

    /**
     * Same lookup as findFacetLevel, but also returns null when there is no layout.
     */
    private FacetLevelSpecification getFacet(int i, FacetLayoutSpecification facetLayoutSpecification)
    {
        if (facetLayoutSpecification == null)
        {
            return null;
        }

        for (FacetLevelSpecification facetLevel : facetLayoutSpecification.getFacetLevels())
        {
            if (facetLevel.getLevel().intValue() == i)
            {
                return facetLevel;
            }
        }
        return null;
    }

    /**
     * A facet level counts as visible only when its first axis has major ticks that are not
     * hidden. The ticks are hidden when the axis style or the tick style is explicitly not
     * visible, or when the tick font converts to under one pixel. Example: a tick font of 0.5
     * pixels makes the level count as hidden.
     */
    private boolean isVisible(FacetLevelSpecification oldFacetLevel)
    {
        if (oldFacetLevel == null)
        {
            return false;
        }

        if (oldFacetLevel.getAxis().length == 0)
        {
            return false;
        }

        AxisSpecification axisSpecification = oldFacetLevel.getAxis()[0];
        MajorTicksSpecification majorTickChild = axisSpecification.getMajorTickChild();

        if (majorTickChild == null)
        {
            return false;
        }
        
        if (axisSpecification.getStyle() != null && Boolean.FALSE.equals(axisSpecification.getStyle().getVisible()))
        {
        	// Explicitly hidden
        	return false;
        }

        TextStyle style = majorTickChild.getStyle();

        if (style != null)
        {
            if (Boolean.FALSE.equals(style.getVisible()))
            {
            	// Explicitly hidden
                return false;
            }

            Length fontSize = style.getFontSize();
            if (fontSize != null)
            {
            	// a font smaller than one pixel counts as hidden
				float value = fontSize.getValueInPixels(100.0f);
				if (value < 1.0f)
            	{
                    return false;
            	}else
            	{
            		return true;
            	}
            }
        }
        
		// not explicitly set
        return true;
    }

    /**
     * The title of a facet level is the label on its first axis; it is null when there is no level
     * or no axis.
     */
    private LabelSpecification getTitle(FacetLevelSpecification oldFacetLevel)
    {
        if (oldFacetLevel == null || oldFacetLevel.getAxis().length == 0)
        {
            return null;
        }
        
        return oldFacetLevel.getAxis()[0].getLabel();
    }

    /**
     * Walks the dependsOn chain from the layer's variable and builds a new LabelSpecification from
     * the first label found. It returns null when no variable in the chain has a label.
     */
    private LabelSpecification getTitle(LayerSpecification layerSpecification)
    {
        VariableSpecification variable = layerSpecification.getVariable();
        while (variable != null)
        {
            if (variable.getLabel() != null)
            {
                LabelSpecification clone = new LabelSpecification(variable.getLabel());
                return clone;
            }
            variable = variable.getDependsOn();
        }
        return null;
    }

    /**
     * Removes each layer whose variable is in the moved dimension, comparing by identity. When no
     * layers are left, the descriptions that showed the layer filter are removed as well.
     */
    private void removeLayerVariables(VariableSpecification[] variables, FacetingSpecification facetingSpecification) throws VisualizationException
    {
        for (LayerSpecification layerSpecification : facetingSpecification.getLayers())
        {
            for (VariableSpecification removeableVariable : variables)
            {
                if (layerSpecification.getVariable() == removeableVariable)
                {
                    facetingSpecification.remove(layerSpecification);
                    break;
                }
            }
        }

        if (facetingSpecification.getLayers().length == 0)
        {
            removeFilterDescriptions(facetingSpecification, variables);
        }
    }

    /**
     * Each description group that references this faceting specification has its enclosing label
     * frame removed through RemoveTargetAction. Before the first removal, the variables that the
     * removed variables refer to are saved once, so addMissingVariables can add them back
     * afterwards.
     */
    private void removeFilterDescriptions(FacetingSpecification facetingSpecification, VariableSpecification[] variables) throws VisualizationException
    {
        VisualizationSpecification top = facetingSpecification.getTop();
        Specification[] referencesTo = top.getReferencesTo(facetingSpecification.getId());
        boolean shouldSaveMapReferencedVariables = true;

        for (Specification reference : referencesTo)
        {
			if (reference instanceof DescriptionGroupSpecification)
            {
                Specification modifiableTarget = reference.findAncestorOfType(LabelFrameSpecification.class);
                if (shouldSaveMapReferencedVariables)
                {
                    saveMapReferencedVariables(top, variables);
                    shouldSaveMapReferencedVariables = false;
                }
                new RemoveTargetAction(modifiableTarget).modify(top);
            }
        }

    }

    /**
     * For each derived variable whose value contains a parenthesis, takes the trimmed text between
     * the first '(' and the last ')' as a variable id. Example: the value "sum(v2)" gives "v2". If
     * that id is non-empty, differs from the variable's own id and names a variable, the variable
     * is recorded and searched recursively the same way.
     */
    private void saveMapReferencedVariables(VisualizationSpecification visualizationSpecification, VariableSpecification[] variables)
    {
        for (VariableSpecification variable : variables)
        {
            if (variable instanceof DerivedVariableSpecification)
            {
                String value = ((DerivedVariableSpecification) variable).getValue();

                if (value != null && (value.indexOf('(') >= 0 || value.indexOf(')') >= 0))
                {

                    String substring = value.substring(value.indexOf('(') + 1, value.lastIndexOf(')')).trim();

                    if (substring.length() != 0 && !substring.equals(variable.getId()))
                    {
                        Specification specification = visualizationSpecification.getSpecification(substring);

                        if (null != specification && specification instanceof VariableSpecification)
                        {
                            valueReferencedVariables.add((VariableSpecification) specification);
                            saveMapReferencedVariables(visualizationSpecification, new VariableSpecification[]{((VariableSpecification) specification)});

                        }

                    }
                }
            }
        }

    }

    /**
     * Adds every saved referenced variable back to the top-level specification.
     */
    private void addMissingVariables(VisualizationSpecification visualizationSpecification)
    {
        for (VariableSpecification variableSpecification : valueReferencedVariables)
        {
            visualizationSpecification.addVariable(variableSpecification);
        }
    }

    /**
     * Takes each moved variable out of the faceting expression and skips any variable that has no
     * reference there. A reference that is a direct operand of a cross is replaced with a unity,
     * so the cross keeps both operands. Anywhere else, the variable is removed from its parent
     * expression.
     */
    private void removeFacetVariables(VariableSpecification[] variables, FacetDimensionAssignment facets)
    {

        for (VariableSpecification variable : variables)
        {
            VariableReferenceSpecification referenceToVariable = facets.getReferenceToVariable(variable);
            if (referenceToVariable == null)
            {
                continue;
            }

            ExpressionSpecification parent = (ExpressionSpecification) referenceToVariable.getParent();

            if (parent instanceof CrossSpecification)
            {
                replaceWithUnity(variable, parent);
            }
            else
            {
                parent.remove(variable);
            }
        }
    }

    /**
     * Inserts the new layers before the layers of the dimension that held the target position.
     * From the first layer belonging to that old dimension onward, every layer is taken out,
     * because the flag is never reset. The new layers are then added, and the taken-out layers are
     * appended after them in their original order.
     */
    private void addToLayer(VariableSpecification[] variables, FacetingSpecification facetingSpecification, VariableSpecification[] oldVariables, Map<VariableSpecification, Appearance> appearances) throws VisualizationException
    {
        // putting layers back together

        boolean inTheLayers = false;

        List<LayerSpecification> movedLayers = new LinkedList<LayerSpecification>();
        if (oldVariables != null)
        {
            for (LayerSpecification layerSpecification : facetingSpecification.getLayers())
            {
                for (VariableSpecification variableSpecification : oldVariables)
                {
                    if (variableSpecification == layerSpecification.getVariable())
                    {
                        inTheLayers = true;
                    }
                }
                if (inTheLayers)
                {
                    movedLayers.add(layerSpecification);
                    facetingSpecification.remove(layerSpecification);
                }
            }
        }

        for (VariableSpecification variable : variables)
        {
            Appearance appearance = appearances.get(variable);
            // The layer keeps the visibility recorded for its variable before the move, or null
            // when no appearance was recorded.
            LayerSpecification layerSpecification = makeLayer(variable, appearance == null ? null : appearance.visible, facetingSpecification);
            facetingSpecification.addLayer(layerSpecification);
        }

        for (LayerSpecification oldLayer : movedLayers)
        {
            facetingSpecification.addLayer(oldLayer);
        }

        // When no description group targets this faceting yet, an empty sub-sub-title is set and
        // turned into a "variable=value" description.
        if (!existLayerDescriptionGroup(facetingSpecification))
        {
            new SetGraphTitleAction("", LabelPurposeType.SUB_SUB_TITLE).modify(facetingSpecification.getTop());
            addDescriptionGroup(facetingSpecification);
        }
    }

    /**
     * Builds a layer showing the preferred value for the variable and applies the given
     * visibility. Throws IllegalStateException when the variable has no preferred target.
     */
    private LayerSpecification makeLayer(VariableSpecification variable, Boolean visible, FacetingSpecification facetingSpecification)
    {
        if (preferedLayerTargets.containsKey(variable))
        {
            LayerSpecification layerSpecification = new LayerSpecification(variable, preferedLayerTargets.get(variable));
            layerSpecification.setVisible(visible);
            facetingSpecification.addLayer(layerSpecification);
            return layerSpecification;
        }

        throw new IllegalStateException("A valid target for a layer must be provided. Use either " + "augmentPreferredLayerTargets() or modify the map returned by getPreferredLayerTargets()");
    }

    /**
     * True when any description in the whole specification sits inside a description group whose
     * target is this faceting specification.
     */
    private boolean existLayerDescriptionGroup(FacetingSpecification facetingSpecification)
    {
        DescriptionSpecification[] descriptionSpecifications = facetingSpecification.getTop().findDescendantsOfType(DescriptionSpecification.class);

        for (DescriptionSpecification descriptionSpecification : descriptionSpecifications)
        {
            DescriptionGroupSpecification descriptionGroup = descriptionSpecification.findAncestorOfType(DescriptionGroupSpecification.class);

            if (descriptionGroup != null && descriptionGroup.getTarget() == facetingSpecification)
            {
                return true;

            }

        }
        return false;

    }

    /**
     * Changes only the first label whose purpose is SUB_SUB_TITLE: it gets a frame style with a
     * black secondary color and loses its first text child. A description group of the form
     * variable "=" value, separated by commas, is then added to it. That label must contain at
     * least one TextSpecification, or the [0] index throws.
     */
    private void addDescriptionGroup(FacetingSpecification facetingSpecification)
    {
        VisualizationSpecification top = facetingSpecification.getTop();
        LabelSpecification[] labelSpecifications = top.findDescendantsOfType(LabelSpecification.class);
        for (LabelSpecification labelSpecification : labelSpecifications)
        {
            if (labelSpecification.getLabelPurpose() != LabelPurposeType.SUB_SUB_TITLE)
            {
                continue;
            }
            FrameStyle frameStyle = new StyleSpecification();
            frameStyle.setSecondaryColor(Color.black);
            labelSpecification.setTextFrameStyle(frameStyle);
            TextSpecification removeText = labelSpecification.findDescendantsOfType(TextSpecification.class)[0];
            labelSpecification.remove(removeText);
            DescriptionGroupSpecification descriptionGroupSpecification = new DescriptionGroupSpecification();
            descriptionGroupSpecification.setTarget(facetingSpecification);
            descriptionGroupSpecification.setSeparator(",");
            descriptionGroupSpecification.addDescription(new DescriptionSpecification("variable"));
            descriptionGroupSpecification.addText(new TextSpecification("="));
            descriptionGroupSpecification.addDescription(new DescriptionSpecification("value"));
            labelSpecification.addDescriptionGroup(descriptionGroupSpecification);
            break;
        }
    }

    /**
     * The expression child is cast to a cross, so the faceting must be in cross form. A missing
     * cross is created, and one with fewer than two operands is padded with unities. This
     * guarantees that operands 0 and 1 exist before the append below.
     */
    private void addToEndofFacting(FacetingSpecification facetingSpecification, VariableSpecification[] variables)
    {
        CrossSpecification crossExpression = (CrossSpecification) facetingSpecification.getExpressionChild();

        if (crossExpression == null)
        {
            crossExpression = new CrossSpecification(new UnitySpecification(), new UnitySpecification());
            facetingSpecification.setExpressionChild(crossExpression);
        }
        else if (crossExpression.getChildren().length == 0)
        {
            crossExpression.addOperand(new UnitySpecification());
            crossExpression.addOperand(new UnitySpecification());
        }
        else if (crossExpression.getChildren().length == 1)
        {
            crossExpression.addOperand(new UnitySpecification());
        }

        // Columns go to operand A (index 0); any other target reaching here goes to operand B
        // (index 1), the rows.
        if (toLocation == FacetType.COLUMN)
        {
            crossExpression.setA(appendVariables(crossExpression.getOperands()[0], variables));
        }
        else
        {
            crossExpression.setB(appendVariables(crossExpression.getOperands()[1], variables));
        }
    }

    /**
     * Appends the variables to one cross operand, returning the expression that should take its
     * place. A unity becomes a new nest of the variables, and an existing nest gets them appended
     * in place. A single reference becomes a nest of the referenced variable followed by the new
     * ones. Example: reference A with B and C added gives nest(A, B, C). Any other operand type
     * throws.
     */
    private ExpressionSpecification appendVariables(Specification operand, VariableSpecification[] variables)
    {
        if (operand instanceof UnitySpecification)
        {
            NestSpecification nestSpecification = new NestSpecification();
            for (VariableSpecification newVariable : variables)
            {
                nestSpecification.addOperand(newVariable);
            }
            return nestSpecification;
        }
        else if (operand instanceof NestSpecification)
        {
            NestSpecification nestSpecification = (NestSpecification) operand;

            for (VariableSpecification newVarReference : variables)
            {
                nestSpecification.addOperand(newVarReference);
            }
            return nestSpecification;
        }
        else if (operand instanceof VariableReferenceSpecification)
        {
            NestSpecification nestSpecification = new NestSpecification();
            nestSpecification.addOperand(((VariableReferenceSpecification) operand).getReference());
            for (VariableSpecification vars : variables)
            {
                nestSpecification.addOperand(vars);
            }
            return nestSpecification;
        }
        else
        {
            throw new IllegalStateException("non-canonical form");
        }
    }

    /**
     * Inserts the variables directly before the target reference in the expression.
     */
    private void addBeforeWithinFaceting(VariableSpecification[] variables, VariableReferenceSpecification oldReference)
    {
        ExpressionSpecification oldParent = (ExpressionSpecification) oldReference.getParent();
        //if the before is a crosses then nest around it

        if (oldParent instanceof CrossSpecification)
        {
            // When the reference is a direct cross operand, it is replaced by a nest of the new
            // variables followed by the old variable.
            NestSpecification nestNode = new NestSpecification();
            for (VariableSpecification variableSpecification : variables)
            {
                nestNode.addOperand(variableSpecification);
            }
            nestNode.addOperand(oldReference.getReference());
            replace(oldParent, oldReference, nestNode);
        }
        else
        {

            // Inside a nest, the target reference and every sibling after it are removed. The new
            // variables are then appended, and the removed children are appended back after them.
            // Example: inserting X before B in nest(A, B, C) gives nest(A, X, B, C).
            Specification[] children = oldParent.getChildren();
            boolean theOne = false;
            List<Specification> toMove = new LinkedList<Specification>();
            for (Specification child : children)
            {
                if (equalsOrReferences(child, oldReference))
                {
                    theOne = true;
                }
                if (theOne)
                {
                    toMove.add(child);
                    oldParent.remove(child);
                }
            }

            for (VariableSpecification variable : variables)
            {
                addToExpression(oldParent, variable);
            }

            for (Specification move : toMove)
            {
                addToExpression(oldParent, move);
            }
        }
    }

    /**
     * Renumbers the facet levels to match the new assignment, reusing old levels of the same type
     * where possible. Levels are grouped by their type in the old assignment, then all level
     * numbers are cleared. Each new row or column index then takes a reused or newly created
     * level. Levels left unused are given parked numbers in their type's range.
     */
    private void reorganizeFacetLevels(FacetLayoutSpecification facetLayoutSpecification, FacetDimensionAssignment oldFacets, FacetDimensionAssignment newFacets, Map<VariableSpecification, Appearance> map)
    {
        if (facetLayoutSpecification == null)
        {
            return;
        }

        FacetLevelSpecification[] curLevels = facetLayoutSpecification.getFacetLevels();
        // Sorting by level means that, within a type, levels are reused in their old facet order.
        Arrays.sort(curLevels, facetComparator);

        LinkedList<FacetLevelSpecification> columns = new LinkedList<FacetLevelSpecification>();
        LinkedList<FacetLevelSpecification> rows = new LinkedList<FacetLevelSpecification>();
        int columnsWithGridlines = 0;
        int rowsWithGridlines = 0;

        for (FacetLevelSpecification curLevel : curLevels)
        {
            // A level parked by an earlier move has no index in the old assignment, so its type is
            // recovered from its number range. Example: 20003 is a column. A level below 10001
            // with no index stays untyped and is later parked in the layer range.
            FacetType curType = oldFacets.facetIndexToFacetType(curLevel.getLevel());
            if (curType == null)
            {
                if (curLevel.getLevel().intValue() >= LAYER_COUNT_START)
                {
                    curType = FacetType.LAYER;
                }
                else if (curLevel.getLevel().intValue() >= COLUMN_COUNT_START)
                {
                    curType = FacetType.COLUMN;
                }
                else if (curLevel.getLevel().intValue() >= ROW_COUNT_START)
                {
                    curType = FacetType.ROW;
                }

            }
            if (curType == FacetType.COLUMN)
            {
                columns.add(curLevel);

                // A level has gridlines when its first axis's major ticks have a gridlines child.
                if (curLevel.getAxis().length > 0 && curLevel.getAxis()[0].getMajorTickChild() != null && curLevel.getAxis()[0].getMajorTickChild().getGridLinesChild() != null)
                {
                    columnsWithGridlines++;
                }
            }
            else if (curType == FacetType.ROW)
            {
                rows.add(curLevel);

                if (curLevel.getAxis().length > 0 && curLevel.getAxis()[0].getMajorTickChild() != null && curLevel.getAxis()[0].getMajorTickChild().getGridLinesChild() != null)
                {
                    rowsWithGridlines++;
                }
            }
        }

        // a type has grid lines if any of its levels had them
        boolean hasRowLines = rowsWithGridlines > 0;
        boolean hasColumnLines = columnsWithGridlines > 0;

        // if a whole type does not exist, use lines from the other type
        if (columns.size() == 0)
        {
            hasColumnLines = hasRowLines;
        }

        if (rows.size() == 0)
        {
            hasRowLines = hasColumnLines;
        }

        // clear out levels so we don't accidentally match them
        for (FacetLevelSpecification curLevel : curLevels)
        {
            // A null level marks a level as unassigned; any level still null after the new indices
            // are handed out gets a parked number below.
            curLevel.setLevel(null);
        }

        //Start walking the new assignment and this will force us to update the removed levels and add in the levels needed
        // for the new positions
        for (int i = 1; i <= newFacets.getFacetCount(); i++)
        {
            FacetType curType = newFacets.facetIndexToFacetType(i);
            // The appearance is looked up by the variable that now holds index i, so its look
            // carries over from before the move.
            Appearance appearance = map.get(newFacets.facetIndexToVariable(i));
            if (curType == FacetType.COLUMN)
            {
                useFacetLevel(columns, i, facetLayoutSpecification, hasColumnLines, appearance);
            }
            if (curType == FacetType.ROW)
            {
                useFacetLevel(rows, i, facetLayoutSpecification, hasRowLines, appearance);
            }
        }

        // facet levels that were not reused keep high numbers within their type's range
        // so they don't clash with the levels assigned to the new positions

        int curRow = ROW_COUNT_START;
        int curColumn = COLUMN_COUNT_START;
        int curLayer = LAYER_COUNT_START;
        for (FacetLevelSpecification curLevel : curLevels)
        {
            if (curLevel.getLevel() == null)
            {
                if (facetLevelInList(rows, curLevel))
                {
                    curLevel.setLevel((curRow++));
                }
                else if (facetLevelInList(columns, curLevel))
                {
                    curLevel.setLevel((curColumn++));
                }
                else
                {
                    curLevel.setLevel((curLayer++));
                }
            }
        }
    }

    /**
     * Takes the first leftover level of the matching type whose visibility matches the appearance,
     * or any leftover when there is no appearance, and renumbers it to i. When none fits, a new
     * level is created: hidden if the appearance says hidden, otherwise visible. When a reused
     * level's title is a different object from the recorded one, the title is replaced by a clone
     * (or cleared when there is none) and visibility is reapplied.
     */
    private void useFacetLevel(LinkedList<FacetLevelSpecification> columns, int i, FacetLayoutSpecification facetLayoutSpecification, boolean hasLines, Appearance appearance)
    {
        // find an old facet level with matching visibility to reuse
        FacetLevelSpecification foundColumn = search(columns, appearance == null ? null : appearance.visible);
        if (foundColumn == null)
        {
            if (appearance != null && !appearance.visible)
            {
                addHiddenFacetLavel(i, facetLayoutSpecification, appearance);

            }
            else
            {
                addVisibleFacetLevel(i, facetLayoutSpecification, appearance, hasLines);
            }
        }
        else
        {
            columns.remove(foundColumn);
            foundColumn.setLevel((i));
            if (appearance != null && foundColumn.getAxis().length > 0 &&
                foundColumn.getAxis()[0].getLabel() != appearance.title)
            {
                if (appearance.title == null)
                {
                    foundColumn.getAxis()[0].setLabel((LabelSpecification) null);
                }
                else
                {
                    foundColumn.getAxis()[0].setLabel((LabelSpecification) appearance.title.clone());
                }
                ensureVisibilityMatchesOld(foundColumn.getAxis()[0], appearance);
            }
        }
    }

    /**
     * The axis stays visible when either its ticks or its title were visible. The ticks style is
     * set only when the ticks were visible, and the title style follows the title's visibility. A
     * null style is left untouched.
     */
    private void ensureVisibilityMatchesOld(AxisSpecification axis, Appearance appearance)
    {
        setVisibility((StyleSpecification) axis.getStyle(), appearance.visible || appearance.visibleTitle);
        if (axis.getMajorTickChild() != null && appearance.visible)
        {
            setVisibility((StyleSpecification) axis.getMajorTickChild().getStyle(), appearance.visible);
        }
        if (axis.getLabel() != null)
        {
            setVisibility((StyleSpecification) axis.getLabel().getStyle(), appearance.visibleTitle);
        }
    }

    private void setVisibility(StyleSpecification style, boolean visible)
    {
        if (style != null)
        {
            style.setVisible(visible);
        }
    }

    /**
     * Returns the first level whose visibility equals b, the first level of all when b is null,
     * and null when the list is empty or nothing matches.
     */
    private FacetLevelSpecification search(LinkedList<FacetLevelSpecification> columns, Boolean b)
    {
        for (FacetLevelSpecification column : columns)
        {
            if (b != null)
            {
                if (isVisible(column) != b)
                {
                    continue;
                }
            }
            return column;

        }
        return null;
    }

    /**
     * Creates a level at index i with a basic axis. When only the title was visible, the axis
     * style is made visible but the tick labels are hidden, so just the title shows. Otherwise the
     * whole axis is hidden.
     */
    private void addHiddenFacetLavel(int i, FacetLayoutSpecification facetLayoutSpecification, Appearance appearance)
    {
        FacetLevelSpecification facetLevelSpecification = new FacetLevelSpecification(i);
        facetLayoutSpecification.addFacetLevel(facetLevelSpecification);
        AxisSpecification axisSpecification = setBasicInfo(facetLevelSpecification, appearance, facetLayoutSpecification);
        if (appearance.visibleTitle)
        {
            addAxisStyle(axisSpecification).setVisible(true);
            if (axisSpecification.getMajorTickChild().getStyle() == null)
            {
                axisSpecification.getMajorTickChild().setStyle(new StyleSpecification());
            }
            axisSpecification.getMajorTickChild().getStyle().setVisible(false);
        }
        else
        {
            addAxisStyle(axisSpecification).setVisible(false);
        }
    }

    /**
     * Replaces the axis style with a new one whose color has zero alpha, so the axis line is fully
     * transparent.
     */
    private StyleSpecification addAxisStyle(AxisSpecification axisSpecification)
    {
        StyleSpecification style = new StyleSpecification();
        style.setColor(new Color(0, 0, 0, 0));
        axisSpecification.setStyle(style);
        return style;
    }

    /**
     * Copies color, dashing and width from the first existing gridline that has a style; otherwise
     * the given style is left as it is.
     */
    private void copyGridLineIntoStyleFromExistingStyle(StyleSpecification styleSpecification, GridlineSpecification[] existingGridlines)
    {
        for (GridlineSpecification line : existingGridlines)
        {
            LineStyle lineStyle = line.getStyle();
            if (lineStyle != null)
            {
                styleSpecification.setColor(lineStyle.getColor());
                styleSpecification.setStrokeDashing(lineStyle.getStrokeDashing());
                styleSpecification.setStrokeWidth(lineStyle.getStrokeWidth());
                break;
            }
        }

    }

    /**
     * Prefers the tick-label font of the first axis whose major ticks have a font family. Failing
     * that, it falls back to the first axis style that has a family. Only the family and size are
     * copied.
     */
    private void copyFontsIntoStyleFromExistingStyle(StyleSpecification styleSpecification, AxisSpecification[] findDescendantsOfType)
    {
        for (AxisSpecification axisSpecification : findDescendantsOfType)
        {
    	    TextStyle style = null;
        	if (axisSpecification.getMajorTickChild() != null)
        	{
        		style = axisSpecification.getMajorTickChild().getStyle();
        	}
            if (axisSpecification.getMajorTickChild() != null && style != null && style.getFontFamily() != null)
            {
                copyProperties(styleSpecification, style);
                return;
            }
        }

        for (AxisSpecification axisSpecification : findDescendantsOfType)
        {
            if (axisSpecification.getStyle() != null && ((StyleSpecification) axisSpecification.getStyle()).getFontFamily() != null)
            {
                copyProperties(styleSpecification, (StyleSpecification) axisSpecification.getStyle());   // copy font family and size
                return;
            }
        }
    }

    private void copyProperties(StyleSpecification styleSpecification, TextStyle style)
    {
        styleSpecification.setFontFamily(style.getFontFamily());
        styleSpecification.setFontSize(style.getFontSize());
    }

    /**
     * Gives a new facet level zero gap and one new axis. The axis gets a clone of the recorded
     * title, when there is one, carrying the title's visibility, and its ticks get horizontal
     * labels, every label shown, zero length and no stagger. The tick font is copied from an
     * existing axis in the layout.
     */
    private AxisSpecification setBasicInfo(FacetLevelSpecification facetLevelSpecification, Appearance appearance, FacetLayoutSpecification facetLayoutSpecification)
    {
        facetLevelSpecification.setGap(Length.ZERO);
        AxisSpecification axisSpecification = new AxisSpecification(true);
        facetLevelSpecification.addAxis(axisSpecification);
        if (appearance != null && appearance.title != null)
        {
            LabelSpecification clone = (LabelSpecification) appearance.title.clone();
            axisSpecification.setLabel(clone);
            // When the recorded title has a style, the visibility flag is written to that style;
            // otherwise the clone gets a new style carrying the flag.
            if (appearance.title.getStyle() != null)
            {
                appearance.title.getStyle().setVisible(appearance.visibleTitle);
            }
            else
            {
                StyleSpecification style = new StyleSpecification();
                style.setVisible(appearance.visibleTitle);
                clone.setStyle(style);
            }
        }
        MajorTicksSpecification majorTicksSpecification = axisSpecification.getMajorTickChild();
        majorTicksSpecification.setLabelAngle(0.0);
        majorTicksSpecification.setLabelFrequency(1);
        majorTicksSpecification.setLength(Length.ZERO);
        majorTicksSpecification.setStagger(false);

        StyleSpecification styleSpecification = new StyleSpecification();
        majorTicksSpecification.setStyle(styleSpecification);
        copyFontsIntoStyleFromExistingStyle(styleSpecification, facetLayoutSpecification.findDescendantsOfType(AxisSpecification.class));
        return axisSpecification;
    }

    /**
     * Creates a shown level at index i. When its type had gridlines, it gets a gridline styled
     * like the first existing styled gridline. Its axis line is then made transparent.
     */
    private void addVisibleFacetLevel(int i, FacetLayoutSpecification facetLayout, Appearance appearance, boolean hasLines)
    {
        FacetLevelSpecification facetLevelSpecification = new FacetLevelSpecification(i);
        facetLayout.addFacetLevel(facetLevelSpecification);
        AxisSpecification axisSpecification = setBasicInfo(facetLevelSpecification, appearance, facetLayout);
        if (hasLines)
        {
            GridlineSpecification gridlineSpecification = new GridlineSpecification();
            axisSpecification.getMajorTickChild().setGridLinesChild(gridlineSpecification);
            StyleSpecification styleSpecification = new StyleSpecification();
            copyGridLineIntoStyleFromExistingStyle(styleSpecification, facetLayout.findDescendantsOfType(GridlineSpecification.class));
            gridlineSpecification.setStyle(styleSpecification);
        }
        // prevent default axis draw
        addAxisStyle(axisSpecification);
    }

    /**
     * Membership test using equals, which tells reorganizeFacetLevels whether a leftover level was
     * a row or a column.
     */
    private boolean facetLevelInList(LinkedList<FacetLevelSpecification> rows, FacetLevelSpecification curLevel)
    {
        for (FacetLevelSpecification oLevel : rows)
        {
            if (oLevel.equals(curLevel))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Snapshot of how one variable was shown before the move: whether its ticks or layer were
     * visible, its title label, and whether that title was visible.
     */
    private static final class Appearance
    {
        private final boolean visible;
        private final LabelSpecification title;
        private final boolean visibleTitle;

        private Appearance(boolean visible, LabelSpecification title, boolean visibleTitle)
        {
            this.visible = visible;
            this.title = title;
            this.visibleTitle = visibleTitle;
        }

        public String toString()
        {
            return "Appearance{" +
                    "visible=" + visible +
                    ", title=" + title +
                    '}';
        }
    }
}
