package com.qualara.vis.graphboard.zone;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.aesthetic.SetAestheticRangeAction;
import com.qualara.vis.action.aesthetic.SetLabelAestheticAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.variable.MakeConstantVariableForAction;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a box for dropping variables to set an aesthetic of an element
 */
class ZoneAesthetic extends Zone {
	/**
	 * Three-valued result: true for aesthetics that always take categorical data, false for the
	 * color components and aspect, and null for every other type, including SIZE, TRANSPARENCY and
	 * LABEL, which is passed on unchanged to the Zone constructor.
	 */
	private static Boolean isCategorical(AestheticType aestheticType){
		if (aestheticType == AestheticType.SHAPE ) return true;
		if (aestheticType == AestheticType.DASH ) return true;
		if (aestheticType == AestheticType.SPLIT ) return true;
		if (aestheticType == AestheticType.TEXTURE_PATTERN ) return true;
		if (aestheticType == AestheticType.TEXTURE_IMAGE ) return true;
		if (aestheticType == AestheticType.VISIBILITY ) return true;
		if (aestheticType == AestheticType.STYLEBY ) return true;
		if (aestheticType == AestheticType.COLOR_BRIGHTNESS ) return false;
		if (aestheticType == AestheticType.COLOR_HUE ) return false;
		if (aestheticType == AestheticType.COLOR_SATURATION ) return false;
		if (aestheticType == AestheticType.ASPECT ) return false;
		return null;
	}
	
	/** No one should be able to create one of these except this package */
	ZoneAesthetic(
		Rectangle2D viewBounds, AestheticSpecification aesthetic, 
		ZoneAestheticClass zoneAestheticClass, ElementSpecification element)
	{
		super(
				toString(getType(aesthetic)), 
				viewBounds, 0d, extractName(aesthetic), aesthetic, isCategorical(getType(aesthetic)));
		
		this.aesthetic = aesthetic;
		this.aestheticType = getType(aesthetic);
		this.zoneAestheticClass = zoneAestheticClass;
		this.element = element;
	}
    public AestheticType getAestheticType() {
        return aestheticType;
    }
    
    private static String extractName(AestheticSpecification aesthetic) {
    	SummaryStatisticSpecification summary = aesthetic.getSummaryChild();
    	VariableSpecification variable = aesthetic.getVariable();
    	// A summary that adds a dimension and has no sourced variable, such as a count on its own,
    	// is titled by the localized statistic name in parentheses instead of a variable name.
    	if (summary != null && summary.getMethod().addsDimension() 
    			&& (variable == null || null == variable.getSource())) {
    		return StatisticInternationalization.getLocalizedStatisiticInParen(summary.getMethod());
    	}
    	return getName(aesthetic.getVariable());
    }

    /** Creates an empty zone for the given aesthetic type */
    ZoneAesthetic(Rectangle2D viewBounds, AestheticType aestheticType, ZoneAestheticClass zoneAestheticClass) {
		super(
				toString(aestheticType), 
				viewBounds, 0d, null, null, isCategorical(aestheticType));

		this.aestheticType = aestheticType;
		this.zoneAestheticClass = zoneAestheticClass;
		this.aesthetic = null;
		this.element = null;
	}
    
    /**
     * Keeps only the text after the last dot, so a qualified type name like "color.hue" becomes
     * "hue"; a name without a dot is returned whole.
     */
    static String toString(AestheticType type) {
        String result = type.toString();
        int dotIndex = result.lastIndexOf('.');
        if (dotIndex >= 0) return result.substring(dotIndex + 1);
        return result;
    }



	private final AestheticSpecification aesthetic;  
	private final AestheticType aestheticType;
    private final ZoneAestheticClass zoneAestheticClass;
	private final ElementSpecification element;

	private boolean affectsSecondary = false;
	/**
	 * Set whether this zone will be used to set a secondary color aesthetic 
	 * instead of a primary one.
	 * It will be shown differently to distinguish it from a primary color zone.
	 * @param affectsSecondary
	 */
	public void setAffectsSecondary(boolean affectsSecondary) {
		this.affectsSecondary = affectsSecondary;
	}
	/** returns the title associated with this zone */
	@Override
    public String getTitle() {
		String superTitle = super.getTitle();
		if (affectsSecondary) {
			return superTitle +  " (2)";
		} else {
			return superTitle;
		}
    }

	@Override
    public SpecificationAction doDrop(ZoneVariable[] variables) {
    	// get the summary statistic of the first variable
    	ZoneVariable summaryZV = getSummary(variables);
    	boolean hasSummary = summaryZV != null;
    	
    	// The summary statistic for the new variable.  This is either set by dropping a variable
    	// in a summary statistic zone or copied from the dropped variable to this zone
    	SummaryType summary = hasSummary ? SummaryType.get(summaryZV.getStatName()) : null;
    	
    	// If the current specification has a summary and the dropped variable doesn't, then copy
    	// that summary to the new variable.  The summary isn't copied if it is an additive summary
    	Specification current = getSpecification();
    	if (current instanceof AestheticSpecification) {
    		SummaryStatisticSpecification spec = ((AestheticSpecification)current).getSummaryChild();
    		// An existing non-additive summary is carried over to the new variable only when the
    		// drop brings no summary of its own.
    		if (spec != null && summary == null && !spec.getMethod().isAdditive())
    		{
    			summary = spec.getMethod();
    			/*
    			 * Count summaries are not carried over; a cumulative percent count
    			 * is only dropped when the current variable is a derived variable.
    			 */
    			if (summary.equals(SummaryType.COUNT) ||
    					summary.equals(SummaryType.PERCENT_COUNT) ||
    					summary.equals(SummaryType.CUMULATIVE_COUNT) ||
    					summary.equals(SummaryType.CUMULATIVE_PERCENT_COUNT) &&
    					((AestheticSpecification)current).getVariable() instanceof DerivedVariableSpecification) {
    				// Reset the summary statistic so that the right variable is set
    				summary = null;
    			}
    		}
    	}
    	
    	// A labeling target passes its existing aesthetics into the new action; for any other
    	// target style stays null.
    	AestheticSpecification[] style = null;
		if (current instanceof LabelingSpecification) {
			style  = ((LabelingSpecification)current).getAestheticSpecifications();
		}
    	SetAestheticAction action;
    	if (zoneAestheticClass == APPLY_TO_LABEL) {
    		if (summary == null) {
    			action = new SetLabelAestheticAction(aestheticType, null, true, true);
    		} else {
    			action = new SetLabelAestheticAction(aestheticType, null, summary, true);
    		}
    	} else {
    		if (summary == null) {
    			action = new SetAestheticAction(aestheticType, null, true, true, style);
    		} else {
    			action = new SetAestheticAction(aestheticType, null, summary, true, style);
    		}
    	}
    	
    	// Set the target element of the action
    	action.setTargetSpec(element);

    	if (affectsSecondary) {
    		action.setAffects(ColorAffectType.SECONDARY);
    	}
    	
		List<SpecificationAction> list = new LinkedList<SpecificationAction>();
		
		// Any existing spec is removed first so the set action that follows replaces it rather
		// than adding to it.
		if (getSpecification() != null) {
			list.add(new RemoveTargetAction(getSpecification()));
		}
		
		if (hasSummary) {
			SummaryType summaryStat = SummaryType.get(summaryZV.getStatName());
	    	// Statistics outside this count and cumulative list are wrapped in a constant
	    	// variable; the listed ones are handed to the action directly, with no variable.
	    	if(summaryStat != SummaryType.COUNT
	    	&& summaryStat != SummaryType.CUMULATIVE_COUNT
	    	&& summaryStat != SummaryType.CUMULATIVE_FRACTION
	    	&& summaryStat != SummaryType.CUMULATIVE_FRACTION_COUNT
	    	&& summaryStat != SummaryType.CUMULATIVE_PERCENT_COUNT
	    	&& summaryStat != SummaryType.CUMULATIVE_PERCENT) {
				list.add(new MakeConstantVariableForAction(action));
	    	} else {
	    		// Dragging a summary zone over the text zone gives us a text
	    		// summary element i.e. make sure that the text zone has the summary stat type
	    		// and make the text zone "count" for this
				list.add(action);
	    	}
		} else {
			list.add(makeVariableWrapper(action, variables));
		}
		
    	// Size ranges depend on where the size is applied: 6pt to 20pt on labels, 50%-200% on
    	// points, lines and paths, and 25%-100% on other elements.
    	final AestheticType type = aestheticType;
    	if (type == AestheticType.SIZE) {
    		if (zoneAestheticClass == APPLY_TO_LABEL) {
    			list.add(new SetAestheticRangeAction(type, BoundedLength.makeLength("6pt"), BoundedLength.makeLength("20pt"), true));
    		} else if  (element instanceof PointSpecification
    			|| element instanceof LineSpecification
   				|| element instanceof PathSpecification)
    		{
    			list.add(new SetAestheticRangeAction (type, BoundedLength.makeLength("50%;0.5px;"),BoundedLength.makeLength("200%;10px;")));
    		} else {
       			list.add(new SetAestheticRangeAction (type, BoundedLength.makeLength("25%;0.5px;"),BoundedLength.makeLength("100%;10px;")));
    		}
    	}
    	// Only variables[0] is consulted, so the array is expected to be non-empty here.
    	// Categorical transparency is mapped from 0.2 to 1.0, which keeps every category visible.
    	if (type == AestheticType.TRANSPARENCY && variables[0].getVariableType().isPreferredCategorical()) {
			list.add(new SetAestheticRangeAction(type, Double.valueOf(0.2), Double.valueOf(1.0)));
    	}

		// A single action is returned as it is; two or more are combined into one composite so
		// they apply together.
		return list.size() == 1 
			? list.get(0) 
			: new CompositeAction(list.toArray(new SpecificationAction[list.size()]));
    }

    @Override
    protected SpecificationAction doClear() {
    	// When removal would leave the element invalid, no action is returned, and getCloseBox
    	// hides the close box to match.
    	if (isOkToRemove()) {
    		summarizeRemainingLabel();
    		return new RemoveTargetAction(getSpecification());
    	} else {
    		return null;
    	}
    }

    /**
     * A summary-free label that remains gets a MODE summary, so the label stays summarized once
     * this aesthetic is gone.
     */
    private void summarizeRemainingLabel() {
    	if (aesthetic == null || aesthetic instanceof LabelingSpecification) return;
    	ElementSpecification elementSpec = aesthetic.findAncestorOfType(ElementSpecification.class);
    	if (elementSpec == null || ActionHelper.countDimensions(elementSpec) >= 2) return;
    	for (AestheticSpecification spec:  elementSpec.getAestheticSpecifications()) {
    		if (spec != aesthetic) {
    			if (spec instanceof LabelingSpecification && null == spec.getSummaryChild()) {
    				spec.setSummaryChild(new SummaryStatisticSpecification(SummaryType.MODE));
    			}
    			return;
    		}
    	}
    }

	@Override
    protected boolean canDrop(ZoneVariable[] variables, Zone target) {
        return canDropOnZone(variables) && !willCauseError(target);
    }

	/*
	 * Here are the rules for handling non-sharded aesthetics (e.g. 
	 * label aesthetic) for drag and drop. The general rule is that the 
	 * user should be forced to remove these aesthetics before adding
	 * map-placed aesthetic.
	 * 
	 * 1. if the target is not one of these aesthetics then no problem.
	 * 2. check if the target already has one of these. This applies 
	 * 	to when you drag something onto an already existing label aesthetic
	 * 	for example.
	 * 3. Check if the source has this. This applies to the case when 
	 * you drop something from a label aesthetic to a different type 
	 * (like color for example)
	 */
	private boolean willCauseError(Zone target) {
		if (target instanceof ZoneAesthetic) {
			ZoneAesthetic targetZone = (ZoneAesthetic)target;
			// If both zones already hold specs, the drop is only a swap and the label restriction
			// does not apply.
			if (targetZone.aesthetic != null && aesthetic != null) {
				return false; // both zones already have specs
			}
			if (getAestheticType() != AestheticType.LABEL
					&& targetZone.getAestheticType() != AestheticType.LABEL) {
				return false; // no label involved
			}
			// A drop involving a label is refused only when either zone applies its aesthetic to
			// the label.
			return zoneAestheticClass == APPLY_TO_LABEL
					|| targetZone.zoneAestheticClass == APPLY_TO_LABEL;
		} else {
			return false; // target is not an aesthetic zone
		}
	}
	
	@Override
	Rectangle2D getCloseBox() {
		if (isOkToRemove()) {
			return super.getCloseBox();
		} else {
			return null;
		}
	}

	private boolean isOkToRemove() {
		// Empty zones and label aesthetics can always be removed; any other aesthetic needs
		// something else to keep the element meaningful.
		if (aesthetic == null || aesthetic instanceof LabelingSpecification) {
			return true;
		} else {
			ElementSpecification elementSpec = aesthetic.findAncestorOfType(ElementSpecification.class);
			// A missing element, or one that already has two or more dimensions, does not depend
			// on this aesthetic.
			if (elementSpec == null || ActionHelper.countDimensions(elementSpec) >= 2) {
				return true;
			}
			for (AestheticSpecification spec:  elementSpec.getAestheticSpecifications()) {
				if (spec != aesthetic) {
					return true;
				}
			}
			// The last fallback allows removal only when the graph is faceted. This assumes the
			// element always has a graph ancestor.
			GraphSpecification graphSpec = elementSpec.findAncestorOfType(GraphSpecification.class);
			FacetingSpecification facetingChild = graphSpec.getFacetingChild();
			FacetLayoutSpecification facetLayoutChild = graphSpec.getFacetLayoutChild();
			return (facetingChild != null || facetLayoutChild != null);
		}
	}
	
	/**
	 * given an aesthetic, returns its type.  This isn't just aesthetic.getIdType()
	 * because Color is sharded and is represented by three separate aesthetics.
	 * @param aesthetic the aesthetic to query
	 * @return the AestheticType associated with this aesthetic
	 */
	private static AestheticType getType(AestheticSpecification aesthetic) {
		// A color component gives its own hue, saturation or brightness type; any component type
		// that is not brightness or saturation is treated as hue.
		if (aesthetic instanceof ColorComponentAestheticSpecification) {
			ColorComponentType type = ((ColorComponentAestheticSpecification)aesthetic).getType();
			if (type == ColorComponentType.BRIGHTNESS) {
				return AestheticType.COLOR_BRIGHTNESS;
			} else if (type == ColorComponentType.SATURATION) {
				return AestheticType.COLOR_SATURATION;
			} else {
				return AestheticType.COLOR_HUE;
			}
		} else if (aesthetic instanceof PatternAestheticSpecification) {	
			return AestheticType.TEXTURE_PATTERN;
		} else if (aesthetic instanceof SizeAestheticSpecification) {	
			return AestheticType.SIZE;
		} else if (aesthetic instanceof LabelingSpecification) {	
			return AestheticType.LABEL;
		} else if (aesthetic instanceof StyleAestheticSpecification) {	
			return AestheticType.STYLEBY;
		} else {
			// An id that AestheticType cannot resolve gives null instead of an exception.
			try {
				return AestheticType.get(aesthetic.getIdType());
			} catch (SpecificationException e) {
				return null;
			}
		}
	}
	
    /*
     * Sort the AestheticSpecifications into a canonical order,
     * with the label first.
     */
    static class AestheticSpecificationComparator implements Comparator<AestheticSpecification> {
		public int compare(AestheticSpecification o1, AestheticSpecification o2) {
			// Subtracting the rank values cannot overflow, because they lie between 10 and 100;
			// types that are not listed all share 100 and compare equal.
			return getTypeInt(o1) - getTypeInt(o2);
		}
		private int getTypeInt(AestheticSpecification spec) {
			final AestheticType type = getType(spec);
			if (type == AestheticType.LABEL) {
				return 10;
			} else if (type == AestheticType.COLOR) {
				return 20;
			} else if (type == AestheticType.TRANSPARENCY) {
				return 25;
			} else if (type == AestheticType.SIZE) {
				return 30;
			} else if (type == AestheticType.TEXTURE_PATTERN) {
				return 40;
			} else if (type == AestheticType.TEXTURE_IMAGE) {
				return 50;
			} else if (type == AestheticType.SPLIT) {
				return 60;
			} else {
				return 100;
			}
		}
    }

    /**
     * Typesafe enumeration for the class of ZoneAesthetic: either a normal
     * aesthetic zone, or a zone whose aesthetic is applied to the label.
     */
    public static final class ZoneAestheticClass {
        private final String name;
        private ZoneAestheticClass (String name) {
            this.name = name;
        }
        @Override
        public String toString() {

            return name;
        }
    }
    public static final ZoneAestheticClass NORMAL = new ZoneAestheticClass("normal");
    public static final ZoneAestheticClass APPLY_TO_LABEL = new ZoneAestheticClass("labeling");

}
