package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.labels.Describable;
import com.qualara.vis.specification.AlternateLabelSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.format.Format;

import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.Locale;

/**
 * Provides utility methods to work with labels in GPL.
 */
public class LabelBuilder {

	/**
	 * Given a set of alternate label specifications, chooses the one which best
	 * satisfies the input requirement of this builder.
	 * 
	 * @param spec
	 *            specification
	 * @return the label specification which best satisfies this builder's
	 *         requirement.
	 */
	public static LabelSpecification getLabelForLanguage(
			final LabelSpecification spec) {

		// A null specification gives a null result instead of a failure.
		if (spec == null) {
			return null;
		}

		final VisualizationSpecification top = spec.getTop();
		// A missing top-level specification or locale is treated as an empty language and country.
		final Locale locale = (top == null) ? null : top.getLocale();
		return getLabelForLanguage(spec, locale);
	}

	/**
	 * Given a set of alternate label specifications, chooses the one which best
	 * satisfies the input requirement of this builder's locale
	 * 
	 * @param spec
	 *            specification
	 * @param locale
	 *            The graph locale
	 * @return the label specification which best satisfies this builder's
	 *         requirement.
	 */
	public static LabelSpecification getLabelForLanguage(
			final LabelSpecification spec, final Locale locale) {

		final AlternateLabelSpecification[] labels = 
			spec.getAlternateLabelSpecification();
		// With no alternates the specification itself is the only choice.
		if (labels.length == 0) {
			return spec;
		}

		final String graphLanguage = (locale == null) ? 
				"" : locale.getLanguage();
		final String graphCountry = (locale == null) ? 
				"" : locale.getCountry();

		LabelSpecification result = spec;
		// The base specification is scored as if it had an empty language and country. For a graph
		// locale of en_US this baseline is 2 + 1 = 3, so any alternate with a matching language
		// (at least 20) replaces it.
		int resultMatch = getLanguageMatch("", graphCountry, "", graphLanguage);
		for (int i = 0; i < labels.length; i++) {
			final String resultLanguage = labels[i].getLocale().getLanguage();
			final String resultCountry = labels[i].getLocale().getCountry();

			final int match = getLanguageMatch(resultCountry, graphCountry, 
					resultLanguage, graphLanguage);
			// Strictly greater, so on a tie the base specification or the earlier alternate wins.
			if (match > resultMatch) {
				result = labels[i];
				resultMatch = match;
			}
		}
		return result;
	}

	/**
	 * Calculates a score for the difference between two label specifications
	 * and the Graph specification.
	 * 
	 * @param resultCountry
	 *            The label specification country
	 * @param graphCountry
	 * 			  The graph country
	 * @param resultLanguage 
	 * 			  The label specification language
	 * @param graphLanguage
	 * 			  The graph language
	 * @return int A best-match score.
	 */
	private static int getLanguageMatch(final String resultCountry, 
			final String graphCountry, final String resultLanguage, 
			final String graphLanguage) {
		
		// Scores for an en_US graph: en_US gives 30, en gives 21, en_GB gives 20, fr_US gives 10,
		// and an empty locale gives 3. A language match (20) always outweighs any country result
		// (at most 11).
		int match = 0;
		
		// exact language scores 20, default (empty) language 2;
		// exact country scores 10, default (empty) country 1.
		// this assumes language is more important than country
		if (resultLanguage.equalsIgnoreCase(graphLanguage)) {
			match += 20;
		} else if (resultLanguage.equalsIgnoreCase("")) {
			match += 2;
		}
		if (resultCountry.equalsIgnoreCase(graphCountry)) {
			match += 10;
		} else if (resultCountry.equalsIgnoreCase("")) {
			match += 1;
		}
		return match;
	}

	/**
	 * Makes a composite label from the given specification.
	 * 
	 * @param spec
	 *            The specification to build the label from (caller should
	 *            assign)
	 * @return A composite label that represents the given specification.
	 * @throws BadParameterException
	 */
	public static CompositeLabel makeCompositeLabel(
			final LabelSpecification spec, final FormatBuilder formatBuilder) 
		throws BadParameterException {
		
		final CompositeLabel label = new CompositeLabel();
		if (spec == null) {
			return label;
		}
		
		// Walk through child specs
		final Specification[] children = spec.getChildren();
		for (int i = 0; i < children.length; i++) {
			
			// Get the spec and make metadata from a TextSpecification
			final Specification contentItem = children[i];
			if (contentItem instanceof TextSpecification) {
				
				// Attributes for the text item
				final String usesReference = ((TextSpecification) contentItem).getUsesReference();
				final String definesRef = ((TextSpecification) contentItem).getDefinesReference();
				final AString content = makeAString(contentItem);
				
				// Process the attributes
				if (definesRef != null) {
					// A text that defines a reference is tagged with it so aligned text can refer
					// to it later.
					content.addAttribute(TextAlignment.REFERENCE, definesRef);
				}
				// A text is conditional only when it uses a reference without defining one; a text
				// that does both is always added.
				if (usesReference != null && definesRef == null) {
					label.addConditional(content, usesReference);
				} else {
					label.addText(content);
				}
				
			// Get the spec and make variables from a DescriptionGroupSpecification
			} else if (contentItem instanceof DescriptionGroupSpecification) {
				
				// Separate from the general text
				final DescriptionGroupSpecification groupItem = 
					(DescriptionGroupSpecification) contentItem;
				
				// Composite label
				label.beginGroup(
						groupItem.getTarget().getId(), 
						groupItem.getSeparator());
								
				// Add text and variable content
				final Specification[] groupChildren = groupItem.getChildren();
				for (int j = 0; j < groupChildren.length; j++) {
					final Specification groupContentItem = groupChildren[j];
					if (groupContentItem instanceof TextSpecification) {
						final AString content = makeAString(groupContentItem);
						if (content != null) {
							label.addText(content);
						}
					} else if (groupContentItem instanceof DescriptionSpecification) {
						final DescriptionSpecification descriptionItem = 
							(DescriptionSpecification) groupContentItem;
						// The format may be absent, in which case the reference is added with
						// whatever buildIfPresent returns.
						final Format format = formatBuilder.buildIfPresent(descriptionItem.getFormat());
						label.addReference(descriptionItem.getName(), format);
					}
				}
				label.endGroup();
			}
		}
		
		return label;
	}

	/**
	 * Makes an AString from a specification.
	 * @param contentItem Specification content
	 * @return AString 
	 */
	private static AString makeAString(final Specification contentItem) {
		final TextSpecification textSpec = (TextSpecification) contentItem;
		final AString aString = new AString(textSpec.getText());
		if (textSpec.getPosition() == TextPositionType.SUPERSCRIPT) {
			aString.addAttribute(
				TextAttribute.SUPERSCRIPT, 
				TextAttribute.SUPERSCRIPT_SUPER);
		} 
		if (textSpec.getPosition() == TextPositionType.SUBSCRIPT) {
			aString.addAttribute(
				TextAttribute.SUPERSCRIPT, 
				TextAttribute.SUPERSCRIPT_SUB);
		}
		return aString;
	}

	/**
	 * Associates a label with an element if exists.
	 * 
	 * @param s target
	 * @param label CompositeLabel
	 * @param element Describable 
	 * @return true is association was made
	 */
	private static boolean associate(final String s, final CompositeLabel label,
			final Describable element) {
		
		if (element != null) {
			label.associate(s, element);
			return true;
		}
		
		return false;
	}
	
	/**
	 * One time initialization performed after all frame models are created. The
	 * pool is walked, and targets/describables are added to composite labels
	 * 
	 * 
	 * @param pool
	 *            Publication pool of CompositeLabels.
	 * @param visualizationSpecification
	 *            VisualizationSpecification
	 * @throws VisualizationException 
	 */
	public static void attachTargetsToCompositeLabels(final Pool pool, 
			final VisualizationSpecification visualizationSpecification) 
		throws VisualizationException {
		
		// This must run after all frame models exist, because targets are resolved from the pool.
		for (final Object o : pool.getValues(Pool.LABELS)) {
			final CompositeLabel label = (CompositeLabel) o;
			final Collection list = label.getRequiredTargets();
			for (final Object element : list) {
				final String s = (String) element;
				// A null target stands for the visualization as a whole.
				if (s == null) {
					associate(s, label, new VisualizationDescriber(visualizationSpecification));
				} else {
					try {
						// SGRAPH is tried before GENERAL, so an id present in both resolves to the
						// SGRAPH object.
						if (!associate(s, label, (Describable) pool.get(Pool.SGRAPH, s)) &&
								!associate(s, label, (Describable) pool.get(Pool.GENERAL, s))) {
							throw new BadParameterException("target", s, "composite label");
						}
					} catch (ClassCastException e) {
						throw new BadParameterException("target", s, "composite label");
					}
				}
			}
		}
	}
}
