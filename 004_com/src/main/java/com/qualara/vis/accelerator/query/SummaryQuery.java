/*
 * Groups a query's input into a set of groups, with an optional weight field, and describes the
 * result as a numbered output source named "_source" plus the number. A builder adds groups and
 * sets the weight; on closing it checks that the groups have consistent depths and then freezes
 * the group set. getGroupVariables then walks the groups in insertion order and builds one source
 * variable per output field. Each variable id is the field name plus a group-dependent separator
 * plus the source number. When a field has exactly one matching input, that input supplies the
 * original name, label and domain.
 */
package com.qualara.vis.accelerator.query;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldLabel;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.name.VizmlID;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;
import com.qualara.vis.accelerator.query.data.InputColumn;
import com.qualara.vis.accelerator.query.group.BinnedGroup;
import com.qualara.vis.accelerator.query.group.Group;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A query which groups its input and produces its own numbered output source.
 */
public abstract class SummaryQuery extends Query
{
	/**
	 * Used both in the output source name and as the suffix of every variable id, so variables of
	 * different summary queries get distinct ids.
	 */
	private final int sourceNumber;
	private final SourceName outputSource;
	/**
	 * Insertion order is kept so variables come out in the order groups were added; a group equal
	 * to one already present is dropped. Builder.doClosing replaces this with an unmodifiable
	 * view.
	 */
	private Set<Group> groups = new LinkedHashSet<Group>(5);
	/**
	 * Null means no weight; equals compares it with Utilities.match, so two null weights are
	 * equal.
	 */
	private Field weight;

	private static final String SOURCE_PREFIX = "_source";

	SummaryQuery(final SourceName inputSource, final int sourceNumber)
	{
		super(inputSource);
		this.sourceNumber = sourceNumber;
		// For example, source number 3 gives the output source "_source3".
		outputSource = new SourceName(SOURCE_PREFIX + sourceNumber);
	}

	@Override
	public final int getSourceNumber()
	{
		return sourceNumber;
	}

	/**
	 * Return the source that will be output by this query
	 *
	 * @return the source that will be output by this query
	 */
	@Override
	public final SourceName getOutputSource()
	{
		return outputSource;
	}

	/**
	 * Get all the groups for this query
	 *
	 * @return the groups for this query
	 */
	public final Set<? extends Group> getGroups()
	{
		return groups;
	}

	/**
	 * Get the weight field, if any, for this query
	 *
	 * @return the weight field for this query, or <code>null</code>
	 */
	public final Field getWeight()
	{
		return weight;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof SummaryQuery)) return false;
		final SummaryQuery rhs = (SummaryQuery) obj;
		if (!super.equals(rhs)) return false;
		if (!groups.equals(rhs.groups)) return false;
		if (!Utilities.match(weight, rhs.weight)) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// A null weight contributes 0, which keeps the hash consistent with equals treating two
		// nulls as equal.
		return super.hashCode() * 7 + groups.hashCode() * 5 + (weight == null ? 0 : weight.hashCode()) * 3 + 13;
	}

	/**
	 * The variable is first created under the column's plain field name, then its id is
	 * overwritten with the numbered id. A label is copied only when the column has one.
	 */
	final SourceVariableSpecification buildVariable(final InputColumn inputColumn,
	                                          final DataSpecification source,
	                                          final String separator)
	{
		if (inputColumn == null) throw new NullPointerException("\"inputColumn\" is null");
		if (source == null) throw new NullPointerException("\"source\" is null");
		if (separator == null) throw new NullPointerException("\"separator\" is null");

		final boolean categorical = inputColumn.isCategorical();
		final FieldName inputFieldName = inputColumn.getFieldName();
		final SourceVariableSpecification var = new SourceVariableSpecification(inputFieldName.getId(),
		                                                                        source,
		                                                                        categorical);
		// For example, field "age" with separator "_" and source 3 gives "age_3"; a binned group's
		// empty separator gives "age3".
		SpecificationConverter.setId(var,
		                             getVariableId(inputFieldName, sourceNumber, separator).getId());

		final FieldLabel label = inputColumn.getLabel();
		if (label != null) var.setLabel(label.getId());

		return var;
	}

	/**
	 * Builds the base variable from the output column, then takes the original source name and
	 * label from the original input. The output column's unit decides the measurement level and
	 * the date or number format.
	 */
	final SourceVariableSpecification buildVariable(final InputColumn inputColumn,
	                                          final DataSpecification source,
	                                          final String separator,
	                                          final Data original)
	{
		if (original == null) throw new NullPointerException("\"original\" is null");

		final SourceVariableSpecification var = buildVariable(inputColumn, source, separator);
		final FieldName originalFieldName = original.getFieldName();
		var.setOriginalSourceName(originalFieldName.getId());
		FieldLabel label = original.getLabel();
		// Falls back to the original field name, so a variable built this way always has a label.
		if (label == null) label = new FieldLabel(originalFieldName.getId());
		var.setLabel(label.getId());

		final Unit unit = inputColumn.getUnit();
		// A null, CATEGORY or REAL unit needs no extra measurement or format settings.
		if (unit != null && !unit.equals(Unit.CATEGORY) && !unit.equals(Unit.REAL))
		{
			if (unit.equals(Unit.INTEGER))
			{
				var.setMeasurementLevel(MeasurementLevel.ratio);

				final FormatSpecification formatChild = new FormatSpecification();
				formatChild.setMaximumFractionDigits(0); // Integer
				var.setDisplayFormatChild(formatChild);
			}
			else if (unit.equals(Unit.DAY))
			{
				var.setInputDateFormatPattern("yyyy-MM-dd");
			}
			else if (unit.equals(Unit.SECOND))
			{
				final String pattern;
				final String inputDateFormatPattern = inputColumn.getInputDateFormatPattern();
				// The output column must carry a pattern when its unit is SECOND. Any Y, M or d
				// counts as a date part: "HH:mm" yields "HH:mm:ss.SSS", while "yyyy-MM-dd HH:mm"
				// yields the full date-time pattern.
				final boolean hasDate = inputDateFormatPattern.contains("Y") || inputDateFormatPattern.contains("M") || inputDateFormatPattern.contains("d");
				if (hasDate)
				{
					pattern = "yyyy-MM-dd HH:mm:ss.SSS";
				}
				else
				{
					pattern = "HH:mm:ss.SSS";
				}

				var.setInputDateFormatPattern(pattern);
			}
			else
			{
				throw new UnsupportedOperationException("Unknown unit " + unit);
			}
		}

		DomainName domainName = original.getDomainName();
		// A categorical variable without a domain gets one derived from the query's input source
		// and field name, for example "src:region". A non-categorical variable without a domain
		// stays null.
		if (domainName == null && var.getCategorical())
		{
			domainName = new DomainName(getInputSource().getId() + ":" + original.getFieldName().getId());
		}
		// The attribute is set even when the domain is null.
		SpecificationConverter.setAttribute(var,
		                                    "domainName",
		                                    domainName != null ? domainName.getId() : null);

		return var;
	}

	/**
	 * Get all the variables that will be output by all groups
	 *
	 * @param source the output source for this query
	 * @return a set of variables
	 */
	final Set<? extends SourceVariableSpecification> getGroupVariables(final DataSpecification source)
	{
		final Set<? extends Group> groups = getGroups();

		final Set<SourceVariableSpecification> variables = new LinkedHashSet<SourceVariableSpecification>(10);
		for (final Group group : groups)
		{
			final String separator = getGroupSeparator(group);
			for (final Field outputField : group.getOutputFields())
			{
				SourceVariableSpecification var;
				List<? extends Data> inputs = group.getInputs();
				// In a binned group with several inputs, each output field is paired with the
				// input at the same position. This lets it take the single-input path below.
				if (group instanceof BinnedGroup && inputs.size() > 1)
				{
					inputs = adjustForMultiBinned(inputs, outputField, group.getOutputFields());
				}
				// Exactly one input supplies original name, label and domain; with several inputs
				// only the output column itself is used.
				if (inputs.size() == 1)
				{
					final Data input = inputs.get(0);
					var = buildVariable(outputField,
					                    source,
					                    separator,
					                    input);
				}
				else
				{
					var = buildVariable(outputField,
					                    source,
					                    separator);
				}
				variables.add(var);
			}
		}

		return variables;
	}

	private List<Data> adjustForMultiBinned(final List<? extends Data> inputs, final Field outputField, final List<? extends Field> outputFields)
	{
		// Positional pairing requires one input per output field.
		if (inputs.size() != outputFields.size())
		{
			throw new IllegalArgumentException("Input and output lists are different sizes");
		}

		// indexOf uses equals, so if two output fields are equal, both pair with the first one's
		// input.
		final int index = outputFields.indexOf(outputField);
		if (index < 0)
		{
			throw new IllegalArgumentException("Output field " + outputField + " not found in outputs: " + outputFields);
		}

		return Collections.singletonList(inputs.get(index));
	}

	private static VizmlID getVariableId(final FieldName fieldName, final int sourceNumber, final String separator)
	{
		final String id = fieldName.getId() + separator + sourceNumber;
		return new VizmlID(id);
	}

	private static String getGroupSeparator(final Group group)
	{
		String separator;
		if (group instanceof BinnedGroup)
		{
			// Binned groups append the source number directly to the field name; all other groups
			// insert "_".
			separator = "";
		}
		else
		{
			separator = "_";
		}
		return separator;
	}

	/**
	 * Abstract superclass for {@link SummaryQuery summary query} builders.
	 */
	public static abstract class Builder<T extends SummaryQuery> extends Query.Builder<T>
	{
		Builder(final T template)
		{
			super(template);
		}

		/**
		 * Add a {@link Group} to the query.
		 *
		 * @param group the group to add
		 */
		public final void addGroup(final Group group)
		{
			checkNotDone();
			((SummaryQuery) instance).groups.add(group);
		}

		/**
		 * @param weight the weight field to use
		 */
		public final void setWeight(final Field weight)
		{
			((SummaryQuery) instance).weight = weight;
		}

		@Override
		protected void doClosing()
		{
			// Runs before the set is frozen, so an inconsistent query fails at closing.
			checkVaryingBlendTerms(((SummaryQuery) instance).groups);

			((SummaryQuery) instance).groups = Collections.unmodifiableSet(((SummaryQuery) instance).groups);
			super.doClosing();
		}

		private static void checkVaryingBlendTerms(final Set<Group> groups)
		{
			// Depth 1 means no blend and is ignored; every deeper group must share one depth. For
			// example, depths 1, 3, 3 pass, while 1, 2, 3 throw.
			int firstVarying = 1;
			for (final Group group : groups)
			{
				final int depth = getDepth(group);
				if (depth == 1) continue;

				if (firstVarying == 1)
				{
					firstVarying = depth;
					continue;
				}

				if (depth != firstVarying)
				{
					throw new IllegalStateException("Query has depths " + depth + " and " + firstVarying);
				}
			}
		}

		/**
		 * Get the depth of the group, i.e. the multidimensionality of the
		 * group's inputs
		 *
		 * @param group the group
		 * @return the depth
		 */
		public static int getDepth(final Group group)
		{
			// The same rule applies within a group: inputs of size 1 are ignored and the rest must
			// agree. For example, input sizes 1, 2, 2 give depth 2.
			int depth = 1;
			for (final Data input : group.getInputs())
			{
				final int inputDepth = input.size();
				if (inputDepth == 1) continue;

				if (depth == 1)
				{
					depth = inputDepth;
					continue;
				}

				if (inputDepth != depth)
				{
					throw new IllegalStateException("Group has depths " + inputDepth + " and " + depth);
				}
			}
			return depth;
		}
	}
}
