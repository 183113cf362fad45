/*
 * Static helpers that turn visualization specification variables into query input columns and find
 * the data source an element reads from. getInputColumn maps a source variable to a Field carrying
 * unit or date pattern, categorical flag and label. It maps a derived variable holding a quoted
 * constant to a UserConstant and rejects every other kind with UnsupportedOperationException.
 * getSource returns the only data specification when there is one, otherwise it searches the
 * element's variables in a fixed order. findVariableSpecification scans the whole visualization
 * for a source variable matching a field name within one data specification.
 */
package com.qualara.vis.accelerator.preparer;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.name.FieldLabel;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.query.data.Field;
import com.qualara.vis.accelerator.query.data.InputColumn;
import com.qualara.vis.accelerator.query.data.UserConstant;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities class for items related to preparation of data
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class PreparerUtilities {
	/**
	 * Private constructor blocks instantiation, since every member is static.
	 */
	private PreparerUtilities() {
	}

	/**
	 * Get the data definition for a variable specification
	 * 
	 * @param variableSpecification
	 * @return definition
	 */
	public static InputColumn getInputColumn(VariableSpecification variableSpecification) {
		assert variableSpecification != null;
		if (variableSpecification instanceof SourceVariableSpecification) {
			SourceVariableSpecification source = (SourceVariableSpecification) variableSpecification;
			FieldName name = new FieldName(source.getSourceName());
			String inputDateFormatPattern = source.getInputDateFormatPattern();
			Boolean categorical = source.getCategorical();
			Field.Builder builder = new Field.Builder(name);
			// A date pattern replaces the unit: when one is present no unit is set, though the
			// categorical flag is still passed on below.
			if (inputDateFormatPattern == null) {
				Unit unit;
				if (categorical == null) {
					unit = Unit.REAL; // Define an unknown as a REAL.
				} else {
					// Example: a flag of TRUE gives CATEGORY and FALSE gives REAL, while null
					// falls to the branch above.
					unit = categorical ? Unit.CATEGORY : Unit.REAL;
				}
				builder.setUnit(unit);
			} else {
				builder.setInputDateFormatPattern(inputDateFormatPattern);
			}
			// The flag is set apart from the unit, so a field with a date pattern can still carry
			// it.
			if (categorical != null) {
				builder.setCategorical(categorical);
			}
			String label = variableSpecification.getLabel();
			if (label != null) {
				builder.setLabel(new FieldLabel(label));
			}
			return builder.getInstance();
		} else if (variableSpecification instanceof DerivedVariableSpecification) {
			String value = ((DerivedVariableSpecification) variableSpecification).getValue();
			// The pattern must match the whole value. Example: constant("abc") yields a
			// UserConstant of abc, and any other derived value throws below.
			Matcher matcher = constantPattern.matcher(value);
			if (matcher.matches()) {
				return new UserConstant(matcher.group(1));
			} else {
				throw new UnsupportedOperationException("No support for computed values: " + value);
			}
		} else if (variableSpecification instanceof ExpressionVariableSpecification) {
			ExpressionVariableSpecification source = (ExpressionVariableSpecification) variableSpecification;
			throw new UnsupportedOperationException("No support for expression variables: " + source.getExpression());
		}
		// Reached only by subtypes other than the three handled above.
		throw new UnsupportedOperationException("Not supported: " + variableSpecification.getClass());
	}
	
	/**
	 * Get the source of the ElementSpecification.
	 * <p>
	 * If the visualization has a single data specification, that is the source. Otherwise the source is
	 * taken from the first source variable found on the element.
	 * @return Source Name association to the ElementSpecification
	 */
	public static SourceName getSource(ElementSpecification element) {
		DataSpecification[] sources = element.getTop().getDataSpecifications();
		
		// The assertion states the precondition. With assertions disabled, an empty array skips
		// the single-source case and falls to the search below.
		assert sources.length > 0;
		
		if (sources.length == 1) {
			return new SourceName(sources[0].getId());
		}
		
		// With several data specifications, the source comes from the first source variable found
		// on the element. This throws UnsupportedOperationException when there is none.
		SourceVariableSpecification spec = getSomeSourceVariableSpecification(element);
		
		return new SourceName(spec.getSource().getId());
	}

	/**
	 * get source variable specification elements from an ElementSpecification
	 * @return source variable specification from given ElementSpecification.
	 */
	private static SourceVariableSpecification getSomeSourceVariableSpecification(ElementSpecification element) {
		{
			// The search order is X, Y, Z, then positions in array order, then aesthetics, and the
			// first SourceVariableSpecification wins. Reordering these checks can change which
			// source an element with mixed sources is given.
			VariableSpecification vX = element.getX();
			if (vX instanceof SourceVariableSpecification) {
				return (SourceVariableSpecification) vX;
			}

			VariableSpecification vY = element.getY();
			if (vY instanceof SourceVariableSpecification) {
				return (SourceVariableSpecification) vY;
			}

			VariableSpecification vZ = element.getZ();
			if (vZ instanceof SourceVariableSpecification) {
				return (SourceVariableSpecification) vZ;
			}

			PositionSpecification[] positions = element.getPositions();
			for (PositionSpecification position : positions) {
				VariableSpecification vP = position.getVariable();
				if (vP instanceof SourceVariableSpecification) {
					return (SourceVariableSpecification) vP;
				}
			}

			AestheticSpecification[] aesthetics = element.getAestheticSpecifications();
			for (AestheticSpecification aes : aesthetics) {
				VariableSpecification vA = aes.getVariable();
				if (vA instanceof SourceVariableSpecification) {
					return (SourceVariableSpecification) vA;
				}
			}
		}

		// Reached when none of the inspected variables is a source variable.
		throw new UnsupportedOperationException("Could not find source for " + element);
	}
	
	/**
	 * Get the bin statistics associated with an element
	 * @param spec
	 * @return Collection of bin statistics
	 */
	public static Collection<BinStatisticSpecification> getBinStatistics(ElementSpecification spec) {
		return Utilities.getElements(spec.getStatistics(), BinStatisticSpecification.class);
	}
	
	/**
	 * Get variable specification from name
	 * @param name
	 * @param vizSpecification
	 * @param dataSpecification
	 * @return VariableSpecification if found, null otherwise
	 */
	public static VariableSpecification findVariableSpecification(FieldName name,
			VisualizationSpecification vizSpecification,
			DataSpecification dataSpecification) {
		String id = name.getId();
		// Every VariableSpecification in the tree is scanned, not only those under one element.
		VariableSpecification[] descendants = vizSpecification.findDescendantsOfType(VariableSpecification.class);

		for (VariableSpecification existingVS : descendants) {
			DataSpecification source = existingVS.getSource();
			// Variables with no source, or a source not equal to the given data specification, are
			// skipped. A name match under another source is therefore never returned.
			if ((source == null) || !source.equals(dataSpecification)) {
				continue;
			}
			// Only source variables are compared by name, and the first match in the order
			// returned by findDescendantsOfType wins.
			if (existingVS instanceof SourceVariableSpecification) {
				SourceVariableSpecification s = (SourceVariableSpecification) existingVS;
				String name2 = s.getSourceName();
				if ((name2 != null) && name2.equals(id)) {
					return existingVS;
				}
			}
		}
		// Null means no source variable with that id exists for the given data specification.
		return null;
	}

	/**
	 * Pattern used to find unwrapped constants.
	 */
	private static final Pattern constantPattern = Pattern.compile("constant\\(\\\"(.*)\\\"\\)");

}
