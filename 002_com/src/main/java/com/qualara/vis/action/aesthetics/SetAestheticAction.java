/*
 * Binds a data variable to an element aesthetic such as color, size or hue, replacing any
 * aesthetic of the same kind already on the element. modify looks up the variable by its ID and
 * applies the aesthetic either to one element or to every element found for the graph. When
 * showInLegend is set, it then runs SetLegendForAesthetic so the new aesthetic gets a legend
 * entry. makeAesthetic, the name-to-aesthetic factory, is package-visible, and
 * RemoveAestheticAction also uses it to build its matching key.
 */
package com.qualara.vis.action.aesthetics;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.VisualizationTemplateHelper;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeType;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

public class SetAestheticAction extends SpecificationActionOnVariable {

	private final String type;
	private final String variable;
	/**
	 * When true, aesthetics placed on elements that aggregate values get a mean summary statistic.
	 */
	private final boolean autoAddSummary;
	private final boolean showInLegend;
	
	/**
	 * The shorter constructors pass a null variable, default autoSummary to false, and default
	 * showInLegend to true unless it is given.
	 */
	public SetAestheticAction(String type) {
		this( type, (String)null, false, true);
	}

	public SetAestheticAction(String type, boolean showInLegend) {
		this( type, (String)null, false, showInLegend);
	}

	public SetAestheticAction(String type, String variable) {
		this(type, variable, false, true);
	}
	
	public SetAestheticAction(String type, String variable, boolean showInLegend) {
		this(type, variable, false, showInLegend);
	}
	
	public SetAestheticAction(String type, String variable, boolean autoSummary, boolean showInLegend) {
		super( variable);
		this.type = type;
		this.variable = variable;
		this.autoAddSummary = autoSummary;
		this.showInLegend = showInLegend;
	}
	public SpecificationActionResult modify(VisualizationSpecification spec, GraphSpecification graph,
			ElementSpecification element) throws VisualizationException {
		// Both checks run before any element is touched, so a missing or unresolvable variable
		// leaves the specification unchanged.
		if ( getVariableID() == null) throw new IllegalStateException( "No defined variable");
		VariableSpecification vspec = ActionHelper.getVariableByID(spec, getVariableID());
		if ( vspec == null) throw new IllegalStateException( "No defined variable "+getVariableID());
		if (element == null) {
			ElementSpecification[] elements = getElements(graph, spec);
			for (int i = 0; i < elements.length; i++) {
				setAesthetic(elements[i], vspec, spec);
			}
		} else {
			setAesthetic(element, vspec, spec);
		}

		// The legend step runs only after all elements are updated, so it can find the newly added
		// aesthetics that no legend targets yet.
		if ( showInLegend) {
			SpecificationAction action = new SetLegendForAesthetic(type);
			action.modify( spec);
		}
		return new SpecificationActionResult(vspec);
	}


	private AestheticSpecification setAesthetic(ElementSpecification element, VariableSpecification vspec, VisualizationSpecification spec) {
		// A new aesthetic instance is built for each element, so elements never share one
		// aesthetic object.
		AestheticSpecification aes = makeAesthetic( type);
		// Any existing aesthetic with the same id type is dropped first; setting "color" twice
		// therefore leaves a single color mapping, the later one.
		removeOldVersionIfAny( element, aes);

		if (vspec == null) {
			VisualizationTemplateHelper.setVariableReference( aes, "variable", variable);
		} else {
			aes.setVariable( vspec);
		}

		// The mean summary is added only when it was requested and ActionHelper reports that the
		// element aggregates values.
		if ( autoAddSummary && ActionHelper.aggregatesValues( element)) {
			aes.setSummaryChild( new SummaryStatisticSpecification( SummaryType.MEAN));
		}
		element.addAesthetic(aes);
		return aes;
	}

	private void removeOldVersionIfAny(ElementSpecification element,
			AestheticSpecification target) {
		AestheticSpecification[] currentAesthetics = element.getAestheticSpecifications();
		for (int i = 0; i < currentAesthetics.length; i++) {
			AestheticSpecification aes = currentAesthetics[i];
			if ( aes.getIdType() == target.getIdType()) {
				element.remove( aes);
			}
		}
	}


	/**
	 * Names match case-insensitively. "width", "height", "depth" and "aspect" become size
	 * aesthetics with a specific SizeType, and "hue", "saturation" and "brightness" become one
	 * color-component aesthetic class with the component set. Any other name throws
	 * IllegalArgumentException, and a null type throws NullPointerException.
	 */
	static AestheticSpecification makeAesthetic(String type) {
		if (type.equalsIgnoreCase("color")) {
			return new ColorAestheticSpecification();
		} else if ( type.equalsIgnoreCase("labeling")) {
			return new LabelingSpecification();
		} else if ( type.equalsIgnoreCase("transparency")) {
			return new TransparencyAestheticSpecification();
		} else if ( type.equalsIgnoreCase("size")) {
			return new SizeAestheticSpecification();
		} else if ( type.equalsIgnoreCase("pattern")) {
			return new PatternAestheticSpecification();
		} else if ( type.equalsIgnoreCase("shape")) {
			return new ShapeAestheticSpecification();
		} else if ( type.equalsIgnoreCase("width")) {
			return new SizeAestheticSpecification( SizeType.WIDTH);
		} else if ( type.equalsIgnoreCase("height")) {
			return new SizeAestheticSpecification( SizeType.HEIGHT);
		} else if ( type.equalsIgnoreCase("depth")) {
			return new SizeAestheticSpecification( SizeType.DEPTH);
		} else if ( type.equalsIgnoreCase("aspect")) {
			return new SizeAestheticSpecification( SizeType.ASPECT);
		} else if ( type.equalsIgnoreCase("rotation")) {
			return new RotationAestheticSpecification();
		} else if ( type.equalsIgnoreCase("dash")) {
			return new DashAestheticSpecification();
		} else if ( type.equalsIgnoreCase("hue")) {
			return makeComponentSpec( ColorComponentType.HUE);
		} else if ( type.equalsIgnoreCase("saturation")) {
			return makeComponentSpec( ColorComponentType.SATURATION);
		} else if ( type.equalsIgnoreCase("brightness")) {
			return makeComponentSpec( ColorComponentType.BRIGHTNESS);
		} else {
			throw new IllegalArgumentException( "Unknown aesthetic "+type);
		}
	}

	/**
	 * Shared by the three color-component names, so they differ only in the ColorComponentType set
	 * on the spec.
	 */
	private static AestheticSpecification makeComponentSpec( ColorComponentType comp) {
		ColorComponentAestheticSpecification spec = new ColorComponentAestheticSpecification();
		spec.setType( comp);
		return spec;
	}

}
